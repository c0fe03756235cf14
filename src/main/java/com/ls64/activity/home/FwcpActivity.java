/*
 * Lists service products built from three parallel BaseDataUtils arrays. When the user is logged
 * in, a tap passes the chosen product to OrderSubmitActivity. initView fills the static list and
 * binds it to the ListView. The item listener maps the row position to a goods id and a fixed
 * price. A failed login check goes to sessionInvalidHandler instead.
 */
package com.ls64.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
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
 * 功能描述: 服务产品界面类
 */

public class FwcpActivity extends BaseActivity{

	private String tag = "FwcpActivity";
	private ListView listview;
	private LinearLayout listitem;
	/**
	 * Static, so every instance shares it, and each initView rebuilds it from scratch.
	 */
	private static List<HashMap<String, Object>> list = null;
	private SimpleAdapter adapter;
	private Button back_btn;  //返回主页按钮
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
          setContentView(R.layout.fwcp);
          super.onCreate(savedInstanceState);
          initView();
          listview.setOnItemClickListener(itemClickListener);
          back_btn.setOnClickListener(backClickListener);
    }
	
	/**
     * 查找功能模块
     */
    public void initView(){
    	back_btn = (Button)findViewById(R.id.back_btn);
    	listview = (ListView)findViewById(R.id.fwcplistview);
    	list = new ArrayList<HashMap<String, Object>>();
    	String[] titles = BaseDataUtils.getBaseDataUtils().getFwcptitles();
    	String[] content = BaseDataUtils.getBaseDataUtils().getFwcpcontent();
    	String[] money = BaseDataUtils.getBaseDataUtils().getFwcpmoney();
    	// content and money must be at least as long as titles, or indexing throws; row i combines
    	// the i-th entry of each array.
    	for(int i = 0 ; i < titles.length ; i++){
    		HashMap<String, Object> obj = new HashMap<String, Object>();
    		obj.put("title", titles[i]);
    		obj.put("content", content[i]);
    		obj.put("money", money[i]);
    		list.add(obj);
    	}
    	adapter = new SimpleAdapter(this,list,R.layout.fwcplistitem,
    			new String[]{"title","content","money"},
    			new int[]{R.id.fwcptitle,R.id.fwcpcontent,R.id.fwcpmoney});
    	listview.setAdapter(adapter);
    }
    
    View.OnClickListener backClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			FwcpActivity.this.finish();			
		}
	};
    
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			if(ValidateUtils.getValidateUtils().loginValidate(global.get_jsessionid(), systempath)){
				String[] titles = BaseDataUtils.getBaseDataUtils().getFwcptitles();
				Intent intent = new Intent(FwcpActivity.this.getApplicationContext(),OrderSubmitActivity.class);
				intent.putExtra("menunum", "2");
				// The rows were built in titles order, so position picks the same product the
				// tapped row shows.
				intent.putExtra("prdtype", titles[position]);
				// Goods ids are 1-based: the first row, at position 0, sends goods_id "1".
				intent.putExtra("goods_id", String.valueOf(position+1));
				String no = OrderUtils.getOrderUtils().getNo();
				intent.putExtra("orderNo", no);
				// Prices are fixed per goods id, not read from the money array: id 2 sends "499",
				// and any row past the fourth sends "0".
				switch (position + 1) {
				case 1:
					intent.putExtra("price", "799");
					break;
				case 2:
					intent.putExtra("price", "499");
					break;
				case 3:
					intent.putExtra("price", "899");
					break;
				case 4:
					intent.putExtra("price", "799");
					break;
				default:
					intent.putExtra("price", "0");
					break;
				}
				FwcpActivity.this.startActivity(intent);
				// This list closes once the order screen has been started.
				FwcpActivity.this.finish();
			}else{
				sessionInvalidHandler.sendEmptyMessage(0);
			}
		}
	};
}
