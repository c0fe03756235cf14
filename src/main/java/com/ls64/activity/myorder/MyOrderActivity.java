/*
 * Shows the signed-in user's orders five per page, fetched as JSON from the server, with a
 * slide-out menu that leads to the order, evaluation and account screens. onCreate checks the
 * session and calls startQueryThread, which shows a progress dialog and runs getMyOrderListData on
 * a worker thread. That method fills the page, pageCount, list and adapter fields, and the worker
 * then messages handler on the UI thread. handler adds the paging footer once, sets which paging
 * links show, installs the adapter and closes the dialog. Tapping a row opens
 * MyOrderDetailActivity with that row's map, and the paging links change page and query again.
 */
package com.ls64.activity.myorder;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ls64.R;
import com.ls64.activity.account.AccountMgrActivity;
import com.ls64.activity.evaluate.EvaluateMgrActivity;
import com.ls64.adapter.MyOrderAdapter;
import com.ls64.utils.BaseActivity;
import com.ls64.utils.SerializableMap;
import com.ls64.utils.ValidateUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyOrderActivity extends BaseActivity {

	private String tag = "MyOrderActivity";
	/** menu */
	// −我的订单 −评价管理 −账户管理
	private PopupWindow popupWindow;
	private TextView myorder_btn, evaltmgr_btn, accounttmgr_btn;
	private TextView menu_btn;
	private TextView ddxq;
	private ListView listView;
	private View footerView;
	private Intent intent;

	private TextView nextpagetext;
	private TextView previouspagetext;
	private String myorder_url = "";
	/**
	 * The 1-based page that startQueryThread requests; after each successful load it is
	 * overwritten with the page number the server reports.
	 */
	private int page = 1;
	/**
	 * The upper bound for the next-page link, filled from the pager's totalCount field; with page
	 * 2 and a value of 3, the next link stays visible.
	 */
	private int pageCount;

	private SimpleAdapter adapter = null;
	/**
	 * Row maps of the last page loaded, rebuilt by getMyOrderListData on the worker thread; a
	 * tapped row's position indexes it directly because the footer comes after all rows.
	 */
	private List<Map<String, Object>> list = null;
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			intent = new Intent(MyOrderActivity.this, MyOrderDetailActivity.class);
			Bundle bundle = new Bundle();
			SerializableMap myMap = new SerializableMap();
			// The detail screen gets the whole row map, including keys such as ddzt_id and good_id
			// that the adapter's from array does not bind.
			myMap.setMap(list.get(position));
			bundle.putSerializable("ordermap", myMap);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};
	private ProgressDialog dialog;
	private Handler handler;

	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			}
		}
	};
	View.OnClickListener pageclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both paging steps are clamped so page stays within 1 to pageCount; a tap at either
			// bound still reloads the same page.
			if (v.getId() == R.id.previouspagetext) {
				if (page > 1) {
					page--;
				}
			}
			if (v.getId() == R.id.nextpagetext) {
				if (page < pageCount) {
					page++;
				}
			}
			startQueryThread();
		}
	};

	View.OnClickListener showSlideMenuClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			getPopupWindow();
			// getPopupWindow either dismisses the existing window or builds a new one, so
			// popupWindow is non-null here.
			popupWindow.showAsDropDown(v);
		}
	};

	/**
	 * Navigation is allowed only while the session passes loginValidate. Otherwise
	 * sessionInvalidHandler receives message 0 and no screen is started. The tags 0 to 2 are set in
	 * initPopupWindow; each case highlights its own entry and resets the other two.
	 */
	View.OnClickListener popmenuclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (ValidateUtils.getValidateUtils().loginValidate(global.get_jsessionid(),
					systempath)) {
				int clickidx = Integer.parseInt(v.getTag().toString());
				switch (clickidx) {
				case 0:
					myorder_btn.setBackgroundColor(res
							.getColor(R.color.popmenuover));
					evaltmgr_btn.setBackgroundColor(res
							.getColor(R.color.popmenubg));
					accounttmgr_btn.setBackgroundColor(res
							.getColor(R.color.popmenubg));
					// Choosing this entry opens a new instance of this same screen on top of the
					// current one.
					intent = new Intent(MyOrderActivity.this,
							MyOrderActivity.class);
					break;
				case 1:
					evaltmgr_btn.setBackgroundColor(res
							.getColor(R.color.popmenuover));
					myorder_btn.setBackgroundColor(res
							.getColor(R.color.popmenubg));
					accounttmgr_btn.setBackgroundColor(res
							.getColor(R.color.popmenubg));
					intent = new Intent(MyOrderActivity.this,
							EvaluateMgrActivity.class);
					break;
				case 2:
					accounttmgr_btn.setBackgroundColor(res
							.getColor(R.color.popmenuover));
					myorder_btn.setBackgroundColor(res
							.getColor(R.color.popmenubg));
					evaltmgr_btn.setBackgroundColor(res
							.getColor(R.color.popmenubg));
					intent = new Intent(MyOrderActivity.this,
							AccountMgrActivity.class);
					break;
				default:

					break;
				}
				popupWindow.dismiss();
				startActivity(intent);
			}else{
				sessionInvalidHandler.sendEmptyMessage(0);
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.tab_myorder);
		super.onCreate(savedInstanceState);
		initView();
		menu_btn.setOnClickListener(showSlideMenuClick);
		listView.setOnItemClickListener(itemClickListener);

		// Created on the UI thread before the first query, so the worker's message is handled on
		// that thread and always has a target.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// The footer is added only on the first load, and the paging links in it get their
				// listeners just once.
				if (listView.getFooterViewsCount() == 0) {
					LayoutInflater inf = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					footerView = inf.inflate(R.layout.listfooter, null, false);
					// Not selectable, so a tap on the footer row reaches no order row.
					listView.addFooterView(footerView, null, false);
					previouspagetext = (TextView) findViewById(R.id.previouspagetext);
					previouspagetext.setOnClickListener(pageclick);
					nextpagetext = (TextView) findViewById(R.id.nextpagetext);
					nextpagetext.setOnClickListener(pageclick);
				}
				// With page 1 of 3 only the next link shows; on page 3 of 3 only the previous link
				// shows.
				if (page > 1) {
					previouspagetext.setVisibility(View.VISIBLE);
				} else {
					previouspagetext.setVisibility(View.GONE);
				}

				if (page < pageCount) {
					nextpagetext.setVisibility(View.VISIBLE);
				} else {
					nextpagetext.setVisibility(View.GONE);
				}

				// The adapter was built on the worker thread but is attached to the list only here
				// on the UI thread.
				listView.setAdapter(adapter);
				dialog.dismiss();
			}

		};
		if (ValidateUtils.getValidateUtils().loginValidate(global.get_jsessionid(),
				systempath)) {
			startQueryThread();
		}else{
			sessionInvalidHandler.sendEmptyMessage(0);
		}
	}

	private void startQueryThread() {
		// For example, page 2 with userid 7 requests systempath plus
		// /myOrder/getMyOrderListApp?rows=5&page=2&userid=7.
		myorder_url = systempath + "/myOrder/getMyOrderListApp?rows=5&page="
				+ page + "&userid=" + global.get_userid();
		// The dialog can be cancelled, and handler dismisses it after the worker finishes, whether
		// the fetch worked or not.
		dialog = ProgressDialog.show(MyOrderActivity.this,
				res.getText(R.string.systemmsg), res.getText(R.string.loading),
				true, true);
		Thread thread = new Thread() {
			public void run() {
				getMyOrderListData(myorder_url);
				// Sent after the fetch whatever its outcome, because getMyOrderListData catches
				// its own exceptions.
				handler.sendEmptyMessage(0);
			}
		};
		thread.start();
	}

	// 获取我的订单数据
	private List<Map<String, Object>> getMyOrderListData(String myorder_url) {
		// Posts to the URL, reads the pager and pageList objects and stores the results in fields;
		// startQueryThread ignores the returned list and relies on those fields.
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpPost httpPost = new HttpPost(new URI(myorder_url));
			HttpResponse response = httpClient.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity httpEntity = response.getEntity();
				if (httpEntity != null) {
					String result = EntityUtils.toString(httpEntity, "UTF-8");
					JSONObject resultobj = new JSONObject(result);
					JSONObject pagerobj = new JSONObject(
							resultobj.getString("pager"));
					page = pagerobj.getInt("page");
					pageCount = pagerobj.getInt("totalCount");
					JSONArray jsonarray = new JSONArray(
							resultobj.getString("pageList"));
					// A fresh list is built only after a 200 response with a body; otherwise list
					// and adapter keep what they held before.
					list = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject jsonObject = (JSONObject) jsonarray.get(i);
						String orderno = jsonObject.getString("orderno");
						String content = jsonObject.getString("content");
						String createtime = jsonObject.getString("createtime");
						String orderprice = jsonObject.getString("orderprice");
						String linkman = jsonObject.getString("linkman");
						String linkphone = jsonObject.getString("linkphone");
						String urgent = jsonObject.getString("urgent");
						JSONObject orderState = new JSONObject(jsonObject.optString("orderState"));
						JSONObject goods =new JSONObject(jsonObject.getString("goods"));

						Map<String, Object> obj = new HashMap<String, Object>();
						// Only ddbh, spmc, ddzt and ddnr are bound to the row layout by the from
						// array below; the other keys travel to the detail screen.
						obj.put("ddbh", orderno);
						obj.put("spmc", goods.get("goodsname"));
						obj.put("good_id", goods.get("id").toString());
						obj.put("tjsj", createtime);
						obj.put("ddje", orderprice);
						obj.put("ddnr", content);
						obj.put("ddlxr", linkman);
						obj.put("lxdh", linkphone);
						// An urgent value of exactly "1" maps to the urgent label; any other value
						// maps to the normal label.
						obj.put("sfjj", ("1".equals(urgent)) ? "加急" : "普通");
						obj.put("ddzt", orderState.get("statename"));
						obj.put("ddzt_id", orderState.get("id"));
						list.add(obj);
					}
					adapter = new MyOrderAdapter(this, list,
							R.layout.tab_myorder_listitem, new String[] { "ddbh",
									"spmc", "ddzt", "ddnr" }, new int[] {
									R.id.ddbh, R.id.spmc, R.id.ddzt, R.id.ddnr }, global.get_usertype());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(tag, e.toString());
		} finally {
			// Closes the client's connections whether the request succeeded or threw.
			httpClient.getConnectionManager().shutdown();
		}
		return list;
	}

	public void initView() {
		menu_btn = (Button) findViewById(R.id.popmenu_btn);
		listView = (ListView) findViewById(R.id.myorderlistview);
		ddxq = (TextView) findViewById(R.id.ddxq);
	}


	// 菜单的初始化
	protected void initPopupWindow() {
		// 获取自定义布局文件pop_menu.xml的视图
		View popupWindow_view = getLayoutInflater().inflate(R.layout.pop_menu,
				null, false);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The popup is half the screen wide and full height, and it is focusable, so it takes
		// input while shown.
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		// 创建PopupWindow实例
		popupWindow = new PopupWindow(popupWindow_view, width / 2, height, true);
		// 设置动画效果，这里的R.style.AnimationFade是在style文件中定义的。
		popupWindow.setAnimationStyle(R.style.AnimationFade);

		// A touch on the menu's view dismisses the menu and drops the reference, so the next menu
		// tap rebuilds it; returning false lets the entries' click listeners still run.
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					// 消除
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});
		myorder_btn = (TextView) popupWindow_view
				.findViewById(R.id.myorder_btn);
		evaltmgr_btn = (TextView) popupWindow_view
				.findViewById(R.id.evaltmgr_btn);
		accounttmgr_btn = (TextView) popupWindow_view
				.findViewById(R.id.accounttmgr_btn);

		// These tags are the values popmenuclick parses and switches on.
		myorder_btn.setTag(0);
		evaltmgr_btn.setTag(1);
		accounttmgr_btn.setTag(2);

		myorder_btn.setOnClickListener(popmenuclick);
		evaltmgr_btn.setOnClickListener(popmenuclick);
		accounttmgr_btn.setOnClickListener(popmenuclick);
	}

	private void getPopupWindow() {
		// An existing window is dismissed here and then shown again by the caller; a missing one
		// is built fresh.
		if (null != popupWindow) {
			popupWindow.dismiss();
		} else {
			initPopupWindow();
		}
	}

	@Override
	protected void onDestroy() {
		// The popup is dismissed before the activity is destroyed so its window is not left
		// attached.
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		super.onDestroy();
	}
}
