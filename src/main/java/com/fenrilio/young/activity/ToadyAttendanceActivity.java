/*
 * Loads today's attendance records for the account saved in SharedPreferences and shows them in a
 * list. onCreate shows the loading panel and starts GetAttendance on a new thread. That thread
 * sends module 11 with the account and bs, parses the XML with TodayAttendanceAnalysis and posts
 * the result to mHandler. The handler hides the loading panel and shows either the list or the
 * no-message panel; a failed request arrives as null and only shows a toast.
 */
package com.fenrilio.young.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.fenrilio.young.R;
import com.fenrilio.young.adapter.TodayAttendanceAdapter;
import com.fenrilio.young.analysis.TodayAttendanceAnalysis;
import com.fenrilio.young.model.TodayAttendanceBean;
import com.fenrilio.young.network.TCPNewSendAndReceive;
import com.fenrilio.young.tool.BaseActivity;

import java.io.StringReader;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 今日考勤：本账号所有孩子今天的考勤记录（姓名、时间、照片）
 */
public class ToadyAttendanceActivity extends BaseActivity {

	private Context ctx;
	private ListView lv_today_attendance;
	private LinearLayout ll_no_message;
	private LinearLayout ll_loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_today_attendance);
		AppManager.getInstance().addActivity(this);
		ctx = this;
		lv_today_attendance = (ListView) findViewById(R.id.lv_today_attendance);
		ll_no_message = (LinearLayout) findViewById(R.id.ll_no_message);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		findViewById(R.id.iv_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ll_loading.setVisibility(View.VISIBLE);
		new Thread(new GetAttendance()).start();
	}

	/**
	 * Created on the main thread, so messages posted by GetAttendance are handled there and may
	 * touch views.
	 */
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ll_loading.setVisibility(View.GONE);
			// null means the request failed or threw; the list and the empty panel are left as
			// they were.
			if (msg.obj == null) {
				Toast.makeText(ctx, "返回数据为空，请重试", Toast.LENGTH_SHORT).show();
				return;
			}
			List<TodayAttendanceBean> list = (List<TodayAttendanceBean>) msg.obj;
			// An empty result shows the empty panel in place of the list.
			if (list.size() == 0) {
				ll_no_message.setVisibility(View.VISIBLE);
				lv_today_attendance.setVisibility(View.GONE);
			} else {
				ll_no_message.setVisibility(View.GONE);
				lv_today_attendance.setVisibility(View.VISIBLE);
				lv_today_attendance.setAdapter(new TodayAttendanceAdapter(ctx, list));
			}
		}
	};

	class GetAttendance implements Runnable {
		@Override
		public void run() {
			// Obtained first, so the message is still sent with obj left null when the request
			// fails.
			Message msg = mHandler.obtainMessage();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("mk", "11");
			SharedPreferences sharedPreferences = getSharedPreferences("userInfo",
					Context.MODE_PRIVATE);
			// An empty string is sent when no account name is saved.
			params.put("zh", sharedPreferences.getString("USER_NAME", ""));
			params.put("bs", AppManager.getDate());
			String result = null;
			try {
				result = TCPNewSendAndReceive.SendAndReceive(params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (result != null) {
				TodayAttendanceAnalysis analysis = new TodayAttendanceAnalysis();
				try {
					SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
					XMLReader reader = parser.getXMLReader();
					reader.setContentHandler(analysis);
					reader.parse(new InputSource(new StringReader(result)));
				} catch (Exception e) {
					// A parse error is only printed; whatever rows were parsed before it are still
					// posted.
					System.out.println("解析数据错误：" + e.getMessage());
				}
				msg.obj = analysis.getData();
			}
			msg.sendToTarget();
		}
	}
}
