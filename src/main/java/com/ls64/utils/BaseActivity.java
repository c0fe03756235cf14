/*
 * Base for screens that share a four-item footer menu and a session-expired dialog. onCreate
 * fetches the shared Global, the resources and the system path, then looks up the footer views,
 * tags them 0 to 3 and highlights the one whose index is stored in Global. Tapping an item stores
 * its index in Global, starts the matching home screen and finishes this one, so the next screen's
 * init highlights the same item. sessionInvalidHandler shows a dialog whose OK button opens the
 * login screen.
 */
package com.ls64.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ls64.R;
import com.ls64.activity.account.LoginActivity;
import com.ls64.activity.home.FwcpActivity;
import com.ls64.activity.home.LsgsActivity;
import com.ls64.activity.home.MainActivity;
import com.ls64.activity.home.QytcActivity;
import com.ls64.application.Global;

/**
 * 基础画面类
 */
public class BaseActivity extends Activity {

	public Resources res;
	public Global global;
	// 系统地址
	public String systempath = "";

	private TextView home;// 主页
	private TextView fwcp;// 服务产品
	private TextView qytc;// 企业团餐
	private TextView lsgs;// 律所公司

	private TextView homeText;
	private TextView fwcpText;
	private TextView qytcText;
	private TextView lsgsText;

	// 共通返回结果提示
	public Handler sessionInvalidHandler;

	@Override
	protected void onCreate(Bundle saveInstanceState) {

		super.onCreate(saveInstanceState);

		global = (Global) getApplication();
		res = getResources();

		systempath = BaseDataUtils.getBaseDataUtils().getAppProperties()
				.getProperty("app.systempath");

		// 创建底部菜单
		createFootMenu();
		// init runs after createFootMenu because it reads the views that method looked up.
		init();

		// Created on the main thread, so the dialog can be shown from here even when messages are
		// sent from worker threads.
		sessionInvalidHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				AlertDialog.Builder sessionInvalidDialog = new AlertDialog.Builder(
						BaseActivity.this);
				String note = "";
				// what 1 and 0 pick the title; any other value leaves the title empty but still
				// shows the dialog.
				switch (msg.what) {
				case 1:
					// 当前用户不是律师
					note = res.getText(R.string.lvshi_invalid).toString();
					break;
				case 0:
					// session失效
					note = res.getText(R.string.session_invalid).toString();
					break;
				}
				sessionInvalidDialog.setTitle(note);
				sessionInvalidDialog
						.setIcon(android.R.drawable.ic_dialog_info);
				sessionInvalidDialog.setPositiveButton(res
						.getText(R.string.ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The application context is used to start LoginActivity, then this screen
						// closes so back does not return to it.
						Intent intent = new Intent(getApplicationContext(),
								LoginActivity.class);
						startActivity(intent);
						BaseActivity.this.finish();
					}

				});

				sessionInvalidDialog.setNegativeButton(res
						.getText(R.string.cancal), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				});
				sessionInvalidDialog.show();
			}
		};
	}

	/**
	 * 底部菜单创建
	 */
	protected void createFootMenu() {
		home = (TextView) findViewById(R.id.home_menu);
		fwcp = (TextView) findViewById(R.id.fwcp_menu);
		qytc = (TextView) findViewById(R.id.qytc_menu);
		lsgs = (TextView) findViewById(R.id.lsgs_menu);

		// 设置标识
		home.setTag("0");
		fwcp.setTag("1");
		qytc.setTag("2");
		lsgs.setTag("3");

		// 设置监听
		home.setOnClickListener(onClickListener);
		fwcp.setOnClickListener(onClickListener);
		qytc.setOnClickListener(onClickListener);
		lsgs.setOnClickListener(onClickListener);

	}

	/**
	 * 底部菜单监听
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// The tag string set in createFootMenu becomes the menu index. Example: tapping qytc
			// gives "2", stores 2 and opens QytcActivity. The four tags set there each match one
			// branch below, so the intent is assigned.
			global.set_menuNum(Integer.parseInt(v.getTag().toString()));
			// init repaints the footer right away, before this screen finishes.
			init();
			Intent intent = null;
			if (global.get_menuNum() == 0) {
				intent = new Intent(getApplicationContext(), MainActivity.class);
				finish();
			}
			if (global.get_menuNum() == 1) {
				intent = new Intent(getApplicationContext(),
						FwcpActivity.class);
				finish();
			}
			if (global.get_menuNum() == 2) {
				intent = new Intent(getApplicationContext(),
						QytcActivity.class);
				finish();
			}
			if (global.get_menuNum() == 3) {
				intent = new Intent(getApplicationContext(), LsgsActivity.class);
				finish();
			}
			startActivity(intent);
			finish();
		}

	};

	/**
	 * Paints each footer item by comparing its index with the one stored in Global: the match gets
	 * its icon, white text and the menublue background, the others blue text on menugray.
	 */
	protected void init() {
		// 主菜单搜索
		if (global.get_menuNum() == 0) {
			// The icon gets its intrinsic bounds, as a drawable without bounds draws nothing. It is
			// never cleared when the item is deselected.
			home.setCompoundDrawablesWithIntrinsicBounds(null, res.getDrawable(R.drawable.pic_01),
					null, null);
			home.setTextColor(Color.parseColor("#FFFFFF"));
			home.setBackgroundColor(res.getColor(R.color.menublue));
		} else {
			home.setTextColor(Color.parseColor("#0096c1"));
			home.setBackgroundColor(res.getColor(R.color.menugray));
		}

		// 服务产品
		if (global.get_menuNum() == 1) {
			fwcp.setCompoundDrawablesWithIntrinsicBounds(null, res.getDrawable(R.drawable.pic_02),
					null, null);
			fwcp.setTextColor(Color.parseColor("#FFFFFF"));
			fwcp.setBackgroundColor(res.getColor(R.color.menublue));
		} else {
			fwcp.setTextColor(Color.parseColor("#0096c1"));
			fwcp.setBackgroundColor(res.getColor(R.color.menugray));
		}

		// 企业团餐
		if (global.get_menuNum() == 2) {
			qytc.setCompoundDrawablesWithIntrinsicBounds(null, res.getDrawable(R.drawable.pic_03),
					null, null);
			qytc.setTextColor(Color.parseColor("#FFFFFF"));
			qytc.setBackgroundColor(res.getColor(R.color.menublue));
		} else {
			qytc.setTextColor(Color.parseColor("#0096c1"));
			qytc.setBackgroundColor(res.getColor(R.color.menugray));
		}

		// 律所公司
		if (global.get_menuNum() == 3) {
			lsgs.setCompoundDrawablesWithIntrinsicBounds(null, res.getDrawable(R.drawable.pic_04),
					null, null);
			lsgs.setTextColor(Color.parseColor("#FFFFFF"));
			lsgs.setBackgroundColor(res.getColor(R.color.menublue));
		} else {
			lsgs.setTextColor(Color.parseColor("#0096c1"));
			lsgs.setBackgroundColor(res.getColor(R.color.menugray));
		}
	}
	
	/**
	 * Marks a button as active by swapping its container background and turning its label white;
	 * nothing here restores the previous look.
	 */
	protected void buttonInit(LinearLayout linearLayout,TextView textView){
		linearLayout.setBackgroundResource(R.drawable.yjxw_btn_o);
		textView.setTextColor(Color.parseColor("#FFFFFF"));
	}
}
