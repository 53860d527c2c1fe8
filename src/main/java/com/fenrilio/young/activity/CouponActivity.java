/*
 * Shows the signed-in user's coupons as a paged list. initData reads the user name from the
 * userInfo preferences and starts a GetData thread, which sends a request map through
 * TCPNewSendAndReceive and posts the raw XML reply to mHandler. The handler parses the reply with
 * analysisData and appends the rows to couponInfo. It builds the adapter and footer on the first
 * page only; later pages just notify the adapter. Stopping a scroll with the last row visible
 * increments page and fetches again, and tapping an unused coupon opens CouponQrCodeActivity with
 * that coupon's link, end time and address.
 */
package com.fenrilio.young.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.fenrilio.young.analysis.CouponAnalysis;
import com.fenrilio.young.model.CouponInfo;
import com.fenrilio.young.network.TCPNewSendAndReceive;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class CouponActivity extends Activity {


    ImageView mIvBack;
    ListView mListview;
    LinearLayout mLlLoading;
    private Context mContext;
    private SharedPreferences spUser;
    private String userName;
    private int page = 0;
    /**
     * Holds every row loaded so far across all pages, and the adapter reads it directly; rows are
     * only appended, inside mHandler on the main thread.
     */
    private List<CouponInfo> couponInfo = new ArrayList<>();
    /**
     * Holds the rows of the latest reply only; it is null when that reply failed to parse.
     */
    private List<CouponInfo> couponList = new ArrayList<>();
    private CouponAdapter mAdapter;
    private LinearLayout mFootview;
    private View mFooter;

    /**
     * The Handler is created along with the activity, so handleMessage runs on the main thread;
     * msg.obj is the non-null reply string that GetData posts.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String data = (String) msg.obj;
            mLlLoading.setVisibility(View.GONE);
            // A reply containing <result> is reported as having no coupons even if it also holds
            // <li>; one with <li> alone is parsed as a page; one with neither tag gets a different
            // toast.
            if (data.contains("<li>") || data.contains("<result>")) {
                if (data.contains("<result>")) {
                    Toast.makeText(mContext, "没有优惠劵", Toast.LENGTH_SHORT).show();
                    // mFooter stays null until the first page builds the adapter, so an empty
                    // first reply has no footer to hide.
                    if (mFooter != null)
                        mFooter.setVisibility(View.GONE);
                } else {
                    // analysisData returns null on a parse error; nothing is appended then, but
                    // the adapter is still created or notified below.
                    couponList = analysisData(data);
                    if (couponList != null)
                        couponInfo.addAll(couponList);
                    // On the first parsed page the footer is added before setAdapter and the
                    // adapter is created; every later page reuses both.
                    if (mAdapter == null) {
                        mAdapter = new CouponAdapter(mContext);
                        mFootview = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.list_footer, null);
                        mFooter = mFootview.findViewById(R.id.footer);

                        mListview.addFooterView(mFootview);
                        // The footer starts hidden when the first page has fewer than 10 rows; for
                        // example, 7 rows hide it, while 10 rows leave it visible.
                        if (couponInfo.size() < 10) {
                            mFooter.setVisibility(View.GONE);
                        }
                        mListview.setAdapter(mAdapter);
                        mLlLoading.setVisibility(View.GONE);
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                Toast.makeText(mContext, "没有数据", Toast.LENGTH_SHORT).show();
                if (mFooter != null)
                    mFooter.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        AppManager.getInstance().addActivity(this);
        mContext = this;
        ButterKnife.bind(this);
        initData();
        initListener();
    }

    private void initListener() {

        mListview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Once a footer is added, getCount includes it, so this condition holds when
                // scrolling stops with the footer row on screen; each such stop shows the footer,
                // bumps page and starts a new fetch.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    mFooter.setVisibility(View.VISIBLE);
                    page++;
                    new Thread(new GetData()).start();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });


    }


    /**
     * Mode 0 is MODE_PRIVATE; the user name defaults to an empty string when none is stored, and
     * the first fetch uses page 0.
     */
    private void initData() {
        spUser = getSharedPreferences("userInfo", 0);
        userName = spUser.getString("USER_NAME", "");
        mLlLoading.setVisibility(View.VISIBLE);
        new Thread(new GetData()).start();
    }

    /**
     * The view binder wires this to the back image; it closes the screen.
     */
    public void onClick() {
        finish();
    }

    /**
     * Parses with a SAX XMLReader whose ContentHandler is a CouponAnalysis, then returns the rows
     * that the CouponAnalysis collected. Any exception, including malformed XML, is printed and
     * the method returns null.
     */
    private List<CouponInfo> analysisData(String xml) {
        List<CouponInfo> infoList = null;

        SAXParserFactory factory = SAXParserFactory.newInstance();
        CouponAnalysis analysis = new CouponAnalysis();

        try {
            SAXParser parser = factory.newSAXParser();
            XMLReader xmlReader = parser.getXMLReader();

            // external entities resolve to nothing
            xmlReader.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            xmlReader.setContentHandler(analysis);
            xmlReader.parse(new InputSource(new StringReader(xml)));
            infoList = analysis.getData();


        } catch (Exception e) {
            System.out.println("解析数据错误：" + e.getMessage());
            e.printStackTrace();
            return null;
        }
        return infoList;
    }

    /**
     * Reads the outer couponInfo list rather than a copy, so appending to that list and calling
     * notifyDataSetChanged is enough to show new rows.
     */
    private class CouponAdapter extends BaseAdapter {
        Context context;

        public CouponAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return couponInfo.size();
        }

        @Override
        public Object getItem(int i) {
            return couponInfo.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // When ListView passes a recycled row, its ViewHolder is reused from the tag; a row is
            // inflated only when none is passed.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.item_coupon, null);
                holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final CouponInfo info = couponInfo.get(i);
            holder.tv_name.setText(info.getBookName());

            //type：0；未使用，1：已使用
            if (info.getType().equals("0")) {
                holder.tv_name.setBackground(getResources().getDrawable(R.drawable.cou_use));
            } else if (info.getType().equals("1")) {
                holder.tv_name.setBackground(getResources().getDrawable(R.drawable.cou_used));
            } else if (info.getType().equals("2")) {
                // Type 2 gets the expired background. Any other value sets no background, so a
                // recycled row keeps the one it had before.
                holder.tv_name.setBackground(getResources().getDrawable(R.drawable.expire));
            }
            // A fresh listener is set on each bind so that it captures this row's info. Only type
            // "0" opens the QR screen; every other type shows a toast.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (info.getType().equals("0")) {
                        Intent intent = new Intent(mContext, CouponQrCodeActivity.class);
                        intent.putExtra("link", info.getLink());
                        intent.putExtra("endtime", info.getEndTime());
                        intent.putExtra("addr", info.getAddr());
                        startActivity(intent);
                    } else {
                        Toast.makeText(mContext, "该二维码已失效", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            return view;
        }

        class ViewHolder {
            TextView tv_name;
        }
    }

    /**
     * Runs off the main thread and blocks on SendAndReceive. A null reply posts no message, so the
     * loading views and footer keep their current state.
     */
    private class GetData implements Runnable {
        @Override
        public void run() {
            HashMap<String, String> MessageMap = new HashMap<>();
            MessageMap.put("mk", "178");
            MessageMap.put("bs", AppManager.getDate());
            MessageMap.put("opt", "5");
            MessageMap.put("userid", userName);
            // page is read when the thread runs, so it carries any increment made by the scroll
            // listener before this point.
            MessageMap.put("page", String.valueOf(page));
            String xmlData = TCPNewSendAndReceive.SendAndReceive(MessageMap);
            if (xmlData != null) {
                Message message = mHandler.obtainMessage();
                message.obj = xmlData;
                message.sendToTarget();
            }
        }

    }

}
