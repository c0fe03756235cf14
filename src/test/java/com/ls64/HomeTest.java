/*
 * Exercises the home screen and the three screens its footer reaches (service products, enterprise
 * package, company story) under Robolectric, checking colors, list contents and which activity
 * each tap starts. Robolectric only records the intents that taps send, so each test reads the
 * next started intent and then builds that activity itself with start before tapping on it. The
 * footer number held in global() is read right after each footer tap.
 */
package com.ls64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ls64.activity.home.FwcpActivity;
import com.ls64.activity.home.LsgsActivity;
import com.ls64.activity.home.MainActivity;
import com.ls64.activity.home.QytcActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTestBase {

	/**
	 * Reads a view's background color by casting, so a background that is not a plain
	 * ColorDrawable throws ClassCastException and fails the test.
	 */
	private static int background(View view) {
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	/** The text of view id in row i of a list. */
	private static String cell(ListView list, int i, int id) {
		// Asks the adapter for a fresh view of row i with no recycled view, so any row can be read
		// whether or not the list has laid it out.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void startShowsHomeWithFooterLoginAndMenu() {
		// Resolves the launcher intent from the manifest, so the first assertion proves
		// MainActivity is the declared entry point before it is built from that same intent.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.ls64");
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity main = start(MainActivity.class, launch);
		int blue = main.getResources().getColor(R.color.menublue);
		assertEquals(blue, background(main.findViewById(R.id.home_menu)));
		assertEquals(Color.WHITE, ((TextView) main.findViewById(R.id.home_menu)).getCurrentTextColor());
		// Index 1 of getCompoundDrawables is the top drawable; non-empty bounds mean the icon
		// above the home label has been sized for drawing.
		assertFalse(((TextView) main.findViewById(R.id.home_menu)).getCompoundDrawables()[1].getBounds().isEmpty());
		for (int id : new int[] { R.id.fwcp_menu, R.id.qytc_menu, R.id.lsgs_menu }) {
			assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
		}
		main.findViewById(R.id.login_btn1).performClick();
		assertEquals("com.ls64.activity.account.LoginActivity", nextStarted());
		main.findViewById(R.id.popmenu_btn).performClick();
		// The menu button shows a popup window instead of starting an activity, so the check goes
		// through the application's latest popup.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void footerOpensEachScreenAndLightsItsItem() {
		MainActivity main = start(MainActivity.class);
		main.findViewById(R.id.fwcp_menu).performClick();
		// The footer number is already set when the tap returns: 1 for the service products item
		// here, 3 for the company story item and 0 for home further down.
		assertEquals(1, global().get_menuNum());
		assertEquals(FwcpActivity.class.getName(), nextStarted());
		// The intent is only recorded, so the service screen is built fresh; in it the service
		// item is blue and home turns gray.
		FwcpActivity fwcp = start(FwcpActivity.class);
		int blue = fwcp.getResources().getColor(R.color.menublue);
		int gray = fwcp.getResources().getColor(R.color.menugray);
		assertEquals(blue, background(fwcp.findViewById(R.id.fwcp_menu)));
		assertEquals(gray, background(fwcp.findViewById(R.id.home_menu)));
		assertFalse(((TextView) fwcp.findViewById(R.id.fwcp_menu)).getCompoundDrawables()[1].getBounds().isEmpty());

		fwcp.findViewById(R.id.lsgs_menu).performClick();
		assertEquals(3, global().get_menuNum());
		assertEquals(LsgsActivity.class.getName(), nextStarted());
		// A footer tap also finishes the screen it was made on.
		assertTrue(fwcp.isFinishing());
		LsgsActivity lsgs = start(LsgsActivity.class);
		assertEquals(blue, background(lsgs.findViewById(R.id.lsgs_menu)));
		lsgs.findViewById(R.id.qytc_menu).performClick();
		assertEquals(QytcActivity.class.getName(), nextStarted());
		QytcActivity qytc = start(QytcActivity.class);
		qytc.findViewById(R.id.home_menu).performClick();
		assertEquals(0, global().get_menuNum());
		assertEquals(MainActivity.class.getName(), nextStarted());

		LsgsActivity back = start(LsgsActivity.class);
		back.findViewById(R.id.back_btn).performClick();
		assertTrue(back.isFinishing());
	}

	@Test
	public void serviceProductsListSixRows() {
		ListView list = fromHome(R.id.fwcp_menu, FwcpActivity.class).findViewById(R.id.fwcplistview);
		// Six products; the last row shows a booking label in its price cell instead of an amount.
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("写合同（协议）", cell(list, 0, R.id.fwcptitle));
		assertTrue(cell(list, 0, R.id.fwcpcontent).startsWith("专业律师帮您代写"));
		assertEquals("￥799元起", cell(list, 0, R.id.fwcpmoney));
		assertEquals("企业法律服务", cell(list, 5, R.id.fwcptitle));
		assertEquals("预约体检", cell(list, 5, R.id.fwcpmoney));
	}

	@Test
	public void enterprisePackageListsFiveRowsAndOrdersGoodsSix() {
		// The package screen is opened signed in; its order button must start the order form for
		// goods 6 at price 0 and finish the package screen.
		loggedInUser();
		QytcActivity qytc = fromHome(R.id.qytc_menu, QytcActivity.class);
		ListView list = qytc.findViewById(R.id.qytclistview);
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("您的企业健康吗？", cell(list, 0, R.id.qytctitle));
		assertTrue(cell(list, 4, R.id.qytccontent).startsWith("企业法律风险体检项目"));
		qytc.findViewById(R.id.qytcyy_btn).performClick();
		// Read straight from the application shadow so the intent's extras can be checked, not
		// only its class.
		Intent order = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.ls64.activity.home.OrderSubmitActivity", order.getComponent().getClassName());
		assertEquals("6", order.getStringExtra("goods_id"));
		assertEquals("0", order.getStringExtra("price"));
		assertEquals("企业法律服务", order.getStringExtra("prdtype"));
		assertTrue(qytc.isFinishing());
	}

	@Test
	public void companyStoryListsSevenYears() {
		ListView list = fromHome(R.id.lsgs_menu, LsgsActivity.class).findViewById(R.id.lsgslistview);
		ListAdapter adapter = list.getAdapter();
		assertEquals(7, adapter.getCount());
		// Rows run newest year first: row 0 holds 2014 and row 6 holds 2008.
		assertEquals("2014  绿狮网上线", cell(list, 0, R.id.lsgstitle));
		assertEquals("2008  拍案网上线", cell(list, 6, R.id.lsgstitle));
		assertTrue(cell(list, 6, R.id.lsgscontent).startsWith("2008年5月7日"));
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() {
		MainActivity main = start(MainActivity.class);
		// The first back press is consumed (onKeyDown returns true), shows the exit prompt as a
		// toast and keeps the activity open.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(main.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// The second press follows at once and finishes the home screen.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}
}
