/*
 * Shows one week of activities for a child picked in a spinner, filtered to one day at a time by
 * seven weekday icons. Picking a child starts a GetData thread that requests module 104 for that
 * child's ID, parses the XML reply with analysisData and posts the list to mHandler. mHandler
 * stores the list in mWeekInfo and calls updateUi, which copies the entries for the selected day
 * into finalList, sorts them by time and rebinds the ListView. Clicking a weekday icon moves the
 * highlight, changes week and reruns updateUi on the loaded data without a new request. mRequestId
 * tags each request so that only the newest reply reaches the screen.
 */
package com.fenrilio.young.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.fenrilio.young.R;
import com.fenrilio.young.adapter.OneWeekAdapter;
import com.fenrilio.young.analysis.OneWeekNewAnalysis;
import com.fenrilio.young.model.OneWeekNewInfo;
import com.fenrilio.young.network.TCPNewSendAndReceive;
import com.fenrilio.young.tool.BaseActivity;
import com.fenrilio.young.tool.Tool;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 一周活动(新)
 */
public class NewOneWeekActivity extends BaseActivity implements View.OnClickListener
{
    // 当前选中的星期
    private String week;
    // 当前是星期几,1000表示未设置
    int position = 1000;
    // 无数据时显示的图片
    private ImageView mIv_nodata;
    // 返回按钮
    private ImageView mIv_return;
    /**
     * Bound to a new OneWeekAdapter over finalList each time the filtered list is rebuilt.
     */
    private ListView mListView;
    private OneWeekAdapter mAdapter;
    private Spinner mSpinner;
    /**
     * Child names shown in the spinner; index j here pairs with index j of mUserID, and ClickItem
     * relies on that pairing to find a child's ID.
     */
    private List<String> mChildUserName;
    // 孩子的userID
    private List<String> mUserID;
    /**
     * ID of the selected child, set by ClickItem before each request and sent as the xsid value by
     * GetData on a worker thread.
     */
    private String mSchoolID;
    private String mUserName;
    // 星期一
    private ImageView mIv_mon;
    // 星期二
    private ImageView mIv_tue;
    // 星期三
    private ImageView mIv_wed;
    // 星期四
    private ImageView mIv_thu;
    // 星期五
    private ImageView mIv_fri;
    // 星期六
    private ImageView mIv_sat;
    // 星期日
    private ImageView mIv_sun;
    // 获取数据
    private List<OneWeekNewInfo> mList;
    /**
     * Most recent non-empty reply, kept so that a weekday click can refilter without another
     * request; updateUi reads it but never changes it.
     */
    private List<OneWeekNewInfo> mWeekInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_one_week);
        // 初始化控件
        initView();
        // 加载数据
        initData();
        // 注册监听事件
        initListener();
    }

    /**
     * 初始化控件
     */
    private void initView()
    {
        mIv_nodata = (ImageView) findViewById(R.id.iv_nodata);
        mIv_return = (ImageView) findViewById(R.id.iv_return);
        mListView = (ListView) findViewById(R.id.listview);
        mSpinner = (Spinner) findViewById(R.id.spinner);
        mIv_mon = (ImageView) findViewById(R.id.iv_mon);
        mIv_tue = (ImageView) findViewById(R.id.iv_tue);
        mIv_wed = (ImageView) findViewById(R.id.iv_wed);
        mIv_thu = (ImageView) findViewById(R.id.iv_thu);
        mIv_fri = (ImageView) findViewById(R.id.iv_fri);
        mIv_sat = (ImageView) findViewById(R.id.iv_sat);
        mIv_sun = (ImageView) findViewById(R.id.iv_sun);
    }

    /**
     * 获取孩子userID，并显示关联孩子name在spinner中
     */
    private void initData()
    {
        // position uses 1 = Monday through 7 = Sunday. Calendar.DAY_OF_WEEK runs from Sunday = 1
        // to Saturday = 7, so subtracting 1 gives Monday = 1 and Sunday = 0, and 0 is then moved
        // to 7; for example, Wednesday gives 4 - 1 = 3. setBright must run after this, because it
        // picks both the icon and the week text from position.
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        // 判断星期几
        position = now.get(Calendar.DAY_OF_WEEK) - 1;
        if (position == 0)
        {
            position = 7;
        }
        // 初始化时候就让周图标高亮，并设置当前星期
        setBright();
        mChildUserName = Tool.getChildrenUserName(this);
        mUserID = Tool.getUserID(this);
        // The spinner gets its own new list filled with the names, so its adapter does not hold
        // mChildUserName itself.
        List<String> mSpinner_user = new ArrayList<String>();
        for (int i = 0; i < mChildUserName.size(); i++)
        {
            mSpinner_user.add((String) mChildUserName.get(i));
        }
        ArrayAdapter<String> ap = new ArrayAdapter<String>(this, R.layout.list_achievement_spinner, R.id.tv_home_spinner, mSpinner_user);
        mSpinner.setAdapter(ap);
        // No request is made here; loading begins only when this listener reports a selected
        // child.
        mSpinner.setOnItemSelectedListener(new ClickItem());
    }

    /**
     * 设置点击键
     */
    private void initListener()
    {
        mIv_mon.setOnClickListener(this);
        mIv_tue.setOnClickListener(this);
        mIv_wed.setOnClickListener(this);
        mIv_thu.setOnClickListener(this);
        mIv_fri.setOnClickListener(this);
        mIv_sat.setOnClickListener(this);
        mIv_sun.setOnClickListener(this);
        mIv_return.setOnClickListener(this);
    }

    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Replies tagged with an older request number are dropped, so a slow answer for a
            // previously selected child cannot replace the current one.
            if (msg.arg1 != mRequestId)
            {
                return;
            }
            switch (msg.what)
            {
            // what 0 means no data or a failed request; finalList was cleared when the child was
            // selected, so the empty list is bound under the no-data image.
            case 0:
                Toast.makeText(NewOneWeekActivity.this, "还没有发布新的活动", Toast.LENGTH_SHORT).show();
                mIv_nodata.setVisibility(View.VISIBLE);
                mAdapter = new OneWeekAdapter(NewOneWeekActivity.this, finalList);
                mListView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                break;
            // what 13 carries the parsed list in obj, and updateUi filters it for the current
            // week.
            case 13:
                mWeekInfo = (List<OneWeekNewInfo>) msg.obj;
                updateUi();
                break;
            default:
                break;
            }
        }
    };
    /**
     * Entries of mWeekInfo for the selected day, shown by the list; callers clear it before
     * calling updateUi, because updateUi only adds to it.
     */
    List<OneWeekNewInfo> finalList = new ArrayList<OneWeekNewInfo>();
    // 当前请求编号，只处理最新一次请求的返回
    private int mRequestId = 0;

    /**
     * 点击完成后更新ui
     */
    public void updateUi()
    {

        // Nothing happens when no reply has arrived or the reply was cleared, so the list keeps
        // the adapter it already has.
        if (mWeekInfo != null && mWeekInfo.size() > 0)
        {

            for (int i = 0; i < mWeekInfo.size(); i++)
            {
                final OneWeekNewInfo w = mWeekInfo.get(i);
                // Matching compares the entry's week text with the exact strings that setBright
                // and onClick assign, such as 星期一.
                if (w.getWeek().equals(week))
                {
                    finalList.add(w);
                    // 按时间(HH:mm)升序排列
                    final Comparator<OneWeekNewInfo> c = new Comparator<OneWeekNewInfo>()
                    {
                        public int compare(OneWeekNewInfo o1, OneWeekNewInfo o2)
                        {
                            // Times are read as HH:mm: characters 0-1 and 3-4 are joined and
                            // parsed, so 08:30 becomes 830 and 14:05 becomes 1405, and 830 - 1405
                            // is negative, which places 08:30 first. A time shorter than five
                            // characters, or with non-digits in those places, throws here.
                            return Integer.parseInt(o1.getTimez().substring(0, 2) + o1.getTimez().substring(3, 5))
                                    - Integer.parseInt(o2.getTimez().substring(0, 2) + o2.getTimez().substring(3, 5));
                        }
                    };
                    // Sorting after each match keeps finalList in time order at every step of the
                    // loop.
                    Collections.sort(finalList, c);
                }

                // The image and the adapter are refreshed inside the loop, once per entry of
                // mWeekInfo, so the last pass leaves the view matching the full filtered list.
                if (finalList.size() == 0)
                {
                    mIv_nodata.setVisibility(View.VISIBLE);
                }
                else
                {
                    mIv_nodata.setVisibility(View.GONE);
                }
                mAdapter = new OneWeekAdapter(NewOneWeekActivity.this, finalList);
                mListView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    // 解析数据
    public List<OneWeekNewInfo> analysisData(String str)
    {
        // Parses the reply with a SAX reader whose OneWeekNewAnalysis handler collects the
        // entries. The handler's list is returned even when parsing throws, after the error
        // message is printed.
        SAXParserFactory factory = SAXParserFactory.newInstance();
        OneWeekNewAnalysis handler = new OneWeekNewAnalysis();
        try
        {
            SAXParser parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            // 禁止解析外部实体
            try
            {
                // External entity handling is switched off before parsing. If the reader rejects a
                // setting, the error is ignored; if the first setting is rejected, the second is
                // skipped.
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (Exception e)
            {
                // 解析器不支持时忽略
            }
            reader.setContentHandler(handler);
            reader.parse(new InputSource(new StringReader(str)));
        }
        catch (Exception e)
        {
            System.out.println("解析数据错误：" + e.getMessage());
        }
        return handler.getListData();
    }

    // 获取数据
    class GetData implements Runnable
    {
        /**
         * The request number is captured when GetData is constructed on the main thread, right
         * after ClickItem increments mRequestId, and is sent back in arg1 for the handler's check.
         */
        private final int requestId = mRequestId;

        @Override
        public void run()
        {
            try
            {
                Message msg = mHandler.obtainMessage();
                msg.arg1 = requestId;
                // Request fields: bs is the value from AppManager.getDate, xsid is the selected
                // child's ID and mk is module number 104.
                HashMap<String, String> hm = new HashMap<String, String>();
                // 日期
                hm.put("bs", AppManager.getDate());
                // userID
                hm.put("xsid", mSchoolID);
                // 模块号
                hm.put("mk", "104");
                // 获取网络数据
                String results = TCPNewSendAndReceive.SendAndReceive(hm);
                if (results != null)
                {
                    // 解析数据
                    mList = analysisData(results);
                    // A null reply, a null parse result or an empty list all end as what 0.
                    if (mList == null || mList.size() == 0)
                    {
                        msg.what=0 ;
                    }
                    else
                    // 数据不为空
                    {
                        // 把数据传送到handler
                        msg.obj = mList;
                        msg.what = 13;
                    }
                }
                else
                {
                    msg.what=0 ;
                }
                // If anything above throws, the empty catch below swallows it and no message
                // reaches the handler, so the screen keeps its current state.
                msg.sendToTarget();
            }
            catch (Exception e)
            {
            }
        }
    }

    class ClickItem implements AdapterView.OnItemSelectedListener
    {
        /**
         * Finds the child's ID by matching the chosen name in mChildUserName and taking the same
         * index of mUserID. With duplicate names the last match wins, and with no match mSchoolID
         * keeps its previous value.
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            // 获得用户选择的孩子名字
            mUserName = parent.getItemAtPosition(position).toString();
            // 遍历,得到选中孩子的id
            for (int j = 0; j < mChildUserName.size(); j++)
            {
                if (mChildUserName.get(j).equals(mUserName))
                {
                    mSchoolID = mUserID.get(j);
                }
            }
            // 清空界面已有的数据
            if (mWeekInfo != null)
            {
                // Old data is dropped before the new request, so weekday clicks made while it
                // loads find nothing from the previous child.
                mWeekInfo.clear();
            }
            finalList.clear();
            // Raising the number before the thread starts makes any reply still pending from an
            // earlier selection fail the handler's check.
            mRequestId++;
            new Thread(new GetData()).start();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {
            Toast.makeText(NewOneWeekActivity.this, "未选择学生", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 设置亮的
     */
    private void setBright()
    {
        // Highlights the icon for position and sets week to the matching day text. 1000, the
        // initial value, is treated as Monday; any other value outside 1-7 changes nothing.
        switch (position)
        {
        case 1000:
            mIv_mon.setImageResource(R.drawable.mon_press);
            week = "星期一";
            break;
        case 1:
            mIv_mon.setImageResource(R.drawable.mon_press);
            week = "星期一";
            break;
        case 2:
            mIv_tue.setImageResource(R.drawable.tue_presss);
            week = "星期二";
            break;
        case 3:
            mIv_wed.setImageResource(R.drawable.wed_press);
            week = "星期三";
            break;
        case 4:
            mIv_thu.setImageResource(R.drawable.thur_press);
            week = "星期四";
            break;
        case 5:
            mIv_fri.setImageResource(R.drawable.fri_press);
            week = "星期五";
            break;
        case 6:
            mIv_sat.setImageResource(R.drawable.sat_press);
            week = "星期六";
            break;
        case 7:
            mIv_sun.setImageResource(R.drawable.sun_press);
            week = "星期日";
            break;
        default:
            break;
        }
    }

    /**
     * 设置暗的
     */
    private void setDark()
    {
        // Restores the normal image of the icon at the current position; onClick calls it before
        // changing position so that the day highlighted until now is dimmed.
        switch (position)
        {
        case 1000:
            mIv_mon.setImageResource(R.drawable.mon_normol);
            break;

        case 1:
            mIv_mon.setImageResource(R.drawable.mon_normol);
            break;
        case 2:
            mIv_tue.setImageResource(R.drawable.tues_normol);
            break;
        case 3:
            mIv_wed.setImageResource(R.drawable.wed_normol);
            break;
        case 4:
            mIv_thu.setImageResource(R.drawable.thur_normol);
            break;
        case 5:
            mIv_fri.setImageResource(R.drawable.fri_normol);
            break;
        case 6:
            mIv_sat.setImageResource(R.drawable.sat_normol);
            break;
        case 7:
            mIv_sun.setImageResource(R.drawable.sun_normol);
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View v)
    {
        // Each weekday case follows the same order: clear finalList, dim the old icon while
        // position still names it, move position, highlight the new icon, then refilter the loaded
        // data. Calling setDark after changing position would dim the new day and leave the old
        // one lit.
        switch (v.getId())
        {
        case R.id.iv_return:
            // Back opens MainStartActivity and finishes this screen.
            startActivity(new Intent(NewOneWeekActivity.this, MainStartActivity.class));
            finish();
            break;
        case R.id.iv_mon:
            finalList.clear();
            // 把当前高亮的星期设为灰色
            setDark();
            // 设置选中的星期
            position = 1;
            // 显示选中星期的高亮
            setBright();
            // 按星期筛选数据
            week = "星期一";
            updateUi();
            break;
        case R.id.iv_tue:
            finalList.clear();
            // 把当前高亮的星期设为灰色
            setDark();
            // 设置选中的星期
            position = 2;
            // 显示选中星期的高亮
            setBright();
            // 按星期筛选数据
            week = "星期二";
            updateUi();
            break;
        case R.id.iv_wed:
            finalList.clear();
            // 把当前高亮的星期设为灰色
            setDark();
            // 设置选中的星期
            position = 3;
            // 显示选中星期的高亮
            setBright();
            // 按星期筛选数据
            week = "星期三";
            updateUi();
            break;
        case R.id.iv_thu:
            finalList.clear();
            // 把当前高亮的星期设为灰色
            setDark();
            // 设置选中的星期
            position = 4;
            // 显示选中星期的高亮
            setBright();
            // 按星期筛选数据
            week = "星期四";
            updateUi();
            break;
        case R.id.iv_fri:
            finalList.clear();
            // 把当前高亮的星期设为灰色
            setDark();
            // 设置选中的星期
            position = 5;
            // 显示选中星期的高亮
            setBright();
            // 按星期筛选数据
            week = "星期五";
            updateUi();
            break;
        case R.id.iv_sat:
            finalList.clear();
            // 把当前高亮的星期设为灰色
            setDark();
            // 设置选中的星期
            position = 6;
            // 显示选中星期的高亮
            setBright();
            // 按星期筛选数据
            week = "星期六";
            updateUi();
            break;
        case R.id.iv_sun:
            finalList.clear();
            // 把当前高亮的星期设为灰色
            setDark();
            // 设置选中的星期
            position = 7;
            // 显示选中星期的高亮
            setBright();
            // 按星期筛选数据
            week = "星期日";
            updateUi();
            break;
        default:
            break;
        }

    }
}
