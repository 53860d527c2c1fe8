/*
 * Shows a pop-up message: the text passed in the "hintPopUp" extra is set into the screen's single
 * text view, and the screen registers itself with AppManager like the others.
 */
package com.fenrilio.young.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.fenrilio.young.R;
import com.fenrilio.young.tool.BaseActivity;

//通用的Dialog的提示信息层
public class HintPopUpActivity extends BaseActivity {
	
	private TextView tvHintPopUp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hint_pop_up);
		AppManager.getInstance().addActivity(this);
		
		tvHintPopUp = (TextView) findViewById(R.id.tv_hint_pop_up);
		
		Intent intent = getIntent();
		String keyValue = intent.getStringExtra("hintPopUp");
		tvHintPopUp.setText(keyValue);
	}

	
}
