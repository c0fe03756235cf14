/*
 * Shows the enterprise package screen: a list built from paired title and content arrays, a back
 * button and a booking button. Booking checks the login session, then opens OrderSubmitActivity
 * with goods_id "6", price "0", menunum "3", a product type and a new order number from
 * OrderUtils, and closes this screen; a failed check sends message 0 to sessionInvalidHandler
 * instead.
 */
package com.ls64.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.ls64.R;
import com.ls64.utils.BaseActivity;
import com.ls64.utils.BaseDataUtils;
import com.ls64.utils.OrderUtils;
import com.ls64.utils.ValidateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 企业套餐Activity类
 *
 */
public class QytcActivity extends BaseActivity{
	private String tag = "QytcActivity";
	private Button back_btn, yytj_btn;
	private ListView listview;
	
	
	/**
	 * Static, so one list is shared by every instance and replaced each time initView runs.
	 */
	private static List<HashMap<String,Object>> list=null;
	private SimpleAdapter adapter;
	
	View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			QytcActivity.this.finish();
		}
	};
	
	View.OnClickListener yytjClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(ValidateUtils.getValidateUtils().loginValidate(global.get_jsessionid(), systempath)){
				Intent intent = new Intent(getApplicationContext(), OrderSubmitActivity.class);
				intent.putExtra("menunum", "3");
				intent.putExtra("prdtype", "企业法律服务");
				intent.putExtra("goods_id", "6");
				String orderNo = OrderUtils.getOrderUtils().getNo();
				intent.putExtra("orderNo", orderNo);
				// With price "0", the urgent choice in OrderSubmitActivity leaves the shown price
				// at 0.
				intent.putExtra("price", "0");
				startActivity(intent);
				// Finishing here means going back from the order screen does not return to this
				// one.
				QytcActivity.this.finish();
			}else{
				sessionInvalidHandler.sendEmptyMessage(0);
			}
		}
	};
	
	/**
	 * Item clicks are accepted but do nothing.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> l, final View v, final int position, long id) {
			
		}
		
	};
	
	 
	
    @Override  
    public void onCreate(Bundle savedInstanceState) {
    	this.setContentView(R.layout.qytc);
        super.onCreate(savedInstanceState);
        
        // initView must run first because it creates the adapter set on the list below.
        initView();
        
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(itemClickListener);
        back_btn.setOnClickListener(backClickListener);
        yytj_btn.setOnClickListener(yytjClickListener);
    }
    
    public void initView(){
    	back_btn = (Button)findViewById(R.id.back_btn);
    	yytj_btn = (Button)findViewById(R.id.qytcyy_btn);
    	listview = (ListView)findViewById(R.id.qytclistview);
    	list = new ArrayList<HashMap<String,Object>>(); 
    	String[] titles = BaseDataUtils.getBaseDataUtils().getQytctitles();
    	String[] content = BaseDataUtils.getBaseDataUtils().getQytccontent();
    	// content is read at each title's index, so a content array shorter than titles throws
    	// ArrayIndexOutOfBoundsException.
    	for (int i = 0; i < titles.length; i++) { 
            	HashMap<String,Object> obj=new HashMap<String,Object>(); 
				obj.put("title", titles[i]);
				obj.put("content", content[i]);
				list.add(obj);
        }
    	adapter = new SimpleAdapter(this, list, R.layout.qytclistitem, 
			new String[]{"title", "content"}, 
			new int[]{R.id.qytctitle, R.id.qytccontent});
    }
    
    
	public void toServerYytj() {
	}

}
