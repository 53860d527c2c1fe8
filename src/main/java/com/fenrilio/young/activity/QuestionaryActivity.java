/*
 * Shows a paged list of questionnaire entries fetched over the network and parsed from XML. Each
 * fetch runs OnceQuestionData on a new thread, which posts the reply string to mHandler on the
 * main thread; the handler parses it, appends the entries to questInfo, and creates or refreshes
 * the adapter. The first page starts from initData, and later pages start when the list stops at
 * its last row, sending the time of the last loaded entry. The volatile mLoading flag keeps a
 * second fetch from starting while one is pending. The back key and the back icon both return to
 * MainStartActivity.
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
import com.fenrilio.young.analysis.QuestionatyAnalysis;
import com.fenrilio.young.model.QuestionaryModel;
import com.fenrilio.young.network.TCPNewSendAndReceive;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class QuestionaryActivity extends Activity {
	ImageView mIvBack;
	LinearLayout mLlLoading;
	ListView mLv;
	private QuestAdapter mAdapter;
	/**
	 * Time of the last loaded entry, sent as the request's time parameter; null for the first
	 * page, so that parameter is left out.
	 */
	private String time;
	private LinearLayout mFootview;
	private View mFooter;
	/**
	 * Set before a page fetch starts and cleared when a reply arrives or the fetch returns null;
	 * both threads touch it, hence volatile.
	 */
	private volatile boolean mLoading;
	List<QuestionaryModel>  questInfo = new ArrayList<QuestionaryModel>();
	/**
	 * Holds only the entries from the most recent reply and is replaced on each parse.
	 */
	List<QuestionaryModel>  questList = new ArrayList<QuestionaryModel>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_questionary);
		AppManager.getInstance().addActivity(this);
		// Binding must come before initData, which shows mLlLoading.
		ButterKnife.bind(this);
		initData();
		initListener();
	}

	private void initListener() {
		mLv.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Load the next page once the list rests at its last item
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1 && !mLoading) {
					// getCount counts the footer row too, so with 10 entries this fires when
					// position 10, the footer, is in view. Setting mLoading before the thread
					// starts makes later idle events do nothing until the reply arrives.
					mLoading = true;
					mFooter.setVisibility(View.VISIBLE);
					time = questInfo.get(questInfo.size()-1).getTime();
					new Thread(new OnceQuestionData()).start();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
	}

	private void initData() {
		mLlLoading.setVisibility(View.VISIBLE);
		new Thread(new OnceQuestionData()).start();
		
	}
	
	/**
	 * Bound to the back icon; it does the same as the back key below.
	 */
	public void onClick() {
		Intent intent = new Intent(this,MainStartActivity.class);
		intent.putExtra("EXTRA_CURRENT_MENU_ID", 2);
		startActivity(intent);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is handled; repeats from holding the key fall through to
		// the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			Intent intent = new Intent(this,MainStartActivity.class);
			intent.putExtra("EXTRA_CURRENT_MENU_ID", 2);
			startActivity(intent);
			finish();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Cleared first, so both an empty and a filled reply let the next scroll fetch again.
			mLoading = false;
			String questinfo = (String) msg.obj;
			// A reply with no <li> element means no more entries: the spinner and footer are
			// hidden, a toast is shown, and questInfo is left unchanged.
			if (!questinfo.contains("<li>")) {
				mLlLoading.setVisibility(View.GONE);
				Toast.makeText(QuestionaryActivity.this, "没有新数据了", Toast.LENGTH_SHORT).show();
				if (mFooter != null) {
					mFooter.setVisibility(View.GONE);
				}
				return;
			}
			// analysisQusetData returns null when parsing throws; then nothing is appended, but
			// the adapter is still created or refreshed.
			questList = analysisQusetData(questinfo);
			if (questList != null) {
				questInfo.addAll(questList);
			}
			// The adapter, footer and list are set up once, on the first reply with entries, with
			// the footer added before setAdapter. A first page of fewer than 10 entries, for
			// example 7, hides the footer.
			if (mAdapter == null) {
				mAdapter = new QuestAdapter(QuestionaryActivity.this);
				mFootview = (LinearLayout) LayoutInflater.from(QuestionaryActivity.this).inflate(R.layout.list_footer, null);
				mFooter = mFootview.findViewById(R.id.footer);
				mLv.addFooterView(mFootview);
				if (questInfo.size() < 10) {
					mFooter.setVisibility(View.GONE);
				}
				mLv.setAdapter(mAdapter);
				mLlLoading.setVisibility(View.GONE);
			} else {
				mAdapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * Runs a SAX parse of the reply with a QuestionatyAnalysis handler and returns that handler's
	 * list; any exception is printed and the method returns null.
	 */
	private List<QuestionaryModel> analysisQusetData(String data) { 
		List<QuestionaryModel> quests = null;
		SAXParserFactory spf = SAXParserFactory.newInstance();
		QuestionatyAnalysis qa = new QuestionatyAnalysis();
		XMLReader xmlReader;
		try { // 解析文件
			xmlReader = spf.newSAXParser().getXMLReader();
			xmlReader.setContentHandler(qa);
			xmlReader.parse(new InputSource(new StringReader(data)));
			quests = qa.getData(); // 获得数据
		} catch (Exception e) {
			System.out.println("解析数据错误：" + e.getMessage());
			e.printStackTrace();
		}
		
		
		return quests; // 返回解析后的数据
	}
	
	
	private class QuestAdapter extends BaseAdapter {
		Context context;
		
		private LayoutInflater mInflater;

		public QuestAdapter(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			// Reads questInfo directly, so the count grows as soon as the handler appends, and
			// notifyDataSetChanged redraws the rows.
			return questInfo.size();
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(int position) {
			return questInfo.get(position);
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.adapter_dc, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.jianjie = (TextView) convertView.findViewById(R.id.jianjie);
				holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
				holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final QuestionaryModel questionInfo = questInfo.get(position);
			holder.title.setText(questionInfo.getTitle());
			holder.jianjie.setText(questionInfo.getContent());
			holder.tv_count.setText(questionInfo.getNum()+"人参与");
			// Keeps only the text before the first space of the time; a time with no space is
			// shown whole.
			holder.tv_date.setText(questionInfo.getTime().split(" ")[0]);
			// A fresh listener is attached on every bind, so a recycled row opens the entry now at
			// this position.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent  = new Intent(QuestionaryActivity.this,TsetingActivity.class);
					intent.putExtra("title", questionInfo.getTitle());
					intent.putExtra("content", questionInfo.getContent());
					intent.putExtra("num", questionInfo.getNum()+"人参与过");
					intent.putExtra("id", questionInfo.getId());
					startActivity(intent);
				}
			});
			return convertView;
		}
		class ViewHolder{
			TextView title;
			TextView jianjie;
			TextView tv_count;
			TextView tv_date;
		}
		
	}
	/**
	 * Runs off the main thread: it builds the request map, blocks on the network call, and hands
	 * any non-null reply to mHandler.
	 */
	private class OnceQuestionData implements Runnable {
		@Override
		public void run() {
			HashMap<String, String> maps = new HashMap<String, String>();
			maps.put("mk", "171");
			maps.put("bs", AppManager.getDate());
			maps.put("opt", "0");
			// A null or empty time leaves out the paging parameter, which requests the first page.
			if (time != null && !time.equals("")) {
				maps.put("time", time);
			}
			String data = TCPNewSendAndReceive.SendAndReceive(maps);
			if (data != null) {
	    		Message msg = mHandler.obtainMessage();
				msg.obj = data;
				msg.sendToTarget();
			} else {
				// A null reply posts no message, so the flag is reset here to let a later scroll
				// retry; the spinner and footer stay as they are.
				mLoading = false;
			}

		}
		

	}
}
