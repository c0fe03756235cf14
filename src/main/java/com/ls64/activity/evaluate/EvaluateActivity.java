/*
 * Lets the user rate one ordered item as good, middle or bad with written text, then posts that
 * evaluation to the server. onCreate reads the order number, goods id and item name from the
 * launching Intent and defaults the rating to "1". The radio listener keeps pj in step with the
 * checked button. Submitting checks the text, then a background Runnable validates the login and
 * sends the form. The server's reply code goes to myHandler, which shows a toast or opens
 * MyOrderActivity and then closes this screen.
 */
package com.ls64.activity.evaluate;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ls64.R;
import com.ls64.activity.myorder.MyOrderActivity;
import com.ls64.application.Global;
import com.ls64.utils.BaseActivity;
import com.ls64.utils.ValidateUtils;

import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/** 
 * 功能描述: 评价界面类
 */

public class EvaluateActivity extends BaseActivity {

	private String tag = "EvaluateActivity";
	private TextView ddbhText, spmcText;
	private EditText pjnrEdit;
	private RadioButton goodRB, middleRB, badRB;
	private RadioGroup pjRG;
	private TextView tjpj_btn; // 提交评价按钮
	/**
	 * pj_url is filled in by the submit click just before the worker thread starts, and that
	 * thread reads it.
	 */
	private String orderNo, pj_url;// 订单号
	/**
	 * Rating code sent as pjtype: "1" good, "2" middle, "3" bad, as set by checkedChangeListener.
	 */
	private String pj;//评价类型
	private String good_id;// 商品ID

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.tab_toevaluate);
		// The layout is set before super.onCreate, so the content view already exists when
		// BaseActivity's onCreate runs.
		super.onCreate(savedInstanceState);
		initView();
		// The launching Intent must carry extras with the keys ddbh, good_id and spmc; if
		// getExtras() returns null, this line throws.
		orderNo = this.getIntent().getExtras().getString("ddbh");
		good_id = this.getIntent().getExtras().getString("good_id");
		ddbhText.setText(orderNo);
		spmcText.setText(this.getIntent().getExtras().getString("spmc"));
		tjpj_btn.setOnClickListener(tjpjClick);
		// goodRB is checked before checkedChangeListener is registered, so pj is set by hand to
		// match the default selection.
		pj = "1";// 默认评价为好评
		goodRB.setChecked(true);
		pjRG.setOnCheckedChangeListener(checkedChangeListener);
	}

	/**
	 * 查找控件
	 */
	public void initView() {
		ddbhText = (TextView) findViewById(R.id.ddbh);
		spmcText = (TextView) findViewById(R.id.spmc);
		pjnrEdit = (EditText) findViewById(R.id.pjnr);
		pjRG = (RadioGroup) findViewById(R.id.pjlxRG);
		goodRB = (RadioButton) findViewById(R.id.good);
		middleRB = (RadioButton) findViewById(R.id.middle);
		badRB = (RadioButton) findViewById(R.id.bad);
		tjpj_btn = (TextView) findViewById(R.id.tjpj);
	}

	/**
	 * 提交评价事件监听
	 */
	View.OnClickListener tjpjClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Drawable draw = EvaluateActivity.this.getResources().getDrawable(
					R.drawable.jth);
			draw.setBounds(0, 0, 30, 30);
			String pjnr = pjnrEdit.getText().toString();
			// Blank or whitespace-only text shows an error icon on the field and stops, so nothing
			// is sent.
			if (pjnr == null || "".equals(pjnr.trim())) {
				pjnrEdit.setError("请填写评价内容！", draw);
				return;
			} else {
				if (pjnr != null && !"".equals(pjnr.trim())) {
					pj_url = systempath + "/goods/saveEvaluationApp";
					new Thread(tjpjThread).start();
				}
			}

		}
	};

	/**
	 * 评价类型监听
	 */
	RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == R.id.good) {
				pj = "1";
			} else if (checkedId == R.id.middle) {
				pj = "2";
			} else if (checkedId == R.id.bad) {
				pj = "3";
			}
		}
	};

	/**
	 * Runs off the UI thread. It checks the login with the session id and systempath inherited
	 * from BaseActivity, then posts the form. On a failed check, sessionInvalidHandler gets message
	 * 0.
	 */
	Runnable tjpjThread = new Runnable() {

		@Override
		public void run() {
			if (ValidateUtils.getValidateUtils().loginValidate(
					global.get_jsessionid(), systempath)) {
				getSubmitEvaluationServerData(pj_url);
			} else {
				sessionInvalidHandler.sendEmptyMessage(0);
			}
		}
	};

	/**
	 * 提交评价数据方法
	 */
	public void getSubmitEvaluationServerData(String pj_url) {
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpPost httpPost = new HttpPost(new URI(pj_url));
			httpPost.setHeader("Content-Type",
					"application/x-www-form-urlencoded");
			List<NameValuePair> urlParam = new ArrayList<NameValuePair>();
			urlParam.add(new BasicNameValuePair("goodsId", good_id));
			// The typed text is sent as it is; UrlEncodedFormEntity encodes every pair as UTF-8.
			urlParam.add(new BasicNameValuePair("pjnr", pjnrEdit.getText().toString()));
			urlParam.add(new BasicNameValuePair("pjtype", URLDecoder.decode(pj,
					"utf-8")));
			urlParam.add(new BasicNameValuePair("orderno", orderNo));
			urlParam.add(new BasicNameValuePair("userid", global.get_userid()
					.toString()));
			httpPost.setEntity(new UrlEncodedFormEntity(urlParam, "UTF-8"));
			HttpResponse response = httpClient.execute(httpPost);
			// A non-200 reply or any exception sends message 0, the failure toast.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					String out = EntityUtils.toString(entity, "UTF-8");
					Message msg = new Message();
					// Message.what starts at 0, so any body other than "1" or "2", such as "3", is
					// treated like "0" and reported as a failure.
					if ("0".equals(out)) {
						msg.what = 0;
					} else if ("1".equals(out)) {
						msg.what = 1;
					} else if ("2".equals(out)) {
						msg.what = 2;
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
			httpClient.getConnectionManager().shutdown();
		}
	}

	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			String showText = "";
			global = (Global) getApplicationContext();
			// Code 0 and unknown codes show the retry toast, 1 opens the order list with no toast,
			// and 2 warns about a repeat evaluation.
			switch (msg.what) {
			case 0:
				showText = "评价失败，请重新操作!";
				break;
			case 1:
				showText = "";
				Intent intent = new Intent(EvaluateActivity.this,
						MyOrderActivity.class);
				EvaluateActivity.this.startActivity(intent);
				break;
			case 2:
				showText = "您已经评价过了，请勿重复评价!";
				break;
			default:
				break;
			}
			if(!"".equals(showText)){
				Toast.makeText(EvaluateActivity.this, showText, Toast.LENGTH_LONG)
				.show();
			}
			// Every outcome, success included, closes this screen.
			EvaluateActivity.this.finish();
		};
	};
}
