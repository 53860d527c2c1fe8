/*
 * Shows a paged list of training institutions near the latitude and longitude passed in the
 * launching intent. initData shows the loading panel and starts a GetData worker, which sends the
 * request for the current page and posts the raw reply to mHandler. On the main thread, mHandler
 * parses replies containing items with SAX, appends them to mTrainList and either creates the
 * adapter and footer or refreshes them. Scrolling to the bottom bumps index and starts another
 * GetData. Both the back image and the back key return to MainStartActivity with menu id 2 and
 * finish this screen.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.fenrilio.young.R;
import com.fenrilio.young.analysis.TraninIntroAnalysis;
import com.fenrilio.young.model.TrainIntroModle;
import com.fenrilio.young.network.TCPNewSendAndReceive;
import com.squareup.picasso.Picasso;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class TrainIntroductionActivity extends Activity {

    ImageView mIvBack;
    ListView mListview;
    LinearLayout mLlLoading;

    /**
     * Page number sent as "page". It starts at 1, only grows, and is read by GetData when the
     * worker runs.
     */
    private int index = 1;
    /**
     * Holds only the most recently parsed page and is null after a parse failure. mTrainList
     * accumulates every page and backs the adapter.
     */
    private List<TrainIntroModle> mTrainInfo = new ArrayList<TrainIntroModle>();
    private List<TrainIntroModle> mTrainList = new ArrayList<TrainIntroModle>();
    /**
     * Gets positions 0 to 2 added each time they are drawn, so it keeps collecting duplicates. It
     * is only used through contains().
     */
    private List<Integer> positionList = new ArrayList<Integer>();
    private TrainAdapter mAdapter;
    private String mLongitude;
    private String mLatitude;
    /**
     * Stays null until the first reply with items creates the footer, which is why the scroll and
     * no-more branches check it.
     */
    private View mFooter;
    private LinearLayout mFootview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduct);
        AppManager.getInstance().addActivity(this);
        // Must run before initData, which uses mLlLoading straight away.
        ButterKnife.bind(this);
        Intent intent = getIntent();
        if (intent != null) {
            mLongitude = intent.getStringExtra("longitude");
            mLatitude = intent.getStringExtra("latitude");
        }
        initData();
        initListener();
    }

    private void initListener() {
        mListview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires when scrolling stops with the last row visible. After the footer is added
                // it counts as a row, so showing the footer triggers the next page.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (mFooter != null) {
                        mFooter.setVisibility(View.VISIBLE);
                    }
                    // Incremented before the worker starts, so it requests the next page: after
                    // page 1 loads, the first scroll to the bottom asks for page 2.
                    index++;
                    Thread thread = new Thread(new GetData());
                    thread.start();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }


    public void onClick() {
        Intent intent = new Intent(this, MainStartActivity.class);
        intent.putExtra("EXTRA_CURRENT_MENU_ID", 2);
        startActivity(intent);
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The repeat-count check makes a held back key act only once. It navigates the same way as
        // onClick.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            Intent intent = new Intent(TrainIntroductionActivity.this, MainStartActivity.class);
            intent.putExtra("EXTRA_CURRENT_MENU_ID", 2);
            startActivity(intent);
            this.finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Created as a field while the activity is constructed on the main thread, so handleMessage
     * runs there and may touch views.
     */
    Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            // A reply containing "<li>" is parsed and appended. One with only "<cg>" means there
            // are no more results. Anything else, including the empty string GetData posts on
            // failure, is reported as a server error.
            if (result.contains("<li>") || result.contains("<cg>")) {
                if (result.contains("<li>")) {
                    // On a parse failure this becomes null and nothing is appended, but the list
                    // is still refreshed and the loading panel hidden.
                    mTrainInfo = analysisTrainData(result);
                    if (mTrainInfo != null) {
                        mTrainList.addAll(mTrainInfo);
                    }
                    // First page with items: the footer is inflated and added before setAdapter.
                    // With fewer than 10 items, for example 7, the footer is hidden at once.
                    if (mAdapter == null) {
                        mAdapter = new TrainAdapter(TrainIntroductionActivity.this);
                        mFootview = (LinearLayout) LayoutInflater.from(TrainIntroductionActivity.this).inflate(
                                R.layout.list_footer, null);
                        mFooter = mFootview.findViewById(R.id.footer);
                        mListview.addFooterView(mFootview);
                        if (mTrainList.size() < 10) {
                            mFooter.setVisibility(View.GONE);
                        }
                        mListview.setAdapter(mAdapter);
                        mLlLoading.setVisibility(View.GONE);
                    } else {
                        // Later pages only notify, because the adapter reads mTrainList directly.
                        mAdapter.notifyDataSetChanged();
                        mLlLoading.setVisibility(View.GONE);
                    }
                }else if (!result.contains("<li>") && result.contains("<cg>")){
                    mLlLoading.setVisibility(View.GONE);
                    Toast.makeText(TrainIntroductionActivity.this, "范围内没有更多培训机构信息", Toast.LENGTH_SHORT).show();
                    if (mFooter!=null) {
                        mFooter.setVisibility(View.GONE);
                    }
                }
            } else {
                mLlLoading.setVisibility(View.GONE);
                Toast.makeText(TrainIntroductionActivity.this, "服务器返回错误", Toast.LENGTH_SHORT).show();
            }
        }

    };

    private void initData() {
        mLlLoading.setVisibility(View.VISIBLE);
        Thread thread = new Thread(new GetData());
        thread.start();
    }

    /**
     * Builds a new SAX parser for each reply. TraninIntroAnalysis collects the models, and any
     * parser or parse exception makes the method return null.
     */
    private List<TrainIntroModle> analysisTrainData(String result) {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        TraninIntroAnalysis handler = new TraninIntroAnalysis();
        try {
            SAXParser parser = factory.newSAXParser();
            XMLReader xmlReader = parser.getXMLReader();
            xmlReader.setContentHandler(handler);
            xmlReader.parse(new InputSource(new StringReader(result)));
        } catch (Exception ex) {
            System.out.println("解析数据错误：" + ex.getMessage());
            ex.printStackTrace();
            return null;
        }
        return handler.getData();
    }

    /**
     * Runs off the main thread and reads index and the coordinates at run time. When the send
     * returns null, an empty reply is posted, which is reported as a server error.
     */
    private class GetData implements Runnable {
        @Override
        public void run() {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("mk", "174");
            params.put("bs", AppManager.getDate());
            params.put("opt", "0");
            // The latitude and longitude come from the intent extras and are null if the launcher
            // omitted them.
            params.put("lat", mLatitude);
            params.put("lng", mLongitude);
            params.put("page", index + "");
            // Blocks this worker thread until the network call returns. Its result decides which
            // message is posted.
            String result = TCPNewSendAndReceive.SendAndReceive(params);
            if (result != null) {
                Message msg = mHandler.obtainMessage();
                msg.obj = result;
                msg.sendToTarget();
            } else {
                mHandler.obtainMessage(0, "").sendToTarget();
            }
        }
    }

    /**
     * Reads the activity's mTrainList on every call, so appended pages appear after
     * notifyDataSetChanged without copying.
     */
    private class TrainAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        Context context;

        public TrainAdapter(Context context) {
            this.context = context;
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mTrainList.size();
        }

        @Override
        public Object getItem(int position) {
            return mTrainList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates and caches child views only for a new row. A recycled row reuses the
            // ViewHolder stored in its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.train_adapter, null);
                holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
                holder.iv_num = (ImageView) convertView.findViewById(R.id.iv_num);
                holder.tv_name = (TextView) convertView.findViewById(R.id.name);
                holder.tv_slogan = (TextView) convertView.findViewById(R.id.tv_slogan);
                holder.tv_kcmc = (TextView) convertView.findViewById(R.id.tv_kcmc);
                convertView.setTag(holder);
            } else {
               holder = (ViewHolder) convertView.getTag();
            }
            final TrainIntroModle trainModle = mTrainList.get(position);
            // Once this runs, contains() is true for any position from 0 to 2, so the rank badge
            // below depends only on position.
            if (position == 0 || position == 1 || position == 2 ) {
                positionList.add(position);
            }
            Picasso.with(context).load(trainModle.getPic()).placeholder(R.drawable.loading).error(R.drawable.no_pic).into(holder.iv_pic);
            holder.tv_name.setText(trainModle.getName());
            holder.tv_slogan.setText(trainModle.getSlogan());
            holder.tv_kcmc.setText(trainModle.getKcmc());
            // Rows 0, 1 and 2 get the top1, top2 and top3 badges. All other rows hide the badge,
            // clearing one a recycled row may still show.
            if (positionList.contains(position) && position == 0) {
                holder.iv_num.setVisibility(View.VISIBLE);
                holder.iv_num.setImageDrawable(getResources().getDrawable(R.drawable.top1));
            } else if ( positionList.contains(position) && position == 1) {
                holder.iv_num.setVisibility(View.VISIBLE);
                holder.iv_num.setImageDrawable(getResources().getDrawable(R.drawable.top2));
            } else if ( positionList.contains(position) && position == 2) {
                holder.iv_num.setVisibility(View.VISIBLE);
                holder.iv_num.setImageDrawable(getResources().getDrawable(R.drawable.top3));
            } else {
                holder.iv_num.setVisibility(View.GONE);
            }
            // The listener is set again on every bind, so a recycled row opens the detail screen
            // for its current item, passing that item's name and id.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TrainIntroductionActivity.this, TrainDetailActivity.class);
                    intent.putExtra("name", trainModle.getName());
                    intent.putExtra("id", trainModle.getId());
                    startActivity(intent);
                }
            });

            return convertView;
        }

        class ViewHolder {
            ImageView iv_pic;
            ImageView iv_num;
            TextView tv_name;
            TextView tv_slogan;
            TextView tv_kcmc;
        }
    }
}
