package com.ls64.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.ls64.R;
import com.ls64.utils.BaseDataUtils;
import com.ls64.utils.ValidateUtils;

import java.net.URI;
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
import org.json.JSONObject;

/**
 * 用户注册画面
 */
public class RegisterActivity extends Activity {
	private final static String tag = "RegisterActivity";
	private static String systempath = BaseDataUtils.getBaseDataUtils().getAppProperties()
			.getProperty("app.systempath");

	private EditText usernameEdit, passwordEdit, passwordcofirmEdit;
	private Spinner usertypeSP;
	private Button register_btn, back_btn;
	private String username, password, usertype;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		usernameEdit = (EditText) findViewById(R.id.username);
		passwordEdit = (EditText) findViewById(R.id.password);
		passwordcofirmEdit = (EditText) findViewById(R.id.passwordcofirm);
		usertypeSP = (Spinner) findViewById(R.id.usertypeSP);
		register_btn = (Button) findViewById(R.id.register_btn);
		back_btn = (Button) findViewById(R.id.back_btn);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, BaseDataUtils.getBaseDataUtils()
						.getUsertypeData());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		usertypeSP.setAdapter(adapter);

		register_btn.setOnClickListener(registerClickListener);
		back_btn.setOnClickListener(backClickListener);
	}

	View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	View.OnClickListener registerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Drawable draw = getResources().getDrawable(R.drawable.jth);
			draw.setBounds(0, 0, 30, 30);
			String un = usernameEdit.getText().toString().trim();
			String psw = passwordEdit.getText().toString().trim();
			String qrmm = passwordcofirmEdit.getText().toString().trim();
			if ("".equals(un)) {
				usernameEdit.setError("请输入用户名！", draw);
			} else if (!ValidateUtils.getValidateUtils().isEmail(un)) {
				usernameEdit.setError("请输入正确的邮箱格式！", draw);
			} else if ("".equals(psw)) {
				passwordEdit.setError("请输入密码！", draw);
			} else if (psw.length() < 6 || psw.length() > 20) {
				passwordEdit.setError("密码长度不能少于6个字符,不能超过20个字符！", draw);
			} else if ("".equals(qrmm)) {
				passwordcofirmEdit.setError("请填写确认密码！", draw);
			} else if (!qrmm.equals(psw)) {
				passwordcofirmEdit.setError("确认密码与密码不一致,请重新输入！", draw);
			} else {
				username = un;
				password = psw;
				// 用户类型：1 个人用户、2 企业用户、3 律师用户
				usertype = String.valueOf(usertypeSP.getSelectedItemPosition() + 1);
				new Thread(registerThread).start();
			}
		}
	};

	Runnable registerThread = new Runnable() {
		@Override
		public void run() {
			getRegisterServerData(systempath + "/user/registerAjax");
		}
	};

	public void getRegisterServerData(String register_url) {
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpPost httpPost = new HttpPost(new URI(register_url));
			List<NameValuePair> urlParam = new ArrayList<NameValuePair>();
			urlParam.add(new BasicNameValuePair("username", username));
			urlParam.add(new BasicNameValuePair("password", password));
			urlParam.add(new BasicNameValuePair("usertype", usertype));
			httpPost.setEntity(new UrlEncodedFormEntity(urlParam, "UTF-8"));
			HttpResponse response = httpClient.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					String result = new JSONObject(EntityUtils.toString(entity, "UTF-8"))
							.optString("result");
					Message msg = new Message();
					if ("success".equals(result)) {
						msg.what = 1;
					} else if ("exist".equals(result)) {
						msg.what = 2;
					}
					myHandler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(tag, e.toString());
		}
	}

	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(RegisterActivity.this, "注册成功，请登录！", Toast.LENGTH_LONG).show();
				startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
				finish();
				break;
			case 2:
				Drawable draw = getResources().getDrawable(R.drawable.jth);
				draw.setBounds(0, 0, 30, 30);
				usernameEdit.setError("该邮箱已被注册！", draw);
				break;
			default:
				Toast.makeText(RegisterActivity.this, "注册失败，请重试！", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
}
