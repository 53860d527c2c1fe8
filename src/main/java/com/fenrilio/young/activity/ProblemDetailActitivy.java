/*
 * Shows the details of one problem record fetched by its id. onCreate binds the views, then
 * initData reads the "id" extra and the stored user name, shows the loading layout and starts
 * GetData on a new thread. GetData sends a request map through TCPNewSendAndReceive and posts any
 * non-null reply to mHandler on the main thread. The handler hides the loading layout, parses the
 * XML with ProblemDetailAnalysis and passes the first bean to setDetailText, which fills the text,
 * up to three thumbnails and the reply URL list. That bean is kept in mBean, which onClick later
 * reads to open ProblemPhotoActivity.
 */
package com.fenrilio.young.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.fenrilio.young.R;
import com.fenrilio.young.analysis.ProblemDetailAnalysis;
import com.fenrilio.young.model.ProblemDetailBean;
import com.fenrilio.young.network.TCPNewSendAndReceive;
import com.fenrilio.young.tool.BaseActivity;
import com.fenrilio.young.tool.DynamicListView;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ProblemDetailActitivy extends BaseActivity {

    /**
     * These view fields are filled by the generated ProblemDetailActitivy$$ViewBinder. They are
     * package-private so the binder can assign them directly.
     */
    ImageView mIvReturn;
    TextView mTvName;
    TextView mTvAccount;
    TextView mTvProduct;
    TextView mTvEquiptype;
    TextView mTvContact;
    TextView mTvModel;
    TextView mTvCont;
    ImageView mIvOne;
    ImageView mIvTwo;
    ImageView mIvThree;
    TextView mTvDate;
    TextView mTvResult;
    TextView mTvOther;
    LinearLayout mLlLoading;
    DynamicListView mListview;

    /**
     * Record id taken from the "id" extra. GetData sends it under the key "id".
     */
    private String mId;
    /**
     * Read from the "userInfo" preferences. It defaults to an empty string when no user name is
     * stored.
     */
    private String userName;
    /**
     * First bean from the parsed reply, written on the main thread by the handler. onClick reads
     * its URL string.
     */
    private ProblemDetailBean mBean;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_problem_detail);
        // This must run before initData, because initData shows mLlLoading right away.
        ButterKnife.bind(this);
        mContext = this;
        initData();
    }

    private void initData() {
        mId = getIntent().getStringExtra("id");
        SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
        userName = sp.getString("USER_NAME", "");
        mLlLoading.setVisibility(View.VISIBLE);
        // The request runs on a plain thread so network I/O stays off the main thread. Its result
        // comes back through mHandler.
        new Thread(new GetData()).start();
    }

    //处理服务器返回的数据
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            mLlLoading.setVisibility(View.GONE);
            // A reply counts as data if it has a "<li>" element or has no "<result>" element at
            // all. For example, a reply holding only "<result>" and no "<li>" shows the
            // no-more-data toast instead.
            if (result.contains("<li>") || !result.contains("<result>")) {
                List<ProblemDetailBean> list = analysisProblemData(result);
                // analysisProblemData returns null on a parse error. A null or empty list leaves
                // every view as the layout defined it.
                if (list != null && list.size() > 0) {
                    mBean = list.get(0);
                    setDetailText(mBean);
                }
            } else {
                Toast.makeText(mContext, "没有更多数据了", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * The binder calls this for the return arrow and the three thumbnails. Each thumbnail passes
     * its index as a string: "0", "1" or "2".
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_return:
                finish();
                break;
            case R.id.iv_one:
                if (!TextUtils.isEmpty(mBean.getUrl()))
                    scalePhoto(mBean.getUrl(), "0");
                break;
            case R.id.iv_two:
                if (!TextUtils.isEmpty(mBean.getUrl()))
                    scalePhoto(mBean.getUrl(), "1");
                break;
            case R.id.iv_three:
                if (!TextUtils.isEmpty(mBean.getUrl()))
                    scalePhoto(mBean.getUrl(), "2");
                break;
        }
    }

    //放大图片
    private void scalePhoto(String urls, String position) {
        // The whole comma-separated URL string is passed on, and ProblemPhotoActivity splits it
        // itself. The position extra picks which image that activity shows first.
        Intent intent = new Intent(ProblemDetailActitivy.this, ProblemPhotoActivity.class);
        intent.putExtra("pic", urls);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    //解析数据
    private List<ProblemDetailBean> analysisProblemData(String data) {
        //解析器
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // The SAX reader drives this handler's callbacks during parse. getData is read only after
        // parse has returned.
        ProblemDetailAnalysis dhandler = new ProblemDetailAnalysis();
        try {
            XMLReader xmlReader = spf.newSAXParser().getXMLReader();
            xmlReader.setContentHandler(dhandler);
            xmlReader.parse(new InputSource(new StringReader(data)));
            return dhandler.getData();
        } catch (Exception e) {
            // Any parser or XML error ends up here and returns null, which the handler treats as
            // no data.
            System.out.println("解析数据错误：" + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    private void setDetailText(ProblemDetailBean bean) {
        mTvName.setText(bean.getName());
        mTvAccount.setText(bean.getAccount());
        mTvProduct.setText(bean.getProduct());
        mTvEquiptype.setText(bean.getEquiptype());
        mTvContact.setText(bean.getContact());
        mTvCont.setText(bean.getCont());
        mTvModel.setText(bean.getModel());
        // Image URLs arrive as one string, either a single URL or several joined by commas.
        String urls = bean.getUrl();
        if (!TextUtils.isEmpty(urls)) {
            if (urls.contains(",")) {
                // For example, "a.jpg,b.jpg" shows the first two image views and leaves the third
                // as the layout set it. split drops trailing empty pieces, and any URL after the
                // third is ignored.
                String[] arr = urls.split(",");
                if (arr.length > 0) {
                    mIvOne.setVisibility(View.VISIBLE);
                    Glide.with(mContext).load(arr[0]).into(mIvOne);
                }
                if (arr.length > 1) {
                    mIvTwo.setVisibility(View.VISIBLE);
                    Glide.with(mContext).load(arr[1]).into(mIvTwo);
                }
                if (arr.length > 2) {
                    mIvThree.setVisibility(View.VISIBLE);
                    Glide.with(mContext).load(arr[2]).into(mIvThree);
                }
            } else {
                // With no comma, the whole string is one URL and only the first image view is
                // used.
                mIvOne.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(urls).into(mIvOne);
            }
        }

        // The date is set only when the value is non-empty and is not the literal "无". Otherwise
        // the layout's text stays.
        if (!TextUtils.isEmpty(bean.getEndtime()) && !bean.getEndtime().equals("无"))
            mTvDate.setText(bean.getEndtime());

        mTvOther.setText(bean.getOther());

        // States "3" and "4" share the same label. Any other state value leaves the result text
        // unchanged.
        switch (bean.getState()) {
            case "1":
                mTvResult.setText("未处理");
                break;
            case "3":
                mTvResult.setText("已处理");
                break;
            case "4":
                mTvResult.setText("已处理");
                break;
            case "2":
                mTvResult.setText("处理中");
                break;
        }

        // Each comma-separated reply URL becomes one row in the list. A single URL with no comma
        // becomes one row.
        String replyurl = bean.getReplyurl();
        if (!TextUtils.isEmpty(replyurl)) {
            List<String> urllist = new ArrayList<>();
            if (replyurl.contains(",")) {
                String[] arr = replyurl.split(",");
                for (int i = 0; i < arr.length; i++) {
                    urllist.add(arr[i]);
                }
            } else {
                urllist.add(replyurl);
            }
            UrlAdapter adapter = new UrlAdapter(mContext, urllist);
            mListview.setAdapter(adapter);
        }
    }

    /**
     * Plain list adapter that shows one URL string per row in a single TextView.
     */
    private class UrlAdapter extends BaseAdapter {

        Context context;
        List<String> mList;
        private LayoutInflater mInflater;

        public UrlAdapter(Context context, List<String> list) {
            this.context = context;
            this.mList = list;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row already carries its ViewHolder in its tag, so findViewById only runs
            // for newly inflated rows.
            if (convertView == null) {
                holder = new ViewHolder();
                // The row is inflated with a null parent, so it is not attached to the list here.
                // The ListView adds the returned view itself.
                convertView = mInflater.inflate(R.layout.item_problem_detail_adapter, null);
                holder.tv_url = (TextView) convertView.findViewById(R.id.tv_url);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            holder.tv_url.setText(mList.get(position));
            return convertView;
        }

        class ViewHolder {
            TextView tv_url;
        }
    }

    /**
     * Runs on the background thread started by initData. It reads mId and userName, which were set
     * before the thread started.
     */
    private class GetData implements Runnable {
        @Override
        public void run() {
            String result = null;
            HashMap<String, String> map = new HashMap<>();
            map.put("mk", "180");
            map.put("bs", AppManager.getDate());
            map.put("opt", "1");
            map.put("account", userName);
            map.put("id", mId);
            // The map's keys and values are sent as-is, including the fixed "mk" and "opt"
            // entries.
            result = TCPNewSendAndReceive.SendAndReceive(map);
            // A null reply posts nothing, so the loading layout stays visible.
            if (result != null) {
                //发送到主线程
                Message message = mHandler.obtainMessage();
                message.obj = result;
                message.sendToTarget();
            }
        }
    }
}
