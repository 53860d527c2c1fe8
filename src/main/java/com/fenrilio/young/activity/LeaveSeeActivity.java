/*
 * Shows the leave requests of a chosen child in an expandable list, with one group per day and the
 * newest first. Choosing a child in the spinner starts a CommentSeeThread, which sends a request
 * map over TCP, parses the XML reply with SAX into SchoolDataInfo records and posts them to
 * CommentSeeHandler. The handler adds the records to mList, and conversionData rebuilds groupList
 * and childList, which the adapter reads directly. Scrolling to the bottom asks for the next page,
 * and requestId makes sure replies for a previously chosen child are thrown away. The weekday
 * buttons set position and week, and these decide which groups getGroupView expands.
 */
package com.fenrilio.young.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrilio.young.R;
import com.fenrilio.young.analysis.LeaveSeeInfoAnalytical;
import com.fenrilio.young.model.SchoolDataInfo;
import com.fenrilio.young.network.TCPNewSendAndReceive;
import com.fenrilio.young.service.NewMessageFlags;
import com.fenrilio.young.tool.BaseActivity;
import com.fenrilio.young.tool.MenuHelper;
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
 * 请假查看
 */
public class LeaveSeeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Built in the instance initializer during construction, so it already exists before any
     * CommentSeeThread can post to it.
     */
    Handler CommentSeeHandler;
    /**
     * Weekday label from 周一 to 周日, set by setBright; getGroupView compares it with the last two
     * characters of each group heading.
     */
    String week;
    private ImageButton ib_leave;
    private ExpandableListView expan_comment_see;
    //展开列表的适配器
    private ExpandableListViewAdapter expanAdapter = new ExpandableListViewAdapter();
    //展开列表的组标题
    private List<String> groupList = new ArrayList<>();
    //展开列表的组内容
    private List<List<SchoolDataInfo>> childList = new ArrayList<>();
    //是否刷新
    private boolean isRefresh = true;
    /**
     * All records loaded so far for the current child, across pages; it is replaced with a new
     * empty list whenever the child changes.
     */
    private List<SchoolDataInfo> mList = new ArrayList<>();
    private List<String> childrenUserName;
    private MenuHelper menuHelper;
    private Context ctx;
    private ImageView mIv_return;
    private TopReturn topReturn;
    private LinearLayout ll_loading;
    /**
     * Page number sent as "gx"; it is reset to 0 on a child switch and goes up by 1 each time the
     * list is scrolled to the bottom.
     */
    private int frequency;
    /**
     * Index of the last visible item, compared with count (the last index) to detect the bottom of
     * the list.
     */
    private int lastItem;
    private int count;
    /**
     * Goes up on every child switch; each CommentSeeThread keeps the value it was created with,
     * and the handler drops replies whose id no longer matches.
     */
    private int requestId;
    // 分别代表周一到周日
    private ImageView tv_mon;
    private ImageView tv_tue;
    private ImageView tv_wed;
    private ImageView tv_thu;
    private ImageView tv_fri;
    private ImageView tv_sat;
    private ImageView tv_sun;

    private Spinner spinner_user;
    /**
     * Selected weekday, 1 for Monday to 7 for Sunday; the starting value 1000 is treated as Monday
     * by setBright and setDark.
     */
    int position = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_leave_see);
        menuHelper = new MenuHelper(this);
        menuHelper.initMenu();
        menuHelper.selectMenuNoAnimation(0);
        topReturn = new TopReturn(this, 0);
        ctx = this;
        initView();
        initData();
    }

    private void initData() {
        // Names of the bound children; they fill the spinner, and the selected name is later
        // turned into the child ID.
        childrenUserName = Tool.getChildrenUserName(ctx);
        //获取今天的星期
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives 0 to 6, and
        // Sunday (0) is moved to 7; for example, Wednesday gives 4 - 1 = 3.
        position = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (position == 0) {
            position = 7;
        }
        // Highlights today's button and sets week before any data arrives, so the first load
        // expands today's groups.
        setBright();

        // 这里是添加列表滑动到最底
        expan_comment_see.setOnScrollListener(new AbsListView.OnScrollListener() { //注册滑动事件
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                /**
                 * isRefresh 默认为true，服务器返回没有数据时为false，切换孩子时再为 true
                 */
                if ((lastItem == count) && scrollState == this.SCROLL_STATE_IDLE && isRefresh) {
                    ll_loading.setVisibility(View.VISIBLE);
                    //滚动到底时，页码数加1
                    frequency = frequency + 1;
                    // The new thread keeps the current requestId, so its page is accepted unless
                    // the child changes before it replies.
                    new Thread(new CommentSeeThread()).start();
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // For example, with 10 items in total, the first visible at 6 and 4 visible,
                // lastItem = 6 + 4 - 1 = 9 and count = 10 - 1 = 9, which counts as the bottom.
                count = totalItemCount - 1;
                lastItem = firstVisibleItem + visibleItemCount - 1;
            }
        });
        // 获取用户名进行spinner显示
        if (childrenUserName != null && childrenUserName.size() > 0) {
            ArrayAdapter<String> user = new ArrayAdapter<>(ctx, R.layout.list_achievement_spinner,
                    R.id.tv_home_spinner, childrenUserName);
            // The spinner reports its first selection through onItemSelected, and that is what
            // starts the first load.
            spinner_user.setAdapter(user);
            // 切换孩子时重新加载数据
            spinner_user.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Resets the paging state for the new child; the new empty mList makes the
                    // handler take the next reply as the first page.
                    ll_loading.setVisibility(View.VISIBLE);
                    frequency = 0;
                    isRefresh = true;
                    mList = new ArrayList<>();
                    // Invalidates any request still in flight for the previous child.
                    requestId++;
                    new Thread(new CommentSeeThread()).start();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            // With no children there is no selection listener, so no request is ever sent.
            Toast.makeText(ctx, "您没有绑定孩子", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 对服务器返回的数据进行处理变成适合自定义组件的数据
     *
     * @param list 服务器返回的数据
     */
    private void conversionData(List<SchoolDataInfo> list) {
        // Sorts with SchoolDataInfo as the Comparator, then reverses the order so the newest
        // records come first; the records are then grouped by day.
        Collections.sort(list, new SchoolDataInfo());//是对list按照升序排序
        Collections.reverse(list);//按照降序排序，新的数据显示在上面
        // str holds the 8-character day key of the current group and starts as the marker 时间;
        // list2 is the group being filled. For records on day A, day A and day B, the result is
        // headings [A, B] with children [[r0, r1], [r2]].
        List<String> groupListEnd = new ArrayList<>();
        List<List<SchoolDataInfo>> allChildList = new ArrayList<>();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat inputFormat = new SimpleDateFormat(
                "yyyy/MM/dd HH:mm:ss");
        Format f = new SimpleDateFormat("yyyy-MM-dd  E");
        List<SchoolDataInfo> list2 = new ArrayList<>();
        String str = "时间";
        // 开始循环
        for (int p = 0; p < list.size(); p++) {
            try {
                {
                    String tv_date = list.get(p).getDate();
                    // Only records whose date is longer than 19 characters are grouped; blank or
                    // shorter dates are skipped, and so are records with a null title or
                    // curriculum.
                    if (tv_date != null && !tv_date.trim().equals("")&&tv_date.length()>19) {
                        // 如果为空（上面不判断会出现空指针异常）
                        if (list.get(p).getTitle() == null
                                || list.get(p).getCurriculum() == null) {
                            continue;
                        }
                        // 截取8位日期
                        try {
                                // The first eight characters of the date, after
                                // AppManager.removeSymbol, form the day key.
                                tv_date = AppManager.removeSymbol(tv_date).substring(0, 8);
                        } catch (Exception e) {
                            e.printStackTrace();
                            System.out.println("错误日期：：：：：："+tv_date);
                            // If the key cannot be cut out, it becomes the current key, so the
                            // record joins the current group.
                            tv_date = str;
                        }
                        SchoolDataInfo allComment = list.get(p);
                        // 最后一条的处理
                        if (list.size() - 1 == p) {
                            if (list.size() == 1
                                    || !str.equals(tv_date)) {
                                try {
                                    // The date is parsed first with dashes and then with slashes;
                                    // if both fail, the outer catch skips the record.
                                    groupListEnd.add(f.format(simpleDateFormat.parse(allComment.getDate())));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    groupListEnd.add(f.format(inputFormat.parse(allComment.getDate())));
                                }
                                if (!str.equals(tv_date)
                                        && list2.size() != 0) {
                                    allChildList.add(list2);
                                    list2 = new ArrayList<>();
                                }
                            }
                            list2.add(allComment);
                            allChildList.add(list2);
                        } else {
                            if (!str.equals(tv_date)) {
                                try {
                                    groupListEnd.add(f.format(simpleDateFormat.parse(allComment.getDate())));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    groupListEnd.add(f.format(inputFormat.parse(allComment.getDate())));
                                }
                                // While str is still the marker, this is the first grouped record,
                                // so there is no earlier group to close.
                                if (!str.equals("时间")) {
                                    allChildList.add(list2);
                                    list2 = new ArrayList<>();
                                    list2.add(allComment);
                                } else {
                                    list2.add(allComment);
                                }
                                str = tv_date;
                            } else {
                                list2.add(allComment);
                            }

                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Closes the last group when the final list element was skipped, which left list2 open
        // with a heading but no child entry.
        if (allChildList.size() < groupListEnd.size()) {
            allChildList.add(list2);
        }
        // The fields are replaced as a whole; the adapter picks them up on its next setAdapter or
        // notifyDataSetChanged.
        groupList = groupListEnd;
        childList = allChildList;
    }

    private void initView() {
        mIv_return = (ImageView) findViewById(R.id.iv_return);
        tv_mon = (ImageView) findViewById(R.id.tv_mon);
        tv_tue = (ImageView) findViewById(R.id.tv_tue);
        tv_wed = (ImageView) findViewById(R.id.tv_wed);
        tv_thu = (ImageView) findViewById(R.id.tv_thu);
        tv_fri = (ImageView) findViewById(R.id.tv_fri);
        tv_sat = (ImageView) findViewById(R.id.tv_sat);
        tv_sun = (ImageView) findViewById(R.id.tv_sun);
        spinner_user = (Spinner) findViewById(R.id.spinner_user);
        expan_comment_see = (ExpandableListView) findViewById(R.id.expan_comment_see);
        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
        ib_leave = (ImageButton) findViewById(R.id.ib_leave);
        ib_leave.setOnClickListener(this);
        tv_mon.setOnClickListener(this);
        tv_tue.setOnClickListener(this);
        tv_wed.setOnClickListener(this);
        tv_thu.setOnClickListener(this);
        tv_fri.setOnClickListener(this);
        tv_sat.setOnClickListener(this);
        tv_sun.setOnClickListener(this);
        mIv_return.setOnClickListener(this);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back (not a repeat) opens MainStartActivity with menu id 0 instead of the default
        // handling; returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent(ctx, MainStartActivity.class);
            intent.putExtra("EXTRA_CURRENT_MENU_ID", 0);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 设置为按下状态
    private void setBright() {
        // Sets the pressed image for the current position and sets the matching week label.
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
            case 1000:
                tv_mon.setImageResource(R.drawable.mon_press);
                week = "周一";
                break;
            default:
                break;
        }
    }

    // 设置为未按下状态
    private void setDark() {
        // Must run while position still holds the old weekday, so that the image highlighted
        // before goes back to normal.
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
            case 1000:
                tv_mon.setImageResource(R.drawable.mon_normol);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                // Opens MainStartActivity without the menu-id extra that the Back key adds.
                startActivity(new Intent(LeaveSeeActivity.this, MainStartActivity.class));
                break;
            case R.id.tv_mon:
                // The order is setDark, then the new position, then setBright; setting the adapter
                // again makes getGroupView re-decide which groups to expand for the new week.
                setDark();
                position = 1;
                setBright();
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
            case R.id.ib_leave:
                // Opens the screen for a new leave request.
                startActivity(new Intent(ctx,OnLeaveActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 解析请假查看数据
     */
    private List<SchoolDataInfo> analysisBindingData(String result) {
        // Returns the records collected by LeaveSeeInfoAnalytical, or null on any parser error;
        // the handler treats null the same as a network failure.
        List<SchoolDataInfo> list;
        SAXParserFactory factory = SAXParserFactory.newInstance();
        LeaveSeeInfoAnalytical analytical = new LeaveSeeInfoAnalytical();
        try {
            SAXParser parser = factory.newSAXParser();
            XMLReader xr = parser.getXMLReader();
            xr.setContentHandler(analytical);
            InputSource is = new InputSource(new StringReader(result));
            xr.parse(is);
            list = analytical.getResult();
        } catch (Exception e) {
            System.out.println("解析数据错误：" + e.getMessage());
            return null;
        }
        return list;
    }

    class CommentSeeThread implements Runnable {
        /**
         * Set when the Runnable is constructed on the UI thread, so it holds the requestId of that
         * moment.
         */
        private final int id = requestId;

        public void run() {
            Message commentSee = CommentSeeHandler.obtainMessage();
            // arg1 carries the request id, which the handler checks.
            commentSee.arg1 = id;
            try {
                // The selected child's name is turned into the child ID; any exception here gives
                // a null result.
                String xsid = AppManager.getID(spinner_user
                        .getSelectedItem().toString(), ctx);

                HashMap<String, String> map = new HashMap<>();
                map.put("mk", "9");
                map.put("bs", AppManager.getDate());
                map.put("lx", "0");
                // 页码
                map.put("gx", frequency + "");
                // 孩子ID
                map.put("xsid", xsid);
                String str = null;
                try {
                    str = TCPNewSendAndReceive.SendAndReceive(map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (str != null) {
                    commentSee.obj = analysisBindingData(str);
                } else {
                    commentSee.obj = null;
                }
            } catch (Exception e) {
                commentSee.obj = null;
                e.printStackTrace();
            }
            // Always sent, even on failure, so the handler can hide the loading indicator.
            commentSee.sendToTarget();
        }
    }

    // handler页面初始化
    {
        CommentSeeHandler = new Handler() {
            @SuppressWarnings("unchecked")
            public void handleMessage(Message msg) {
                // Stale replies are dropped without hiding the indicator; the reply to the current
                // request hides it.
                if (msg.arg1 != requestId) {
                    return;
                }
                try {
                    //得到并处理数据
                    List<SchoolDataInfo> list = (List<SchoolDataInfo>) msg.obj;
                    // On failure, an empty first page clears the groups, while data already loaded
                    // stays on screen.
                    if (list == null) {
                        if (mList.size() == 0) {
                            LeaveSeeActivity.this
                                    .groupList = new ArrayList<>();
                            LeaveSeeActivity.this
                                    .childList = new ArrayList<>();
                        }
                        Toast.makeText(ctx, "网络有问题，请稍后重试",
                                Toast.LENGTH_SHORT).show();
                    } else if (list.size() != 0) {
                        // The first page becomes mList; later pages are appended and the whole
                        // list is grouped again.
                        if (mList.size() == 0) {
                            mList = list;
                        } else {
                            mList.addAll(list);
                        }
                        conversionData(mList);
                    } else {
                        if (mList.size() == 0) {
                            LeaveSeeActivity.this
                                    .groupList = new ArrayList<>();
                            LeaveSeeActivity.this
                                    .childList = new ArrayList<>();
                        }
                        // An empty page stops further scroll paging for this child.
                        isRefresh = false;
                        Toast.makeText(ctx, "无新请假", Toast.LENGTH_SHORT)
                                .show();
                    }
                    if (list != null) {
                        NewMessageFlags.isNewMessage[7] = false;
                    }
                    // 适配器
                    if (frequency == 0 || mList == null || mList.size() == 0) {
                        expan_comment_see
                                .setAdapter(expanAdapter);
                    } else {
                        // 通知该适配器更新列表项
                        expanAdapter
                                .notifyDataSetChanged();
                    }
                    // The flag at index 7 is cleared after any handled reply, unless an exception
                    // is thrown earlier in the block.
                    NewMessageFlags.isNewMessage[7] = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after the try block, so the indicator is hidden even when handling fails.
                ll_loading.setVisibility(View.GONE);
            }
        };
    }
    // 添加数据到viewHolder加快加载速度
    private class ViewHolder {
        TextView text1;
        TextView text2;
        TextView tv_content;
        TextView tv_allow;
        TextView tv_begain_time;
        TextView tv_final_time;
        TextView tv_manager_allow;
    }

    /**
     * Reads groupList and childList from the activity at call time, so it always reflects the
     * latest conversionData result.
     */
    class ExpandableListViewAdapter extends BaseExpandableListAdapter {

        public Object getChild(int groupPosition, int childPosition) {
            return childList.get(groupPosition).get(childPosition);
        }

        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            View view = convertView;
            // Any exception while binding is caught and printed, and the row keeps whatever text
            // it had before.
            try {
                ViewHolder holder;
                final SchoolDataInfo info = childList.get(groupPosition).get(
                        childPosition);
                // A new row is inflated only when no recycled view is supplied; otherwise its
                // holder comes from the tag.
                if (view == null) {
                    holder = new ViewHolder();
                    // 自定义布局界面
                    view = LayoutInflater.from(ctx).inflate(
                            R.layout.item_leave_expan, null);
                    // 评语
                    holder.tv_allow = (TextView) view
                            .findViewById(R.id.tv_allow);
                    holder.tv_content = (TextView) view
                            .findViewById(R.id.tv_content);
                    holder.tv_begain_time = (TextView) view
                            .findViewById(R.id.tv_begain_time);
                    holder.tv_final_time = (TextView) view
                            .findViewById(R.id.final_time);
                    holder.tv_manager_allow = (TextView) view.findViewById(R.id.tv_manager_allow);
                    // 绑定视图holder对象到view中
                    view.setTag(holder);
                } else {
                    // 直接取出viewHolder
                    holder = (ViewHolder) view.getTag();
                }
                //老师批复
                if (info.getContent() != null &&
                        !info.getContent().trim().equals("")) {
                    holder.tv_content.setText(info.getCreateUserName()
                            .trim());
                    holder.tv_allow.setText("教师:" + info.getContent());
                    info.getContent().equals("同意");
                } else {
                    holder.tv_content.setText(info.getCreateUserName());
                    holder.tv_allow.setText("教师:未批复");
                }
                //管理员批复
                if (info.getManagereply().equals("无此标签")) {
                    holder.tv_manager_allow.setVisibility(View.GONE);
                } else {
                    holder.tv_manager_allow.setVisibility(View.VISIBLE);
                    holder.tv_manager_allow.setText("管理员:" + info.getManagereply());
                }
                //请假日期显示  开始日期--结束日期
                if (info.getTitle() != null && !info.getTitle().trim().equals("")) {
                    if (info.getTitle().substring(4, 5)
                            .equals("/")) {
                        String[] title = info.getTitle()
                                .split("-");
                        holder.tv_begain_time.setText(title[0]);
                        holder.tv_final_time.setText(title[1]);
                    } else {
                        String[] title = info.getTitle()
                                .split("-");
                        holder.tv_begain_time
                                .setText(title[0]
                                        + "-"
                                        + title[1]
                                        + "-"
                                        + title[2]
                        );
                        holder.tv_final_time
                                .setText(title[3]
                                        + "-"
                                        + title[4]
                                        + "-"
                                        + title[5]
                                );
                    }
                } else {
                    holder.tv_begain_time.setText("时间暂无");
                    holder.tv_final_time.setText("时间暂无");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return view;
        }

        public int getChildrenCount(int groupPosition) {
            return childList.get(groupPosition).size();
        }

        public Object getGroup(int groupPosition) {
            return groupList.get(groupPosition);
        }

        public int getGroupCount() {
            return groupList.size();
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            View view = convertView;
            try {
                if (view == null) {
                    // 自定义布局
                    view = LayoutInflater.from(ctx).inflate(
                            R.layout.atten_group_adapter, null);
                }
                // Where the heading writes its weekday as 星期X, the replacement gives 周X, so its
                // last two characters can match week.
                List<String> groupSee = LeaveSeeActivity.this.groupList;
                String looktime = groupSee.get(groupPosition);
                looktime.contains("星期");
                looktime = looktime.replace("星期", "周");
                ((TextView) view.findViewById(R.id.text6)).setText(looktime);
                if (looktime != null && !looktime.equals("")) {
                    // A group is expanded only when it falls on the selected weekday; all others
                    // are collapsed, each time the group row is bound.
                    if (LeaveSeeActivity.this.groupList.size() != 0
                            && looktime
                            .substring(
                                    looktime.length() - 2,
                                    looktime.length())
                            .equals(week)) {
                        expan_comment_see
                                .expandGroup(groupPosition);
                    } else {
                        expan_comment_see
                                .collapseGroup(groupPosition);
                    }
                } else {

                    if (LeaveSeeActivity.this.groupList.size() != 0
                            && LeaveSeeActivity.this.groupList
                            .get(groupPosition)
                            .substring(
                                    looktime.length() - 2,
                                    LeaveSeeActivity.this.groupList
                                            .get(groupPosition)
                                            .length())
                            .equals(week)) {
                        expan_comment_see
                                .expandGroup(groupPosition);
                    } else {
                        expan_comment_see
                                .collapseGroup(groupPosition);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        public boolean hasStableIds() {
            // Ids are positions, so they are not stable across reloads.
            return false;
        }

        public boolean isChildSelectable(int arg0, int arg1) {
            return true;
        }
    }
}
