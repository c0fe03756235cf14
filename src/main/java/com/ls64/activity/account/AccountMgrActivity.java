/*
 * Lets a logged-in user change their password. onCreate checks the session through ValidateUtils
 * and wires the save button. The click listener validates the three fields in order, builds
 * editpsw_url and starts editPswThread, which checks the session again and calls
 * getEditPswServerData off the UI thread. That method posts the query part of the URL as a form
 * body, reads the JSON result field and passes a code to myHandler. myHandler shows a toast on the
 * main thread and opens LoginActivity after a success or a not-logged-in reply.
 */
package com.ls64.activity.account;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ls64.R;
import com.ls64.utils.BaseActivity;
import com.ls64.utils.ValidateUtils;

import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 
 * 功能描述：帐户管理
 */
public class AccountMgrActivity extends BaseActivity{

	private String tag = "AccountMgrActivity";
	
	private EditText oldpswEdit;
	private EditText newpswEdit;
	private EditText qrmmEdit;
	private TextView save_btn;

	/**
	 * Written by the click listener just before editPswThread is started, then read by that
	 * thread; Thread.start makes the write visible to it. Holds the endpoint plus userid, oldpsw
	 * and newpsw as a query string.
	 */
	private String editpsw_url;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.tab_accountmgr);
		super.onCreate(savedInstanceState);
		// 检查登陆
		boolean loginvali = ValidateUtils.getValidateUtils().loginValidate(
				global.get_jsessionid(), systempath);
		// A failed check is only reported to sessionInvalidHandler; the view is still set up and
		// the listener attached.
		if (!loginvali) {
			sessionInvalidHandler.sendEmptyMessage(0);
		}
		// initView must run first, because save_btn stays null until it is looked up.
		initView();
		save_btn.setOnClickListener(editPswClick);
	}// onCreate

	/**
	 * 初始化对象
	 */
	public void initView() {
		oldpswEdit = (EditText) findViewById(R.id.oldpsw);
		newpswEdit = (EditText) findViewById(R.id.newpsw);
		qrmmEdit = (EditText) findViewById(R.id.qrmm);
		save_btn = (TextView) findViewById(R.id.saveBtn);
	}
	
	/**
	 * 保存按钮事件
	 */
	View.OnClickListener editPswClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The same 30x30 icon is attached to whichever setError call fires.
			Drawable draw = getResources().getDrawable(R.drawable.jth);
			draw.setBounds(0, 0, 30, 30);
			String oldpsw = oldpswEdit.getText().toString();
			String newpsw = newpswEdit.getText().toString();
			String qrmm = qrmmEdit.getText().toString();
			// Checks stop at the first failing field, so each click shows at most one error.
			// Lengths use trimmed text: "  abc123  " counts as 6 and passes, though the untrimmed
			// value is what gets sent.
			if (oldpsw == null || "".equals(oldpsw.trim())) {// 判断旧密码
				oldpswEdit.setError("请填写旧密码！", draw);
			} else {
				if (oldpsw.trim().length() < 6 || oldpsw.trim().length() > 20) {
					oldpswEdit.setError("密码长度不能少于6个字符,不能超过20个字符！", draw);
				} else {
					if (newpsw == null || "".equals(newpsw.trim())) {// 判断新密码
						newpswEdit.setError("请填写新密码！", draw);
					} else {
						if (newpsw.trim().length() < 6
								|| newpsw.trim().length() > 20) {
							newpswEdit.setError("密码长度不能少于6个字符,不能超过20个字符！", draw);
						} else {
							if (qrmm == null || "".equals(qrmm.trim())) {// 判断确认密码
								qrmmEdit.setError("请填写确认密码！", draw);
							} else {
								// Compares trimmed values, so a new password " abcdef" and a
								// confirmation "abcdef" count as equal.
								if (newpsw.trim() != null
										&& !"".equals(newpsw.trim())
										&& !qrmm.trim().equals(newpsw.trim())) {
									qrmmEdit.setError("确认密码与新密码不一致,请重新输入！", draw);
								} else {// 重置密码
									if (newpsw != null
											&& !"".equals(newpsw.trim())) {
										// Uri.encode escapes characters such as & and = inside the
										// passwords, so they stay single form fields in the body;
										// userid is appended unencoded.
										editpsw_url = systempath
												+ "/user/editPswAjaxApp"
												+ "?userid="
												+ global.get_userid()
												+ "&oldpsw="
												+ Uri.encode(oldpsw)
												+ "&newpsw=" + Uri.encode(newpsw);
										// The network request runs on a new thread, not on the UI
										// thread.
										new Thread(editPswThread).start();
									}
								}
							}
						}
					}
				}
			}
		}
	};
	
	/**
	 * 异步获取修改密码服务器的数据
	 */
	Runnable editPswThread = new Runnable() {
		public void run() {
			// 检查登陆
			boolean loginvali = ValidateUtils.getValidateUtils()
					.loginValidate(global.get_jsessionid(), systempath);
			if (!loginvali) {
				sessionInvalidHandler.sendEmptyMessage(0);
				// Skips the request when the session is no longer valid.
				return;
			}
			getEditPswServerData(editpsw_url);
		}
	};
	
	/**
	 * 修改密码
	 * 
	 * @param url
	 */
	public void getEditPswServerData(String url) {
		// 创建HttpClient对象
		HttpClient httpClient = new DefaultHttpClient();
		try {
			// Splits at the first '?': for systempath +
			// "/user/editPswAjaxApp?userid=7&oldpsw=a&newpsw=b" the POST goes to the part before
			// '?' and the body is "userid=7&oldpsw=a&newpsw=b".
			int queryStart = url.indexOf('?');
			HttpPost post = new HttpPost(new URI(queryStart >= 0 ? url
					.substring(0, queryStart) : url));
			if (queryStart >= 0) {
				// 参数放入请求体提交
				StringEntity form = new StringEntity(
						url.substring(queryStart + 1), "UTF-8");
				form.setContentType("application/x-www-form-urlencoded");
				post.setEntity(form);
			}
			HttpResponse response = httpClient.execute(post);
			// 请求和响应都成功了
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					String ajaxData = EntityUtils.toString(entity, "UTF-8");
					// optString yields an empty string when "result" is absent.
					String jsonString = new JSONObject(ajaxData)
							.optString("result");
					Message msg = new Message();
					if ("pswwrong".equals(jsonString)) {// 旧密码不正确
						msg.what = 0;
					} else if ("success".equals(jsonString)) {// 修改密码成功！
						msg.what = 1;
					} else if ("nologin".equals(jsonString)) {// 没有登陆
						msg.what = 2;
					}
					myHandler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(tag, e.toString());
		} finally {
			// Releases the client's connections whether the request finished or threw.
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * from Handler Message
	 */
	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String text = "";
			// Runs on the main thread the activity was created on, so showing a Toast and starting
			// LoginActivity here is allowed.
			switch (msg.what) {
			case 0:// 旧密码不正确
				text = "旧密码不正确！";
				break;
			case 1:// 修改密码成功！
				text = "恭喜您修改密码成功！请用新密码重新登录";
				Intent intent = new Intent(AccountMgrActivity.this, LoginActivity.class);
				startActivity(intent);
				break;
			case 2:// 请先登录
				text = "请先登录";
				Intent intent2 = new Intent(AccountMgrActivity.this, LoginActivity.class);
				startActivity(intent2);
				break;
			default:
				break;
			}
			// text stays empty for any other code, so no toast is shown.
			if (!"".equals(text)) {
				Toast.makeText(AccountMgrActivity.this, text, Toast.LENGTH_LONG)
						.show();
			}
		}
	};
}
