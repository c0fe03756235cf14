package com.ls64.activity.home;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ls64.R;
import com.ls64.utils.BaseActivity;

/**
 * 订单确认画面：显示服务器受理的订单
 */
public class OrderConfirmActivity extends BaseActivity {
	private String tag = "OrderConfirmActivity";

	private Button back_btn;
	private TextView ddbhText, fwlxText, ddjeText, linkmanText, linkphoneText;

	View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			OrderConfirmActivity.this.finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.ddqrzf);
		super.onCreate(savedInstanceState);
		initView();
		ddbhText.setText(getIntent().getStringExtra("orderno"));
		fwlxText.setText(getIntent().getStringExtra("prdtype"));
		ddjeText.setText("￥" + getIntent().getStringExtra("price") + "元");
		linkmanText.setText(getIntent().getStringExtra("linkman"));
		linkphoneText.setText(getIntent().getStringExtra("linkphone"));
		back_btn.setOnClickListener(backClickListener);
	}

	public void initView() {
		back_btn = (Button) findViewById(R.id.back_btn);
		ddbhText = (TextView) findViewById(R.id.ddbh);
		fwlxText = (TextView) findViewById(R.id.fwlx);
		ddjeText = (TextView) findViewById(R.id.ddje);
		linkmanText = (TextView) findViewById(R.id.linkman);
		linkphoneText = (TextView) findViewById(R.id.linkphone);
	}
}
