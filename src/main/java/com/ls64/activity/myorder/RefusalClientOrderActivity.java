/*
 * Lets the user type an opinion about an order and sends it to the server. The submit click checks
 * that the text is not blank. It then builds a request URL from the system path, the order number
 * passed in the launching intent, the logged-in user id and the encoded text, and runs the request
 * on a new thread. The worker posts a Message to myHandler, whose what is 1 only when the reply
 * body is exactly "true". The handler then shows a toast on the main thread and, on success, opens
 * MyOrderActivity.
 */
package com.ls64.activity.myorder;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ls64.R;
import com.ls64.activity.account.RegisterActivity;
import com.ls64.application.Global;
import com.ls64.utils.BaseActivity;
import com.ls64.utils.BaseDataUtils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 订单修改意见提交画面
 */
public class RefusalClientOrderActivity extends BaseActivity {

	// 系统路径
	private static String systempath = BaseDataUtils.getBaseDataUtils()
			.getAppProperties().getProperty("app.systempath");
	private String tag = "RefundActivity";

	// 画面控件
	private EditText refundreasonEdit;
	private TextView save_btn;
	private TextView back_btn;
	// 订单号
	private String orderno;
	private String refund_url;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The layout is set before super.onCreate because BaseActivity.onCreate looks up the
		// footer menu views with findViewById; called first, those lookups would return null and
		// setting their tags would throw.
		setContentView(R.layout.tab_refund);
		super.onCreate(savedInstanceState);
		
		initView();

		global = (Global) getApplication();
		// The launching intent must carry an "orderno" string extra; with no extras at all
		// getExtras() returns null and this line throws.
		orderno = getIntent().getExtras().getString("orderno");

		back_btn.setOnClickListener(backClickListener);
		save_btn.setOnClickListener(saveClickListener);

	}

	public void initView() {
		refundreasonEdit = (EditText) findViewById(R.id.tkly);
		save_btn = (TextView) findViewById(R.id.submit);
		back_btn = (TextView) findViewById(R.id.fh);
	}
	/**
	 * 返回按钮
	 */
	View.OnClickListener backClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();// 返回
		}
	};

	/**
	 * 提交按钮
	 */
	View.OnClickListener saveClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// 保存
			saveRefusalClientOrder();
		}
	};

	/**
	 * 注册按钮
	 */
	View.OnClickListener registerClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// 调转到注册画面
			Intent intent = new Intent();
			intent.setClass(RefusalClientOrderActivity.this,
					RegisterActivity.class);
			startActivity(intent);
			RefusalClientOrderActivity.this.finish();
		}
	};

	/**
	 * 保存
	 */
	public void saveRefusalClientOrder() {
		// 定义确认图片
		Drawable draw = getResources().getDrawable(R.drawable.jth);
		// setError with an icon needs the drawable's bounds set beforehand, so it is given a 30 by
		// 30 box here.
		draw.setBounds(0, 0, 30, 30);
		// 检验必填项
		String refundreason = refundreasonEdit.getText().toString();
		if (null == refundreason || "".equals(refundreason.trim())) {
			refundreasonEdit.setError("\u8bf7\u8f93\u5165\u4fee\u6539\u610f\u89c1\uff01", draw);
		}

		// Whitespace-only input counts as blank, so it gets the field error above and no request
		// is sent.
		if (refundreason != null && !"".equals(refundreason.trim())) {
			// 拼装url
			refund_url = systempath + "/myOrder/refusalClientOrderApp?orderno="
					+ encodeParam(orderno) + "&userid=" + global.get_userid()
					+ "&opinion=" + encodeParam(refundreason);
			// The request runs off the main thread because Android rejects network calls there;
			// the URL reaches the thread through the refund_url field set just above.
			new Thread(refusalThread).start();
		}
	}

	private static String encodeParam(String value) {
		// String.valueOf turns a null into the text "null", so a missing order number is still
		// sent as that text. Example: "a b&c" encodes to "a+b%26c".
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	/**
	 * 线程
	 */
	Runnable refusalThread = new Runnable() {
		public void run() {

			// 获取服务端数据
			getRefusalServerData(refund_url);

		}
	};

	/**
	 * 获取提交结果
	 */
	public void getRefusalServerData(String refund_url) {

		HttpClient client = new DefaultHttpClient();
		try {
			HttpPost request = new HttpPost(new URI(refund_url));
			HttpResponse response = client.execute(request);
			// A 200 response with a body posts its result; other codes and exceptions post 0, the
			// failure toast.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				HttpEntity entity = response.getEntity();
				if (entity != null) {
					String out = EntityUtils.toString(entity, "UTF-8");
					// 处理返回结果
					Message msg = new Message();
					// Message.what starts at 0, so any body other than exactly "true", such as
					// "true\n" or "false", leads to the failure toast.
					if ("true".equals(out)) {
						// 提交成功
						msg.what = 1;
					}
					myHandler.sendMessage(msg);
				}
			} else {
				myHandler.sendEmptyMessage(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(tag, e.toString());
			myHandler.sendEmptyMessage(0);
		} finally {
			// Shutting the connection manager down in finally frees the connection on success, on
			// an error status and on an exception alike.
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * 返回结果及提示操作
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result;
			switch (msg.what) {
			case 1:
				// 提交成功
				result = "\u4fee\u6539\u610f\u89c1\u63d0\u4ea4\u6210\u529f\uff01";
				// 跳转到我的订单画面
				Intent intent = new Intent(RefusalClientOrderActivity.this,MyOrderActivity.class);
				startActivity(intent);
				break;

			default:
				// 错误
				result = "\u4fee\u6539\u610f\u89c1\u63d0\u4ea4\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u64cd\u4f5c\uff01";
				break;
			}

			if (!"".equals(result)) {
				Toast.makeText(RefusalClientOrderActivity.this, result,
						Toast.LENGTH_LONG).show();
			}

		}
	};

}
