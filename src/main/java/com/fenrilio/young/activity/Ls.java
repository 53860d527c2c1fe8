/*
 * Lets the user pick a start time and an end time, both prefilled with the current time in
 * yyyy-MM-dd HH:mm form. Tapping either field opens a date-time picker dialog for it. The button
 * reads both texts into the static fields s and d and only shows a toast saying whether the end is
 * later than the start.
 */
package com.fenrilio.young.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenrilio.young.R;
import com.fenrilio.young.tool.BaseActivity;
import com.fenrilio.young.tool.DateTimePickDialogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 选择开始时间和结束时间
 */
public class Ls extends BaseActivity {
	private EditText startDateTime, endDateTime;
	/**
	 * Static fields: d holds the end-time text and s the start-time text, as last read by the
	 * button.
	 */
	static String d;
	static String s;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.m1);

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date curDate = new Date(System.currentTimeMillis());
		final String currentTime = dateFormat.format(curDate);

		startDateTime = (EditText) findViewById(R.id.inputDate);
		endDateTime = (EditText) findViewById(R.id.inputDate2);

		startDateTime.setText(currentTime);
		endDateTime.setText(currentTime);

		startDateTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap builds a new dialog seeded with the time captured in onCreate, not with
				// the field's current text.
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(Ls.this, currentTime);
				dateTimePicKDialog.dateTimePicKDialog(startDateTime);

			}
		});
		endDateTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(Ls.this, currentTime);
				dateTimePicKDialog.dateTimePicKDialog(endDateTime);
			}
		});

		Button button = (Button) findViewById(R.id.button1);
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View paramAnonymousView) {
				try {
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					s = startDateTime.getText().toString();
					d = endDateTime.getText().toString();
					// Uses the same pattern as the prefill. Text in any other form throws
					// ParseException, which the catch only logs, so no toast appears.
					Date date1 = dateFormat.parse(s);
					Date date2 = dateFormat.parse(d);
					long l1 = date2.getTime();
					long l2 = date1.getTime();

					// The end must be strictly later. Equal times, as in the untouched prefilled
					// fields, take the else branch.
					if (l1 > l2) {
						Toast.makeText(Ls.this, "已经移除的定位相关的操作。", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(Ls.this, "结束时间要大于开始时间哦。", Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

}
