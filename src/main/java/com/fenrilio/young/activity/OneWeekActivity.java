/*
 * Shows one child's timetable for a chosen weekday. The day tabs and the child spinner both start
 * GetData, which requests that child and day over TCP on a worker thread. GetData parses the XML
 * with OneWeekActivityAnalysis and posts the list to mHandler, tagged with the day and the student
 * id. position holds the selected day as 1 to 7 with Monday as 1, and mSchoolID holds the selected
 * child; the handler drops replies that no longer match them, so a slow answer for an earlier
 * choice cannot overwrite a newer one. The return image opens MainStartActivity and finishes.
 */
package com.fenrilio.young.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrilio.young.R;
import com.fenrilio.young.analysis.OneWeekActivityAnalysis;
import com.fenrilio.young.model.OneWeekActivityInfo;
import com.fenrilio.young.network.TCPNewSendAndReceive;
import com.fenrilio.young.tool.BaseActivity;
import com.fenrilio.young.tool.Tool;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 一周课表（中学版）
 */
public class OneWeekActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The three arrays are indexed from 0 for Monday to 6 for Sunday and must stay in the same
     * order.
     */
    private static final int[] WEEK_IDS = {R.id.iv_mon, R.id.iv_tue, R.id.iv_wed, R.id.iv_thu,
            R.id.iv_fri, R.id.iv_sat, R.id.iv_sun};
    private static final int[] WEEK_PRESS = {R.drawable.mon_press, R.drawable.tue_presss,
            R.drawable.wed_press, R.drawable.thur_press, R.drawable.fri_press, R.drawable.sat_press,
            R.drawable.sun_press};
    private static final int[] WEEK_NORMAL = {R.drawable.mon_normol, R.drawable.tues_normol,
            R.drawable.wed_normol, R.drawable.thur_normol, R.drawable.fri_normol, R.drawable.sat_normol,
            R.drawable.sun_normol};

    private Context ctx;
    private ImageView mIv_nodata;
    private ListView mListView;
    private Spinner mSpinner;
    private ImageView[] mIv_week = new ImageView[7];
    private List<String> mUserID;
    private String mSchoolID;
    /**
     * Selected weekday, from 1 for Monday to 7 for Sunday; the matching tab index is position - 1.
     */
    private int position;
    private List<OneWeekActivityInfo> mList = new ArrayList<OneWeekActivityInfo>();
    private WeekAdapter mAdapter = new WeekAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_week);
        AppManager.getInstance().addActivity(this);
        ctx = this;
        mIv_nodata = (ImageView) findViewById(R.id.iv_nodata);
        mListView = (ListView) findViewById(R.id.listview);
        mSpinner = (Spinner) findViewById(R.id.spinner);
        findViewById(R.id.iv_return).setOnClickListener(this);
        for (int i = 0; i < 7; i++) {
            mIv_week[i] = (ImageView) findViewById(WEEK_IDS[i]);
            mIv_week[i].setOnClickListener(this);
        }
        mListView.setAdapter(mAdapter);
        // Calendar.DAY_OF_WEEK counts Sunday as 1 and Saturday as 7, so subtracting 1 gives 0 for
        // Sunday, which is moved to 7; Wednesday, 4, becomes 3.
        position = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        if (position == 0) {
            position = 7;
        }
        // Only today's tab is drawn pressed here; the other tabs keep the images set in the
        // layout.
        mIv_week[position - 1].setImageResource(WEEK_PRESS[position - 1]);
        mUserID = Tool.getUserID(ctx);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, R.layout.list_achievement_spinner,
                R.id.tv_home_spinner, Tool.getChildrenUserName(ctx));
        mSpinner.setAdapter(adapter);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                // The spinner's first selection at startup also runs this, so today's timetable
                // loads without a tap; spinner index i is used as the index into mUserID.
                mSchoolID = mUserID.get(i);
                new Thread(new GetData(mSchoolID, position)).start();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Toast.makeText(ctx, "未选择学生", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_return) {
            startActivity(new Intent(ctx, MainStartActivity.class));
            finish();
            return;
        }
        for (int i = 0; i < 7; i++) {
            if (v.getId() == WEEK_IDS[i]) {
                // The old tab is reset before position changes, because position - 1 still names
                // the tab that is drawn pressed.
                mIv_week[position - 1].setImageResource(WEEK_NORMAL[position - 1]);
                position = i + 1;
                mIv_week[i].setImageResource(WEEK_PRESS[i]);
                // Before any child is selected only the tab image changes; the data loads once the
                // spinner reports a child.
                if (mSchoolID != null) {
                    new Thread(new GetData(mSchoolID, position)).start();
                }
            }
        }
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // arg1 and the xsid in the bundle record which request this reply answers; a reply for
            // a day or child that is no longer selected is ignored, so tapping Tuesday and then
            // Friday drops a late Tuesday reply.
            if (msg.arg1 != position || !TextUtils.equals(msg.getData().getString("xsid"), mSchoolID)) {
                return;
            }
            mList.clear();
            // A null obj covers both a missing reply and a parse exception; the list is cleared
            // first, so rows from the old day never stay under a new one.
            if (msg.obj == null) {
                Toast.makeText(ctx, "网络有问题，请稍后重试", Toast.LENGTH_SHORT).show();
            } else {
                mList.addAll((List<OneWeekActivityInfo>) msg.obj);
            }
            mIv_nodata.setVisibility(mList.size() == 0 ? View.VISIBLE : View.GONE);
            mAdapter.notifyDataSetChanged();
        }
    };

    class GetData implements Runnable {
        private String xsid;
        private int week;

        GetData(String xsid, int week) {
            this.xsid = xsid;
            this.week = week;
        }

        @Override
        public void run() {
            Message msg = mHandler.obtainMessage();
            // The request's day and child are stored on the message before the network call, so
            // the handler can match the reply.
            msg.arg1 = week;
            msg.getData().putString("xsid", xsid);
            try {
                HashMap<String, String> hm = new HashMap<String, String>();
                hm.put("mk", "103");
                hm.put("bs", AppManager.getDate());
                hm.put("xsid", xsid);
                hm.put("week", String.valueOf(week));
                String result = TCPNewSendAndReceive.SendAndReceive(hm);
                if (result != null) {
                    OneWeekActivityAnalysis handler = new OneWeekActivityAnalysis();
                    XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                    reader.setContentHandler(handler);
                    reader.parse(new InputSource(new StringReader(result)));
                    msg.obj = handler.getListData();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure in sending or parsing leaves obj null, which the handler shows as a
                // network error.
                msg.obj = null;
            }
            msg.sendToTarget();
        }
    }

    class WeekAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ctx).inflate(R.layout.item_one_week, null);
            }
            // The three text views are filled on every call because rows are recycled.
            OneWeekActivityInfo info = mList.get(i);
            ((TextView) convertView.findViewById(R.id.tv_time)).setText(info.getSksj());
            ((TextView) convertView.findViewById(R.id.tv_act)).setText(info.getKcmc());
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(info.getSkdd());
            return convertView;
        }
    }
}
