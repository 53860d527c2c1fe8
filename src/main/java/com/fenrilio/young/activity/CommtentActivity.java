/*
 * Shows the comments of one item, whose name, id and comment count arrive in the starting intent,
 * and lets the user post a new comment. Network calls run on plain worker threads. LookComment
 * fetches a page and ReleaseComm posts a comment, and each hands the raw reply string to a
 * main-thread handler. mHandler parses the page and appends it to mCommList, which backs the list
 * adapter. mHandler1 checks the post status and, on success, clears the list and reloads from the
 * first page. Paging is driven by the time field, which is set from the last loaded comment when
 * the list is scrolled to its end.
 */
package com.fenrilio.young.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.fenrilio.young.R;
import com.fenrilio.young.analysis.CommtentAnalysis;
import com.fenrilio.young.model.Commentmodel;
import com.fenrilio.young.network.TCPNewSendAndReceive;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class CommtentActivity extends Activity{
	ImageView mIvBack;
	TextView mTvName;
	TextView mTvNum;
	ListView mListview;
	LinearLayout mLlLoading;
	TextView mTvComm;
	EditText mEtComment;
	Button mBtnSendComment;
	LinearLayout mLlInputComment;
	LinearLayout mLlComm;

	private SharedPreferences spUser;
	private CommAdapter mAdapter;
	/**
	 * Holds only the most recently parsed page. mCommList below accumulates every page and is what
	 * the adapter reads.
	 */
	private List<Commentmodel> mCommInfo = new ArrayList<Commentmodel>();
	private String mId;
	/**
	 * Running total shown in mTvNum. It is seeded from the intent's num and incremented after each
	 * successful post.
	 */
	private int count;
	private String mNum;
	/**
	 * Paging cursor. Null or empty asks for the first page, and otherwise it holds the time of the
	 * last comment already shown.
	 */
	private String time;
	private String mName;
	private List<Commentmodel> mCommList = new ArrayList<Commentmodel>();
	private String userName;
	private LinearLayout mFootview;
	private View mFooter;
	private InputMethodManager mInputManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		AppManager.getInstance().addActivity(this);
		// Has to follow setContentView, because binding looks the views up in the inflated layout.
		ButterKnife.bind(this);
		Intent intent = getIntent();
		if (intent != null) {
			mName = intent.getStringExtra("name");
			mId = intent.getStringExtra("id");
			mNum = intent.getStringExtra("num");
			mTvName.setText(mName);
			mTvNum.setText("共" + mNum + "条评论");
			count = Integer.parseInt(mNum);
		}
		// Keeps the keyboard hidden on entry. It is shown only when the comment bar is tapped.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initData();
		initListener();
	}

	private void initListener() {
		mListview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//当前是未滑动的状态并且是最后一个item
				if (scrollState == 0 && view.getLastVisiblePosition() == view.getCount() - 1) {
					mFooter.setVisibility(View.VISIBLE);
					// Sends the last comment's time so the next request returns the page after it.
					time = mCommList.get(mCommList.size() - 1).getTime();
					new Thread(new LookComment()).start();
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
	}

	private void initData() {
		mLlLoading.setVisibility(View.VISIBLE);
		new Thread(new LookComment()).start();
	}

	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_back:
				Intent intent = new Intent(this, TrainDetailActivity.class);
				intent.putExtra("name", mName);
				intent.putExtra("id", mId);
				startActivity(intent);
				finish();
				break;
			case R.id.tv_comm:
				// Stored in a field because mHandler1 later uses it to hide the keyboard after a
				// post.
				mInputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				mLlComm.setVisibility(View.GONE);
				mLlInputComment.setVisibility(View.VISIBLE);
				mEtComment.requestFocus();
				mInputManager.showSoftInput(mEtComment, InputMethodManager.SHOW_FORCED);
				break;
			case R.id.btn_send_comment:
				// Only an empty field is rejected. A comment made only of spaces is still sent.
				if (TextUtils.isEmpty(mEtComment.getText())) {
					Toast.makeText(this, "评论不能为空", Toast.LENGTH_SHORT).show();
				} else {
					mLlLoading.setVisibility(View.VISIBLE);
					spUser = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
					userName = spUser.getString("USER_NAME", "");
					new Thread(new ReleaseComm()).start();
				}
				break;
		}
	}

	/**
	 * Sends the comment as opt 2. It reads mEtComment from a worker thread, and a null reply is
	 * posted as an empty reply, which mHandler1 treats as a server error.
	 */
	private class ReleaseComm implements Runnable {
		@Override
		public void run() {
			HashMap<String, String> parameter = new HashMap<>();
			parameter.put("mk", "174");
			parameter.put("bs", AppManager.getDate());
			parameter.put("opt", "2");
			parameter.put("schoolid", mId);
			parameter.put("conment", mEtComment.getText().toString());
			parameter.put("zh", userName);
			String returns = TCPNewSendAndReceive.SendAndReceive(parameter);
			if (returns == null) {
				returns = "";
			}
			if (returns != null) {
				if (returns != null) {
					Message message = mHandler1.obtainMessage();
					message.obj = returns;
					message.sendToTarget();
				}
			}
		}
	}

	/**
	 * Created on the main thread, so replies from ReleaseComm are handled there and can touch the
	 * views.
	 */
	Handler mHandler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String obj = (String) msg.obj;
			if (!obj.contains("<cg>")) {
				mLlLoading.setVisibility(View.GONE);
				Toast.makeText(CommtentActivity.this, "服务器返回错误", Toast.LENGTH_SHORT).show();
			} else {
				// Takes the text between the last <cg> and </cg>. For example, a reply ending in
				// <cg>0</cg> yields "0". Any status other than "0" or "1" skips both branches.
				String status = obj.substring(obj.lastIndexOf("<cg>") + 4, obj.lastIndexOf("</cg>"));
				if (status.equals("0")) {
					mLlLoading.setVisibility(View.GONE);
					Toast.makeText(CommtentActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
					mEtComment.setText("");
					count++;
					mTvNum.setText("共" + String.valueOf(count) + "条评论");
					// Resets the cursor and empties the list before refetching, so the new comment
					// appears in a freshly loaded first page instead of being appended after the
					// old ones.
					time = null;
					mCommList.clear();
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
					mLlLoading.setVisibility(View.VISIBLE);
					new Thread(new LookComment()).start();
				} else if (status.equals("1")) {
					mLlLoading.setVisibility(View.GONE);
					Toast.makeText(CommtentActivity.this, "评论失败，请重试", Toast.LENGTH_SHORT).show();
				}
			}
			// Runs for every reply, whether it succeeded or failed, and returns the screen from
			// the input box to the comment bar.
			mLlInputComment.setVisibility(View.GONE);
			mLlComm.setVisibility(View.VISIBLE);
			mEtComment.clearFocus();
			mInputManager.hideSoftInputFromWindow(mEtComment.getWindowToken(), 0);
		}
	};
	/**
	 * Fetches one page as opt 4, starting after time when it is set. A null reply is dropped
	 * silently.
	 */
	private class LookComment implements Runnable {
		@Override
		public void run() {
			HashMap<String, String> parameter = new HashMap<>();
			parameter.put("mk", "174");
			parameter.put("bs", AppManager.getDate());
			parameter.put("opt", "4");
			parameter.put("schoolid", mId);
			if (time != null && !time.equals("")) {
				parameter.put("time", time);
			}
			String returns = TCPNewSendAndReceive.SendAndReceive(parameter);
			if (returns != null) {
				if (returns != null) {
					Message message = mHandler.obtainMessage();
					message.obj = returns;
					message.sendToTarget();
				}
			}
		}
	}

	/**
	 * Handles each page reply from LookComment on the main thread, whether it is the first page, a
	 * later page or a reload after posting.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String obj = (String) msg.obj;
			// A reply without any <li> entry is taken as an empty page, meaning the end of the
			// comments.
			if (!obj.contains("<li>")) {
				mLlLoading.setVisibility(View.GONE);
				Toast.makeText(CommtentActivity.this, "没有更多评论了", Toast.LENGTH_SHORT).show();
				// the footer only exists once the first page has been shown
				if (mFooter != null) {
					mFooter.setVisibility(View.GONE);
				}
			} else {
				// analysisCommData returns null on a parse error, in which case nothing is added.
				mCommInfo = analysisCommData(obj);
				if (mCommInfo != null) {
					mCommList.addAll(mCommInfo);
				}
				// Only the first reply builds the adapter and footer. Later pages, including the
				// reload after a post, just notify the existing adapter.
				if (mAdapter == null) {
					mAdapter = new CommAdapter(CommtentActivity.this);
					mFootview = (LinearLayout) LayoutInflater.from(CommtentActivity.this).inflate(R.layout.list_footer, null);
					mFooter = mFootview.findViewById(R.id.footer);
					// The footer is added before setAdapter so the list wraps the adapter together
					// with its footer.
					mListview.addFooterView(mFootview);
					// A first page with fewer than 10 comments hides the loading footer at once.
					if (mCommList.size() < 10) {
						mFooter.setVisibility(View.GONE);
					}
					mListview.setAdapter(mAdapter);
					mLlLoading.setVisibility(View.GONE);
				} else {
					mAdapter.notifyDataSetChanged();
					mLlLoading.setVisibility(View.GONE);
				}
			}
		}
	};

	private class CommAdapter extends BaseAdapter {
		Context context;
		private LayoutInflater mInflater;

		public CommAdapter(Context context) {
			this.context = context;
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Counts comments only. The footer row is added by the ListView and is not part of
			// this count.
			return mCommList.size();
		}

		@Override
		public Object getItem(int position) {
			return mCommList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its holder in the tag, so findViewById runs only when a row is
			// first inflated.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.comment_adapter, null);
				holder.account = (TextView) convertView
						.findViewById(R.id.tv_account);
				holder.content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder.dayTime = (TextView) convertView
						.findViewById(R.id.tv_daytime);
				holder.hourTime = (TextView) convertView
						.findViewById(R.id.tv_hourtime);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Commentmodel mAirPlane = mCommList.get(position);
			holder.account.setText(mAirPlane.getZh());
			holder.content.setText(mAirPlane.getComment());
			// The time is expected as "date time" separated by a space. A null time is skipped.
			if (mAirPlane.getTime() != null) {
				// The part before the first space goes to dayTime and the first 8 characters after
				// it go to hourTime. For example, a time part of "12:34:56.0" is shown as
				// "12:34:56".
				holder.dayTime.setText(mAirPlane.getTime().split(" ")[0]);
				String str = mAirPlane.getTime().split(" ")[1];
				holder.hourTime.setText(str.substring(0, 8));
			}

			return convertView;
		}

		class ViewHolder {
			TextView account;
			TextView content;
			TextView dayTime;
			TextView hourTime;
		}

	}

	/**
	 * Feeds the reply through a SAX parser with CommtentAnalysis as the content handler, then
	 * returns what that handler collected.
	 */
	private List<Commentmodel> analysisCommData(String result) {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		CommtentAnalysis commdata = new CommtentAnalysis();
		try {
			// Turning off external entities stops the parser from resolving entity references that
			// point outside the reply text.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception ignored) {
			// the platform parser may not recognise these features
		}
		try {
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			reader.setContentHandler(commdata);
			reader.parse(new InputSource(new StringReader(result)));
		} catch (Exception e) {
			System.out.println("解析数据错误：" + e.getMessage());
			e.printStackTrace();
			return null;
		}
		return commdata.getData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of a held back key counts. Like iv_back, it reopens
		// TrainDetailActivity with the same name and id and closes this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent(this, TrainDetailActivity.class);
			intent.putExtra("name", mName);
			intent.putExtra("id", mId);
			startActivity(intent);
			finish();
			return true;
		}
		// Other keys are reported as not handled.
		return false;
	}


}
