/*
 * Shows a paged feed of posts for a child chosen from a spinner. Choosing a child clears the feed,
 * resets page and starts GetData on a worker thread. GetData sends the request over TCP and posts
 * the raw reply to mHandler. On the main thread, mHandler sorts the reply into error, end of data
 * or data, then parses data through analysisDyData and appends it to mDyList. DynamicAdapter
 * renders mDyList, and scrolling to the last row raises page and starts GetData again. The adapter
 * and footer are created on the first reply that carries data.
 */
package com.fenrilio.young.activity;

import android.app.Activity;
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.fenrilio.young.R;
import com.fenrilio.young.analysis.DynamicAnalysis;
import com.fenrilio.young.model.DynamicsModel;
import com.fenrilio.young.network.TCPNewSendAndReceive;
import com.fenrilio.young.tool.Tool;
import com.squareup.picasso.Picasso;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ClassDynamics extends Activity {

    /**
     * ClassDynamics$$ViewBinder fills these during ButterKnife.bind and writes them directly, so
     * they are not private. They stay null until onCreate has bound them.
     */
    ImageView mIvReturn;
    Spinner mSpinnerUser;
    ImageView mIvSend;
    ListView mListview;
    LinearLayout mLlLoadingHints;

    /**
     * This is the footer row shown while another page loads. It is null until the first data reply
     * builds the adapter.
     */
    private View mFooter;
    /**
     * mHandler creates this lazily on the first reply that carries data. A null value means the
     * list has no adapter yet.
     */
    private DynamicAdapter mAdapter;
    /**
     * Page sent with each request. A new spinner selection clears the lists and starts again
     * from page 0.
     */
    private int page = 0;
    /**
     * mDyInfo holds only the most recently parsed page. mDyList is the accumulated feed that the
     * adapter reads, so rows must be added to mDyList.
     */
    private List<DynamicsModel> mDyInfo = new ArrayList<>();
    private List<DynamicsModel> mDyList = new ArrayList<>();
    private LinearLayout mFootview;
    /**
     * The spinner labels and the user ids are parallel lists: position n in the spinner selects
     * mUserID.get(n).
     */
    private List<String> mChildUserName;
    private List<String> mUserID;
    /**
     * These hold the id and label of the selected child. The id is sent as xsid with each request,
     * and both are passed to the detail screen.
     */
    private String mStudentid;
    private String mName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_dynamics);
        AppManager.getInstance().addActivity(this);
        // Binding must come before initData and initListener, because those methods use
        // mSpinnerUser and mListview.
        ButterKnife.bind(this);

        initData();
        initListener();
    }

    private void initListener() {
        mListview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // The next page loads only once scrolling stops with the last row visible. Once
                // the footer is added, the ListView count includes it. For example, 10 posts plus
                // the footer give a count of 11, and the load fires at position 10.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                    mFooter.setVisibility(View.VISIBLE);
                    // page is raised before the request is sent. GetData steps it back on a null
                    // reply, and mHandler steps it back on a malformed one.
                    page++;
                    new Thread(new GetData()).start();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });
    }

    private void initData() {
        // If there are no children, the spinner gets no adapter, so no selection fires and no
        // request is made.
        mChildUserName = Tool.getChildrenUserName(this);
        mUserID = Tool.getUserID(this);
        if (mChildUserName != null && mChildUserName.size() > 0) {
            ArrayAdapter ar = new ArrayAdapter(this,
                    R.layout.list_achievement_spinner, R.id.tv_home_spinner, mChildUserName);
            mSpinnerUser.setAdapter(ar);
            // Once the adapter is set, the Spinner reports its initial selection. That selection
            // reaches ClickItem and starts the first load.
            mSpinnerUser.setOnItemSelectedListener(new ClickItem());
        } else {
            Toast.makeText(this, "没有可操作的孩子信息", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event is handled, when the repeat count is 0. It returns to
        // MainStartActivity with menu id 1. It then returns true so the default back handling does
        // not also run.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            Intent intent = new Intent(ClassDynamics.this,
                    MainStartActivity.class);
            intent.putExtra("EXTRA_CURRENT_MENU_ID", 1);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_return:
                Intent intent = new Intent(ClassDynamics.this,
                        MainStartActivity.class);
                intent.putExtra("EXTRA_CURRENT_MENU_ID", 1);
                startActivity(intent);
                finish();
                break;
            // iv_send opens ClassReleaseActivity and closes this screen. iv_return above does the
            // same as the back key.
            case R.id.iv_send:
                Intent i = new Intent(ClassDynamics.this, ClassReleaseActivity.class);
                startActivity(i);
                finish();
                break;
        }
    }


    /**
     * The Handler is created with the activity on the main thread, so handleMessage runs there and
     * may touch views. The only sender, GetData, always puts a non-null reply string in msg.obj.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            String res = (String) msg.obj;
            mLlLoadingHints.setVisibility(View.GONE);
            // Replies are sorted by which tags they contain. A reply with neither tag is bad. A
            // reply with <result> but no <li> means the end of data. Any reply with <li> is data
            // to parse.
            if (!res.contains("<li>") && !res.contains("<result>")) {
                Toast.makeText(ClassDynamics.this, "服务器返回格式错误，请重试", Toast.LENGTH_SHORT).show();
                // This undoes the increment made for this request, so the next scroll asks for the
                // same page again. page 0 is never lowered.
                if (page > 0) {
                    page--;
                }
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                if (!res.contains("<li>") && res.contains("<result>")) {
                    // When there are no more pages, the footer is hidden. page is left at the
                    // value just requested.
                    Toast.makeText(ClassDynamics.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    if (mFooter != null) {
                        mFooter.setVisibility(View.GONE);
                    }
                } else {
                    // analysisDyData returns null on a parse error; nothing is added then.
                    List<DynamicsModel> parsed = analysisDyData(res);
                    if (parsed != null) {
                        mDyInfo = parsed;
                        // Rows are appended, never replaced. Pages keep accumulating until a new
                        // spinner selection clears mDyList.
                        mDyList.addAll(mDyInfo);
                    }
                    if (mAdapter == null) {
                        mAdapter = new DynamicAdapter(ClassDynamics.this);
                        // 给ListView添加尾布局
                        mFootview = (LinearLayout) LayoutInflater.from(
                                ClassDynamics.this).inflate(
                                R.layout.list_footer, null);
                        mFooter = mFootview.findViewById(R.id.footer);
                        // addFooterView is called before setAdapter, which older Android versions
                        // require for footers to appear.
                        mListview.addFooterView(mFootview);
                        // The footer is hidden when there are fewer than 10 rows in total. For
                        // example, a first page of 7 posts hides it, while a first page of 10
                        // keeps it visible.
                        if (mDyList.size() < 10) {
                            mFooter.setVisibility(View.GONE);
                        }

                        mListview.setAdapter(mAdapter);
                    } else {
                        // This branch only ever hides the footer. The scroll listener is what
                        // shows it again.
                        if (mDyList.size() < 10) {
                            if (mFooter != null) {
                                mFooter.setVisibility(View.GONE);
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }

        }
    };

    /**
     * 获取网络动态数据
     */
    private class GetData implements Runnable {
        @Override
        public void run() {
            HashMap<String, String> map = new HashMap<>();
            // The request fields are: mk and opt are fixed values, bs comes from
            // AppManager.getDate(), page is the current page index and xsid is the selected
            // child's id.
            map.put("mk", "84");
            map.put("bs", AppManager.getDate());
            map.put("opt", "0");
            map.put("page", String.valueOf(page));
            map.put("xsid", mStudentid);
            // This is a blocking network call, which is why GetData runs on its own Thread and not
            // on the main thread.
            String res = TCPNewSendAndReceive.SendAndReceive(map);

            // A null reply posts nothing to mHandler. page is only stepped back, so the failed
            // page can be requested again.
            if (res != null) {
                Message msg = mHandler.obtainMessage();
                msg.obj = res;
                msg.sendToTarget();
            } else if (page > 0) {
                page--;
            }

        }
    }

    /**
     * 解析动态数据的xml
     */
    private List<DynamicsModel> analysisDyData(String res) {
        // The XML reply is parsed with a SAX reader whose content handler, DynamicAnalysis,
        // collects the posts. Any setup or parse exception returns null instead of a partial list.
        SAXParserFactory fac = SAXParserFactory.newInstance();
        DynamicAnalysis analysis = new DynamicAnalysis();
        try {
            SAXParser parser = fac.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            reader.setContentHandler(analysis);
            reader.parse(new InputSource(new StringReader(res)));

        } catch (Exception e) {
            System.out.println("解析数据错误：" + e.getMessage());
            e.printStackTrace();
            return null;
        }
        return analysis.getData();
    }

    /**
     * This adapter is a view over mDyList, which holds the rows from all loaded pages. getItemId
     * simply returns the position.
     */
    private class DynamicAdapter extends BaseAdapter {

        Context context;
        private LayoutInflater mInflater;

        public DynamicAdapter(Context context) {
            this.context = context;
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mDyList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDyList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are recycled. A new row inflates the layout once and caches its child views in
            // a ViewHolder through setTag; a reused row reads them back with getTag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.dynamic_adapter, null);
                holder.iv_head = (ImageView) convertView
                        .findViewById(R.id.iv_head);
                holder.tv_title = (TextView) convertView
                        .findViewById(R.id.tv_name);
                holder.tv_content = (EmojiconTextView) convertView
                        .findViewById(R.id.tv_content);
                holder.imgvideo = (ImageView) convertView
                        .findViewById(R.id.iv_video);
                holder.img1 = (ImageView) convertView.findViewById(R.id.img1);
                holder.img2 = (ImageView) convertView.findViewById(R.id.img2);
                holder.img3 = (ImageView) convertView.findViewById(R.id.img3);
                holder.tv_more = (TextView) convertView
                        .findViewById(R.id.tv_more);
                holder.tv_time = (TextView) convertView
                        .findViewById(R.id.tv_date);
                holder.tv_plnum = (TextView) convertView
                        .findViewById(R.id.tv_num);
                holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final DynamicsModel dynamicsModel = mDyList.get(position);
            holder.tv_title.setText(dynamicsModel.getName());
            String content = null;
            try {
                // The content arrives URL-encoded. UTF-8 is a standard charset, so the catch is
                // not expected to run.
                content = URLDecoder.decode(dynamicsModel.getConts(), "UTF-8");
                holder.tv_content.setText(content);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Everything from the last dot onward is dropped, so 12:30:45.123 is shown as
            // 12:30:45. A value without a dot is shown unchanged.
            if (dynamicsModel.getCretime().contains(".")) {
                holder.tv_time.setText(dynamicsModel.getCretime().substring(0,
                        dynamicsModel.getCretime().lastIndexOf(".")));
            } else {
                holder.tv_time.setText(dynamicsModel.getCretime());
            }
            holder.tv_plnum.setText(dynamicsModel.getPlnum() + "条评论");
            // The "无" marker means the post has no media, so both the image strip and the video
            // icon are hidden.
            if (dynamicsModel.getPic() != null
                    && dynamicsModel.getPic().equals("无")) {
                holder.ll.setVisibility(View.GONE);
                holder.imgvideo.setVisibility(View.GONE);
            } else {
                // The media type comes from the last four or five characters of the whole pic
                // string, so in a comma list only the last file's extension counts. .mp4 and .3gp
                // show the video icon. The listed image extensions, in lowercase or uppercase,
                // show thumbnails.
                if (dynamicsModel.getPic()
                        .substring(dynamicsModel.getPic().length() - 4)
                        .equals(".mp4")
                        || dynamicsModel.getPic()
                        .substring(dynamicsModel.getPic().length() - 4)
                        .equals(".3gp")) {
                    holder.tv_more.setVisibility(View.GONE);
                    holder.ll.setVisibility(View.GONE);
                    holder.imgvideo.setVisibility(View.VISIBLE);
                    holder.imgvideo.setImageResource(R.drawable.iconved);
                } else if (dynamicsModel
                        .getPic()
                        .substring(dynamicsModel.getPic().length() - 4)
                        .equals(".jpg")
                        || dynamicsModel
                        .getPic()
                        .substring(dynamicsModel.getPic().length() - 4)
                        .equals(".png")
                        || dynamicsModel
                        .getPic()
                        .substring(dynamicsModel.getPic().length() - 5)
                        .equals(".jpeg")
                        || dynamicsModel
                        .getPic()
                        .substring(dynamicsModel.getPic().length() - 4)
                        .equals(".JPG")
                        || dynamicsModel
                        .getPic()
                        .substring(dynamicsModel.getPic().length() - 4)
                        .equals(".PNG")
                        || dynamicsModel
                        .getPic()
                        .substring(dynamicsModel.getPic().length() - 5)
                        .equals(".JPEG")) {

                    final String pic = dynamicsModel.getPic();
                    holder.ll.setVisibility(View.VISIBLE);
                    holder.imgvideo.setVisibility(View.GONE);
                    // A comma list holds several images, and each is loaded as getUrl() plus its
                    // name. For example, a.jpg,b.jpg shows img1 and img2 with img3 invisible.
                    // Three or more names show three thumbnails and the more link.
                    if (pic.contains(",")) {
                        String[] imgs = pic.split(",");
                        if (imgs.length == 2) {
                            holder.img1.setVisibility(View.VISIBLE);
                            holder.img2.setVisibility(View.VISIBLE);
                            holder.img3.setVisibility(View.INVISIBLE);
                            Picasso.with(ClassDynamics.this)
                                    .load(dynamicsModel.getUrl() + imgs[0])
                                    .fit().centerCrop()
                                    .placeholder(R.drawable.loading)
                                    .error(R.drawable.no_pic).into(holder.img1);
                            Picasso.with(ClassDynamics.this)
                                    .load(dynamicsModel.getUrl() + imgs[1])
                                    .fit().centerCrop()
                                    .placeholder(R.drawable.loading)
                                    .error(R.drawable.no_pic).into(holder.img2);
                        } else if (imgs.length > 2) {
                            holder.tv_more.setVisibility(View.VISIBLE);
                            holder.img1.setVisibility(View.VISIBLE);
                            holder.img2.setVisibility(View.VISIBLE);
                            holder.img3.setVisibility(View.VISIBLE);
                            Picasso.with(ClassDynamics.this)
                                    .load(dynamicsModel.getUrl() + imgs[0])
                                    .fit().centerCrop()
                                    .placeholder(R.drawable.loading)
                                    .error(R.drawable.no_pic).into(holder.img1);
                            Picasso.with(ClassDynamics.this)
                                    .load(dynamicsModel.getUrl() + imgs[1])
                                    .fit().centerCrop()
                                    .placeholder(R.drawable.loading)
                                    .error(R.drawable.no_pic).into(holder.img2);
                            Picasso.with(ClassDynamics.this)
                                    .load(dynamicsModel.getUrl() + imgs[2])
                                    .fit().centerCrop()
                                    .placeholder(R.drawable.loading)
                                    .error(R.drawable.no_pic).into(holder.img3);
                        }
                    } else {
                        // For a single image, only img1 is shown, loaded from getUrl() plus pic.
                        holder.img1.setVisibility(View.VISIBLE);
                        holder.img2.setVisibility(View.INVISIBLE);
                        holder.img3.setVisibility(View.INVISIBLE);
                        Picasso.with(ClassDynamics.this)
                                .load(dynamicsModel.getUrl() + pic).fit()
                                .centerCrop().placeholder(R.drawable.loading)
                                .error(R.drawable.no_pic).into(holder.img1);
                    }
                }
            }

            // Listeners are set on every getView call, so a recycled row always opens its current
            // post and not the one it showed before.
            holder.imgvideo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ClassDynamics.this,
                            PlayVideoActivity.class);
                    // The video path is getUrl() followed by the whole pic string.
                    intent.putExtra("PlayVideo", dynamicsModel.getUrl()
                            + dynamicsModel.getPic());
                    intent.putExtra("tag", "dynamic");
                    startActivity(intent);
                }
            });

            // Each thumbnail passes the whole pic string and its own index as a string ("0", "1"
            // or "2"). The receiving screen therefore gets the full list and the entry that was
            // tapped.
            holder.img1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ClassDynamics.this,
                            BigPhotoActivity.class);
                    String pic = dynamicsModel.getPic();
                    intent.putExtra("url", dynamicsModel.getUrl());
                    intent.putExtra("pic", pic);
                    intent.putExtra("position", "0");
                    startActivity(intent);
                }
            });

            holder.img2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ClassDynamics.this,
                            BigPhotoActivity.class);
                    intent.putExtra("url", dynamicsModel.getUrl());
                    intent.putExtra("pic", dynamicsModel.getPic());
                    intent.putExtra("position", "1");
                    startActivity(intent);
                }
            });

            holder.img3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ClassDynamics.this,
                            BigPhotoActivity.class);
                    intent.putExtra("url", dynamicsModel.getUrl());
                    intent.putExtra("pic", dynamicsModel.getPic());
                    intent.putExtra("position", "2");
                    startActivity(intent);
                }
            });

            // The more link and the comment count both open DynamicDetailActivity with the same
            // extras. These include the raw, still-encoded content and the selected child's id and
            // name.
            holder.tv_more.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ClassDynamics.this,
                            DynamicDetailActivity.class);
                    intent.putExtra("headpic", dynamicsModel.getHeadpic());
                    intent.putExtra("name", dynamicsModel.getName());
                    intent.putExtra("content", dynamicsModel.getConts());
                    intent.putExtra("pic", dynamicsModel.getPic());
                    intent.putExtra("plnum", dynamicsModel.getPlnum());
                    intent.putExtra("date", dynamicsModel.getCretime());
                    intent.putExtra("url", dynamicsModel.getUrl());
                    intent.putExtra("id", dynamicsModel.getDynaid());
                    intent.putExtra("studentid", mStudentid);
                    intent.putExtra("studentname", mName);
                    startActivity(intent);
                }
            });

            holder.tv_plnum.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ClassDynamics.this,
                            DynamicDetailActivity.class);
                    intent.putExtra("headpic", dynamicsModel.getHeadpic());
                    intent.putExtra("name", dynamicsModel.getName());
                    intent.putExtra("content", dynamicsModel.getConts());
                    intent.putExtra("pic", dynamicsModel.getPic());
                    intent.putExtra("plnum", dynamicsModel.getPlnum());
                    intent.putExtra("date", dynamicsModel.getCretime());
                    intent.putExtra("url", dynamicsModel.getUrl());
                    intent.putExtra("id", dynamicsModel.getDynaid());
                    intent.putExtra("studentid", mStudentid);
                    intent.putExtra("studentname", mName);
                    startActivity(intent);
                }
            });

            return convertView;
        }

        /**
         * Holds one row's child views, so getView looks them up once per inflated row.
         */
        class ViewHolder {
            ImageView iv_head;
            TextView tv_title;
            EmojiconTextView tv_content;
            ImageView imgvideo;
            ImageView img1;
            ImageView img2;
            ImageView img3;
            TextView tv_more;
            TextView tv_time;
            LinearLayout ll;
            TextView tv_plnum;
        }
    }

    /**
     * Reacts to the spinner, including its initial selection, by switching to the chosen child and
     * reloading from page 0.
     */
    private class ClickItem implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // This relies on mUserID and the spinner labels sharing indexes.
            mStudentid = mUserID.get(position);
            mName = (String) parent.getItemAtPosition(position);
            // Clears the feed before reloading for the new child. The adapter is notified of the
            // cleared list straight away.
            mDyInfo.clear();
            mDyList.clear();
            page = 0;
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            // The loading hints stay visible until mHandler receives a reply, which then hides
            // them.
            mLlLoadingHints.setVisibility(View.VISIBLE);
            new Thread(new GetData()).start();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }
}
