/*
 * Lists the current user's feedback problems loaded from the server. onCreate binds the views with
 * ButterKnife, then initData reads the stored user name, shows the loading view and starts GetData
 * on a background thread. GetData sends a request map over TCP and posts the reply string to
 * mHandler, which runs on the main thread. There the XML is parsed, the rows are appended to
 * mProblemList, and the adapter is created or refreshed. The adapter reads mProblemList directly,
 * and tapping a row opens the detail screen for that problem's id.
 */
package com.fenrilio.young.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.fenrilio.young.R;
import com.fenrilio.young.analysis.FeedbackProblemAnalysis;
import com.fenrilio.young.model.FeedbackProblemBean;
import com.fenrilio.young.network.TCPNewSendAndReceive;
import com.fenrilio.young.tool.BaseActivity;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/*
* 反馈问题页面
* */
public class FeedbackProblemActivity extends BaseActivity {

    private Context mContext;
    /**
     * Sent as the decimal string in each request's page field.
     */
    private int page = 0; // 页数

    /**
     * These view fields are package-visible because FeedbackProblemActivity$$ViewBinder assigns
     * them directly; making them private would break that binding.
     */
    ImageView mIvReturn;
    TextView mTvAdd;
    ListView mListview;
    private View mFooter;
    private LinearLayout mFootview;
    private String userName;
    private FeedbackProblemAdapter mAdapter;
    /**
     * mProblemInfo holds only the latest parsed batch, while mProblemList accumulates every row
     * the adapter shows.
     */
    private List<FeedbackProblemBean> mProblemInfo = new ArrayList<>();
    private List<FeedbackProblemBean> mProblemList = new ArrayList<>();
    LinearLayout mLlLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_feedback_problem);

        mContext = this;
        // bind must run before initData, since initData touches mLlLoading and would hit a null
        // field otherwise.
        ButterKnife.bind(this);

        initData();
    }

    private void initData(){
        SharedPreferences spUser = this.getSharedPreferences("userInfo", MODE_PRIVATE);
        // Falls back to an empty string when no user is stored, so the request then carries an
        // empty account field.
        userName = spUser.getString("USER_NAME","");

        mLlLoading.setVisibility(View.VISIBLE);

        // The TCP exchange runs off the main thread because Android rejects network calls on the
        // UI thread; the result comes back through mHandler.
        new Thread(new GetData()).start();
    }

    /**
     * Public so the view binder's listeners can call it. Adding a problem opens AddProblemActivity
     * and closes this list.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_return:
                finish();
                break;
            case R.id.tv_add:
                startActivity(new Intent(this,AddProblemActivity.class));
                finish();
                break;
        }
    }

    private class GetData implements Runnable {

        @Override
        public void run() {
            // Builds the request: module "180", the current date from AppManager, option "0", the
            // stored account and the page number.
            HashMap<String, String> map = new HashMap<>();
            map.put("mk", "180");
            map.put("bs", AppManager.getDate());
            map.put("opt", "0");
            map.put("account", userName);
            map.put("page", String.valueOf(page));

            String ret = TCPNewSendAndReceive.SendAndReceive(map);

            // A null reply posts nothing, so the loading view stays visible and the list stays
            // empty.
            if (ret != null){
                Message msg = mHandler.obtainMessage();
                msg.obj = ret;
                msg.sendToTarget();
            }

        }
    }

    /**
     * Created on the main thread during construction, so handleMessage runs on the UI thread and
     * may touch views.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String ret = (String) msg.obj;
            mLlLoading.setVisibility(View.GONE);
            // A reply that contains list items, or that has no result element at all, is treated
            // as data. A reply with a result element but no "<li>", for example a bare result
            // message, shows the no-more-data toast instead. The loading view is hidden in both
            // cases.
            if (ret.contains("<li>") || !ret.contains("<result>")){
                mProblemInfo = analysisProblemData(ret);
                // analysisProblemData returns null when parsing fails; then nothing is appended,
                // but the adapter is still set up on first load.
                if (mProblemInfo != null) {
                    mProblemList.addAll(mProblemInfo);
                }

                // The first reply builds the adapter and the footer. The footer is added before
                // setAdapter because older Android versions require that order.
                if (mAdapter == null){

                    //实例化一个适配器
                    mAdapter = new FeedbackProblemAdapter(mContext);
                    //加载底部布局
                    mFootview = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.list_footer, null);
                    mFooter = mFootview.findViewById(R.id.footer);
                    mListview.addFooterView(mFootview);
                    // Fewer than 10 rows hides the footer: 7 rows hides it, while 10 or more leave
                    // it visible.
                    if (mProblemList.size() < 10) {
                        mFooter.setVisibility(View.GONE);
                    }
                    mListview.setAdapter(mAdapter);

                } else {

                    // mFooter is checked for null because it only exists after the first branch
                    // has run.
                    if (mProblemList.size() < 10 && mFooter != null) {
                        mFooter.setVisibility(View.GONE);
                    }

                    mAdapter.notifyDataSetChanged();
                }

            } else {
                Toast.makeText(mContext,"没有更多数据了",Toast.LENGTH_SHORT).show();
            }

        }
    };

    /**
     * Runs a SAX parse with FeedbackProblemAnalysis as the content handler and returns that
     * handler's collected list. Any parser setup or parse exception is logged and turned into a
     * null result.
     */
    private List<FeedbackProblemBean> analysisProblemData(String data) {

        /**  解析内容 */
        SAXParserFactory spf = SAXParserFactory.newInstance();
        FeedbackProblemAnalysis sax = new FeedbackProblemAnalysis();

        try {

            SAXParser parser = spf.newSAXParser();
            XMLReader xmlReader = parser.getXMLReader();
            xmlReader.setContentHandler(sax);
            // The reply string is wrapped in a StringReader, so the XML is parsed from memory.
            xmlReader.parse(new InputSource(new StringReader(data)));

        } catch (Exception e) {
            System.out.println("解析数据错误：" + e.getMessage());
            e.printStackTrace();
            return null;
        }

        return sax.getData();

    }

    /**
     * Reads the outer mProblemList rather than its own copy, so mHandler only needs
     * notifyDataSetChanged after addAll.
     */
    private class FeedbackProblemAdapter  extends BaseAdapter {

        Context context;
        private LayoutInflater mInflater;

        public FeedbackProblemAdapter(Context context) {
            this.context = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mProblemList.size();
        }

        @Override
        public Object getItem(int position) {
            return mProblemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply its position in mProblemList.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when no recycled view is supplied. The ViewHolder stored in
            // the tag then saves repeated findViewById calls on reuse.
            if (convertView == null){
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_problem_adapter,null);

                holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
                holder.tv_cont = (TextView) convertView.findViewById(R.id.tv_cont);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_model = (TextView) convertView.findViewById(R.id.tv_model);
                holder.tv_contact = (TextView) convertView.findViewById(R.id.tv_contact);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // final so the click listener below captures this row's bean rather than whichever
            // bean the view shows later.
            final FeedbackProblemBean feedbackProblem = mProblemList.get(position);

            holder.tv_cont.setText(feedbackProblem.getCont());
            holder.tv_name.setText(feedbackProblem.getName());
            holder.tv_model.setText(feedbackProblem.getModel());
            holder.tv_contact.setText(feedbackProblem.getContact());

            // State "1" shows red unhandled, "2" orange in progress, and "3" or "4" blue handled.
            // Any other value leaves tv_state as it already was.
            switch (feedbackProblem.getState()){
                case "1" :
                    holder.tv_state.setText("未处理");
                    holder.tv_state.setTextColor(Color.parseColor("#ff4545"));
                    break;
                case "2" :
                    holder.tv_state.setText("处理中");
                    holder.tv_state.setTextColor(Color.parseColor("#ff8400"));
                    break;
                case "3" :
                case "4" :
                    holder.tv_state.setText("已处理");
                    holder.tv_state.setTextColor(Color.parseColor("#45a2ff"));
                    break;

            }

            // A fresh listener is set on every bind, replacing the one from a recycled view, so a
            // tap always opens the detail screen with this row's id extra.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext,ProblemDetailActitivy.class);
                    intent.putExtra("id",feedbackProblem.getId());
                    startActivity(intent);
                }
            });

            return convertView;
        }

        class ViewHolder {
            TextView tv_state;
            TextView tv_cont;
            TextView tv_name;
            TextView tv_model;
            TextView tv_contact;
        }

    }
}
