/*
 * Location home screen that opens one of five watch features. onCreate builds the shared bottom
 * menu with item 2 selected and the top bar, then sends each tile's click to its activity with a
 * fade transition.
 */
package com.fenrilio.young.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenrilio.young.R;
import com.fenrilio.young.tool.BaseActivity;
import com.fenrilio.young.tool.MenuHelper;
import com.fenrilio.young.tool.TopReturn;

/**
 * 定位界面：手表的电子围栏、历史轨迹、白名单、SOS、定时定位入口
 */
public class Dw extends BaseActivity implements View.OnClickListener {
	/** 当前孩子手表的IMEI号，登录时写入 */
	public static String IMEINumber = null;
	private MenuHelper menuHelper;
	private TopReturn topReturn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dw);
		AppManager.getInstance().addActivity(this);
		//选项卡
		menuHelper = new MenuHelper(this);
		menuHelper.initMenu();
		menuHelper.selectMenuNoAnimation(2);
		//顶部导航条
		topReturn = new TopReturn(this, 2);
		topReturn.initTopReturn();
		findViewById(R.id.ll_dzwl).setOnClickListener(this);
		findViewById(R.id.ll_lsgj).setOnClickListener(this);
		findViewById(R.id.ll_bmd).setOnClickListener(this);
		findViewById(R.id.ll_sos).setOnClickListener(this);
		findViewById(R.id.ll_dsdw).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One intent is filled in for each case, and unknown ids return before startActivity, so
		// only the five tiles navigate.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ll_dzwl:// 电子围栏
			intent.setClass(this, Dzwl.class);
			break;
		case R.id.ll_lsgj:// 历史轨迹
			intent.setClass(this, Ls.class);
			break;
		case R.id.ll_bmd:// 白名单
			intent.setClass(this, Bmd.class);
			break;
		case R.id.ll_sos:// SOS
			intent.setClass(this, Sos.class);
			break;
		case R.id.ll_dsdw:// 定时定位
			intent.setClass(this, Dssz.class);
			break;
		default:
			return;
		}
		startActivity(intent);
		// Called right after startActivity, so the switch uses the alpha fade animations instead
		// of the default ones.
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
	}
}
