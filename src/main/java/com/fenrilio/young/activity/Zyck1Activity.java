/*
 * Shows a parent the homework of a chosen child as an expandable list grouped by day, fetching
 * pages over TCP and appending further pages when the list is scrolled to its end. Picking a child
 * in the spinner starts MyThread1, which sends one request and leaves the reply's four parallel
 * columns in fields; with isLoad true it signals mHandler1, which groups the page by day into
 * mData headers and childList rows and installs the adapter and listeners. A scroll to the bottom
 * instead goes through mHandler, which starts the thread, polls for its result, then runs add2 to
 * merge the new page with all earlier ones and rebuild the groups. Rows whose content marks an
 * image download it in the background and cache it on their TaskInfo.
 */
package com.fenrilio.young.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.fenrilio.young.model.TaskInfo;
import com.fenrilio.young.network.TCPListSendAndReceive;
import com.fenrilio.young.service.NewMessageFlags;
import com.fenrilio.young.tool.BaseActivity;
import com.fenrilio.young.tool.MenuHelper;
import com.fenrilio.young.tool.Tool;
import com.fenrilio.young.tool.TopReturn;

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 家长版——作业查看 Activity
 */

public class Zyck1Activity extends BaseActivity {

    /**
     * Names and ids are parallel lists: spinner position i maps to userID entry i.
     */
    private List<String> childrenUserName;
    private List<String> userID;
    String[] userIds;
    ExpandableListView list;
    /**
     * Group headers, one map per day with the display text under xm; its size is the adapter's
     * group count.
     */
    ArrayList<Map<String, String>> mData;
    /**
     * Buffer for the rows of the group being built; when a group closes, the buffer moves into
     * mData2 and this field gets a new empty list.
     */
    List<Map<String, String>> mData1;
    /**
     * Closed groups of row maps, in the order they were closed, turned into childList at the end
     * of each build.
     */
    List<List<Map<String, String>>> mData2;
    /**
     * strings, strings1, strings2 and strings21 hold the titles, times, contents and subjects of
     * every page loaded so far, aligned by index.
     */
    String[] strings;
    String[] strings1;
    String[] strings2;
    String[] strings21;

    /**
     * Scratch arrays add2 uses while appending a new page to the four arrays above.
     */
    String[] strings3;
    String[] strings4;
    String[] strings5;
    String[] strings51;
    int pendingRetry;
    /**
     * Rows per group, indexed by groupIndex.
     */
    int[] groupSizes;
    /**
     * 1 lets a scroll to the list end start a load; an empty page sets it to 0.
     */
    int canLoadMore;
    /**
     * Starts at 1 and grows by one per header added; mHandler1 resets it to 1, while add2 keeps
     * adding to it.
     */
    int groupCount;
    int groupIndex;
    int childIndex;
    private MenuHelper menuHelper;
    private TopReturn topReturn;
    /**
     * Counter sent as xx with each request; bumped by every request and every build.
     */
    private int requestSeq;
    private Spinner mSpinner;
    private LinearLayout image;
    private String selectedUserId;
    private String selectedUserName;
    /**
     * contentList, subjectList, aaa and listdf are the nr, km, sj and bt columns of the latest
     * reply, written by MyThread1 and read and then nulled on the main thread.
     */
    private List<String> contentList;
    private List<String> subjectList;
    private List<String> aaa;
    private List<String> listdf;
    private Context ctx;

    /**
     * Page number sent as gx; 0 after a spinner pick and advanced after each page that is used.
     */
    int pageIndex;
    /**
     * Seconds the mHandler poll has waited, capped at 10.
     */
    int waitTicks;
    /**
     * Non-null once MyThread1 has finished a request; volatile so the main-thread poll sees the
     * worker's write.
     */
    private volatile String loadResult;

    /**
     * True while a spinner-started load is pending, which makes MyThread1 report to mHandler1.
     */
    private boolean isLoad;

    /**
     * Filled by onScroll: lastItem is one past the last visible position and count the total, so
     * equality means the end of the list is on screen.
     */
    private int lastItem;
    private int count;

    private TextView tvTopReturn;

    private ExpandableListViewAdapter expanAdapter;

    /**
     * Rows per group as TaskInfo, the adapter's child data; every build replaces it from mData2.
     */
    private List<List<TaskInfo>> childList;

    Date date;
    String currentDate;
    /**
     * previousDate and currentDate carry the day text between loop iterations; date holds the last
     * parsed time, which a failed parse leaves unchanged.
     */
    String previousDate;

    /**
     * Static hand-off of a row's image to ImageMagnificationActivity, set just before that
     * activity starts.
     */
    public static Bitmap taskBitmap;

    public Zyck1Activity() {
        pendingRetry = 0;
        runnable = null;
        canLoadMore = 0;
        mData = new ArrayList<>();
        mData1 = new ArrayList<>();
        mData2 = new ArrayList<>();
        groupCount = 1;
        groupIndex = 0;
        childIndex = 0;
        requestSeq = 0;
        pageIndex = 0;
        waitTicks = 0;
        selectedUserId = null;
        selectedUserName = null;
        loadResult = null;
        aaa = new LinkedList<>();
        subjectList = new LinkedList<>();
        listdf = new LinkedList<>();
        contentList = new LinkedList<>();
        date = null;
        currentDate = null;
        previousDate = null;
        childList = new ArrayList<>();
        // The adapter is created once and reused across builds; it reads mData and childList from
        // the activity on each call.
        expanAdapter = new ExpandableListViewAdapter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zyck1);
        AppManager.getInstance().addActivity(this);
        menuHelper = new MenuHelper(this);
        menuHelper.initMenu();
        menuHelper.selectMenuNoAnimation(0);
        topReturn = new TopReturn(this, 0);
        topReturn.initTopReturn();

        ctx = this;
        loadResult = null;
        // The value set here is replaced by 0 when a spinner item is selected, which happens
        // before any request is sent.
        requestSeq = 63;
        image = (LinearLayout) findViewById(R.id.ii);//数据加载框
        // The loading view stays hidden until a load starts.
        image.setVisibility(View.GONE);

        tvTopReturn = (TextView) findViewById(R.id.tv_return);
        if (!Xxzx.isYoung) {
            tvTopReturn.setText("作业查看");
        }

        list = (ExpandableListView) findViewById(R.id.ListView01);

        childrenUserName = Tool.getChildrenUserName(ctx);
        userID = Tool.getUserID(ctx);
        // With no children nothing is loaded, and the spinner gets no adapter or listener.
        if (childrenUserName != null) {
            if (childrenUserName.size() > 0) {
                final String[] ss = new String[childrenUserName.size()];
                for (int i = 0; i < childrenUserName.size(); i++) {
                    ss[i] = childrenUserName.get(i);
                }
                // Sized by the names, so userID must not be longer than childrenUserName; names
                // without a matching entry get a null id.
                final String[] userIdArray = new String[childrenUserName.size()];
                for (int i = 0; i < userID.size(); i++) {
                    userIdArray[i] = userID.get(i);
                }
                mSpinner = (Spinner) findViewById(R.id.Spinner2);

                final ArrayAdapter<String> adapterUsername = new ArrayAdapter<>(this,
                        R.layout.list_spinner_home, R.id.tv_home_spinner, ss);

                mSpinner.setAdapter(adapterUsername);
                // A Spinner reports its initially shown entry as selected once it is laid out, so
                // the first child's homework loads without a tap; every later pick restarts from
                // the first page.
                mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                        selectedUserName = adapterUsername.getItem(position);
                        selectedUserId = userIdArray[position];
                        // Paging state goes back to the first page before the thread starts, since
                        // MyThread1 reads pageIndex and requestSeq when it builds the request.
                        loadResult = null;
                        waitTicks = 0;
                        pageIndex = 0;
                        requestSeq = 0;
                        canLoadMore = 0;
                        new MyThread1().start();
                        image.setVisibility(View.VISIBLE);
                        // isLoad true routes this load's result to mHandler1, which rebuilds the
                        // list from scratch.
                        isLoad = true;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });
            }
        }
    }

    /**
     * Serves mData as group headers and childList as rows; both are rebuilt by each build, and a
     * header without a row list reports 0 children.
     */
    class ExpandableListViewAdapter extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {

            return childList.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {

            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // childView为二级Item的View对象
            if (convertView == null) {

                // Row views are recycled, so every field below is set on each bind, including
                // hiding or clearing the image.
                convertView = LayoutInflater.from(ctx).inflate(R.layout.item_task_child, null);
                // 将XML布局文件实例化为View对象
            }

            final TaskInfo info = childList.get(groupPosition).get(childPosition);

            TextView tvTitle = (TextView) convertView
                    .findViewById(R.id.tv_title);
            TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            ImageView ivDetailTaskPhoto = (ImageView) convertView.findViewById(R.id.iv_task_photo);


            // tv_title gets the subject line and tv_content the title line, as stored in TaskInfo
            // by the build.
            tvTitle.setText(info.getZybt());
            tvContent.setText(info.getZynr());

            //如果内容中包含@@@，说明是图片内容
            if (!info.getContent().contains("@@@")) {
                ivDetailTaskPhoto.setVisibility(View.GONE);
            } else {
                ivDetailTaskPhoto.setVisibility(View.VISIBLE);
                if (info.getBitMap() != null) {
                    ivDetailTaskPhoto.setImageBitmap(info.getBitMap());
                } else {
                    final String url;
                    try {
                        // The content carries the three-character prefix 内容： added when rows were
                        // built, so the file name runs from index 3 to the last @@@ and the file
                        // type follows it: 内容：abc@@@png gives abc.png appended to the file link.
                        String fileType = info.getContent().substring(info.getContent().lastIndexOf("@@@") + 3, info.getContent().length());
                        String fileName = info.getContent().substring(3, info.getContent().lastIndexOf("@@@"));
                        url = AppManager.getFileLink() + fileName + "." + fileType;

                        // Clears an image left by a recycled row while this row's download is
                        // pending.
                        ivDetailTaskPhoto.setImageBitmap(null);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // A new thread downloads on each bind that finds no cached bitmap;
                                // mHandler.post runs the Runnable itself on the main thread
                                // without going through handleMessage.
                                final Bitmap bm = new Tool().getHttpBitmap(url);
                                if (bm != null) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The downloaded bitmap is kept on the TaskInfo, so later binds
                                            // of this row reuse it instead of downloading again. If the
                                            // download fails, nothing is kept and the next bind tries again.
                                            info.setBitMap(bm);
                                            ExpandableListViewAdapter.this.notifyDataSetChanged();
                                        }
                                    });
                                }
                            }
                        }).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {

            try {
                // The try turns a missing row list for this group into 0 children.
                return childList.get(groupPosition).size();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {

            return mData.get(groupPosition);
        }

        @Override
        public int getGroupCount() {

            return mData.size();
        }

        @Override
        public long getGroupId(int groupPosition) {

            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            // groupView为一级Item的View对象
            try {
                View groupView = convertView;

                if (groupView == null) {

                    groupView = LayoutInflater.from(ctx).inflate(R.layout.item_task_group, null);
                    // 将XML布局文件实例化为View对象
                }

                TextView tvDate = (TextView) groupView.findViewById(R.id.tv_group_date);

                // Header text is the day string with its surrounding line breaks.
                tvDate.setText(mData.get(groupPosition).get("xm"));

                return groupView;
            } catch (Exception e) {
                e.printStackTrace();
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
     * Shows plain homework text, still carrying its 内容： prefix, in a dialog with one confirm
     * button.
     */
    protected void dialog(String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(content);
        builder.setTitle("作业内容");
        builder.setNegativeButton("确认",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Built with the no-argument constructor while the Activity is constructed on the main thread,
     * so its messages run there; it drives scroll loads by polling for the worker's result.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 comes from the end-of-list scroll and starts the request; the same call
            // then makes the first check below, and later checks arrive as message 1.
            if (msg.what == 0) {
                waitTicks = 0;
                new MyThread1().start();
            }
            if (msg.what == 0 || msg.what == 1) {
                // 等待加载线程返回结果: looked at again every second, up to ten times, so the main
                // thread is not held while the page loads
                if (waitTicks != 10 && loadResult == null) {
                    waitTicks++;
                    sendEmptyMessageDelayed(1, 1000);
                    return;
                }
                // A finished request that brought no page leaves contentList null (the last build
                // cleared it), which is a failed connection too.
                if (loadResult == null || contentList == null) {
                    loadResult = null;
                    // canLoadMore returns to 1 so a later scroll can try the same page again,
                    // since pageIndex is not advanced.
                    canLoadMore = 1;
                    showToast();
                    image.setVisibility(View.GONE);
                } else if (contentList != null && contentList.size() > 0) {
                    canLoadMore = 1;
                    // add2 is posted rather than called, on a Handler created here on the main
                    // thread, so the merge runs after this message finishes; pageIndex moves on so
                    // the next scroll asks for the following page.
                    new Handler().postDelayed(add2, 0);
                    loadResult = null;
                    pageIndex++;
                    image.setVisibility(View.GONE);
                } else {
                    // An empty page stops paging: canLoadMore 0 makes the scroll listener ignore
                    // the list end until a new first page is built.
                    canLoadMore = 0;
                    showToast1();
                    image.setVisibility(View.GONE);
                }

            }
        }
    };

    Runnable runnable;

    public void showToast1() {
        Toast.makeText(getApplicationContext(), "无新作业", Toast.LENGTH_SHORT).show();
    }

    public void showToast() {
        Toast.makeText(getApplicationContext(), "连接失败", Toast.LENGTH_SHORT).show();
    }

    // 当正在加载时
    class MyThread1 extends Thread {

        /**
         * Network work happens here off the main thread; all view and list building is left to the
         * main-thread handlers it signals.
         */
        @Override
        public void run() {
            // requestSeq is incremented before it goes into the request, so after a spinner pick
            // the first request carries 1.
            requestSeq++;
            pendingRetry = 0;
            List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("xm", selectedUserName);
            map.put("xn", Tool.getSchoolYear(ctx));
            map.put("xq", Tool.getSemester(ctx));
            map.put("id", 4);
            map.put("gx", pageIndex);
            map.put("xx", requestSeq);
            map.put("dd", "d");
            map.put("rd", selectedUserId);
            list.add(map);
            List<HashMap<String, Object>> replyList = null;
            try {
                replyList = TCPListSendAndReceive.SendAndReceive(list);
                // The km, bt, nr and sj columns are parallel lists indexed by item; if the reply
                // holds several maps, the columns of the last one win.
                for (HashMap<String, Object> ite : replyList) {
                    subjectList = (List<String>) ite.get("km");
                    listdf = (List<String>) ite.get("bt");
                    contentList = (List<String>) ite.get("nr");
                    aaa = (List<String>) ite.get("sj");
                }
            } catch (Exception e) {
                e.printStackTrace();

                // Any failure of the first exchange, including a null reply that the loop cannot
                // iterate, is retried once with the same request; a second failure is only
                // printed.
                try {
                    replyList = TCPListSendAndReceive.SendAndReceive(list);
                    for (HashMap<String, Object> ite1 : replyList) {
                        subjectList = (List<String>) ite1.get("km");
                        listdf = (List<String>) ite1.get("bt");
                        contentList = (List<String>) ite1.get("nr");
                        aaa = (List<String>) ite1.get("sj");
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            // loadResult is set whatever the outcome, so the mHandler poll stops waiting and then
            // judges success by contentList.
            loadResult = "sdfd";
            //判断是否加载更多还是显示新信息
            if (isLoad) {
                if (replyList != null) {
                    mHandler1.sendEmptyMessage(0);

                } else {
                    mHandler1.sendEmptyMessage(2);
                }
            }


        }

    }

    private Handler mHandler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // A first-page build starts the grouping counters over and empties all three
                    // map lists before regrouping.
                    groupCount = 1;
                    groupIndex = 0;
                    childIndex = 0;
                    image.setVisibility(View.GONE);

                    canLoadMore = 1;
                    requestSeq++;

                    mData.clear();
                    mData1.clear();
                    mData2.clear();

                    // All four columns must be present and non-empty; otherwise nothing is
                    // grouped, mData stays empty so the list shows no groups, and the 无新作业 toast
                    // appears.
                    if (listdf != null && aaa != null && contentList != null && subjectList != null && listdf.size() > 0
                            && aaa.size() > 0 && contentList.size() > 0 && subjectList.size() > 0) {
                        // The loops below index all four arrays by positions in strings, so the
                        // other columns must be at least as long as bt; add2 later appends each
                        // new page to these arrays.
                        strings = new String[listdf.size()];
                        for (int i = 0, len = listdf.size(); i < len; i++) {
                            strings[i] = listdf.get(i);
                        }
                        strings1 = new String[aaa.size()];
                        for (int i = 0, len = aaa.size(); i < len; i++) {
                            strings1[i] = aaa.get(i);
                        }
                        strings2 = new String[contentList.size()];
                        for (int i = 0, len = contentList.size(); i < len; i++) {
                            strings2[i] = contentList.get(i);
                            if (contentList.get(i).contains("null")) {
                                System.out.println("null");
                            }
                        }
                        strings21 = new String[subjectList.size()];
                        for (int i = 0, len = subjectList.size(); i < len; i++) {
                            strings21[i] = subjectList.get(i);
                        }
                        // First pass: one header per run of consecutive items on the same day, so
                        // the reply must list items grouped by day; a day that reappears after
                        // another day gets a second header.
                        for (int i = 0, len = strings.length; i < len; i++) {

                            // Times are parsed as full timestamps and shown as the day followed by
                            // two spaces and the weekday name; the header wraps that text in line
                            // breaks.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Format fmt = new SimpleDateFormat("yyyy-MM-dd  E");
                            try {
                                date = sdf.parse(strings1[i]);
                                sdf.format(date);
                                System.out.println("afafaf");
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            currentDate = fmt.format(date);

                            if (currentDate.equals(previousDate)) {
                            } else {
                                Map<String, String> map = new HashMap<>();
                                map.put("xm", "\n" + currentDate + "\n");
                                groupCount++;
                                mData.add(map);
                            }
                            previousDate = currentDate;
                        }
                        // groupCount started at 1, so groupSizes has one slot more than the
                        // headers just added.
                        groupSizes = new int[groupCount];

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Format fmt = new SimpleDateFormat("yyyy-MM-dd  E");
                        try {
                            date = sdf.parse(strings1[0]);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Seeding previousDate with the first item's day lets the second pass
                        // compare each item's day with the next item's.
                        previousDate = fmt.format(date);

                        int len = strings.length;
                        // Second pass with lookahead, for item days A, A, B: i=0 looks ahead to A,
                        // matches, and item 0 stays buffered; i=1 looks ahead to B and closes
                        // [0,1] with size 2; i=2 keeps B, matches, buffers item 2, and the
                        // last-item branch closes [2] with size 1.
                        for (int i = 0; i < len; i++) {
                            if (i < len - 1) {
                                try {
                                    date = sdf.parse(strings1[i + 1]);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                currentDate = fmt.format(date);
                            }
                            Map<String, String> map1 = new HashMap<String, String>();
                            map1.put("xm", "科目：" + strings21[i]);
                            map1.put("xh", "标题：" + strings[i]);
                            map1.put("content", "内容：" + strings2[i]);
                            childIndex++;
                            mData1.add(map1);

                            // A change of day between this item and the next closes the group; the
                            // local mData1 shadows the field, which is then pointed at the new
                            // empty list so the moved buffer is not touched again.
                            if (currentDate.equals(previousDate)) {
                            } else {
                                groupSizes[groupIndex] = childIndex;
                                ArrayList<Map<String, String>> mData1 = new ArrayList<>();
                                List<Map<String, String>> a = new ArrayList<>();
                                a = (List<Map<String, String>>) Zyck1Activity.this.mData1;
                                mData2.add(a);
                                Zyck1Activity.this.mData1 = mData1;
                                groupIndex++;
                                childIndex = 0;
                            }
                            previousDate = currentDate;
                            // The last item has no next day to compare, so whatever is still
                            // buffered closes here as the final group; with a single item this is
                            // the only close.
                            if (i == len - 1) {
                                ArrayList<Map<String, String>> mData1 = new ArrayList<>();
                                List<Map<String, String>> a = new ArrayList<>();
                                a = (List<Map<String, String>>) Zyck1Activity.this.mData1;
                                mData2.add(a);
                                Zyck1Activity.this.mData1 = mData1;
                                groupSizes[groupIndex] = childIndex;
                                groupIndex++;
                                childIndex = 0;
                            }

                        }


                        // pageIndex moves to the next page, the received columns are dropped, and
                        // previousDate is cleared for the next first pass.
                        pageIndex++;
                        aaa = null;
                        contentList = null;
                        listdf = null;
                        loadResult = null;
                        previousDate = null;
                        // The new-message flag at index 2 is cleared once a page has been shown.
                        NewMessageFlags.isNewMessage[2] = false;

                        ArrayList<Map<String, String>> mData = Zyck1Activity.this.mData;
                        List<List<Map<String, String>>> mData2 = Zyck1Activity.this.mData2;

                        // childList is replaced before the loop, so start is 0 and m stays 0 for
                        // every group: each group in mData2 becomes a fresh list of TaskInfo
                        // appended in order.
                        childList = new ArrayList<>();
                        int start = childList.size();
                        if (start > 0) {
                            start -= 1;
                        }
                        for (int j = start; j < mData2.size(); j++) {
                            int m = 0;
                            List<TaskInfo> mapList = new ArrayList<>();
                            if (start < j) {
                                m = 0;
                            } else if (j == 0) {
                                if (start == 1) {
                                    m = childList.get(j).size() - 1;
                                }
                            } else {
                                m = childList.get(j).size() - 1;
                            }
                            for (int k = m; k < mData2.get(j).size(); k++) {
                                TaskInfo info = new TaskInfo();
                                for (int l = 0; l < m; l++) {
                                    mapList.add(childList.get(j).get(l));
                                }
                                // The subject line goes into Zybt and the title line into Zynr;
                                // the prefixed content is what the image check and the click
                                // dialog read.
                                info.setZybt(mData2.get(j).get(k).get("xm"));
                                info.setZynr(mData2.get(j).get(k).get("xh"));
                                info.setContent(mData2.get(j).get(k).get("content"));
                                mapList.add(info);
                            }
                            if (m > 0) {
                                childList.set(j, mapList);
                            } else {
                                childList.add(mapList);
                            }
                        }
                    } else {
                        showToast1();
                    }

                    //自定义的Adapter
                    ArrayList<Map<String, String>> mData = Zyck1Activity.this.mData;
                    List<List<Map<String, String>>> mData2 = Zyck1Activity.this.mData2;
                    // The adapter is set even when no rows were built, and is set again on each
                    // first-page build; expanding every group keeps all days open.
                    list.setAdapter(expanAdapter);
                    //使list全部展开
                    for (int i = 0; i < list.getExpandableListAdapter()
                            .getGroupCount(); i++) {
                        list.expandGroup(i);
                    }
                    //list中的子item被点击之后执行
                    ArrayList<Map<String, String>> mData1 = Zyck1Activity.this.mData;
                    List<List<Map<String, String>>> mData21 = Zyck1Activity.this.mData2;

                    // Listeners are set again on each first-page build, replacing the earlier
                    // ones, since the list keeps one of each.
                    list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                        @Override
                        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                            final TaskInfo info = childList.get(groupPosition).get(childPosition);
                            String content = info.getContent();
                            //如果内容中包含@@@，说明是图片内容
                            if (content.contains("@@@")) {
                                // substring(3) drops the 内容： prefix, and removing @@@ joins file
                                // name and type in the message text.
                                content = content.substring(3);
                                AlertDialog.Builder builder = new AlertDialog.Builder(Zyck1Activity.this);
                                builder.setMessage(content.replace("@@@", ""));
                                builder.setTitle("作业内容");
                                //点击显示放大图片
                                builder.setPositiveButton("查看图片",
                                        new android.content.DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                Intent intent = new Intent(ctx, ImageMagnificationActivity.class);
                                                intent.putExtra("choice", "Zyck1Activity");
                                                // The bitmap goes to ImageMagnificationActivity
                                                // through the static taskBitmap; it holds null if
                                                // this row's image has not finished downloading.
                                                taskBitmap = info.getBitMap();
                                                startActivity(intent);
                                            }
                                        });
                                builder.setNegativeButton("确认",
                                        new android.content.DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                builder.create().show();

                            } else {
                                //显示文本
                                dialog(content);
                            }

                            // Returning false reports the click as not consumed.
                            return false;
                        }
                    });


                    //列表的滚动监听
                    list.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                            // A load starts only when the last visible position reaches the item
                            // count, scrolling has stopped (0 is SCROLL_STATE_IDLE) and
                            // canLoadMore is 1.
                            if (lastItem == count && scrollState == 0 && canLoadMore == 1) {
                                //如果滑动到了最底部
                                image.setVisibility(View.VISIBLE);
                                mHandler.sendEmptyMessage(0);
                                // isLoad turns false before mHandler handles the queued message 0
                                // and starts the thread, so this load reports through the mHandler
                                // poll instead of mHandler1.
                                isLoad = false;
                            }
                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                            // Both numbers count header and row positions alike, as the list
                            // reports them.
                            count = totalItemCount;
                            lastItem = firstVisibleItem
                                    + visibleItemCount;

                        }
                    });
                    break;
                case 1:
                    image.setVisibility(View.GONE);
                    showToast();
                    break;
                // Sent by MyThread1 when a spinner-started request got no reply.
                case 2:
                    image.setVisibility(View.GONE);
                    showToast1();
                    break;

            }
        }
    };


    /**
     * Merges the newest page into the arrays of all earlier pages and regroups the whole set by
     * day, replacing the headers and rows rather than adding to them; posted from mHandler after a
     * scroll load returns a non-empty page.
     */
    Runnable add2 = new Runnable() {


        @Override
        public void run() {

            // Clearing the dates makes the first item of the merged set open a new header.
            previousDate = null;
            currentDate = null;
            requestSeq++;
            mData2.clear();
            mData.clear();
            mData1.clear();//内容

            // Relies on strings, strings1, strings2 and strings21 already holding earlier pages
            // from a first-page build, and on aaa and subjectList being non-null with the two
            // columns checked here.
            if (listdf != null && contentList != null) {

                // Each column becomes old entries followed by new ones: 5 earlier titles and 3 new
                // ones give an 8-slot array with the new titles at 5, 6 and 7.
                strings3 = new String[strings.length + listdf.size()];
                for (int i = 0, len = strings.length; i < len; i++) {
                    strings3[i] = strings[i];
                }
                for (int i = strings.length, len = strings.length + listdf.size(), k = 0; i < len; i++, k++) {
                    strings3[i] = listdf.get(k);
                }

                strings4 = new String[strings1.length + aaa.size()];
                for (int i = 0, len = strings1.length; i < len; i++) {
                    strings4[i] = strings1[i];
                }
                for (int i = strings1.length, len = strings1.length + aaa.size(), k = 0; i < len; i++, k++) {
                    strings4[i] = aaa.get(k);
                }

                strings5 = new String[strings2.length + contentList.size()];
                for (int i = 0, len = strings2.length; i < len; i++) {
                    strings5[i] = strings2[i];
                    if (strings5[i].contains("null")) {
                        System.out.println("null");
                    }
                }
                for (int i = strings2.length, len = strings2.length + contentList.size(), k = 0; i < len; i++, k++) {
                    strings5[i] = contentList.get(k);
                }

                strings51 = new String[strings21.length + subjectList.size()];
                for (int i = 0, len = strings21.length; i < len; i++) {
                    strings51[i] = strings21[i];
                }
                for (int i = strings21.length, len = strings21.length + subjectList.size(), k = 0; i < len; i++, k++) {
                    strings51[i] = subjectList.get(k);
                }

                // The merged arrays replace the old ones, so the next page is appended after this
                // one.
                strings = new String[strings3.length];
                strings1 = new String[strings4.length];
                strings2 = new String[strings5.length];
                strings21 = new String[strings51.length];

                strings = strings3;
                strings1 = strings4;
                strings2 = strings5;
                strings21 = strings51;

                // Times are parsed here with a day-only pattern; DateFormat.parse reads from the
                // start of the text and need not consume all of it, so a trailing time is ignored.
                for (int i = 0, len = strings.length; i < len; i++) {

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Format fmt = new SimpleDateFormat("yyyy-MM-dd  E");
                    try {
                        date = sdf.parse(strings1[i]);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    currentDate = fmt.format(date);
                    if (currentDate.equals(previousDate)) {
                    } else {
                        Map<String, String> map = new HashMap<>();
                        map.put("xm", "\n" + currentDate + "\n");
                        groupCount++;
                        mData.add(map);
                    }
                    previousDate = currentDate;
                }
                // groupCount keeps counting from earlier builds, so groupSizes grows with every
                // merge.
                groupSizes = new int[groupCount];

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Format fmt = new SimpleDateFormat("yyyy-MM-dd  E");
                try {
                    date = sdf.parse(strings1[0]);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                previousDate = fmt.format(date);

                // Same lookahead grouping as the first-page build, over the merged arrays;
                // groupIndex continues from its value after the previous build.
                int len = strings.length;
                for (int i = 0; i < len; i++) {
                    if (i < len - 1) {
                        try {
                            date = sdf.parse(strings1[i + 1]);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        currentDate = fmt.format(date);
                    }

                    Map<String, String> map1 = new HashMap<>();
                    map1.put("xm", "科目：" + strings21[i]);
                    map1.put("xh", "标题：" + strings[i]);
                    map1.put("content", "内容：" + strings2[i]);
                    childIndex++;
                    mData1.add(map1);

                    if (currentDate.equals(previousDate)) {
                    } else {
                        groupSizes[groupIndex] = childIndex;
                        ArrayList<Map<String, String>> mData1 = new ArrayList<>();
                        List<Map<String, String>> a = new ArrayList<>();
                        a = (List<Map<String, String>>) Zyck1Activity.this.mData1;
                        mData2.add(a);
                        Zyck1Activity.this.mData1 = mData1;
                        groupIndex++;
                        childIndex = 0;
                    }
                    previousDate = currentDate;
                    if (i == len - 1) {
                        ArrayList<Map<String, String>> mData1 = new ArrayList<>();
                        List<Map<String, String>> a = new ArrayList<>();
                        a = (List<Map<String, String>>) Zyck1Activity.this.mData1;
                        mData2.add(a);
                        Zyck1Activity.this.mData1 = mData1;
                        groupSizes[groupIndex] = childIndex;
                        groupIndex++;
                        childIndex = 0;
                    }

                }


                ArrayList<Map<String, String>> mData = Zyck1Activity.this.mData;
                List<List<Map<String, String>>> mData2 = Zyck1Activity.this.mData2;

                // As in the first-page build, the fresh childList makes start 0, so every merged
                // group becomes a new TaskInfo list.
                childList = new ArrayList<>();

                int start = childList.size();
                if (start > 0) {
                    start -= 1;
                }
                for (int j = start; j < mData2.size(); j++) {
                    int m = 0;
                    List<TaskInfo> mapList = new ArrayList<>();
                    if (start < j) {
                        m = 0;
                    } else if (j == 0) {
                        if (start == 1) {
                            m = childList.get(j).size() - 1;
                        }
                    } else {
                        m = childList.get(j).size() - 1;
                    }
                    for (int k = m; k < mData2.get(j).size(); k++) {
                        TaskInfo info = new TaskInfo();
                        for (int l = 0; l < m; l++) {
                            mapList.add(childList.get(j).get(l));
                        }
                        info.setZybt(mData2.get(j).get(k).get("xm"));
                        info.setZynr(mData2.get(j).get(k).get("xh"));
                        info.setContent(mData2.get(j).get(k).get("content"));
                        mapList.add(info);
                    }
                    if (m > 0) {
                        childList.set(j, mapList);
                    } else {
                        childList.add(mapList);
                    }
                }


                // The adapter set by the first-page build reads mData and childList directly, so
                // notifying it is enough to show the merged groups.
                expanAdapter.notifyDataSetChanged();
                //使list全部展开
                for (int i = 0; i < list.getExpandableListAdapter()
                        .getGroupCount(); i++) {
                    list.expandGroup(i);
                }
                // Dropping these columns marks the page as consumed, and the new-message flag at
                // index 2 is cleared again.
                aaa = null;
                contentList = null;
                listdf = null;
                NewMessageFlags.isNewMessage[2] = false;
            }
        }
    };
}
