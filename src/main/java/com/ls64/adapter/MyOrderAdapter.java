/*
 * Binds a list of order maps to row views for a ListView. getView inflates the row layout when no
 * view is offered, copies four map values into the row's text views, sets a fixed label on ddxq,
 * and hides each of tv1, tv2 and tv3 whose text is empty. The adapter keeps the caller's list
 * itself, so getCount, getItem and getView read whatever that list holds when they are called. A
 * separate listener, click, reads a numeric tag from the tapped view to pick an action.
 */
package com.ls64.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ls64.R;
import com.ls64.activity.myorder.MyOrderDetailActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的订单列表适配器
 */
public class MyOrderAdapter extends SimpleAdapter {

	private Context context; // 上下文内容
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private int resource; // id
	private LayoutInflater inflater;
	private String[] from;
	private int[] to;
	private int currentindex;
	private Integer usertype;
	private Map<String, Object> current; 

	/**
	 * 
	 * @param context
	 *            上下文
	 * @param list
	 *            该adapter要显示的数据
	 * @param resource
	 *            每行要显示的view(xml形式提供)
	 * @param from
	 *            bean对象的属性名称组成的数组
	 * @param to
	 *            要显示到view的id所组成的数组（控件的顺序必须与实际bean中所传入的数组一致）
	 */
	public MyOrderAdapter(Context context,
			List<Map<String, Object>> list, int resource, String[] from,
			int[] to, Integer usertype) {
		super(context, list, resource, from, to);
		inflater = LayoutInflater.from(context);
		this.context = context;
		// The caller's list is kept by reference, not copied; rows added to it appear after
		// notifyDataSetChanged.
		this.list = list;
		this.resource = resource;
		this.from = from;
		this.to = to;
		this.usertype = usertype;
	}

	/**
	 * 获取数据条数
	 * 
	 * @return
	 */
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	/**
	 * 获取对应序列的对象
	 * 
	 * @param index
	 * @return
	 */
	@Override
	public Object getItem(int index) {
		return list == null ? null : list.get(index);
	}

	/**
	 * 获取对应序列的id
	 * 
	 * @param id
	 * @return
	 */
	@Override
	public long getItemId(int id) {
		// The id is just the position, so ids are not stable across changes to the list.
		return id;
	}

	/**
	 * 指向数据对象
	 * 
	 * @param position
	 *            数据序列
	 * @param convertView
	 * @param parent
	 * @return
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new holder is built and filled by lookups on every call, even for a recycled view that
		// already carries one in its tag.
		ListItemView listItemView = new ListItemView();

		Log.v("MyListViewBase", "getView " + position + " " + convertView);
		if (convertView == null) {
			convertView = inflater.inflate(resource, null);
		}

		// 获取控件对象
		listItemView.ddbh = (TextView) convertView.findViewById(R.id.ddbh);
		listItemView.spmc = (TextView) convertView.findViewById(R.id.spmc);
		listItemView.ddzt = (TextView) convertView.findViewById(R.id.ddzt);
		listItemView.ddnr = (TextView) convertView.findViewById(R.id.ddnr);
		listItemView.tv1 = (TextView)convertView.findViewById(R.id.tv1);
		listItemView.tv2 = (TextView)convertView.findViewById(R.id.tv2);
		listItemView.tv3 = (TextView)convertView.findViewById(R.id.tv3);
		listItemView.ddxq = (TextView) convertView.findViewById(R.id.ddxq);

		// 设置控件集到convertView
		convertView.setTag(listItemView);
		
		// Each row map must hold non-null values under ddbh, spmc, ddzt and ddnr; a missing key
		// makes toString throw a NullPointerException.
		listItemView.ddbh.setText(list.get(position).get("ddbh")
				.toString());
		listItemView.spmc.setText(list.get(position).get("spmc")
				.toString());
		listItemView.ddzt.setText(list.get(position).get("ddzt")
				.toString());
		listItemView.ddnr.setText(list.get(position).get("ddnr")
				.toString());

		listItemView.ddxq.setText("\u8ba2\u5355\u8be6\u60c5");

		// tv1 to tv3 get no text here, so their text is whatever the row layout or an earlier use
		// of a recycled view left; once set to GONE they are not made visible again in this
		// method.
		if ("".equals(listItemView.tv1.getText())) {
			listItemView.tv1.setVisibility(View.GONE);
		}
		
		if ("".equals(listItemView.tv2.getText())) {
			listItemView.tv2.setVisibility(View.GONE);
		}
		
		if ("".equals(listItemView.tv3.getText())) {
			listItemView.tv3.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	public final class ListItemView { // 自定义控件集合
		public TextView ddbh;
		public TextView spmc;
		public TextView ddzt;
		public TextView ddnr;
		public TextView tv1;
		public TextView tv2;
		public TextView tv3;
		public LinearLayout myorderlistitem;
		public TextView ddxq;
	}



	/**
	 * 处理监听事件
	 */
	View.OnClickListener click = new View.OnClickListener() {

		public void onClick(View v) {
			// Views wired to this listener need a tag whose text parses as an int; a null tag
			// throws NullPointerException and a non-numeric one NumberFormatException.
			int n = Integer.parseInt(v.getTag().toString());
			// 跳转到对应画面
			Intent intent = null;
			switch (n) {
			case 0:
				// 订单详情跳转
				Log.e("MyOrderAdapter", "\u8ba2\u5355\u8be6\u60c5\u88ab\u70b9\u51fb");
				intent = new Intent(context, MyOrderDetailActivity.class);
				break;
			case 1:
				Log.e("MyOrderAdapter", "tv1\u88ab\u70b9\u51fb");
				if ("\u53bb\u4ed8\u6b3e".equals(new String())) {

				}
				break;
			default:
				break;
			}

		}

	};

}
