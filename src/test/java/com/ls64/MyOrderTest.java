/*
 * Covers the signed-in user's order pages: the paged order list, the order detail, evaluating an
 * order, sending a revision opinion and the popup menu's session check. Orders are placed through
 * the real order form by order() and reach the backend stub; tests then read the stored
 * BackendStub.Order to compare what the screens show and what the app sent. tap() and menu() clear
 * the application's queue of started intents first, so the intent they return is the one that tap
 * sent, and follow() builds that activity, since Robolectric records starts without running them.
 * loaded() and page() wait for the progress dialog to close before any row is read.
 */
package com.ls64;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ls64.activity.account.AccountMgrActivity;
import com.ls64.activity.evaluate.EvaluateActivity;
import com.ls64.activity.evaluate.EvaluateMgrActivity;
import com.ls64.activity.home.MainActivity;
import com.ls64.activity.home.OrderSubmitActivity;
import com.ls64.activity.myorder.MyOrderActivity;
import com.ls64.activity.myorder.MyOrderDetailActivity;
import com.ls64.activity.myorder.RefusalClientOrderActivity;
import com.ls64.utils.OrderUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.BackendStub;

public class MyOrderTest extends AppTestBase {
	/**
	 * The popup menu's entries, in the same order as the activities they must open at the end of
	 * myOrdersMenuChecksTheSession.
	 */
	private static final int[] MENU = { R.id.myorder_btn, R.id.evaltmgr_btn, R.id.accounttmgr_btn };

	@Test
	public void listsMyOrdersFiveAPage() {
		loggedInUser();
		List<String> nos = new ArrayList<String>();
		for (int i = 0; i < 7; i++) {
			// Each new number goes to the front, so the list mirrors the screen, which shows
			// newest first: page one should hold the orders made in rounds 6 to 2, page two rounds
			// 1 and 0.
			nos.add(0, order("要求" + i, false));
		}
		MainActivity main = start(MainActivity.class);
		ListView list = loaded(follow(menu(main, R.id.myorder_btn), MyOrderActivity.class));
		assertEquals(nos.subList(0, 5), rows(list));
		// On page one the previous link is gone and the next link shown, as seven orders do not
		// fit in five rows.
		assertPager(list, View.GONE, View.VISIBLE);
		// the footer row is no order: a tap on it, outside its links, opens nothing
		assertFalse(list.getAdapter().isEnabled(list.getCount() - 1));
		page(list, R.id.nextpagetext);
		assertEquals(nos.subList(5, 7), rows(list));
		assertPager(list, View.VISIBLE, View.GONE);
		// Row 0 here is the sixth entry of nos, so item positions count from the start of the page
		// shown.
		assertEquals(nos.get(5), text(open(list, 0), R.id.ddbh));
		page(list, R.id.previouspagetext);
		assertEquals(nos.subList(0, 5), rows(list));
	}

	@Test
	public void detailShowsTheOrder() {
		loggedInUser();
		String no = order("起草一份租房合同", true);
		BackendStub.Order o = backendOrder(no);
		// The newest order sits in row 0 of the first page.
		MyOrderDetailActivity detail = open(loaded(start(MyOrderActivity.class)), 0);
		assertEquals(no, text(detail, R.id.ddbh));
		assertEquals("写合同（协议）", text(detail, R.id.spmc));
		// The creation time is set by the backend when the order is made, so it is compared with
		// the stored order instead of a fixed value.
		assertEquals(o.createtime, text(detail, R.id.tjsj));
		// The order was sent urgent for a 799 product; the stub stores 799 plus 100, and the
		// detail shows that 899.
		assertEquals("899", text(detail, R.id.ddje));
		assertEquals("起草一份租房合同", text(detail, R.id.ddnr));
		assertEquals("张三", text(detail, R.id.ddlxr));
		assertEquals("13812345678", text(detail, R.id.lxdh));
		assertEquals("加急", text(detail, R.id.sfjj));
		// A new order starts in the pending state the stub gives every order.
		assertEquals("待处理", text(detail, R.id.ddzt));
		detail.findViewById(R.id.fh).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void evaluatesAnOrderOnce() {
		loggedInUser();
		BackendStub.Order o = backendOrder(order("审一份合同", false));
		MyOrderDetailActivity detail = open(loaded(start(MyOrderActivity.class)), 0);
		EvaluateActivity evaluate = follow(tap(detail.findViewById(R.id.tv1)), EvaluateActivity.class);
		assertEquals(o.orderno, text(evaluate, R.id.ddbh));
		assertEquals("写合同（协议）", text(evaluate, R.id.spmc));
		// Blanks alone count as no text: the field is flagged and the screen stays open.
		type(evaluate, R.id.pjnr, "  ");
		evaluate.findViewById(R.id.tjpj).performClick();
		assertEquals("请填写评价内容！", error(evaluate, R.id.pjnr));
		assertFalse(evaluate.isFinishing());
		// The bad rating is what puts type 3 in the saved evaluation below.
		evaluate.findViewById(R.id.bad).performClick();
		type(evaluate, R.id.pjnr, "回复太慢，满意度50%+");
		// Clearing the queue makes the intent read after finishing the one this submit started.
		clearStarted();
		evaluate.findViewById(R.id.tjpj).performClick();
		waitFor(evaluate::isFinishing);
		assertEquals(MyOrderActivity.class.getName(), nextStarted());
		// The evaluation as the stub stores it: goods id, text, rating type and user id; the text
		// keeps its % and + signs only if the app encoded them.
		String[] saved = { "1", "回复太慢，满意度50%+", "3", String.valueOf(global().get_userid()) };
		assertArrayEquals(saved, o.evaluation);
		// The detail screen is still alive, so its evaluate link can be tapped again for a second
		// attempt.
		evaluate = follow(tap(detail.findViewById(R.id.tv1)), EvaluateActivity.class);
		type(evaluate, R.id.pjnr, "很好");
		evaluate.findViewById(R.id.tjpj).performClick();
		waitFor(evaluate::isFinishing);
		// The stub answers a second evaluation of the same order with 2; the app must show the
		// already-evaluated toast, and the stored evaluation stays as it was.
		assertEquals("您已经评价过了，请勿重复评价!", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(saved, o.evaluation);
	}

	@Test
	public void sendsARevisionOpinion() {
		loggedInUser();
		BackendStub.Order o = backendOrder(order("写一份借款协议", false));
		MyOrderDetailActivity detail = open(loaded(start(MyOrderActivity.class)), 0);
		RefusalClientOrderActivity refusal = follow(tap(detail.findViewById(R.id.tv2)),
				RefusalClientOrderActivity.class);
		refusal.findViewById(R.id.submit).performClick();
		assertEquals("请输入修改意见！", error(refusal, R.id.tkly));
		// Sent unencoded in a form body, the & would split the parameter and the + would decode as
		// a space, so the equality check below proves the opinion was encoded.
		String opinion = "第3条 & 利率改为5%+";
		type(refusal, R.id.tkly, opinion);
		clearStarted();
		refusal.findViewById(R.id.submit).performClick();
		waitFor(() -> "修改意见提交成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(opinion, o.opinion);
		// The stub moves a revised order to state 3 with this name, and the list row must show
		// that name.
		assertEquals("修改中", o.stateName);
		// With null, follow takes the queued intent, which after the clear above is the one the
		// successful submit started.
		ListView list = loaded(follow(null, MyOrderActivity.class));
		assertEquals("修改中", text(list.getAdapter().getView(0, null, list), R.id.ddzt));
	}

	@Test
	public void evaluationManagementShowsTheFooter() {
		EvaluateMgrActivity mgr = follow(menu(start(MainActivity.class), R.id.evaltmgr_btn),
				EvaluateMgrActivity.class);
		for (int id : new int[] { R.id.home_menu, R.id.fwcp_menu, R.id.qytc_menu, R.id.lsgs_menu }) {
			// isShown is true only when the view and all of its ancestors are visible, so this
			// proves the footer bar itself is on screen.
			assertTrue(mgr.findViewById(id).isShown());
		}
	}

	@Test
	public void myOrdersMenuChecksTheSession() {
		String invalid = RuntimeEnvironment.getApplication().getString(R.string.session_invalid);
		MyOrderActivity mine = start(MyOrderActivity.class);
		// Runs pending main-thread work so any dialog shown while starting is in place before it
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(invalid, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		for (int id : MENU) {
			// The previous dialog is dismissed first, so a showing latest dialog after the tap can
			// only be a new one.
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
			clearStarted();
			menu(mine, id);
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			assertEquals(invalid, shadowOf(dialog).getTitle());
			// Without a session no entry starts anything.
			assertNull(nextStarted());
		}
		loggedInUser();
		mine = start(MyOrderActivity.class);
		// Waits for the list to load so its progress dialog is gone before the menu is used.
		loaded(mine);
		Class<?>[] opens = { MyOrderActivity.class, EvaluateMgrActivity.class, AccountMgrActivity.class };
		for (int i = 0; i < MENU.length; i++) {
			// Once signed in, each entry starts its screen, including my orders from my orders
			// itself.
			assertEquals(opens[i].getName(), menu(mine, MENU[i]).getComponent().getClassName());
		}
	}

	/** Places an order through the order form, as a product row opens it, and returns its number. */
	private static String order(String content, boolean urgent) {
		// Takes a fresh number from the app's own generator, so the form and the later lookup by
		// number use the same one.
		String no = OrderUtils.getOrderUtils().getNo();
		// The extras describe goods 1, the contract drafting product, at a price of 799.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderSubmitActivity.class)
				.putExtra("menunum", "2").putExtra("prdtype", "写合同（协议）").putExtra("goods_id", "1")
				.putExtra("orderNo", no).putExtra("price", "799");
		OrderSubmitActivity form = start(OrderSubmitActivity.class, intent);
		type(form, R.id.jsyq, content);
		type(form, R.id.ddlxr, "张三");
		type(form, R.id.lxdh, "13812345678");
		if (urgent) {
			// jj24h is the urgent choice; detailShowsTheOrder relies on it for its 899 price.
			form.findViewById(R.id.jj24h).performClick();
		}
		form.findViewById(R.id.tjdd_btn).performClick();
		// Waiting for the form to finish keeps each order complete before the next is placed,
		// which the paging test's expected order depends on.
		waitFor(form::isFinishing);
		return no;
	}

	/** Opens the screen's menu and taps an entry; returns what it started, or null. */
	private static Intent menu(Activity screen, int entry) {
		screen.findViewById(R.id.popmenu_btn).performClick();
		// The entry is looked up in the content of the application's latest popup, the window just
		// opened by the click above.
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		return tap(content.findViewById(entry));
	}

	private static Intent tap(View view) {
		// Clearing first means the intent returned comes from this click only, and null means the
		// click started nothing.
		clearStarted();
		view.performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void clearStarted() {
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	/** Builds the activity the intent starts (or the last one started, for null). */
	private static <T extends Activity> T follow(Intent intent, Class<T> type) {
		// A null intent means the caller already made the tap, so the next queued intent is taken;
		// the class check fails before anything is built.
		Intent next = intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return start(type, next);
	}

	/** Waits for the list query (its progress dialog) to end and returns the list. */
	private static ListView loaded(MyOrderActivity mine) {
		// Polls until the latest dialog, the list query's progress dialog, is no longer shown.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return mine.findViewById(R.id.myorderlistview);
	}

	private static void page(ListView list, int link) {
		footer(list).findViewById(link).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private static View footer(ListView list) {
		// getCount includes footer views, so the last position is the pager footer; a fresh view
		// is built for it.
		return list.getAdapter().getView(list.getCount() - 1, null, list);
	}

	private static void assertPager(ListView list, int previous, int next) {
		assertEquals(previous, footer(list).findViewById(R.id.previouspagetext).getVisibility());
		assertEquals(next, footer(list).findViewById(R.id.nextpagetext).getVisibility());
	}

	/** The order number of each row. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		// Stops before the footer so only order rows are read.
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
			rows.add(text(list.getAdapter().getView(i, null, list), R.id.ddbh));
		}
		return rows;
	}

	/** Taps a row of my orders and builds the detail screen it starts. */
	private static MyOrderDetailActivity open(ListView list, int row) {
		clearStarted();
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		// The detail screen is built from the intent the row click queued.
		return follow(null, MyOrderDetailActivity.class);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

}
