/*
 * Shows a paged list of recommended books near a location passed in the intent. initData starts a
 * GetData thread for page 0. Each GetData sends the page number, user name and coordinates, then
 * hands the raw reply to mHandler on the UI thread. mHandler parses replies that contain list or
 * result tags with SAX and appends them to bookInfo; on the first page it also builds the footer
 * and adapter. A reply without those tags marks the end of the data. Scrolling to the bottom while
 * idle requests the next page, guarded by mLoading and mNoMore.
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
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.fenrilio.young.R;
import com.fenrilio.young.analysis.GoodBookAnalysis;
import com.fenrilio.young.model.GoodBookInfo;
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

/**
 *
 *     优书
 *
 */
public class GoodBookActivity extends Activity {

    /**
     * ButterKnife.bind fills these fields through the generated view binder, so they are null
     * until onCreate binds them.
     */
    ImageView mIvBack;
    ListView mListview;
    LinearLayout mLlLoading;

    private Context mContext;

    /**
     * bookInfo holds every page shown by BookAdapter, while bookList holds only the most recently
     * parsed page.
     */
    private List<GoodBookInfo> bookInfo = new ArrayList<GoodBookInfo>();
    private List<GoodBookInfo> bookList = new ArrayList<GoodBookInfo>();

    private SharedPreferences spUser;
    private String userName;
    private BookAdapter mAdapter;
    ImageView mIvCoupon;

    private LinearLayout mFootview;
    /**
     * Progress view inside mFootview. It stays null until the first successful reply builds the
     * footer.
     */
    private View mFooter;
    private String mLongitude;
    private String mLatitude;
    /**
     * Zero-based page number sent to the server, incremented before each scroll-triggered request.
     */
    private int page = 0;
    /** True while a scroll-triggered page request is in flight. */
    private boolean mLoading = false;
    /** True once the server has answered with no more data. */
    private boolean mNoMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_book);
        AppManager.getInstance().addActivity(this);
        // Binding must come before initData, which uses mLlLoading.
        ButterKnife.bind(this);
        mContext = this;
        initData();
        initListener();
    }


    private void initListener() {
        mListview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Fires when scrolling stops (state 0 is idle) with the last row visible. The
                // footer counts as a row, so with 10 books the count is 11 and the test passes
                // once position 10, the footer, is on screen.
                if (absListView.getLastVisiblePosition() == absListView.getCount()-1&&i==0
                        && !mLoading && !mNoMore) {
                    // Set before the thread starts so that further idle events cannot queue a
                    // second request for the same page.
                    mLoading = true;
                    mFooter.setVisibility(View.VISIBLE);
                    page += 1 ;
                    new Thread(new GetData()).start();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {

            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null){
            mLongitude = intent.getStringExtra("longitude");
            mLatitude = intent.getStringExtra("latitude");
        }
        //保存数据的工具类
        spUser = getSharedPreferences("userInfo", 0);
        //获取到用户名
        userName = spUser.getString("USER_NAME", "");
        mLlLoading.setVisibility(View.VISIBLE);
        // The first request uses page 0 and shows the full-screen loading view instead of the
        // footer.
        new Thread(new GetData()).start();
    }


    private class GetData implements Runnable {

        @Override
        public void run() {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("mk", "178");
            map.put("bs", AppManager.getDate());
            map.put("opt", "0");
            if (userName != null) {
                map.put("userid", userName);
            }
            map.put("page",String.valueOf(page));
            // getStringExtra returns null when the intent lacks these extras, so the coordinates
            // may be sent as null.
            map.put("latitude", mLatitude);
            map.put("longitude", mLongitude);
            String ret = TCPNewSendAndReceive.SendAndReceive(map);
            // When there is no reply, no message is sent. The loading view is hidden and the
            // failure shown; the footer keeps its current state.
            if (ret != null) {
                Message msg = mHandler.obtainMessage();
                msg.obj = ret;
                msg.sendToTarget();
            } else {
                // post runs this on the UI thread, which views and toasts require. Clearing
                // mLoading lets a later scroll try again.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mLoading = false;
                        mLlLoading.setVisibility(View.GONE);
                        Toast.makeText(mContext, "连接失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // mLoading is cleared on every reply, whether or not it holds data.
            String ret = (String) msg.obj;
            mLoading = false;
            // A reply with neither tag counts as the end of the list. Once mNoMore is set, the
            // scroll listener makes no further requests.
            if (ret.contains("<li>") || ret.contains("<result>")) {
                bookList = analysisBookData(ret);
                bookInfo.addAll(bookList);
                // mAdapter is null only on the first successful reply, so the footer and adapter
                // are created once and later pages only refresh the list.
                if (mAdapter == null){
                    mAdapter = new BookAdapter(mContext);
                    mFootview = (LinearLayout) LayoutInflater.from(mContext).inflate(
                            R.layout.list_footer, null);
                    mFooter = mFootview.findViewById(R.id.footer);
                    // The footer is added before setAdapter, which older ListView versions
                    // require.
                    mListview.addFooterView(mFootview);
                    // A short first page hides the footer progress view; for example, 7 books show
                    // no spinner.
                    if (bookInfo.size() < 10){
                        mFooter.setVisibility(View.GONE);
                    }
                    mListview.setAdapter(mAdapter);
                    mLlLoading.setVisibility(View.GONE);
                }else {
                    mAdapter.notifyDataSetChanged();
                }

            } else {
                mLlLoading.setVisibility(View.GONE);
                mNoMore = true;
                Toast.makeText(mContext,"没有数据了", Toast.LENGTH_SHORT).show();
                if (mFooter != null) {
                    mFooter.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * The generated view binder connects this to iv_back and iv_coupon, so no listener is
     * registered in this class.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // Back opens MainStartActivity with menu id 2 and closes this screen.
                Intent main = new Intent(this,MainStartActivity.class);
                main.putExtra("EXTRA_CURRENT_MENU_ID", 2);
                startActivity(main);
                finish();
                break;
            case R.id.iv_coupon:
                startActivity(new Intent(this,CouponActivity.class));
                break;
        }
    }

    /**
     * 调用SAX解析服务器返回的数据。
     *
     * @param mBody 服务器返回的数据
     * @return 解析出来的数据
     */
    private List<GoodBookInfo> analysisBookData(String mBody) {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser saxParser = null;
        GoodBookAnalysis mSAXresult = new GoodBookAnalysis();// 处理Sax解析出来的数据
        try {
            saxParser = spf.newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();
            xmlReader.setContentHandler(mSAXresult);
            InputSource mInputSource = new InputSource(new StringReader(mBody));
            xmlReader.parse(mInputSource);
            return mSAXresult.getData();
        } catch (Exception e) {
            System.out.println("解析数据错误：" + e.getMessage());
            e.printStackTrace();
            // A parse failure returns an empty list. The reply then adds no rows, but it is not
            // treated as the end of the data.
            return new ArrayList<GoodBookInfo>();
        }
    }

    /**
     * 自定义适配器展现文字和图片内容
     */

    private class BookAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        Context context;

        public BookAdapter(Context ctx) {
            context = ctx;
            mInflater = LayoutInflater.from(ctx);
        }

        public int getCount() {
            return bookInfo.size();
        }

        public Object getItem(int position) {
            return bookInfo.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // The holder keeps the row's child views in the view tag, so findViewById runs only
            // when a row is first inflated.
            ViewHodler hodler = null;
            View v = convertView;
            if (convertView == null) {
                //装载与解析
                hodler = new ViewHodler();
                v = mInflater.inflate(R.layout.book_list_adapter, null);
                hodler.iv_pic = (ImageView) v.findViewById(R.id.iv_pic);
                hodler.tv_name = (TextView) v.findViewById(R.id.tv_name);
                hodler.tv_author = (TextView) v.findViewById(R.id.tv_author);
                hodler.tv_distance = (TextView) v.findViewById(R.id.tv_distance);
                hodler.tv_type = (TextView) v.findViewById(R.id.tv_type);
                hodler.tv_num = (TextView) v.findViewById(R.id.tv_num);
                hodler.mRatingBar = (RatingBar) v.findViewById(R.id.ratingbar);
                v.setTag(hodler);
            } else {
                hodler = (ViewHodler) convertView.getTag();
            }
            final GoodBookInfo info = bookInfo.get(position);
            // 加载图片
            Picasso.with(context)
                    .load(info.getPic())
                    .placeholder(R.drawable.loading)
                    .error(R.drawable.no_pic)
                    .into(hodler.iv_pic);
            hodler.tv_name.setText(info.getName());
            hodler.tv_author.setText("作者:" + info.getAuthor());
            hodler.tv_type.setText(info.getBooktype());
            hodler.tv_num.setText("共" + info.getNum() + "条评论");
            hodler.tv_distance.setText(info.getDistance());
            // Levels from "0" to "10" map to half their value in stars; for example, "7" gives
            // 3.5. Any other string skips setRating, so a recycled row keeps its previous rating.
            if (info.getLevels().equals("0")) {
                hodler.mRatingBar.setRating(0);
            } else if (info.getLevels().equals("1")) {
                hodler.mRatingBar.setRating((float) 0.5);
            } else if (info.getLevels().equals("2")) {
                hodler.mRatingBar.setRating(1);
            } else if (info.getLevels().equals("3")) {
                hodler.mRatingBar.setRating((float) 1.5);
            } else if (info.getLevels().equals("4")) {
                hodler.mRatingBar.setRating(2);
            } else if (info.getLevels().equals("5")) {
                hodler.mRatingBar.setRating((float) 2.5);
            } else if (info.getLevels().equals("6")) {
                hodler.mRatingBar.setRating(3);
            } else if (info.getLevels().equals("7")) {
                hodler.mRatingBar.setRating((float) 3.5);
            } else if (info.getLevels().equals("8")) {
                hodler.mRatingBar.setRating(4);
            } else if (info.getLevels().equals("9")) {
                hodler.mRatingBar.setRating((float) 4.5);
            } else if (info.getLevels().equals("10")) {
                hodler.mRatingBar.setRating(5);
            }
            // A new listener is set on every bind and captures the final info, so a recycled row
            // opens the book it now shows.
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, BookDetailActivity.class);
                    intent.putExtra("bookid", info.getBookid());
                    intent.putExtra("num", info.getNum());
                    startActivity(intent);
                }
            });
            return v;
        }
    }

    /**
     * Holds one row's child views. getView creates it and stores it in the row's tag.
     */
    class ViewHodler {

        ImageView iv_pic;
        TextView tv_name;
        TextView tv_distance;
        TextView tv_author;
        TextView tv_type;
        TextView tv_num;
        RatingBar mRatingBar;
    }
}
