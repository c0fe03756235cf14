/*
 * Shows a read-only list of title and content pairs from BaseDataUtils, with a back button that
 * closes the screen. initView only builds the adapter and onCreate attaches it, so initView must
 * run before setAdapter. Row taps are registered but do nothing.
 */
package com.ls64.activity.home;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 
 * 功能描述: 列表展示界面类
 */
public class LsgsActivity extends BaseActivity{
	
	private String tag = "LsgsActivity";
	private ListView listview;
	private LinearLayout listitem;
	/**
	 * Static and replaced on every initView, so it holds the rows of the latest instance.
	 */
	private static List<HashMap<String, Object>> list = null;
	private SimpleAdapter adapter;
	private Button back_btn;  //返回主页按钮
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
          setContentView(R.layout.lsgs);
          super.onCreate(savedInstanceState);
          initView();
          listview.setAdapter(adapter);
          listview.setOnItemClickListener(itemClickListener);
          back_btn.setOnClickListener(backClickListener);
    }
	
	/**
     * 查找功能模块
     */
    public void initView(){
    	back_btn = (Button)findViewById(R.id.back_btn);
    	listview = (ListView)findViewById(R.id.lsgslistview);
    	list = new ArrayList<HashMap<String, Object>>();
    	String[] titles = BaseDataUtils.getBaseDataUtils().getLsgstitles();
    	String[] content = BaseDataUtils.getBaseDataUtils().getLsgscontent();
    	// getLsgscontent must return at least as many entries as the titles array, or indexing
    	// throws.
    	for(int i = 0 ; i < titles.length ; i++){
    		HashMap<String, Object> obj = new HashMap<String, Object>();
    		obj.put("title", titles[i]);
    		obj.put("content", content[i]);
    		list.add(obj);
    	}
    	// The keys title and content map, in order, to each row's lsgstitle and lsgscontent views.
    	adapter = new SimpleAdapter(this,list,R.layout.lsgslistitem,
    			new String[]{"title","content"},
    			new int[]{R.id.lsgstitle,R.id.lsgscontent});
    }
    
    View.OnClickListener backClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			LsgsActivity.this.finish();			
		}
	};
    
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
		}
	};
}
