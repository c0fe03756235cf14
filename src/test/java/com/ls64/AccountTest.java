package com.ls64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ls64.activity.account.AccountMgrActivity;
import com.ls64.activity.account.LoginActivity;
import com.ls64.activity.account.RegisterActivity;
import com.ls64.activity.home.FwcpActivity;
import com.ls64.activity.home.MainActivity;
import com.ls64.activity.home.OrderSubmitActivity;
import com.ls64.application.Global;
import com.ls64.utils.ValidateUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendStub;

public class AccountTest extends AppTestBase {
	private static final String LEN = "密码长度不能少于6个字符,不能超过20个字符！";
	private static final int[] LOGIN = { R.id.username, R.id.password };
	private static final int[] REGISTER = { R.id.username, R.id.password, R.id.passwordcofirm };
	private static final int[] EDITPSW = { R.id.oldpsw, R.id.newpsw, R.id.qrmm };

	@Test
	public void logsInAndAutoLogsInAgain() {
		String email = register(), nick = email.substring(0, email.indexOf('@'));
		MainActivity main = start(MainActivity.class);
		drain();
		click(main, R.id.login_btn1);
		LoginActivity login = start(LoginActivity.class, next(LoginActivity.class));
		((CheckBox) login.findViewById(R.id.cb_autologin)).setChecked(true);
		fill(login, LOGIN, email, PASSWORD);
		click(login, R.id.login_btn);
		waitToast("亲爱的 " + nick + ",欢迎你.");
		assertTrue(login.isFinishing());
		Global g = global();
		assertEquals(email, g.get_username());
		assertEquals(nick, g.get_nickname());
		assertEquals(1, (int) g.get_usertype());
		assertEquals("", g.get_linkname());
		String session = g.get_jsessionid();
		assertFalse(session.isEmpty());
		SharedPreferences prefs = login.getSharedPreferences("lv_userinfo", 0);
		assertTrue(prefs.getBoolean("isrempw", false) && prefs.getBoolean("isatl", false));
		LoginActivity again = start(LoginActivity.class);
		assertEquals(email, text(again, R.id.username));
		assertEquals(PASSWORD, text(again, R.id.password));
		waitFor(again::isFinishing);
		assertNotEquals(session, g.get_jsessionid());
		for (String call : BackendStub.calls) {
			assertFalse("password in the address: " + call, call.startsWith("/user/loginAjax") && call.contains("password="));
		}
	}

	@Test
	public void loginRefusesBadInputAndRemembersWithoutAutoLogin() {
		String email = register();
		LoginActivity login = start(LoginActivity.class);
		String[][] cases = { { "", PASSWORD, "请输入用户名！" }, { "user.example.com", PASSWORD, "请输入正确的邮箱格式！" },
				{ email, " ", "请输入密码！" } };
		for (int i = 0; i < cases.length; i++) {
			fill(login, LOGIN, cases[i][0], cases[i][1]);
			click(login, R.id.login_btn);
			assertEquals(cases[i][2], error(login, LOGIN[i / 2]));
		}
		fill(login, LOGIN, newEmail(), PASSWORD);
		click(login, R.id.login_btn);
		waitToast("账号不存在！");
		fill(login, LOGIN, email, "wrong123");
		click(login, R.id.login_btn);
		waitToast("密码错误！");
		assertFalse(login.isFinishing());
		assertNull(global().get_jsessionid());
		((CheckBox) login.findViewById(R.id.cb_rempsw)).setChecked(true);
		fill(login, LOGIN, email, PASSWORD);
		click(login, R.id.login_btn);
		waitToast("亲爱的 " + email.substring(0, email.indexOf('@')) + ",欢迎你.");
		LoginActivity again = start(LoginActivity.class);
		assertEquals(email, text(again, R.id.username));
		assertEquals(PASSWORD, text(again, R.id.password));
		idle();
		assertFalse(again.isFinishing());
		CheckBox auto = again.findViewById(R.id.cb_autologin);
		auto.setChecked(true);
		auto.setChecked(false);
		assertFalse(((CheckBox) again.findViewById(R.id.cb_rempsw)).isChecked());
		assertEquals("", text(start(LoginActivity.class), R.id.username));
	}

	@Test
	public void registersFromLoginScreen() {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.register_btn);
		assertTrue(login.isFinishing());
		RegisterActivity register = start(RegisterActivity.class, next(RegisterActivity.class));
		String email = newEmail();
		fill(register, REGISTER, email, PASSWORD, PASSWORD);
		click(register, R.id.register_btn);
		waitToast("注册成功，请登录！");
		assertTrue(register.isFinishing());
		next(LoginActivity.class);
		LoginActivity again = login(email, PASSWORD);
		waitFor(again::isFinishing);
		assertEquals(email, global().get_username());
	}

	@Test
	public void registerRefusesBadInputAndTakenEmail() {
		String taken = register(), e = newEmail(), twenty = "12345678901234567890";
		RegisterActivity register = start(RegisterActivity.class);
		Object[][] cases = { { " ", PASSWORD, PASSWORD, R.id.username, "请输入用户名！" },
				{ "user@example", PASSWORD, PASSWORD, R.id.username, "请输入正确的邮箱格式！" },
				{ e, "", "", R.id.password, "请输入密码！" }, { e, "12345", "12345", R.id.password, LEN },
				{ e, twenty + "1", twenty + "1", R.id.password, LEN }, { e, "123456", "", R.id.passwordcofirm, "请填写确认密码！" },
				{ e, twenty, twenty + "1", R.id.passwordcofirm, "确认密码与密码不一致,请重新输入！" } };
		for (Object[] c : cases) {
			fill(register, REGISTER, (String) c[0], (String) c[1], (String) c[2]);
			click(register, R.id.register_btn);
			assertEquals(c[4], error(register, (Integer) c[3]));
		}
		fill(register, REGISTER, taken, PASSWORD, PASSWORD);
		click(register, R.id.register_btn);
		waitFor(() -> "该邮箱已被注册！".equals(error(register, R.id.username)));
		assertFalse(register.isFinishing());
	}

	@Test
	public void qqLogsInAndOut() throws Exception {
		int calls = qqCalls();
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.qqlogin_btn);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		TextView nick = login.findViewById(R.id.user_nickname);
		String name = nick.getText().toString();
		assertTrue(name, name.startsWith("QQ用户"));
		assertEquals(View.VISIBLE, nick.getVisibility());
		assertEquals("亲爱的 " + name + ",欢迎你.", ShadowToast.getTextOfLatestToast());
		assertEquals(name, global().get_nickname());
		assertFalse(global().get_jsessionid().isEmpty());
		assertTrue(global().get_userid() > 0);
		// the picture comes after the nickname and logs in no second time
		waitFor(() -> login.findViewById(R.id.user_logo).getVisibility() == View.VISIBLE);
		Thread.sleep(500);
		assertEquals(1, qqCalls() - calls);
		click(login, R.id.qqlogin_btn);
		assertEquals(View.GONE, nick.getVisibility());
	}

	@Test
	public void guardedActionsShowDialogs() {
		FwcpActivity fwcp = start(FwcpActivity.class);
		ListView list = fwcp.findViewById(R.id.fwcplistview);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		AlertDialog dialog = dialog(R.string.session_invalid);
		drain();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		next(LoginActivity.class);
		assertTrue(fwcp.isFinishing());
		AccountMgrActivity account = start(AccountMgrActivity.class);
		dialog = dialog(R.string.session_invalid);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertFalse(account.isFinishing());
		assertNull(nextStarted());
		String email = newEmail();
		RegisterActivity register = start(RegisterActivity.class);
		fill(register, REGISTER, email, PASSWORD, PASSWORD);
		((Spinner) register.findViewById(R.id.usertypeSP)).setSelection(1);
		click(register, R.id.register_btn);
		waitFor(register::isFinishing);
		waitFor(login(email, PASSWORD)::isFinishing);
		assertEquals(2, (int) global().get_usertype());
		start(OrderSubmitActivity.class, new Intent(RuntimeEnvironment.getApplication(), OrderSubmitActivity.class)
				.putExtra("menunum", "2").putExtra("prdtype", "写合同（协议）").putExtra("goods_id", "1")
				.putExtra("orderNo", "B" + System.nanoTime()).putExtra("price", "799"));
		dialog(R.string.lvshi_invalid);
	}

	@Test
	public void changesPasswordFromMenu() {
		String email = loggedInUser();
		MainActivity main = start(MainActivity.class);
		drain();
		click(main, R.id.popmenu_btn);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.accounttmgr_btn).performClick();
		AccountMgrActivity account = start(AccountMgrActivity.class, next(AccountMgrActivity.class));
		idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		fill(account, EDITPSW, PASSWORD, "newpass456", "newpass456");
		click(account, R.id.saveBtn);
		waitToast("恭喜您修改密码成功！请用新密码重新登录");
		LoginActivity login = start(LoginActivity.class, next(LoginActivity.class));
		fill(login, LOGIN, email, PASSWORD);
		click(login, R.id.login_btn);
		waitToast("密码错误！");
		fill(login, LOGIN, email, "newpass456");
		click(login, R.id.login_btn);
		waitFor(login::isFinishing);
	}

	@Test
	public void passwordChangeChecksFieldsAndOldPassword() {
		String email = loggedInUser(), twenty = "12345678901234567890", n = "newpass456";
		AccountMgrActivity account = start(AccountMgrActivity.class);
		Object[][] cases = { { " ", "", "", R.id.oldpsw, "请填写旧密码！" }, { "12345", "", "", R.id.oldpsw, LEN },
				{ twenty + "1", n, n, R.id.oldpsw, LEN }, { "123456", " ", "", R.id.newpsw, "请填写新密码！" },
				{ twenty, "12345", "12345", R.id.newpsw, LEN }, { PASSWORD, twenty + "1", "", R.id.newpsw, LEN },
				{ PASSWORD, twenty, "", R.id.qrmm, "请填写确认密码！" }, { PASSWORD, n, n + "7", R.id.qrmm, "确认密码与新密码不一致,请重新输入！" } };
		for (Object[] c : cases) {
			fill(account, EDITPSW, (String) c[0], (String) c[1], (String) c[2]);
			click(account, R.id.saveBtn);
			assertEquals(c[4], error(account, (Integer) c[3]));
		}
		drain();
		fill(account, EDITPSW, "wrong123", n, n);
		click(account, R.id.saveBtn);
		waitToast("旧密码不正确！");
		assertNull(nextStarted());
		waitFor(login(email, PASSWORD)::isFinishing);
	}

	@Test
	public void validatesEmailAndPhone() {
		ValidateUtils v = ValidateUtils.getValidateUtils();
		for (String s : new String[] { "a@b.cn", "first.last+x@mail.example.com" }) {
			assertTrue(s, v.isEmail(s));
		}
		for (String s : new String[] { "", "abc", "a@b", "@b.com", "a@.com", "a b@c.com", "a@b.c" }) {
			assertFalse(s, v.isEmail(s));
		}
		for (String s : new String[] { "13812345678", "19912345678", "010-81234567", "0755-1234567" }) {
			assertTrue(s, v.isTelephone(s));
		}
		for (String s : new String[] { "", "12812345678", "1381234567", "138123456789", "1381234567a", "010-812345",
				"10-81234567", "010-812345678", "010_81234567" }) {
			assertFalse(s, v.isTelephone(s));
		}
	}

	private static int qqCalls() {
		int n = 0;
		for (String call : BackendStub.calls) {
			n += call.startsWith("/user/qqLoginApp?") ? 1 : 0;
		}
		return n;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void drain() {
		while (nextStarted() != null) {
		}
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Types the values into the fields and clears their errors, so each check shows its own. */
	private static void fill(Activity a, int[] ids, String... values) {
		for (int i = 0; i < ids.length; i++) {
			type(a, ids[i], values[i]);
			((EditText) a.findViewById(ids[i])).setError(null);
		}
	}

	private static void waitToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static AlertDialog dialog(int title) {
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(RuntimeEnvironment.getApplication().getString(title), shadowOf(dialog).getTitle().toString());
		return dialog;
	}
}
