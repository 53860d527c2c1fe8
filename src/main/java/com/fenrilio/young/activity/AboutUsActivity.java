/*
 * Shows the about screen, with the app version and a terms-of-service link. The link opens
 * PrivacyPolicyPopup, and the popup's callback stops the NewMessageFlags service, calls
 * AppManager's exit and finishes this activity.
 */
package com.fenrilio.young.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrilio.young.R;
import com.fenrilio.young.service.NewMessageFlags;
import com.fenrilio.young.sqilte.ChatLogSqlite;
import com.fenrilio.young.sqilte.PushPictureViewSqlite;
import com.fenrilio.young.sqilte.StudentMailListSqlite;
import com.fenrilio.young.tool.BaseActivity;
import com.fenrilio.young.tool.MenuHelper;
import com.fenrilio.young.tool.TopReturn;
import com.solrivia.safety.common.CommonUtil;
import com.solrivia.safety.common.popup.PrivacyPolicyPopup;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener{
	private static final String lancherActivityClassName = AboutUsActivity.class.getName();

	private ChatLogSqlite logSqlite = new ChatLogSqlite(this);
	private PushPictureViewSqlite pictureViewSqlite = new PushPictureViewSqlite(this);
	private StudentMailListSqlite sqlite = new StudentMailListSqlite(this);
	private MenuHelper menuHelper;
	private TopReturn topReturn;
	private EditText et_ip;
	private Button btn_change;
	private TextView tv_about_us;
	private Context ctx;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		// Registered with AppManager so that its exit call can include this screen.
		AppManager.getInstance().addActivity(this);

		menuHelper = new MenuHelper(AboutUsActivity.this);
		menuHelper.initMenu();
		// Highlights menu entry 3 in the shared bottom menu without animating the switch.
		menuHelper.selectMenuNoAnimation(3);
		topReturn = new TopReturn(AboutUsActivity.this, 6);
		topReturn.initTopReturn();
		// Kept so the popup callback can build the service Intent from a Context field.
		ctx = this;
		initView();
	}

	private void initView() {
		tv_about_us = this.findViewById(R.id.tv_about_us);
		findViewById(R.id.tv_the_terms_of_service).setOnClickListener(v -> {
			// The callback runs in the order stop service, app-wide exit, finish, so the service
			// is stopped before the activities close.
			PrivacyPolicyPopup.INSTANCE.show(this, () -> {
				this.stopService(new Intent(ctx, NewMessageFlags.class));
				AppManager.getInstance().exit();
				finish();
			});
		});

		TextView tv_version = (TextView) this.findViewById(R.id.tv_version);
		// The label is prefixed to the version name from CommonUtil with a literal "V", giving
		// text such as "版本号：V1.2".
		tv_version.setText("版本号：V" + CommonUtil.INSTANCE.getVersionName(this));

	}
	public void onClick(View view) {
		switch (view.getId()) {

		}
	}
}
