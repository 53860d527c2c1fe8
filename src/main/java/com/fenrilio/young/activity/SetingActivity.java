/*
 * Settings menu screen in which each row opens a related activity through one onClick switch. Two
 * stored preferences adjust it: the isIMEI flag hides the modify-contacts row, and a "cg" value of
 * "0" makes that row show a toast instead of opening. The exit row resets several static flags,
 * stops the NewMessageFlags service and starts MainActivity.
 */
package com.fenrilio.young.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenrilio.young.R;
import com.fenrilio.young.service.NewMessageFlags;
import com.fenrilio.young.tool.BaseActivity;
import com.fenrilio.young.tool.MenuHelper;
import com.fenrilio.young.tool.TopReturn;

public class SetingActivity extends BaseActivity implements View.OnClickListener {

	private MenuHelper menuHelper;
	private TopReturn topReturn;
	private Context ctx;
	private LinearLayout ll_update;
	private LinearLayout ll_about;
	private LinearLayout ll_exit;
	private LinearLayout ll_modify_password;
	private LinearLayout ll_automatic_logon;
	private LinearLayout ll_modify_contacts;
	private LinearLayout ll_page_seting;
	private String mTpye;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seting);
		AppManager.getInstance().addActivity(this);
		menuHelper = new MenuHelper(this);
		menuHelper.initMenu();
		menuHelper.selectMenuNoAnimation(3);
		topReturn = new TopReturn(this, 3);
		topReturn.initTopReturn();
		ctx = this;
		initView();
	}

	private void initView() {
		ll_update = (LinearLayout) findViewById(R.id.ll_update);
		ll_about = (LinearLayout) findViewById(R.id.ll_about);
		ll_exit = (LinearLayout) findViewById(R.id.ll_exit);
		ll_modify_password = (LinearLayout) findViewById(R.id.ll_modify_password);
		ll_automatic_logon = (LinearLayout) findViewById(R.id.ll_automatic_logon);
		ll_modify_contacts = (LinearLayout) findViewById(R.id.ll_modify_contacts);
		ll_page_seting = (LinearLayout) findViewById(R.id.ll_page_seting);
		ll_update.setOnClickListener(this);
		ll_about.setOnClickListener(this);
		ll_exit.setOnClickListener(this);
		ll_modify_password.setOnClickListener(this);
		ll_automatic_logon.setOnClickListener(this);
		ll_modify_contacts.setOnClickListener(this);
		ll_page_seting.setOnClickListener(this);
		//根据本地保存的isIMEI标记判断是否隐藏修改联系人选项
		if (getIsIMEISharedPreferences()) {
			ll_modify_contacts.setVisibility(View.GONE);
		}
		// mTpye becomes "" when the key is missing, which onClick treats like any value other than
		// "0".
		SharedPreferences sp = getSharedPreferences("youke", Context.MODE_PRIVATE);
		if (sp != null) {
			mTpye = sp.getString("cg", "");
		}
	}

	/***
	 * 读取本地保存的isIMEI标记
	 */
	private boolean getIsIMEISharedPreferences(){
		SharedPreferences pre=getSharedPreferences("SharedPreferences",MODE_PRIVATE);
		// Defaults to false, so the modify-contacts row stays visible when the flag was never
		// saved.
		return pre.getBoolean("isIMEI", false);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_update:
			Intent ii = new Intent(ctx, UpgradeActivity.class);
			startActivity(ii);
			break;
		case R.id.ll_about:
			Intent i2 = new Intent(ctx, AboutUsActivity.class);
			startActivity(i2);
			break;
		case R.id.ll_exit:
			// Exit sets isExit, turns off Heartbeat and push, and resets menuPosition to 0. It
			// then stops the service before starting MainActivity. This activity is not finished
			// here.
			MainActivity.isExit = true;
			NewMessageFlags.Heartbeat = false;
			NewMessageFlags.push = false;
			AppManager.menuPosition = 0;
			this.stopService(new Intent(this, NewMessageFlags.class));
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_modify_password:
			Intent i = new Intent(ctx, ModifyPasswordActivity.class);
			startActivity(i);
			break;
		case R.id.ll_automatic_logon:
			Intent i3 = new Intent(ctx, AutomaticLogonActivity.class);
			startActivity(i3);
			break;
		case R.id.ll_modify_contacts:
			// Only the exact string "0" blocks the row. Null or any other stored value opens
			// ModifyContactsActivity.
			if (mTpye != null && mTpye.equals("0")) {
				Toast.makeText(this, "游客没有不能修改账号", Toast.LENGTH_SHORT).show();
			} else {
				Intent i4 = new Intent(ctx, ModifyContactsActivity.class);
				startActivity(i4);
			}

			break;
		case R.id.ll_page_seting:
			Intent i5 = new Intent(ctx, PageSetingActivity.class);
			startActivity(i5);
			break;

		default:
			break;
		}
	}
}
