/*
 * Runs the login screen. It checks the email and password, sends them to the server on a worker
 * thread, copies the returned account into the shared Global application object, and reports the
 * outcome through myHandler as a toast. A second path logs in through the QQ SDK. The SDK callback
 * stores openid, updateUserInfo fetches the profile, and mHandler saves the nickname and photo URL
 * and starts qqLoginThread to register the QQ user with the server. The "lv_userinfo" preferences
 * keep the remember and auto-login flags and the saved credentials, which onCreate reads back
 * before the listeners are attached.
 */
package com.ls64.activity.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ls64.R;
import com.ls64.application.Global;
import com.ls64.utils.BaseDataUtils;
import com.ls64.utils.ValidateUtils;
import com.tencent.android.qqlogin.Util;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	private final static String tag="LoginActivity";
	/**
	 * Read once when the class loads from the app properties; it is the base for both server
	 * endpoints, "/user/loginAjax" and "/user/qqLoginApp".
	 */
	private static String systempath=BaseDataUtils.getBaseDataUtils().getAppProperties()
    .getProperty("app.systempath");

	/**
	 * Written by login() on the UI thread and read later by loginThread; it holds the full URL
	 * including the encoded query, so login() must set it before starting the thread.
	 */
	private String login_url="";
	private EditText usernameEdit;
	private EditText passwordEdit;
	private Button login_btn;
	private Button register_btn, back_btn;
	private CheckBox cb_rempsw, cb_autologin;
	private SharedPreferences mySharedPreferences;
	private LinearLayout qqlogin_btn;

	Global global;
	private Resources res;
	private Dialog dialog;

	private String qqLoginFlag;  //假设 1 为调用登录接口、2为注册接口    手机端暂时没用这个标志来区分

	//===========以下是关于腾讯的页面验证类
	private String nickname,photo_url,qqlogin_url;
	private TextView mUserInfo;
	private ImageView mUserLogo;
	private Button mNewLoginButton;

	/**
	 * Created here and created again on every QQ button click, so the click handler always works
	 * on a fresh instance.
	 */
	private Tencent mTencent;
	private QQAuth mQQAuth;
	private String Tencent_APP_ID="YOUR_TENCENT_APP_ID";

	/**
	 * Filled by the QQ login callback; qqLoginThread only posts to the server once this, nickname
	 * and photo_url are all non-empty.
	 */
	private String openid;

	private EditText mEtAppid = null;
	private UserInfo mInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);// 继承得到
		setContentView(R.layout.login);// 继承得到
		res = getResources();

		// 这里手机端qq登录需要传递appid（可用定义为其他），还需要传递applicationContext
		mTencent = Tencent.createInstance(Tencent_APP_ID, this.getApplicationContext());

		this.initview();
		usernameEdit.setOnTouchListener(txtUsername_OnTouch);
		passwordEdit.setOnTouchListener(txtPassword_OnTouch);

		login_btn.setOnClickListener(loginClickListener);
		register_btn.setOnClickListener(registerClickListener);
		back_btn.setOnClickListener(backClickListener);

		// Saved state is restored before the checkbox listeners are attached at the end of
		// onCreate, so the setChecked calls here do not fire those listeners and rewrite the
		// flags. Auto-login is only honoured inside the remember-password branch.
		mySharedPreferences = getSharedPreferences("lv_userinfo",
				MODE_PRIVATE);
		if (mySharedPreferences.getBoolean("isrempw", false)) {
			cb_rempsw.setChecked(true);
			usernameEdit.setText(mySharedPreferences.getString("acntun", ""));
			passwordEdit.setText(mySharedPreferences.getString("acntpw", ""));
			if (mySharedPreferences.getBoolean("isatl", false)) {
				cb_autologin.setChecked(true);
				this.login();
			}
		}

		cb_rempsw.setOnCheckedChangeListener(rempswOnCheckedChange);
		cb_autologin.setOnCheckedChangeListener(autologinOnCheckedChange);

		qqlogin_btn.setOnClickListener(qqLoginClick);
	}

	/**
	 * Must run before onCreate attaches listeners or reads preferences into the fields, since
	 * every view reference is null until it is looked up here.
	 */
	public void initview() {
		usernameEdit = (EditText) findViewById(R.id.username);
		passwordEdit = (EditText) findViewById(R.id.password);
		login_btn = (Button) findViewById(R.id.login_btn);
		register_btn = (Button) findViewById(R.id.register_btn);
		back_btn = (Button) findViewById(R.id.back_btn);

		cb_rempsw = (CheckBox) findViewById(R.id.cb_rempsw);
		cb_autologin = (CheckBox) findViewById(R.id.cb_autologin);

		qqlogin_btn = (LinearLayout) findViewById(R.id.qqlogin_btn);

		mUserInfo = (TextView) findViewById(R.id.user_nickname);
		mUserLogo = (ImageView) findViewById(R.id.user_logo);
		
	}
	
	//====以下函数和属性是为qq登录流程的编写==
	Runnable qqLoginThread = new Runnable() {

		@Override
		public void run() {
			// The URL is rebuilt on each run. The guard skips the server call if any QQ value is
			// still missing, for example when the profile response lacked a nickname.
			qqlogin_url=systempath + "/user/qqLoginApp";
			if(openid!=null&&!"".equals(openid)&&nickname!=null&&!"".equals(nickname)&&photo_url!=null&&!"".equals(photo_url))
				qqLoginServerData(qqlogin_url);
		}
	};
	
	View.OnClickListener qqLoginClick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            // With no valid session, the SDK login starts and its callback stores openid and then
            // requests the profile. Otherwise the code logs out and calls updateUserInfo, whose
            // else branch clears the nickname and avatar views when the session check fails.
            mQQAuth = QQAuth.createInstance(Tencent_APP_ID, LoginActivity.this);
            mTencent = Tencent.createInstance(Tencent_APP_ID,LoginActivity.this);
            
            if (!mQQAuth.isSessionValid()) {
                IUiListener listener = new BaseUiListener() {

                    @Override
                    protected void doComplete(JSONObject values) {

                        openid = values.optString("openid");
                        
						updateUserInfo();
                    }
                };
                mTencent.loginWithOEM(LoginActivity.this, "all", listener, "10000144", "10000144", "xxxx");
            } else {
                mQQAuth.logout(LoginActivity.this);
                updateUserInfo();
            }
		}
	};

	Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Runs on the main thread, so the view updates are allowed here. Code 0 carries the
            // profile JSON object and code 1 carries the avatar Bitmap, which may be null.
            if (msg.what == 0)
            {
                JSONObject response = (JSONObject) msg.obj;
                if (response.has("nickname"))
                {
                    try
                    {
                    	nickname=response.getString("nickname");
                    	photo_url=response.getString("figureurl_qq_1");
                    	// The server registration runs on its own thread because it does blocking
                    	// network I/O. It reads the nickname and photo_url fields that were set
                    	// just above.
                    	new Thread(qqLoginThread).start();
                        mUserInfo.setVisibility(android.view.View.VISIBLE);
                        mUserInfo.setText(response.getString("nickname"));
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                }
            }
            else if (msg.what == 1)
            {
                Bitmap bitmap = (Bitmap) msg.obj;
                mUserLogo.setImageBitmap(bitmap);
                mUserLogo.setVisibility(android.view.View.VISIBLE);
            }
        }
    };
    
    /**
     * onComplete casts the SDK result to a JSONObject and hands it to doComplete, which callers
     * override. Errors and cancellations only show a toast and dismiss the SDK dialog.
     */
    private class BaseUiListener implements IUiListener {

        public void onComplete(Object response) {
            doComplete((JSONObject) response);
        }

        protected void doComplete(JSONObject values) {
        	
        }

        public void onError(UiError e) {
            Util.toastMessage( LoginActivity.this,
                    "onError: " + e.errorDetail);
            Util.dismissDialog();
        }

        public void onCancel() {
        	Util.toastMessage( LoginActivity.this,
                    "onCancel: ");
            Util.dismissDialog();
        }
    }
	
    /**
     * Runs on a worker thread. It posts openid, nickname and photourl as a UTF-8 form; on HTTP 200
     * it parses the JSON "result" and sends code 8 or 9 to myHandler. Non-200 responses and
     * exceptions send nothing, so the user sees no toast.
     */
    public void qqLoginServerData(String qqlogin_url){
    	HttpClient httpClient = new DefaultHttpClient();
		try {
			// 封装数据
			HttpPost httpPost;
			httpPost = new HttpPost(new URI(qqlogin_url));
			httpPost.setHeader("Content-Type",
					"application/x-www-form-urlencoded");
			List<NameValuePair> urlParam = new ArrayList<NameValuePair>();
			urlParam.add(new BasicNameValuePair("openid", openid));
			urlParam.add(new BasicNameValuePair("nickname", nickname));
			urlParam.add(new BasicNameValuePair("photourl", photo_url));
			httpPost.setEntity(new UrlEncodedFormEntity(urlParam, "UTF-8"));

			HttpResponse response = httpClient.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					String out = EntityUtils.toString(entity, "UTF-8");

					JSONObject map = new JSONObject(out);
					String result = map.optString("result");

					global = (Global) getApplicationContext();
					
					Message msg = new Message();

					if ("qqsuccess".equals(result)) {
						// The QQ account is stored under a prefixed username, for example openid
						// "ABC" becomes "#tengxun@qq#ABC", with user type 1 and the server's
						// session id and user id.
						global.set_username("#tengxun@qq#"+openid);
						global.set_nickname(nickname);
						global.set_usertype(1);
						global.set_jsessionid(map.optString("jsessionid"));
						global.set_userid(map.optInt("userid"));
						
						msg.what = 8;
					} else if ("qqfail".equals(result)) {
						msg.what = 9;
					}

					myHandler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(tag, e.toString());
		} finally {
			// Runs on every path, including exceptions, so each call releases the connections of
			// its own client.
			httpClient.getConnectionManager().shutdown();
		}
    }
	
	/**
     * 更新用户信息
     */
    private void updateUserInfo() {

        // Requests the profile for the current token. The completion callback posts the JSON to
        // mHandler as code 0 and then downloads the avatar on a separate thread as code 1. The
        // thread checks for "figureurl" but reads "figureurl_qq_2"; if that key is missing, the
        // exception is swallowed and a null bitmap is posted.
        if (mQQAuth != null && mQQAuth.isSessionValid()) {
            IUiListener listener = new IUiListener() {
                @Override
                public void onError(UiError e) {

                }

                @Override
                public void onComplete(final Object response) {
                    Message msg = new Message();
                    msg.obj = response;
                    msg.what = 0;
                    mHandler.sendMessage(msg);
                    new Thread(){

                        @Override
                        public void run()
                        {
                            JSONObject json = (JSONObject)response;
                            if(json.has("figureurl")){
                            	Bitmap bitmap = null;
                                try {
                                    bitmap = Util.getbitmap(json.getString("figureurl_qq_2"));
                                } catch (JSONException e)
                                {

                                }
                                Message msg = new Message();
                                msg.obj = bitmap;
                                msg.what = 1;
                                mHandler.sendMessage(msg);
                            }
                        }

                    }.start();
                }

                @Override
                public void onCancel() {

                }
            };
            mInfo = new UserInfo(this, mQQAuth.getQQToken());
            mInfo.getUserInfo(listener);

        } else {
            mUserInfo.setText("");
            mUserInfo.setVisibility(android.view.View.GONE);
            mUserLogo.setVisibility(android.view.View.GONE);
        }
    }

	//记住密码
	CompoundButton.OnCheckedChangeListener rempswOnCheckedChange = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Reads the checkbox itself rather than isChecked; both give the same value, and the
			// flag is committed right away.
			if (cb_rempsw.isChecked()) {
				mySharedPreferences.edit().putBoolean("isrempw", true).commit();
			} else {
				mySharedPreferences.edit().putBoolean("isrempw", false)
						.commit();
			}
		}

	};
	//自动登录
	CompoundButton.OnCheckedChangeListener autologinOnCheckedChange = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Checking auto-login also forces remember-password on, and unchecking it clears both.
			// The setChecked call also fires the remember listener, which writes the same isrempw
			// value that this commit then repeats.
			if (cb_autologin.isChecked()) {
				cb_rempsw.setChecked(true);
				mySharedPreferences.edit()
						.putBoolean("isatl", true)
						.putBoolean("isrempw", true)
						.commit();
			} else {
				cb_rempsw.setChecked(false);
				mySharedPreferences.edit()
						.putBoolean("isatl", false)
						.putBoolean("isrempw", false)
						.commit();
			}

		}
	};

	private View.OnTouchListener txtUsername_OnTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(android.view.View v, MotionEvent event) {
			boolean res = false;
			int curX;

			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				curX = (int) (event.getX());
				// 点击输入框右侧的清除区域时清空内容
				if (curX > v.getWidth() - 38) {
					if (!TextUtils.isEmpty(usernameEdit.getText())) {
						usernameEdit.setText("");

						// The event is passed on while the input type is TYPE_NULL, and the saved
						// type is then restored so the field keeps its original input type.
						// Returning true consumes the release.
						int inType = usernameEdit.getInputType();

						usernameEdit.setInputType(InputType.TYPE_NULL);

						usernameEdit.onTouchEvent(event);

						usernameEdit.setInputType(inType);
						res = true;
					}
				}
					
				break;
			}

			return res;
		}

	};
	private View.OnTouchListener txtPassword_OnTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(android.view.View v, MotionEvent event) {
			boolean res = false;
			int curX;

			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				curX = (int) (event.getX());

				// 点击输入框右侧的清除区域时清空内容
				if (curX > v.getWidth() - 38) {
					// Same clear-zone handling as the username field. Restoring inType is what
					// keeps this field's original input type after it is cleared.
					if (!TextUtils.isEmpty(passwordEdit.getText())) {
						passwordEdit.setText("");
						int inType = passwordEdit.getInputType();

						passwordEdit.setInputType(InputType.TYPE_NULL);

						passwordEdit.onTouchEvent(event);

						passwordEdit.setInputType(inType);
						res = true;
					}
				}
				break;
			}

			return res;
		}

	};

	View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(android.view.View v) {
			finish();
		}
	};

	View.OnClickListener loginClickListener = new View.OnClickListener() {
		@Override
		public void onClick(android.view.View v) {
			login();
		}

	};

	/**
	 * This screen is finished after RegisterActivity starts, so Back from registration does not
	 * return here.
	 */
	View.OnClickListener registerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(android.view.View v) {
            Intent intent = new Intent();
			intent.setClass(LoginActivity.this, RegisterActivity.class);
			startActivity(intent);
			
			finish();
		}
	};

	public void login() {
		Drawable draw = getResources().getDrawable(R.drawable.jth);
		draw.setBounds(0, 0, 30, 30);

		String username = usernameEdit.getText().toString();
		String psw = passwordEdit.getText().toString();
		
		if(username==null||"".equals(username.trim())){
			usernameEdit.setError("请输入用户名！", draw);
		}else if(!ValidateUtils.getValidateUtils().isEmail(username.trim())){
			usernameEdit.setError("请输入正确的邮箱格式！", draw);
		}else if(psw==null||"".equals(psw.trim())){
			passwordEdit.setError("请输入密码！", draw);
		}
		else if(username!=null&&!"".equals(username.trim())&&psw!=null&&!"".equals(psw.trim())){
			try {
				login_url = systempath +"/user/loginAjax"+"?username="+URLEncoder.encode(username.trim(), "UTF-8")
						+"&password="+URLEncoder.encode(psw.trim(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is always supported by Java, so this exit only matters in theory; if it
				// ran, no request would be sent.
				return;
			}
			
			new Thread(loginThread).start();
		}
	}

	Runnable loginThread = new Runnable() {

		@Override
		public void run() {
			getLoginServerData(login_url);

		}
	};

	/**
	 * Converts result codes into toast text. Codes 0, 1, 2, 6 and 7 come from getLoginServerData,
	 * and 8 and 9 come from qqLoginServerData. Any other code leaves the text empty, so no toast
	 * is shown.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result="";
			global = (Global) getApplicationContext();

			switch (msg.what) {
			case 0:
				result= "账号不存在！";
				break;
			case 1:
				result="密码错误！";
				break;
			case 2:
				result= "亲爱的 "+(global.get_nickname() == null?global.get_username():global.get_nickname())+",欢迎你.";
				// Credentials are saved only on success, and only if remember-password is checked;
				// they are read from the input fields at the moment this message arrives.
				if (cb_rempsw.isChecked()) {
					mySharedPreferences = LoginActivity.this
							.getSharedPreferences("lv_userinfo",
									MODE_PRIVATE);

					SharedPreferences.Editor editor = mySharedPreferences.edit();
					editor.putString("acntun", usernameEdit
							.getText().toString().trim());
					editor.putString("acntpw", passwordEdit.getText()
							.toString().trim());
					editor.commit();
				}

				
				break;
			case 6:
				result="账号未激活，请联系客服激活！";
				break;
			case 7:
				result="账号已删除，请联系客服！";
				break;
			case 8:
				// The greeting uses the nickname and falls back to the username when the nickname
				// is null.
				result="亲爱的 "+(global.get_nickname() == null?global.get_username():global.get_nickname())+",欢迎你.";
				
				break;
			case 9:
				result="QQ登录失败，请重试！";
				break;
			}
			if(!"".equals(result)){
				Toast.makeText(LoginActivity.this, result, Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Splits login_url at the first '?'. The part before it is the endpoint, and the rest, already
	 * encoded, is sent unchanged as the form body. For example,
	 * ".../user/loginAjax?username=a%40b.com&password=x" posts "username=a%40b.com&password=x" to
	 * ".../user/loginAjax". With no '?', the body is empty.
	 */
	public void getLoginServerData(String login_url) {
		HttpClient httpClient = new DefaultHttpClient();
		try {
			// 封装数据，参数放入请求体提交，密码不出现在请求地址里
			int queryStart = login_url.indexOf('?');
			HttpPost httpPost;
			httpPost = new HttpPost(new URI(queryStart >= 0 ? login_url
					.substring(0, queryStart) : login_url));
			if (queryStart >= 0) {
				StringEntity form = new StringEntity(
						login_url.substring(queryStart + 1), "UTF-8");
				form.setContentType("application/x-www-form-urlencoded");
				httpPost.setEntity(form);
			}

			HttpResponse response = httpClient.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					String response_str = EntityUtils.toString(entity, "UTF-8");

					JSONObject map = new JSONObject(response_str);
					// A missing "result" key throws JSONException, which the catch below logs, and
					// no message is sent.
					String result = map.get("result").toString();
					JSONObject acnt = map.optJSONObject("acnt");
					JSONObject uinfo = map.optJSONObject("uinfo");

					global = (Global) getApplicationContext();

					if ("success".equals(result)) {
						// Without an "acnt" object, the user id and type default to 1 and the text
						// fields to "". If "acnt" is present but a key is missing, get throws and
						// the whole update stops part way.
						global.set_userid(acnt == null?1:Integer.parseInt(acnt.get("id").toString()));
						global.set_username(acnt == null?"":acnt.get("username")
								.toString());
						global.set_nickname(acnt == null?"":acnt.get("nickname")
								.toString());
						global.set_usertype(acnt == null?1:Integer.parseInt(acnt
								.get("usertype").toString()));
						global.set_jsessionid(map.optString("jsessionid"));
						global.set_linkname(uinfo == null?"":uinfo.get("linkname")
								.toString());
						global.set_telephone(uinfo == null?"":uinfo.get("telephone")
								.toString());

						// finish is requested before the success message is sent, so the welcome
						// toast is posted while the screen is closing.
						finish();
					}
					Message msg = new Message();

					// Maps server strings to the codes myHandler understands. Any other string
					// leaves what at its default of 0.
					if ("notexist".equals(result)) {
						msg.what = 0;
					} else if ("pswwrong".equals(result)) {
						msg.what = 1;
					} else if ("success".equals(result)) {
						msg.what = 2;
					} else if ("notactivate".equals(result)) {
						msg.what = 6;
					} else if ("isdelete".equals(result)) {
						msg.what = 7;
					}
					myHandler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(tag, e.toString());
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
    
}
