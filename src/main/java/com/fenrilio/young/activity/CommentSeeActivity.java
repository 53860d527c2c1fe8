/*
 * Shows comment records for a bound child, grouped by day in an expandable list, with a row of
 * weekday buttons choosing which day's groups are expanded. Picking a child in the spinner first
 * shows rows cached in SchoolDataSqlite. It then starts CommentSeeThread, which sends a request
 * through TCPNewSendAndReceive, parses the XML reply and posts the records to CommentSeeHandler on
 * the UI thread. The handler stores them, rebuilds the list data through conversionData and
 * refreshes the adapter. The adapter reads the groupList and childList fields at draw time, the
 * pull-down refresh task waits on the refreshState flag that the handler clears, and the day
 * buttons share position and week with getGroupView.
 */
package com.fenrilio.young.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrilio.young.R;
import com.fenrilio.young.analysis.CommentSeeInfoAnalytical;
import com.fenrilio.young.model.SchoolDataInfo;
import com.fenrilio.young.network.TCPNewSendAndReceive;
import com.fenrilio.young.service.NewMessageFlags;
import com.fenrilio.young.sqilte.SchoolDataSqlite;
import com.fenrilio.young.tool.BaseActivity;
import com.fenrilio.young.tool.MenuHelper;
import com.fenrilio.young.tool.MyExpandableListView;
import com.fenrilio.young.tool.Tool;
import com.fenrilio.young.tool.TopReturn;

import java.io.StringReader;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 评语查看
 *
 */
public class CommentSeeActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvTopReturn;
    private Spinner spinner_user;
    private ImageView tv_mon, tv_tue, tv_wed, tv_thu, tv_fri, tv_sat, tv_sun;
    /**
     * Holds no data of its own: every callback reads the groupList and childList fields, so
     * replacing those lists and then calling notifyDataSetChanged or setAdapter is how the screen
     * is updated.
     */
    private ExpandableListViewAdapter expanAdapter = new ExpandableListViewAdapter();
    private int lastItem;
    private int count;
    private LinearLayout ll_loading;
    private String SchoolYear;
    private String Semester;
    private TopReturn topReturn;
    private List<String> childrenUserName;
    private List<String> userID;
    private String COMMENT = "Comment";
    //存取一条信息到内存卡中的实体对象
    private SchoolDataSqlite schoolDataSqlite = new SchoolDataSqlite(this);
    /**
     * Day headers; entry i is the header for the children in childList at index i, and
     * conversionData keeps the two lists the same length.
     */
    private List<String> groupList = new ArrayList<>();
    /**
     * One list of records per header in groupList, swapped wholesale by conversionData rather than
     * edited in place.
     */
    private List<List<SchoolDataInfo>> childList = new ArrayList<>();
    private MyExpandableListView expan_comment_see;
    private ImageView iv_delete;
    //判断是否是点击刷新的
    private boolean isRefresh = true;
    //判断是否还在刷新中
    private volatile boolean refreshState = true;
    //刷新频率
    private int frequency;
    //点击的是哪个学生
    private int spinnerPosition;
    //显示Menu
    private MenuHelper menuHelper;
    private Context ctx;
    private ImageView mIv_imageview;
    private ImageView mIv_nodata;
    private ImageView mIv_return;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_comment_see);
        menuHelper = new MenuHelper(this);
        menuHelper.initMenu();
        menuHelper.selectMenuNoAnimation(0);
        topReturn = new TopReturn(this, 0);
        ctx = this;
        initView();
        initData();
    }

    //进入后刷新一次
    private void initData() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // Calendar counts Sunday as 1 through Saturday as 7, so subtracting 1 and mapping 0 to 7
        // gives Monday 1 through Sunday 7; on a Wednesday DAY_OF_WEEK is 4, so position becomes 3
        // and setBright picks 周三.
        position = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (position == 0) {
            position = 7;
        }
        // Sets week before any list is drawn, because getGroupView compares each header's suffix
        // against it.
        setBright();

        // Spinner labels and the matching ID list come from Tool; an empty or null name list ends
        // in the toast below, and no fetch is started.
        childrenUserName = Tool.getChildrenUserName(ctx);
        userID = Tool.getUserID(ctx);
        Semester = Tool.getSemester(ctx);
        SchoolYear = Tool.getSchoolYear(ctx);

        // When Xxzx.isYoung is set, the screen switches to the small_red image, and getChildView
        // also draws the per-record icons.
        if (Xxzx.isYoung) {
            mIv_imageview.setImageResource(R.drawable.small_red);
        }

        // The adapter is attached before the spinner listener fires, so the first onItemSelected
        // can refresh it.
        expan_comment_see.setAdapter(expanAdapter);

        //Pull Down
        expan_comment_see.setonRefreshListener(new MyExpandableListView.OnRefreshListener() {
            public void onRefresh() {
                // Pull-down refresh: the background step triggers a fetch and blocks its worker
                // thread, and onPostExecute then tells the list to redraw and hide the refresh
                // header.
                new AsyncTask<Void, Void, Void>() {
                    protected Void doInBackground(Void... params) {
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //刷新方式为点击刷新
                        frequency++;
                        // frequency is now non-zero, which makes CommentSeeHandler call
                        // notifyDataSetChanged instead of setting the adapter again.
                        new Thread(new CommentSeeThread()).start();
                        // Spins while refreshState is true; CommentSeeHandler sets it to false
                        // when it finishes handling a reply.
                        while (refreshState == true) {
                        }
                        // Re-arms the flag so the next wait has to see the handler clear it again.
                        refreshState = true;
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        // Runs on the UI thread after the wait, so the redraw reflects whatever
                        // conversionData put into the lists.
                        expanAdapter.notifyDataSetChanged();
                        expan_comment_see.onRefreshComplete();
                    }
                }.execute();
            }
        });

        //点击还有清除状态的功能
        expan_comment_see.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                //点击清除状态的功能
                SchoolDataInfo infoInfo = childList.get(groupPosition).get(childPosition);
                // Marks the row read both in memory and in storage, so the red dot turns white on
                // redraw and stays read after the next query.
                infoInfo.setSee(true);
                //数据更新
                schoolDataSqlite.eliminateUnread(infoInfo.getId());
                contentDialog(infoInfo.getContent());
                expanAdapter.notifyDataSetChanged();
                // Returning false leaves the click unconsumed, so the list's default child-click
                // handling still runs.
                return false;
            }
        });

        // The spinner is only filled and listened to when the child name list is non-empty.
        if (childrenUserName != null && childrenUserName.size() > 0) {
            ArrayAdapter<String> map = new ArrayAdapter<>(ctx, R.layout.list_achievement_spinner, R.id.tv_home_spinner, childrenUserName);
            spinner_user.setAdapter(map);
            spinner_user.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    ll_loading.setVisibility(View.VISIBLE);
                    //显示本地数据(先显示本地的数据，然后点击刷新的时候更新)
                    List<SchoolDataInfo> schoolDataInfo = schoolDataSqlite.query(COMMENT, AppManager.getID(parent.getItemAtPosition(position).toString(), ctx));
                    // Cached rows for the selected child are shown straight away; with none
                    // cached, both lists are replaced by empty ones and the adapter is set again
                    // so no stale groups from the previous child remain.
                    if (schoolDataInfo != null && schoolDataInfo.size() != 0) {
                        //把schoolDataInfo对象转化为具体的数据
                        conversionData(schoolDataInfo);
                        //显示本地数据
                        expanAdapter.notifyDataSetChanged();
                    } else {
                        // Fresh empty lists rather than clear(), matching how conversionData swaps
                        // the fields.
                        groupList = new ArrayList<>();
                        childList = new ArrayList<>();
                        expan_comment_see.setAdapter(expanAdapter);
                    }
                    // A fetch starts on every selection, including the automatic first one when
                    // the spinner is filled.
                    new Thread(new CommentSeeThread()).start();
                    spinnerPosition = position;
                    // Resets to zero, which makes the handler set the adapter again for this
                    // child.
                    frequency = 0;
                    isRefresh = true;
                }

                public void onNothingSelected(AdapterView<?> arg0) {

                }

            });
        } else {
            // With no bound child there is nothing to query or fetch.
            Toast.makeText(ctx, "您没有绑定孩子", Toast.LENGTH_SHORT).show();
        }
    }

    //专门做弹出框
    private void contentDialog(String content) {
        // Builds the dialog from the text_adapter layout; tapping the confirm text or touching
        // outside dismisses it.
        final Dialog dialog = new Dialog(ctx);
        View inflate = LayoutInflater.from(ctx).inflate(R.layout.text_adapter, null);
        dialog.setContentView(inflate);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setTitle("内容");
        TextView tv_content = (TextView) inflate.findViewById(R.id.tv_content);
        TextView tv_confirm = (TextView) inflate.findViewById(R.id.tv_confirm);
        tv_content.setText(content);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Turns stored records into day groups. Records are sorted with SchoolDataInfo as the
     * comparator and then reversed. Only records with a date longer than 19 characters and
     * non-null curriculum, title and content are kept, keyed by the first eight characters of the
     * date after AppManager.removeSymbol. A new header starts each time the key changes from the
     * previous kept record. Example for dates on days A, A, B: A opens a group, the second A joins
     * it, and B closes it and opens a second one, giving headers [A, B] and children [[r0, r1],
     * [r2]].
     */
    @SuppressLint("SimpleDateFormat")
    private void conversionData(List<SchoolDataInfo> schoolDataInfo) {
        Collections.sort(schoolDataInfo, new SchoolDataInfo());
        Collections.reverse(schoolDataInfo);
        //对list数据按规则进行分组
        List<String> groupList = new ArrayList<>();
        List<List<SchoolDataInfo>> childList = new ArrayList<>();
        // Dates are first parsed as dash-separated, then as slash-separated; if both fail, the
        // outer catch skips the record.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf_ = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // Header text is the date plus the short weekday name in the default locale; getGroupView
        // later turns 星期 into 周 and matches the last two characters.
        Format f = new SimpleDateFormat("yyyy-MM-dd  E");
        List<SchoolDataInfo> childs = new ArrayList<>();
        // 时间 is the starting key meaning no group is open yet; it is also used as the key when
        // trimming a date throws.
        String groupStr = "时间";
        for (int i = 0; i < schoolDataInfo.size(); i++) {
            try {
                String m = schoolDataInfo.get(i).getDate();
                // Records that fail these checks are dropped silently and do not change groupStr
                // or the open group.
                if (m != null && !m.trim().equals("") && m.length() > 19) {
                    if (schoolDataInfo.get(i).getCurriculum() != null && schoolDataInfo.get(i).getTitle() != null && schoolDataInfo.get(i).getContent() != null) {
                        try {
                            // Any exception here makes the record fall back to the 时间 key instead
                            // of being dropped.
                            m = AppManager.removeSymbol(m).substring(0, 8);
                        } catch (Exception e) {
                            e.printStackTrace();
                            System.out.println("错误日期：：：：：：" + m);
                            m = groupStr;
                        }
                        SchoolDataInfo child = schoolDataInfo.get(i);
                        // The last record has to close the open group itself, since the loop has
                        // no later step to do it.
                        if (schoolDataInfo.size() - 1 == i) {
                            if ((schoolDataInfo.size() == 1 || !groupStr.equals(m))) {
                                try {
                                    groupList.add(f.format(sdf.parse(child.getDate())));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    groupList.add(f.format(sdf_.parse(child.getDate())));
                                }
                                // Flushes the previous day's group before the final record starts
                                // its own; when there is only one record, childs is still empty
                                // and nothing is flushed.
                                if (!groupStr.equals(m) && childs.size() != 0) {
                                    childList.add(childs);
                                    childs = new ArrayList<>();
                                }
                            }
                            childs.add(child);
                            childList.add(childs);
                        } else {
                            // A changed key means a new day: the header is added first, and the
                            // open group is closed only when one already exists, which is when
                            // groupStr is no longer the starting key.
                            if (!groupStr.equals(m)) {
                                try {
                                    groupList.add(f.format(sdf.parse(child.getDate())));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    groupList.add(f.format(sdf_.parse(child.getDate())));
                                }
                                // Compares against the literal starting key, so the very first
                                // kept record opens the first group without adding an empty list.
                                if (!groupStr.equals("时间")) {
                                    childList.add(childs);
                                    childs = new ArrayList<>();
                                    childs.add(child);
                                } else {
                                    childs.add(child);
                                }
                                groupStr = m;
                            } else {
                                childs.add(child);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // If the last record was dropped by the checks above, the group that was still open was
        // never added; this appends it so both lists have the same length.
        if (childList.size() < groupList.size()) {
            childList.add(childs);
        }
        // Both fields are replaced in one step after the full build, so the adapter never sees a
        // half-built pair.
        this.groupList = groupList;
        this.childList = childList;
    }

    private void initView() {

        mIv_imageview = (ImageView) findViewById(R.id.iv_imageview);
        mIv_nodata = (ImageView) findViewById(R.id.iv_nodata);
        mIv_return = (ImageView) findViewById(R.id.iv_return);

        tv_mon = (ImageView) findViewById(R.id.tv_mon);
        tv_tue = (ImageView) findViewById(R.id.tv_tue);
        tv_wed = (ImageView) findViewById(R.id.tv_wed);
        tv_thu = (ImageView) findViewById(R.id.tv_thu);
        tv_fri = (ImageView) findViewById(R.id.tv_fri);
        tv_sat = (ImageView) findViewById(R.id.tv_sat);
        tv_sun = (ImageView) findViewById(R.id.tv_sun);
        spinner_user = (Spinner) findViewById(R.id.spinner_user);
        expan_comment_see = (MyExpandableListView) findViewById(R.id.expan_comment_see);
        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        // The delete icon, the seven day buttons and the return icon all go to this activity's
        // onClick, which switches on the view ID.
        iv_delete.setOnClickListener(this);
        tv_mon.setOnClickListener(this);
        tv_tue.setOnClickListener(this);
        tv_wed.setOnClickListener(this);
        tv_thu.setOnClickListener(this);
        tv_fri.setOnClickListener(this);
        tv_sat.setOnClickListener(this);
        tv_sun.setOnClickListener(this);
        mIv_return.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first Back press opens MainStartActivity with menu 0 and consumes the event instead
        // of letting the default Back behaviour finish this screen; key repeats fall through to
        // the default.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent(ctx, MainStartActivity.class);
            intent.putExtra("EXTRA_CURRENT_MENU_ID", 0);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Selected weekday, 1 for Monday through 7 for Sunday; 1000 is the value before initData runs
     * and is drawn as Monday.
     */
    int position = 1000;

    private void setBright() {
        // Highlights only the selected button and sets week to its label; the previous button is
        // not reset here, so callers run setDark before changing position.
        if (position == 1000) {
            tv_mon.setImageResource(R.drawable.mon_press);
            week = "周一";
        } else {
            switch (position) {
                case 1:
                    tv_mon.setImageResource(R.drawable.mon_press);
                    week = "周一";
                    break;
                case 2:
                    tv_tue.setImageResource(R.drawable.tue_presss);
                    week = "周二";
                    break;
                case 3:
                    tv_wed.setImageResource(R.drawable.wed_press);
                    week = "周三";
                    break;
                case 4:
                    tv_thu.setImageResource(R.drawable.thur_press);
                    week = "周四";
                    break;
                case 5:
                    tv_fri.setImageResource(R.drawable.fri_press);
                    week = "周五";
                    break;
                case 6:
                    tv_sat.setImageResource(R.drawable.sat_press);
                    week = "周六";
                    break;
                case 7:
                    tv_sun.setImageResource(R.drawable.sun_press);
                    week = "周日";
                    break;
            }
        }
    }

    /**
     * Restores the normal image for the button at the current position, so it must run before
     * position changes.
     */
    private void setDark() {
        if (position == 1000) {
            tv_mon.setImageResource(R.drawable.mon_normol);
        } else {
            switch (position) {
                case 1:
                    tv_mon.setImageResource(R.drawable.mon_normol);
                    break;
                case 2:
                    tv_tue.setImageResource(R.drawable.tues_normol);
                    break;
                case 3:
                    tv_wed.setImageResource(R.drawable.wed_normol);
                    break;
                case 4:
                    tv_thu.setImageResource(R.drawable.thur_normol);
                    break;
                case 5:
                    tv_fri.setImageResource(R.drawable.fri_normol);
                    break;
                case 6:
                    tv_sat.setImageResource(R.drawable.sat_normol);
                    break;
                case 7:
                    tv_sun.setImageResource(R.drawable.sun_normol);
                    break;
            }
        }
    }

    /**
     * Two-character day label such as 周三, compared with the end of each header in getGroupView.
     */
    String week;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_delete:
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setTitle("是否删除本地存储信息？");
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Deletes the stored COMMENT records, then queries again and rebuilds the
                        // lists from what is left, so the list shows the table as it is after the
                        // delete.
                        schoolDataSqlite.delete(COMMENT);
                        List<SchoolDataInfo> schoolDataInfo = schoolDataSqlite.query(COMMENT, AppManager.getID(spinner_user.getSelectedItem().toString(), ctx));
                        conversionData(schoolDataInfo);
                        expanAdapter.notifyDataSetChanged();
                        isRefresh = true;
                        mIv_nodata.setVisibility(View.VISIBLE);
                    }
                });
                builder.setNegativeButton("否", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;

            case R.id.iv_return:
                finish();
                break;
            case R.id.tv_mon:
                // Unlight the old button, move position, light the new one; this order keeps
                // exactly one button highlighted.
                setDark();
                position = 1;
                setBright();
                // Setting the adapter again redraws every header, and getGroupView then expands or
                // collapses each group against the new week.
                expan_comment_see.setAdapter(expanAdapter);
                break;
            case R.id.tv_tue:
                setDark();
                position = 2;
                setBright();
                expan_comment_see.setAdapter(expanAdapter);
                break;
            case R.id.tv_wed:
                setDark();
                position = 3;
                setBright();
                expan_comment_see.setAdapter(expanAdapter);
                break;
            case R.id.tv_thu:
                setDark();
                position = 4;
                setBright();
                expan_comment_see.setAdapter(expanAdapter);
                break;
            case R.id.tv_fri:
                setDark();
                position = 5;
                setBright();
                expan_comment_see.setAdapter(expanAdapter);
                break;
            case R.id.tv_sat:
                setDark();
                position = 6;
                setBright();
                expan_comment_see.setAdapter(expanAdapter);
                break;
            case R.id.tv_sun:
                setDark();
                position = 7;
                setBright();
                expan_comment_see.setAdapter(expanAdapter);
                break;
        }
    }

    /**
     * Expandable adapter over the activity's groupList and childList; the group view also decides
     * expansion by comparing the header's weekday with week.
     */
    class ExpandableListViewAdapter extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childList.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // IDs are plain positions and hasStableIds is false, so the list does not rely on them
            // across data changes.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition,
                                 int childPosition,
                                 boolean isLastChild,
                                 View convertView,
                                 ViewGroup parent) {
            try {
                ViewHolder holder;
                SchoolDataInfo infoInfo = childList.get(groupPosition).get(childPosition);
                // Recycled rows reuse the ViewHolder kept in the tag, which avoids repeated
                // findViewById calls.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(ctx).inflate(R.layout.item_expan_dp, null);

                    holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                    holder.tv_neirong = (TextView) convertView.findViewById(R.id.tv_neirong);
                    holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                    holder.fr_frame = (LinearLayout) convertView.findViewById(R.id.fl_frame);
                    holder.iv_red_dot = (ImageView) convertView.findViewById(R.id.iv_red_dot);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // Any child row being drawn means there is data, so the no-data image is hidden.
                mIv_nodata.setVisibility(View.GONE);
                int num = 0;
                String title = infoInfo.getTitle();
                // The title field is parsed as an integer count, used below to decide how many
                // small icons to draw.
                if (title != null && infoInfo.getTitle().length() != 0) {
                    num = Integer.parseInt(infoInfo.getTitle());
                }

                if (childList == null || childList.size() == 0) {
                    return convertView;
                }
                String sub = infoInfo.getCurriculum();
                String content = infoInfo.getContent();

                // Unread records, those not marked by a click, get the red dot.
                if (infoInfo.isSee()) {
                    holder.iv_red_dot.setImageResource(R.drawable.white_dot);
                } else {
                    holder.iv_red_dot.setImageResource(R.drawable.red_dot);
                }
                holder.tv_title.setText(sub);
                holder.tv_neirong.setText(content);
                // A date with a fractional part is cut at its last dot, so a 21-character time
                // like yyyy-MM-dd HH:mm:ss.0 is shown as its first 19 characters; shorter dates
                // are shown unchanged.
                if (infoInfo.getDate().length() >= 19) {
                    try {
                        String date_ = infoInfo.getDate();
                        if (date_.contains(".")) {
                            date_ = date_.substring(0, date_.lastIndexOf("."));
                        }
                        holder.tv_time.setText(date_);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    holder.tv_time.setText(infoInfo.getDate());
                }

                if (Xxzx.isYoung) {
                    // Cleared first because a recycled row still holds the previous record's
                    // icons.
                    holder.fr_frame.removeAllViews();

                    if (num > 0) {
                        for (int i = 0; i < num; i++) {
                            ImageView imageView = new ImageView(CommentSeeActivity.this);
                            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            imageView.setImageResource(R.drawable.fl_small);
                            holder.fr_frame.addView(imageView);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return childList.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupList.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groupList.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition,
                                 boolean isExpanded,
                                 View convertView,
                                 ViewGroup parent) {
            // Group headers are inflated once and reused, with only the text replaced.
            if (convertView == null) {
                convertView = LayoutInflater.from(ctx).inflate(R.layout.atten_group_adapter, null);
            }
            groupList.get(groupPosition);
            String group_ = groupList.get(groupPosition);
            String group = groupList.get(groupPosition);
            // Turns a weekday such as 星期三 into 周三 so the suffix can be compared with week.
            if (group_.contains("星期")) {
                group = group_.replace("星期", "周");
            }
            ((TextView) convertView.findViewById(R.id.text6)).setText(group);

            if (group == null || group.equals("")) {
                if (groupList.size() != 0 && groupList.get(groupPosition).substring(group.length() - 2, groupList.get(groupPosition).length()).equals(week)) {
                    expan_comment_see.expandGroup(groupPosition);
                    mIv_nodata.setVisibility(View.GONE);
                } else {
                    expan_comment_see.collapseGroup(groupPosition);
                    mIv_nodata.setVisibility(View.VISIBLE);
                }
            } else {
                // A header whose last two characters equal week is expanded and the rest are
                // collapsed; the no-data image is set by each header in turn, so the header drawn
                // last decides whether it shows.
                if (groupList.size() != 0 && group.substring(group.length() - 2, group.length()).equals(week)) {
                    expan_comment_see.expandGroup(groupPosition);
                    mIv_nodata.setVisibility(View.GONE);
                } else {
                    expan_comment_see.collapseGroup(groupPosition);
                    mIv_nodata.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Cached child-row views; getChildView uses the title, content, time, icon frame and dot
     * fields.
     */
    private class ViewHolder {
        TextView mailListName;
        TextView mailListContact;
        ImageView imageView;
        TextView tv_title, tv_neirong, tv_time;
        LinearLayout fr_frame;
        ImageView iv_red_dot;
    }

    /**
     * Runs off the UI thread: builds the request, sends it through TCPNewSendAndReceive, parses
     * the reply and always posts one message, with a null payload on any failure.
     */
    class CommentSeeThread implements Runnable {
        public void run() {
            Message getMsg = CommentSeeHandler.obtainMessage();
            List<SchoolDataInfo> temp = null;
            try {
                String xml = "";
                String userid = AppManager.getID(spinner_user.getSelectedItem().toString(), ctx);
                // The request carries the school year, semester, selected student ID and
                // AppManager.getDate(), together with fixed values for mk and gx.
                HashMap<String, String> map = new HashMap<>();
                map.put("mk", "2");
                map.put("xn", SchoolYear);
                map.put("xq", Semester);
                map.put("xsid", userid);
                map.put("bs", AppManager.getDate());
                List<SchoolDataInfo> schoolDataInfo1 = schoolDataSqlite.query(COMMENT, userid);
                // time is only sent when records are already cached, using queryNewestInfo for
                // this student.
                if (schoolDataInfo1 != null && schoolDataInfo1.size() != 0) {
                    map.put("time", schoolDataSqlite.queryNewestInfo(COMMENT, userid));
                }
                map.put("gx", "0");
                try {
                    // A send failure is turned into a null reply, which the handler reports as a
                    // network problem.
                    xml = TCPNewSendAndReceive.SendAndReceive(map);
                } catch (Exception e) {
                    e.printStackTrace();
                    xml = null;
                }
                if (xml != null) {
                    temp = analysisBindingData(xml);
                    getMsg.obj = temp;
                } else {
                    getMsg.obj = null;
                }
            } catch (Exception e) {
                getMsg.obj = null;
                e.printStackTrace();
            }
            // Sent in every case, so the handler always runs and clears refreshState.
            getMsg.sendToTarget();
        }
    }

    /**
     * Created as a field while the activity is constructed, so messages are handled on the UI
     * thread and the views can be touched here.
     */
    Handler CommentSeeHandler = new Handler() {
        public void handleMessage(Message msg1) {

            List<SchoolDataInfo> temp = null;
            List<SchoolDataInfo> schoolDataInfo1 = null;
            try {
                temp = (List<SchoolDataInfo>) msg1.obj;
                List<SchoolDataInfo> time_temp = new ArrayList<>();
                List<SchoolDataInfo> unUserNameData = new ArrayList<>();


                // A null payload covers both send failures and parse failures from
                // analysisBindingData.
                if (temp == null) {
                    Toast.makeText(ctx, "网络有问题，请稍后重试", Toast.LENGTH_SHORT).show();
                    mIv_nodata.setVisibility(View.VISIBLE);
                } else {
                    if (temp.size() != 0) {
                        SchoolDataInfo schoolDataInfo = new SchoolDataInfo();
                        // The new records are sorted with the same comparator as conversionData,
                        // which decides which one is inserted last and gets the NEW mark.
                        Collections.sort(temp, schoolDataInfo);
                        schoolDataInfo1 = schoolDataSqlite.query(COMMENT, AppManager.getID(spinner_user.getSelectedItem().toString(), ctx));
                        if (schoolDataInfo1 != null && schoolDataInfo1.size() != 0) {
                            // Removes existing marks for this student before the new batch is
                            // inserted, so only the newest inserted record carries one.
                            schoolDataSqlite.eliminateMark(COMMENT, AppManager.getID(spinner_user.getSelectedItem().toString(), ctx));
                        }
                        System.out.println("点评查看存储的信息条数" + schoolDataInfo1.size());
                        try {
                            // Keeps the stored total at 100: with 95 stored and 10 new, deleteInto
                            // is 5, and the first five records in query order are removed.
                            if (schoolDataInfo1 != null && schoolDataInfo1.size() > 0 && schoolDataInfo1.size() + temp.size() > 100) {
                                int deleteInto = schoolDataInfo1.size() + temp.size() - 100;
                                for (int i = 0; i < deleteInto; i++) {
                                    schoolDataSqlite.deleteSurplusInfo(schoolDataInfo1.get(i).getId());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        for (int i = 0; i < temp.size(); i++) {
                            try {
                                SchoolDataInfo subjectAndContent = temp.get(i);
                                ContentValues values = new ContentValues();
                                values.put("curriculum", subjectAndContent.getCurriculum());
                                values.put("title", subjectAndContent.getTitle());
                                values.put("date", subjectAndContent.getDate());
                                values.put("content", subjectAndContent.getContent());
                                values.put("type", COMMENT);
                                values.put("userID", AppManager.getID(spinner_user.getSelectedItem().toString(), ctx));
                                // Only the last record inserted gets mark NEW.
                                if (i + 1 == temp.size()) {
                                    values.put("mark", "NEW");
                                }
                                schoolDataSqlite.insert(values);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        //把刚才存储的信息查询出来并显示
                        List<SchoolDataInfo> dbSchoolDataInfo = schoolDataSqlite.query(COMMENT, AppManager.getID(spinner_user.getSelectedItem().toString(), ctx));
                        // Rebuilds from storage rather than from temp, so the list shows cached
                        // and new records together.
                        if (dbSchoolDataInfo != null && dbSchoolDataInfo.size() != 0) {
                            conversionData(dbSchoolDataInfo);
                        }
                    } else {
                        // An empty reply means nothing new: a toast appears and the list keeps
                        // what it already showed.
                        isRefresh = false;
                        Toast.makeText(ctx, "无新信息", Toast.LENGTH_SHORT).show();
                        mIv_nodata.setVisibility(View.VISIBLE);
                    }
                    //判断是否有最新信息
                    NewMessageFlags.isNewMessage[1] = false;                                             //用于标记是否是新消息
                }
                // A first load for a child (frequency 0) or an empty cache sets the adapter again;
                // a pull-down refresh with cached data only notifies.
                if (frequency == 0 || schoolDataInfo1 == null || schoolDataInfo1.size() == 0) {
                    expan_comment_see.setAdapter(expanAdapter);
                } else {
                    expanAdapter.notifyDataSetChanged();
                }

                List<String> groupList_ = groupList;
                List<List<SchoolDataInfo>> childList_ = childList;

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after the try block, so the pull-down task stops waiting even when handling
            // threw.
            refreshState = false;
            ll_loading.setVisibility(View.GONE);
        }
    };

    /**
     * Parses the reply with a SAX reader and a CommentSeeInfoAnalytical content handler and
     * returns that handler's list.
     */
    private List<SchoolDataInfo> analysisBindingData(String xml) {

        List<SchoolDataInfo> result = null;

        SAXParserFactory spf = SAXParserFactory.newInstance();
        CommentSeeInfoAnalytical handler = new CommentSeeInfoAnalytical();

        try {
            SAXParser parser = spf.newSAXParser();
            XMLReader xr = parser.getXMLReader();
            // keep the server's XML from pulling in external entities
            try {
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception e) {
                // parser does not support these features
            }
            xr.setContentHandler(handler);
            InputSource is = new InputSource(new StringReader(xml));
            xr.parse(is);
            // Whatever list the content handler gathered is returned, and the caller treats an
            // empty list as no new data.
            result = handler.getResult();
        } catch (Exception e) {
            System.out.println("解析数据错误：" + e.getMessage());
            // Any parser set-up or parse error yields null, which CommentSeeHandler reports as a
            // network problem.
            return null;
        }
        return result;
    }
}
