/*
 * Shows the evaluation-management screen: it sets the tab_evaluatemgr layout before BaseActivity's
 * onCreate runs and adds nothing else.
 */
package com.ls64.activity.evaluate;

import android.os.Bundle;

import com.ls64.R;
import com.ls64.utils.BaseActivity;

/** 
 * 功能描述: 评价管理界面类
 */

public class EvaluateMgrActivity extends BaseActivity { 
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
          setContentView(R.layout.tab_evaluatemgr);
          super.onCreate(savedInstanceState);
    }

}
