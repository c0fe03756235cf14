/*
 * Home screen with a four-tab bottom menu, a login button, a slide-out popup menu and double-back
 * to exit. Each tab stores its index in its tag; the shared click listener parses that tag,
 * records it through global.set_menuNum and opens the matching screen. The popup is built on first
 * use and reused until a touch on it dismisses it and clears the field. Every listener shares the
 * intent field and sets it before calling startActivity.
 */
package com.ls64.activity.home;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ls64.R;
import com.ls64.activity.account.AccountMgrActivity;
import com.ls64.activity.account.LoginActivity;
import com.ls64.activity.evaluate.EvaluateMgrActivity;
import com.ls64.activity.myorder.MyOrderActivity;
import com.ls64.application.Global;
import com.ls64.utils.BaseDataUtils;
import com.ls64.utils.ImgSwitchActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/** 
 * 功能描述: 首页界面类
 */

public class MainActivity extends ImgSwitchActivity{
	
	private WebView pcontentWebView;
	private String tag = "MainActivity";
	private ImageView fwlcImg,kplsImg;
    private List<HashMap<String, Object>> list = null;
    private Button login_btn1;
    /**
     * Read once from the app properties when the class loads, and shared by every instance.
     */
    private static String systempath = BaseDataUtils.getBaseDataUtils().getAppProperties()
			.getProperty("app.systempath");
    
    /**
     * Time in milliseconds of the last back press that showed the exit toast; it is 0 until the
     * first press.
     */
    private long mExitTime;
    private Resources res;
    private Global global;
    private Intent intent;
    
    private TextView home_menu, fwcp_menu, qytc_menu, lsgs_menu;
    private PopupWindow popupWindow;
    private Button menu_btn; //菜单按钮
    private TextView myorder_btn, evaltmgr_btn, accounttmgr_btn; 
    
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			Intent it = new Intent(MainActivity.this, MainActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("obj", (Serializable) list.get(position));
			it.putExtras(bundle);
			startActivity(it);
			MainActivity.this.finish();
		}
	};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
          setContentView(R.layout.activity_main);
          super.onCreate(savedInstanceState);
          res = getResources();  
          global = (Global) getApplicationContext();        
          initView();
          login_btn1.setOnClickListener(loginClick);
          
          //默认首页菜单为选中状态
          home_menu.setCompoundDrawablesWithIntrinsicBounds(null, res.getDrawable(R.drawable.pic_01), null, null);
          home_menu.setTextColor(Color.parseColor("#FFFFFF"));
          home_menu.setBackgroundColor(res.getColor(R.color.menublue));
          
          // Tags are the Strings "0" to "3" and click parses them with Integer.parseInt, so a new
          // tab needs a numeric tag and a matching case.
          home_menu.setTag("0");
          fwcp_menu.setTag("1");
          qytc_menu.setTag("2");
          lsgs_menu.setTag("3");
          
          home_menu.setOnClickListener(click);
          fwcp_menu.setOnClickListener(click);
          qytc_menu.setOnClickListener(click);
          lsgs_menu.setOnClickListener(click);
          menu_btn.setOnClickListener(showSlideMenuClick);
          
    }
    
    /**
     * 查找功能模块
     */
    public void initView(){
    	
    	home_menu = (TextView)findViewById(R.id.home_menu);
    	fwcp_menu = (TextView)findViewById(R.id.fwcp_menu);
    	qytc_menu = (TextView)findViewById(R.id.qytc_menu);
    	lsgs_menu = (TextView)findViewById(R.id.lsgs_menu);
    	
    	login_btn1 = (Button)findViewById(R.id.login_btn1);
        fwlcImg = (ImageView)findViewById(R.id.fwlcImg);
        kplsImg = (ImageView)findViewById(R.id.kplsImg);
    	menu_btn = (Button)findViewById(R.id.popmenu_btn);
    }
    
    /**
     * 功能描述: 菜单事件
     */
    View.OnClickListener click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int menuNum = Integer.parseInt(v.getTag().toString());
			switch (menuNum) {
			case 0:
				global.set_menuNum(0);
				// Tapping the home tab starts a fresh MainActivity on top of this one.
				intent = new Intent(MainActivity.this.getApplicationContext(),MainActivity.class);
				break;
			case 1:
				global.set_menuNum(1);
				intent = new Intent(MainActivity.this.getApplicationContext(),FwcpActivity.class);
				break;
			case 2:
				global.set_menuNum(2);
				intent = new Intent(MainActivity.this.getApplicationContext(),QytcActivity.class);
				break;
			case 3:
				global.set_menuNum(3);
				intent = new Intent(MainActivity.this.getApplicationContext(),LsgsActivity.class);
				break;
			default:
				break;
			}
			startActivity(intent);
		}
	};
    
    View.OnClickListener loginClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			intent = new Intent(MainActivity.this.getApplicationContext(),LoginActivity.class);
			startActivity(intent);
			
		}
	};
    
	/**
	 * 功能描述: 初始化下拉菜单
	 */
	protected void initPopupWindow() {
		// 加载弹出窗口视图
		View popupWindow_view = getLayoutInflater().inflate(
				R.layout.pop_menu, null, false);
		// 获取屏幕的高、宽
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		// 创建适合大小的窗口
		popupWindow = new PopupWindow(popupWindow_view, width/2, height, true);
		popupWindow.setAnimationStyle(R.style.AnimationFade);
		// Any touch on the popup view dismisses the popup and sets the field to null, so the next
		// menu tap builds a new one. Returning false leaves the event unconsumed.
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					// 关闭窗口
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});
		myorder_btn = (TextView) popupWindow_view// 我的订单
				.findViewById(R.id.myorder_btn);
		evaltmgr_btn = (TextView) popupWindow_view// 评价管理
				.findViewById(R.id.evaltmgr_btn);
		accounttmgr_btn = (TextView) popupWindow_view// 我的账户
				.findViewById(R.id.accounttmgr_btn);
		// These tags are Integers 0 to 2; popmenuclick turns them back into ints with toString and
		// parseInt.
		myorder_btn.setTag(0);
		evaltmgr_btn.setTag(1);
		accounttmgr_btn.setTag(2);
		myorder_btn.setOnClickListener(popmenuclick);
		evaltmgr_btn.setOnClickListener(popmenuclick);
		accounttmgr_btn.setOnClickListener(popmenuclick);
	}
	
	/**
	 * 点击下拉菜单
	 */
	private void getPopupWindow() {
		// If a popup already exists, it is only dismissed and kept, and showSlideMenuClick then
		// shows that same window again. A rebuild happens only when the field is null: on first
		// use, or after a touch has cleared it.
		if (popupWindow != null) {
			popupWindow.dismiss();
			return;
		} else {
			initPopupWindow();			
		}
	}
	
	/**
	 * 显示下拉菜单事件
	 */
	View.OnClickListener showSlideMenuClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			getPopupWindow();
            // 这里是位置显示方式,在button的左下角
            popupWindow.showAsDropDown(v);
		}
	};
	
	View.OnClickListener popmenuclick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The chosen item gets the popmenuover background and the other two get popmenubg, so
			// only one item looks selected when the reused menu is shown again.
			int index = Integer.parseInt(v.getTag().toString());
			switch (index) {
			case 0:
				myorder_btn.setBackgroundColor(res.getColor(R.color.popmenuover));
				evaltmgr_btn.setBackgroundColor(res.getColor(R.color.popmenubg));
				accounttmgr_btn.setBackgroundColor(res.getColor(R.color.popmenubg));
				intent = new Intent(MainActivity.this,MyOrderActivity.class);
				break;
			case 1:
				evaltmgr_btn.setBackgroundColor(res.getColor(R.color.popmenuover));
				myorder_btn.setBackgroundColor(res.getColor(R.color.popmenubg));
				accounttmgr_btn.setBackgroundColor(res.getColor(R.color.popmenubg));
				intent = new Intent(MainActivity.this,EvaluateMgrActivity.class);
				break;
			case 2:
				accounttmgr_btn.setBackgroundColor(res.getColor(R.color.popmenuover));
				myorder_btn.setBackgroundColor(res.getColor(R.color.popmenubg));
				evaltmgr_btn.setBackgroundColor(res.getColor(R.color.popmenubg));
				intent = new Intent(MainActivity.this, AccountMgrActivity.class);
				break;
			default:
				break;
			}
			// dismiss leaves popupWindow set, so the next menu tap reuses this window with its
			// current highlight.
			popupWindow.dismiss();
			startActivity(intent);
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK) {      
	    	// Two back presses within 2000 ms exit. A first press at 10000 ms with mExitTime 0
	    	// gives 10000 > 2000, so the toast shows and mExitTime becomes 10000. A second press
	    	// at 11500 gives 1500, so finish is called.
	    	if ((System.currentTimeMillis()-mExitTime) > 2000) {
	    		Toast.makeText(this, res.getText(R.string.exit), Toast.LENGTH_SHORT).show();          
		    	mExitTime = System.currentTimeMillis();      
	    	} else {
	    		finish();
		     }
	     // Returning true consumes the back key, so the superclass never handles it; all other
	     // keys go to super.onKeyDown.
	     return true;
	    }
		return super.onKeyDown(keyCode, event);
	}
}
