package com.ls64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.ls64.activity.account.LoginActivity;
import com.ls64.activity.account.RegisterActivity;
import com.ls64.activity.home.MainActivity;
import com.ls64.application.Global;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.BindException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import backend.BackendStub;

/**
 * Shared by the tests: the backend stand-in on app.systempath's port, a bounded wait for the
 * answers that worker threads post to the main looper, and a user made through the app's screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	private static boolean started;
	private static final AtomicInteger users = new AtomicInteger();
	protected static final String PASSWORD = "secret123";

	@BeforeClass
	public static void startBackend() throws Exception {
		if (!started) {
			try {
				BackendStub.start(8088);
			} catch (BindException e) {
				// another test sandbox in this JVM already serves the port
			}
			started = true;
		}
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** The screen that a footer item of the home screen opens, as the launcher starts the app. */
	protected static <T extends Activity> T fromHome(int footerItem, Class<T> type) {
		start(MainActivity.class).findViewById(footerItem).performClick();
		return start(type, next(type));
	}

	protected static Global global() {
		return (Global) RuntimeEnvironment.getApplication();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String error(Activity activity, int id) {
		CharSequence error = ((EditText) activity.findViewById(id)).getError();
		return error == null ? null : error.toString();
	}

	/** The next activity that the app started, which must be of the given type. */
	protected static Intent next(Class<?> type) {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), next == null ? null : next.getComponent().getClassName());
		return next;
	}

	/** The backend's order with that number (the newest, should two share it). */
	protected static BackendStub.Order backendOrder(String orderNo) {
		BackendStub.Order found = null;
		for (BackendStub.Order order : BackendStub.orders) {
			found = orderNo.equals(order.orderno) ? order : found;
		}
		assertNotNull("no order " + orderNo + " on the backend", found);
		return found;
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The class of the next activity that the app started, or null. */
	protected static String nextStarted() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/** A new e-mail for each call, so that tests share the backend without meeting. */
	protected static String newEmail() {
		return "user" + System.nanoTime() + "_" + users.incrementAndGet() + "@example.com";
	}

	/** Registers a new account through RegisterActivity and returns its e-mail. */
	protected static String register() {
		String email = newEmail();
		RegisterActivity register = start(RegisterActivity.class);
		type(register, R.id.username, email);
		type(register, R.id.password, PASSWORD);
		type(register, R.id.passwordcofirm, PASSWORD);
		register.findViewById(R.id.register_btn).performClick();
		waitFor(register::isFinishing);
		return email;
	}

	/** Logs in through LoginActivity, as the login button on the home screen does. */
	protected static LoginActivity login(String email, String password) {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.username, email);
		type(login, R.id.password, password);
		login.findViewById(R.id.login_btn).performClick();
		return login;
	}

	/** A new user, registered and logged in through the app. */
	protected static String loggedInUser() {
		String email = register();
		LoginActivity login = login(email, PASSWORD);
		waitFor(login::isFinishing);
		assertEquals(email, global().get_username());
		return email;
	}
}
