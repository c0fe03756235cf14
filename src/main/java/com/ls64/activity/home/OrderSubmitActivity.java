/*
 * Collects an order's service requirement, contact name, phone, urgency and file attachments, then
 * posts them as a UTF-8 form to systempath plus /order/createOrderApp. The starting intent
 * supplies goods_id, orderNo, prdtype, price and menunum, and choosing urgent adds 100 to the
 * shown price unless the price is "0". Attachments come back from FileManagerActivity through
 * onActivityResult and are kept in two index-aligned lists, one for display and one for the
 * request. Submission runs on a background thread that checks the session first, and the JSON
 * reply reaches myHandler on the main thread, which opens OrderConfirmActivity on success and
 * finishes this screen.
 */
package com.ls64.activity.home;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ls64.R;
import com.ls64.application.Global;
import com.ls64.utils.BaseActivity;
import com.ls64.utils.BaseDataUtils;
import com.ls64.utils.ScrollViewUtil;
import com.ls64.utils.ValidateUtils;

import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderSubmitActivity extends BaseActivity{
	private String tag = "OrderSubmitActivity";
	
	private Button back_btn, tjdd_btn, puploadfile_btn;
	private EditText jsyq_txt, ddlxr_txt, lxdh_txt;
	private TextView viewname, ddjg_txt, fileitem;
	private RadioGroup sfjjRG;
	private RadioButton jj24h, normal;
	private Intent intent;
	
	/**
	 * issfjj is "1" when urgent and "0" otherwise; onCreate sets it, the radio listener changes
	 * it, and it is sent as the urgent parameter.
	 */
	private String order_url = "", issfjj;
	private String goods_id = "", orderNo = "", prdtype = "", price = "";
	/**
	 * Written by the submit thread from the reply's "order" object and read later by myHandler;
	 * optJSONObject yields null when the key is absent, which is why the handler checks for null.
	 */
	private JSONObject order;
	
	private ListView filelistview;
	//存储用户选择的附件在本地的路径
	private List<HashMap<String,Object>> selectfilelist; 
	//附件请求参数，格式为 文件名?路径
	private List<String> reqfilelist;
	private ImageView deletefileicon;
	private SimpleAdapter fileListAdapter;
	/**
	 * Request code that onActivityResult matches to recognise a file picked in
	 * FileManagerActivity.
	 */
	private static final int FILE_RESULT_CODE = 1;
	
	
	
	//切换加急选项时更新价格
	RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Example: with price "200", choosing urgent shows 300 and choosing normal shows 200
			// again; with price "0" both choices show 0.
			if(checkedId == R.id.jj24h){
				issfjj = "1";
				if("0".equals(price)){
					ddjg_txt.setText("价格："+"￥"+price+"元");
				}else{
					// parseInt throws NumberFormatException if price is not a whole number, such
					// as "99.5".
					String p = String.valueOf((Integer.parseInt(price))+100);
					ddjg_txt.setText("价格："+"￥"+p+"元");
				}
			}else if(checkedId == R.id.normal){
				issfjj = "0";
				ddjg_txt.setText("价格："+"￥"+price+"元");
			}
		}
	};
	
	View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			OrderSubmitActivity.this.finish();
		}
	};
	
	View.OnClickListener openFileDialogListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The file manager opens only with a valid session and receives the module name and
			// this order's number; otherwise sessionInvalidHandler gets message 0.
			if(ValidateUtils.getValidateUtils().loginValidate(global.get_jsessionid(), systempath)){
				Intent intent = new Intent(OrderSubmitActivity.this, FileManagerActivity.class);
				intent.putExtra("module", "personorder");
				intent.putExtra("orderno", orderNo);
				startActivityForResult(intent, FILE_RESULT_CODE);
			}else{
				sessionInvalidHandler.sendEmptyMessage(0);
			}
		}
	};
	
	AdapterView.OnItemClickListener fileItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapter,final View view, final int position, long id) {
			// Only a click whose row view has the id selectfilenamelayout removes an entry, and
			// both lists drop the same index so display and request stay aligned.
			switch (view.getId()) {
			case R.id.selectfilenamelayout:
				selectfilelist.remove(position);
				reqfilelist.remove(position);
				fileListAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			// Recomputes the list height after every click, whether or not a row was removed.
			new ScrollViewUtil().setListViewHeightBasedOnChildren(filelistview);
		}
	};
	
	
	//提交订单点击事件
	View.OnClickListener tjddClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Resources res = getResources();
			Drawable draw = res.getDrawable(R.drawable.jth);
			// setError draws the icon only with bounds set, so it is sized to 30 by 30 first.
			draw.setBounds(0, 0, 30, 30);
			String jsyq = jsyq_txt.getText().toString();
			String ddlxr = ddlxr_txt.getText().toString();
			String lxdh = lxdh_txt.getText().toString();
			
			
			// Fields are checked in order and only the first failing one gets an error, so the
			// user fixes them one at a time.
			if(jsyq == null || "".equals(jsyq.trim())){
				jsyq_txt.setError("请输入您的服务要求！", draw);
			}else{
				if(ddlxr == null || "".equals(ddlxr.trim())){
					ddlxr_txt.setError("请输入联系人姓名！", draw);
				}else{
					if(lxdh == null || "".equals(lxdh.trim())){
						lxdh_txt.setError("请输入联系电话！", draw);
					}else{
						boolean istel = ValidateUtils.getValidateUtils().isTelephone(lxdh);
						if(!istel){
							lxdh_txt.setError("请输入正确的联系电话（手机、座机均可，座机号码格式为010-81234567）", draw);	
						}else{
							if(jsyq == null || "".equals(jsyq.trim()) || ddlxr == null || "".equals(ddlxr.trim())
									|| lxdh == null || "".equals(lxdh.trim()) || !istel){
								//wrong infomation
							}else{
								// The URL is built at click time and the request runs on a new
								// thread so the network call stays off the UI thread.
								order_url = new StringBuilder().append(systempath).append("/order/createOrderApp").toString();
								new Thread(tjddThread).start();
							}
						}
					}
				}
			}
		}
	};
	
	
	
	Runnable tjddThread = new Runnable() {
		@Override
		public void run() {
			// If the session check fails, nothing is sent and sessionInvalidHandler gets message
			// 0.
			if(ValidateUtils.getValidateUtils().loginValidate(global.get_jsessionid(), systempath)){
				getSubmitOrderServerData(order_url);
			}else{
				sessionInvalidHandler.sendEmptyMessage(0);
			}
			
		}
	};
	
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			 String result = "";
			 global = (Global)OrderSubmitActivity.this.getApplicationContext();
			 switch (msg.what) {
			 case 1:
				 result =  "下单成功！";
				 intent = new Intent(getApplicationContext(), OrderConfirmActivity.class);
					intent.putExtra("prdtype", prdtype);
					try {
						intent.putExtra("orderno", order==null ? "" : order.get("orderno").toString());
						intent.putExtra("linkman", order==null ? "" : order.get("linkman").toString());
						intent.putExtra("linkphone", order==null ? "" : order.get("linkphone").toString());
						// Uses the same rule as the radio listener: urgent with price "200" passes
						// "300", while "0" stays "0".
						intent.putExtra("price", "1".equals(issfjj) && !"0".equals(price) ? String.valueOf(Integer.parseInt(price)+100) : price);
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(OrderSubmitActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
					}
					break;
			 case 2:
				 result =  "";
				 break;
			 default:
				 break;
			 }
			 // A failed result arrives with what 0, so no toast is shown, intent stays null unless
			 // a success was handled before, and finish still runs.
			 if(!"".equals(result))
				 Toast.makeText(OrderSubmitActivity.this, result, Toast.LENGTH_LONG).show();
			 if(intent != null)
				 startActivity(intent);
			 finish();
		}
	};

    @Override  
    public void onCreate(Bundle savedInstanceState) {
    	this.setContentView(R.layout.ddxqtj);
        super.onCreate(savedInstanceState);
        
        // A usertype of 2 or more posts message 1 to sessionInvalidHandler, yet setup below
        // continues.
        if(this.global.get_usertype() >= 2){
        	Message msg = new Message();
        	msg.what = 1;
        	sessionInvalidHandler.sendMessage(msg);
        }
        initView();
        viewname.setText(getIntent().getStringExtra("prdtype"));
        ddlxr_txt.setText(this.global.get_linkname());
        lxdh_txt.setText(this.global.get_telephone());
        goods_id = getIntent().getStringExtra("goods_id");
        orderNo = getIntent().getStringExtra("orderNo");
        prdtype = getIntent().getStringExtra("prdtype");
        price = getIntent().getStringExtra("price");
        // The plain price is shown because the order starts as not urgent.
        ddjg_txt.setText("价格："+"￥"+price+"元");
        String num = getIntent().getStringExtra("menunum");
        // menunum defaults to "1" when the extra is absent.
        this.global.set_menuNum(Integer.parseInt(num==null?"1":num));
        
        back_btn.setOnClickListener(backClickListener);
        tjdd_btn.setOnClickListener(tjddClickListener);
        
        // Orders are not urgent by default, which matches the undiscounted price shown above.
        issfjj = "0";//是否加急下单
        sfjjRG.setOnCheckedChangeListener(checkedChangeListener);
        filelistview.setOnItemClickListener(fileItemClickListener);
        
    }
    

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    	// Only the request code is checked; any reply carrying extras adds a file, e.g. filename
    	// "a.doc" and filepath "/sdcard/a.doc" become "a.doc?/sdcard/a.doc" in reqfilelist.
    	if(FILE_RESULT_CODE == requestCode ){
    		if(data != null && data.getExtras() != null){
    	    	HashMap<String,Object> obj = new HashMap<String,Object>();
    	    	obj.put("filename", data.getExtras().getString("filename"));
    	    	obj.put("filepath", data.getExtras().getString("filepath"));
    	    	selectfilelist.add(obj);
        		reqfilelist.add(new StringBuilder().append(data.getExtras().getString("filename")).append("?").append(data.getExtras().getString("filepath")).toString());
    	    	// The adapter is rebuilt on each added file, and the list, shown only from now on,
    	    	// is sized to its rows.
    	    	fileListAdapter = new SimpleAdapter(OrderSubmitActivity.this, selectfilelist, R.layout.fileitem, new String[]{"filename"}, new int[]{R.id.selectfilename});
    			filelistview.setVisibility(View.VISIBLE);
    			filelistview.setAdapter(fileListAdapter);
    			new ScrollViewUtil().setListViewHeightBasedOnChildren(filelistview);
    		}else{
    			Toast.makeText(OrderSubmitActivity.this, "上传文件失败，请重试", Toast.LENGTH_LONG).show();
    		}
    	}
    	
	}
    
    public void initView(){
        viewname = (TextView) findViewById(R.id.viewname);
        back_btn = (Button)findViewById(R.id.back_btn);
        tjdd_btn = (Button)findViewById(R.id.tjdd_btn);
        puploadfile_btn = (Button)findViewById(R.id.scfj_btn);
        jsyq_txt = (EditText)findViewById(R.id.jsyq);
        ddlxr_txt = (EditText)findViewById(R.id.ddlxr);
        lxdh_txt = (EditText)findViewById(R.id.lxdh);
        sfjjRG = (RadioGroup) findViewById(R.id.sfjjRG);
        ddjg_txt = (TextView) findViewById(R.id.ddjg);
        
        filelistview = (ListView)findViewById(R.id.filelistview);
        // Both lists are created here, so initView must run before any click or result handler
        // touches them.
        selectfilelist = new ArrayList<HashMap<String,Object>>();
        reqfilelist = new ArrayList<String>();
        puploadfile_btn.setOnClickListener(openFileDialogListener);
    }
    
	
	//下单操作
	public void getSubmitOrderServerData(String order_url) {
    	// A fresh client is used per submission and shut down in finally.
    	HttpClient client = new DefaultHttpClient();
    	try {
    		HttpPost request = new HttpPost(new URI(order_url));
    		request.setHeader("Content-Type",  "application/x-www-form-urlencoded");
    		List<NameValuePair> urlParam = new ArrayList<NameValuePair>();
    		
    		// The typed text is sent as it is; the other values are URL-decoded before the entity
    		// form-encodes every pair.
    		urlParam.add(new BasicNameValuePair("goods_id", URLDecoder.decode(goods_id, "utf-8")));
    		urlParam.add(new BasicNameValuePair("content", jsyq_txt.getText().toString()));
    		urlParam.add(new BasicNameValuePair("linkman", ddlxr_txt.getText().toString()));
    		urlParam.add(new BasicNameValuePair("linkphone", lxdh_txt.getText().toString()));
    		urlParam.add(new BasicNameValuePair("urgent", URLDecoder.decode(issfjj, "utf-8")));
    		
    		urlParam.add(new BasicNameValuePair("orderNo", URLDecoder.decode(orderNo, "utf-8")));
    		// get_userid() must be non-null here or the call throws and the order is not sent.
    		urlParam.add(new BasicNameValuePair("user_id", URLDecoder.decode(global.get_userid().toString(), "utf-8")));
    		urlParam.add(new BasicNameValuePair("reqfilelist", BaseDataUtils.listToString(reqfilelist)));
    		request.setEntity(new UrlEncodedFormEntity(urlParam,HTTP.UTF_8));
    		HttpResponse response = client.execute(request);
    		  // Only a 200 reply with a body sends a message; any other status or exception sends
    		  // nothing, so the screen stays open for another try.
    		  if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
    	        { 
    			  HttpEntity entity = response.getEntity();
    			  if(entity != null) 
    			  { 
    				  String out = EntityUtils.toString(entity, HTTP.UTF_8);
    			  	JSONObject map = new JSONObject(out);
    			  	// get throws JSONException when "result" is missing, which the catch below
    			  	// logs.
    			  	String result = map.get("result").toString();
	    			order = map.optJSONObject("order");
	    			Message msg = new Message();
	    			// A new Message has what 0, so anything but "success" goes to myHandler's
	    			// default branch.
	    			if("success".equals(result))
		    			msg.what = 1;
	    			myHandler.sendMessage(msg); 
    			  }  
    		  } 
    	} catch (Exception e) {
    		e.printStackTrace();
    		Log.e(tag, e.toString());
    	} finally {
    		client.getConnectionManager().shutdown();
    	}
	}
}
