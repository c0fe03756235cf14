/*
 * Drives the order form: pricing of the urgent choice, attaching files through the file picker,
 * the order in which fields are checked, the free enterprise package and a failed upload. Forms
 * are reached by tapping a product row or the package button and built from the queued intent;
 * each submit is checked against the order the backend stub stored under the form's order number.
 * The picker is a separate activity started for a result, so the tests build it from the request
 * intent, tap through external storage and hand its result back to the form with receiveResult,
 * which Robolectric does not do by itself.
 */
package com.ls64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ls64.activity.home.FileManagerActivity;
import com.ls64.activity.home.FwcpActivity;
import com.ls64.activity.home.OrderConfirmActivity;
import com.ls64.activity.home.OrderSubmitActivity;
import com.ls64.activity.home.QytcActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.BackendStub;

public class OrderTest extends AppTestBase {

	@Test
	public void ordersAServiceFromAProductRow() {
		loggedInUser();
		// Row 1 opens the contract review product; the tests expect goods ids one above the row
		// position, so this order gets goods 2.
		OrderSubmitActivity form = productForm(1);
		assertEquals("审核合同", text(form, R.id.viewname));
		assertEquals("价格：￥499元", text(form, R.id.ddjg));
		// Toggling urgent, normal, urgent gives 499, 599, 499, 599: the 100 surcharge is applied
		// once, not added again on each tap.
		form.findViewById(R.id.jj24h).performClick();
		assertEquals("价格：￥599元", text(form, R.id.ddjg));
		form.findViewById(R.id.normal).performClick();
		assertEquals("价格：￥499元", text(form, R.id.ddjg));
		form.findViewById(R.id.jj24h).performClick();
		assertEquals("价格：￥599元", text(form, R.id.ddjg));
		type(form, R.id.jsyq, "审一份租房合同，押金50%+");
		type(form, R.id.ddlxr, "张三");
		type(form, R.id.lxdh, "13812345678");
		BackendStub.Order order = submit(form);
		assertEquals(2, order.goodsId);
		// The stored price is the urgent one, 499 plus 100.
		assertEquals(599, order.price);
		assertEquals("1", order.urgent);
		assertEquals("审一份租房合同，押金50%+", order.content);
		assertEquals("张三", order.linkman);
		assertEquals("13812345678", order.linkphone);
		// The order belongs to the signed-in user kept in the global object.
		assertEquals((int) global().get_userid(), order.userId);
		// The confirm screen must echo the number the backend stored and the urgent price.
		OrderConfirmActivity confirm = start(OrderConfirmActivity.class, next(OrderConfirmActivity.class));
		assertEquals(order.orderno, text(confirm, R.id.ddbh));
		assertEquals("审核合同", text(confirm, R.id.fwlx));
		assertEquals("￥599元", text(confirm, R.id.ddje));
		assertEquals("张三", text(confirm, R.id.linkman));
		assertEquals("13812345678", text(confirm, R.id.linkphone));
	}

	@Test
	public void attachesFilesToAnOrder() throws Exception {
		loggedInUser();
		OrderSubmitActivity form = productForm(0);
		// Files are kept under this order number, so it is read from the form's launch intent.
		String orderNo = form.getIntent().getStringExtra("orderNo");
		upload(form, "a.txt");
		Intent b = upload(form, "b.txt");
		// Only the path prefix is fixed: the stub names each stored file by a running count, so
		// the rest varies.
		assertTrue(b.getStringExtra("filepath").startsWith("/upload/" + orderNo + "/"));
		ListView files = form.findViewById(R.id.filelistview);
		assertEquals(View.VISIBLE, files.getVisibility());
		assertEquals(List.of("a.txt", "b.txt"), rows(files));
		// A tap on a file row takes it off the list, leaving b.txt.
		tap(files, 0);
		assertEquals(List.of("b.txt"), rows(files));
		type(form, R.id.jsyq, "写一份借款协议");
		type(form, R.id.ddlxr, "王五");
		type(form, R.id.lxdh, "13912345678");
		// The files field lists each remaining file as name, question mark, path and a semicolon,
		// so only b.txt is sent.
		assertEquals("b.txt?" + b.getStringExtra("filepath") + ";", submit(form).files);
	}

	@Test
	public void enterprisePackageStaysFreeAndFieldsAreCheckedInTurn() {
		String email = loggedInUser();
		// The package button opens the form for goods 6 instead of a product row.
		fromHome(R.id.qytc_menu, QytcActivity.class).findViewById(R.id.qytcyy_btn).performClick();
		OrderSubmitActivity form = start(OrderSubmitActivity.class, next(OrderSubmitActivity.class));
		assertEquals("企业法律服务", text(form, R.id.viewname));
		form.findViewById(R.id.jj24h).performClick();
		// Urgent does not change a zero price.
		assertEquals("价格：￥0元", text(form, R.id.ddjg));
		type(form, R.id.jsyq, "  ");
		// Fields are checked top to bottom: a blank requirement flags only that field and leaves
		// contact name and phone unflagged.
		flagged(form, R.id.jsyq, "请输入您的服务要求！", R.id.ddlxr, R.id.lxdh);
		type(form, R.id.jsyq, "常年法律顾问");
		flagged(form, R.id.ddlxr, "请输入联系人姓名！", R.id.lxdh);
		type(form, R.id.ddlxr, "李四");
		flagged(form, R.id.lxdh, "请输入联系电话！");
		type(form, R.id.lxdh, "12345");
		// Five digits are rejected; the landline form 010-81234567 below passes.
		flagged(form, R.id.lxdh, "请输入正确的联系电话（手机、座机均可，座机号码格式为010-81234567）");
		type(form, R.id.lxdh, "010-81234567");
		BackendStub.Order order = submit(form);
		assertEquals(6, order.goodsId);
		assertEquals(0, order.price);
		// The urgent choice is still sent although the price stays 0.
		assertEquals("1", order.urgent);
		assertEquals("￥0元", text(start(OrderConfirmActivity.class, next(OrderConfirmActivity.class)), R.id.ddje));
		// the next login fills Global with the latest contact, which a new form shows
		waitFor(login(email, PASSWORD)::isFinishing);
		form = productForm(2);
		assertEquals("李四", text(form, R.id.ddlxr));
		assertEquals("010-81234567", text(form, R.id.lxdh));
	}

	@Test
	public void failedUploadIsToldAndNothingIsAdded() throws Exception {
		loggedInUser();
		OrderSubmitActivity form = productForm(0);
		form.findViewById(R.id.scfj_btn).performClick();
		// The upload button starts the picker for a result; the request is kept to build the
		// picker and to answer the form.
		Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
		// The toast count taken now lets the wait below notice a new toast even if an earlier one
		// had the same text.
		int toasts = ShadowToast.shownToastCount();
		// An empty module is put in the request, which the stub rejects with its module message.
		FileManagerActivity picker = pick(request.putExtra("module", ""), "a.txt");
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("module不能为空", ShadowToast.getTextOfLatestToast());
		// After a failed upload the picker stays open with the file still listed.
		assertFalse(picker.isFinishing());
		assertTrue(rows(picker.getListView()).contains("a.txt"));
		// The form gets a cancelled result; it must report the failure and keep the file list
		// hidden.
		shadowOf(form).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertEquals("上传文件失败，请重试", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, form.findViewById(R.id.filelistview).getVisibility());
	}

	/** The order form that a tap on the product row at position opens. */
	private static OrderSubmitActivity productForm(int position) {
		tap(fromHome(R.id.fwcp_menu, FwcpActivity.class).findViewById(R.id.fwcplistview), position);
		return start(OrderSubmitActivity.class, next(OrderSubmitActivity.class));
	}

	/** The upload button, the picker on docs/name, and its result handed back to the form. */
	private static Intent upload(OrderSubmitActivity form, String name) throws Exception {
		form.findViewById(R.id.scfj_btn).performClick();
		Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
		// The request carries the module and the form's order number, which the upload uses to
		// file the attachment.
		assertEquals("personorder", request.getStringExtra("module"));
		assertEquals(form.getIntent().getStringExtra("orderNo"), request.getStringExtra("orderno"));
		FileManagerActivity picker = pick(request, name);
		waitFor(picker::isFinishing);
		// A successful upload ends the picker with RESULT_OK and the file name in its result.
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent data = shadowOf(picker).getResultIntent();
		assertEquals(name, data.getStringExtra("filename"));
		shadowOf(form).receiveResult(request, Activity.RESULT_OK, data);
		// Returns the result intent; its filepath extra is what the submitted files field carries.
		return data;
	}

	/** Opens the picker, taps the folder docs/ of external storage, then the file in it. */
	private static FileManagerActivity pick(Intent request, String name) throws Exception {
		// The picker is expected to open at external storage's root, so a docs folder holding the
		// file is made there first.
		File root = Environment.getExternalStorageDirectory(), dir = new File(root, "docs");
		dir.mkdirs();
		Files.writeString(new File(dir, name).toPath(), "text of " + name);
		FileManagerActivity picker = start(FileManagerActivity.class, request);
		assertEquals(root.getPath(), text(picker, R.id.mPath));
		// Folder rows end with a slash, so the folder is found as docs/ and the file by its bare
		// name.
		tap(picker.getListView(), rows(picker.getListView()).indexOf("docs/"));
		assertEquals(dir.getPath(), text(picker, R.id.mPath));
		tap(picker.getListView(), rows(picker.getListView()).indexOf(name));
		return picker;
	}

	/** Submits with a field wrong: only that field is flagged, the later ones not, no order made. */
	private static void flagged(Activity form, int id, String error, int... later) {
		// The backend order count before and after proves the wrong field stopped the submit.
		int orders = BackendStub.orders.size();
		form.findViewById(R.id.tjdd_btn).performClick();
		// String.valueOf turns a missing error into the text null, so a failed match shows it
		// plainly.
		assertEquals(error, String.valueOf(((EditText) form.findViewById(id)).getError()));
		for (int l : later) {
			assertNull(((EditText) form.findViewById(l)).getError());
		}
		assertEquals(orders, BackendStub.orders.size());
	}

	/** Submits the form and returns the order the backend made with its number. */
	private static BackendStub.Order submit(OrderSubmitActivity form) {
		// The number is read before the click, while the form is still open, and used to find the
		// stored order.
		String orderNo = form.getIntent().getStringExtra("orderNo");
		form.findViewById(R.id.tjdd_btn).performClick();
		waitFor(form::isFinishing);
		return backendOrder(orderNo);
	}

	private static void tap(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The text of each row, as shown by the row's first view. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Builds each row fresh and takes its first child as a TextView; unlike the my orders
			// helper, footers are not skipped.
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString());
		}
		return rows;
	}

}
