package com.ls64.activity.myorder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ls64.R;
import com.ls64.activity.evaluate.EvaluateActivity;
import com.ls64.utils.BaseActivity;
import com.ls64.utils.SerializableMap;

import java.util.Map;

/**
 * 订单详情画面
 */
public class MyOrderDetailActivity extends BaseActivity {
	private String tag = "MyOrderDetailActivity";

	// 显示的订单项目，与画面控件一一对应
	private static final String[] keys = { "ddbh", "spmc", "tjsj", "ddje", "ddnr", "ddlxr",
			"lxdh", "sfjj", "ddzt" };
	private static final int[] views = { R.id.ddbh, R.id.spmc, R.id.tjsj, R.id.ddje, R.id.ddnr,
			R.id.ddlxr, R.id.lxdh, R.id.sfjj, R.id.ddzt };

	private TextView evaluate_btn, refusal_btn, back_btn;
	private Map<String, Object> order;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.tab_myorder_detail);
		super.onCreate(savedInstanceState);
		order = ((SerializableMap) getIntent().getExtras().getSerializable("ordermap")).getMap();
		for (int i = 0; i < keys.length; i++) {
			((TextView) findViewById(views[i])).setText(String.valueOf(order.get(keys[i])));
		}
		evaluate_btn = (TextView) findViewById(R.id.tv1);
		refusal_btn = (TextView) findViewById(R.id.tv2);
		back_btn = (TextView) findViewById(R.id.fh);
		evaluate_btn.setOnClickListener(evaluateClick);
		refusal_btn.setOnClickListener(refusalClick);
		back_btn.setOnClickListener(backClick);
	}

	// 评价
	View.OnClickListener evaluateClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MyOrderDetailActivity.this, EvaluateActivity.class);
			intent.putExtra("ddbh", (String) order.get("ddbh"));
			intent.putExtra("good_id", (String) order.get("good_id"));
			intent.putExtra("spmc", String.valueOf(order.get("spmc")));
			startActivity(intent);
		}
	};

	// 修改意见
	View.OnClickListener refusalClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MyOrderDetailActivity.this,
					RefusalClientOrderActivity.class);
			intent.putExtra("orderno", (String) order.get("ddbh"));
			startActivity(intent);
		}
	};

	View.OnClickListener backClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
}
