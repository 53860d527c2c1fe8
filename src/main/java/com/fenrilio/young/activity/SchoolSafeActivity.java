/*
 * Shows a paged list of entries, each with a title, intro, author, time, thumbnail and link,
 * fetched over TCP. onCreate binds the views and starts GetData on a worker thread for the first
 * page. GetData posts the raw reply to mHandler, which parses the XML into SafeDetailModel items
 * and appends them to safeInfo. On the first reply mHandler also creates the adapter and the list
 * footer. Scrolling to the bottom while idle requests the next page by sending the time of the
 * last item, and mLoading keeps only one such request running at a time.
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
import com.fenrilio.young.analysis.SafeDetailAnalysis;
import com.fenrilio.young.model.SafeDetailModel;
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

public class SchoolSafeActivity extends Activity {

	/**
	 * Backing list for SafeAdapter. It only grows, and each page is appended on the main thread in
	 * mHandler.
	 */
	List<SafeDetailModel> safeInfo = new ArrayList<SafeDetailModel>();

    ImageView mIvBack;

    ListView mLv;
    LinearLayout mLlLoading;
    private SafeAdapter mAdapter;
    /**
     * Time of the last loaded item. It is still null for the first request, so GetData leaves out
     * the time key.
     */
    private String time;
    /** True while a page request started from scrolling has not yet been answered. */
    private volatile boolean mLoading;
    /**
     * Row inside the list footer that is shown while a page loads. It stays null until the first
     * reply that reaches the adapter branch.
     */
    private View mFooter;
	private LinearLayout mFootview;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_safe);
        AppManager.getInstance().addActivity(this);
        ButterKnife.bind(this);
        initData();
        initListener();
	}

    private void initListener() {
        mLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            	if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
            		// If safeInfo is non-empty, a reply has already created the adapter, so
            		// mFooter is set here. The count includes the footer row, so the last visible
            		// position equals count-1 once the footer is reached.
            		if(view.getLastVisiblePosition() == view.getCount()-1 && !mLoading && !safeInfo.isEmpty()){
            			mLoading = true;
            			mFooter.setVisibility(View.VISIBLE);
						// The last item's time becomes the cursor that GetData sends with the next
						// request.
						time = safeInfo.get(safeInfo.size()-1).getTime();

						new Thread(new GetData()).start();
            		}
            	}
            	
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Bound to the back icon by the view binder. It opens the main screen on menu id 2 and
     * finishes so that this screen leaves the stack.
     */
    public void onClick() {
			Intent intent=new Intent(SchoolSafeActivity.this, MainStartActivity.class);		
			intent.putExtra("EXTRA_CURRENT_MENU_ID", 2);
			startActivity(intent);
			finish();
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled here; key repeats from holding the key fall through
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent=new Intent(SchoolSafeActivity.this, MainStartActivity.class);		
			intent.putExtra("EXTRA_CURRENT_MENU_ID", 2);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
    /**
     * The full-screen loading panel stays up until mHandler hides it on the first reply.
     */
    private void initData() {
		mLlLoading.setVisibility(View.VISIBLE);
		new Thread(new GetData()).start();

	}
	
	/**
	 * Runs on a worker thread because the TCP call blocks. A null reply is posted as an empty
	 * reply, which hides the loading views.
	 */
	private class GetData implements Runnable{

		@Override
		public void run() {
			HashMap<String,String> map = new HashMap<>();
			map.put("mk", "175");
			map.put("bs", AppManager.getDate());
			map.put("opt", "0");
			// A null or empty time means the first page. Otherwise the request carries the cursor
			// taken from the last item.
			if(time != null && !time.equals("")){
				map.put("time", time);
			}
			// Blocks until the reply arrives. mk, bs and opt are sent on every request.
			String result = TCPNewSendAndReceive.SendAndReceive(map);
			if(result!=null){
				Message msg = mHandler.obtainMessage();
				msg.obj = result;
				msg.sendToTarget();
			}else{
				mHandler.obtainMessage(0, "").sendToTarget();
			}
		}
		
	}

    Handler mHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            String result = (String) msg.obj;
            // Cleared before anything else so that any reply, even an empty one, lets the next
            // scroll start a new request.
            mLoading = false;
            // A reply without the substring "li" counts as no more data: the loading views are
            // hidden, a toast is shown and nothing is appended. For example, the "" posted for a
            // null reply takes this path.
            if(!result.contains("li")){
                mLlLoading.setVisibility(View.GONE);
                Toast.makeText(SchoolSafeActivity.this, "没有新数据了", Toast.LENGTH_SHORT).show();
                if(mFooter != null){
                	mFooter.setVisibility(View.GONE);
                }
				return;
            }
            // A parse failure yields an empty list, so a malformed reply that contains "li"
            // appends nothing but still creates or refreshes the adapter.
            safeList = analysisSafeData(result);
            safeInfo.addAll(safeList);
            // On the first page the footer is added before setAdapter, the order ListView required
            // on older platform versions.
            if(mAdapter == null){
            	mAdapter = new SafeAdapter(SchoolSafeActivity.this);
            	mFootview = (LinearLayout) LayoutInflater.from(SchoolSafeActivity.this).inflate(R.layout.list_footer, null);
            	mFooter = mFootview.findViewById(R.id.footer);
				mLv.addFooterView(mFootview);
				// Fewer than 10 items on the first page hides the footer row. For example, 7 items
				// hide it, while 12 leave it as inflated.
				if(safeInfo.size()<10){
					mFooter.setVisibility(View.GONE);
				}
                mLv.setAdapter(mAdapter);
                mLlLoading.setVisibility(View.GONE);
            }else{
            	// Later pages only refresh the existing adapter, and the footer row that the
            	// scroll listener made visible is left visible.
            	mAdapter.notifyDataSetChanged();
            }
        }

    };
    /**
     * 返回的安全详情数据放入
     */
	List<SafeDetailModel>  safeList = new ArrayList<SafeDetailModel>();
    /**
     * 解析数据
     */
    private List<SafeDetailModel> analysisSafeData(String result) {
		// The SAX handler collects the items. Any exception during parser setup or parsing returns
		// a new empty list instead of what the handler had gathered so far.
		SAXParserFactory parserFactory = SAXParserFactory.newInstance();// 解析数据
                SafeDetailAnalysis mAnal= new SafeDetailAnalysis();
		SAXParser parser;
		try {

			parser = parserFactory.newSAXParser();
			XMLReader xmlReader = parser.getXMLReader();
			xmlReader.setContentHandler(mAnal);
			xmlReader.parse(new InputSource(new StringReader(result)));
		} catch (Exception e) {

			System.out.println("解析数据错误：" + e.getMessage());
			e.printStackTrace();
			return new ArrayList<SafeDetailModel>();
		}

		return mAnal.getData();
	}

    /**
     * Reads safeInfo directly, so notifyDataSetChanged must be called after each append, as
     * mHandler does.
     */
    private class SafeAdapter extends BaseAdapter {
		Context context;
        private LayoutInflater mInflater;

        public SafeAdapter(Context context) {
            this.context = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return safeInfo.size();
        }

        @Override
        public Object getItem(int position) {
            return safeInfo.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycles rows: a new row is inflated with its child views cached in a ViewHolder
            // tag, and a reused row reads the holder back from its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView  = mInflater.inflate(R.layout.safe_adapter, null);
                holder.img = (ImageView) convertView.findViewById(R.id.iv_pic);
                holder.title = (TextView) convertView.findViewById(R.id.name);
                holder.introduce = (TextView) convertView.findViewById(R.id.tv_content);
                holder.name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.time = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
			final SafeDetailModel safeDetailModel = safeInfo.get(position);
            holder.title.setText(safeDetailModel.getTitle());
            holder.introduce.setText(safeDetailModel.getIntroduce());
            holder.name.setText(safeDetailModel.getCreatename());
            // Only the text before the first space is shown, so "day clock" shows "day", while a
            // time with no space, or an empty one, is shown whole.
            String []str = safeDetailModel.getTime().split(" ");
            holder.time.setText(str[0]);

            // Picasso shows the loading drawable while the thumbnail loads and no_pic if the load
            // fails.
            Picasso.with(context).load(safeDetailModel.getSmallpic())
				.placeholder(R.drawable.loading)
				.error(R.drawable.no_pic)
				.into(holder.img);

            // The listener is replaced on every bind, so a recycled row opens the item it now
            // shows and passes that item's link and title to SafeUrlActivity.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SchoolSafeActivity.this,SafeUrlActivity.class);
                    intent.putExtra("link", safeDetailModel.getLink());
					intent.putExtra("title",safeDetailModel.getTitle());
                    startActivity(intent);
                }
            });

            return convertView;
        }

        class ViewHolder {
            ImageView img;
            TextView title;
            TextView introduce;
            TextView name;
            TextView time;
        }
    }
}
