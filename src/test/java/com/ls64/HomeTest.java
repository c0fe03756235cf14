package com.ls64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.ls64.activity.home.MainActivity;

public class HomeTest extends AppTestBase {

	@Test
	public void startsAndLogsIn() {
		MainActivity main = start(MainActivity.class);
		main.findViewById(R.id.login_btn1).performClick();
		assertEquals("com.ls64.activity.account.LoginActivity", nextStarted());
		loggedInUser();
		assertTrue(global().get_userid() > 0);
		assertFalse(global().get_jsessionid().isEmpty());
	}
}
