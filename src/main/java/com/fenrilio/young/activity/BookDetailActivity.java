/*
 * Shows one book's details, taking the book id and comment count from the launching intent. A
 * background thread sends a detail request and posts the text reply to mHandler, which parses the
 * XML list and fills the views. A tap on the buy view sends a second request on another thread,
 * and its reply goes to handler, which restyles the buy view when the claim succeeds. The loading
 * view is shown before each request and hidden by whichever handler receives the reply.
 */
package com.fenrilio.young.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.fenrilio.young.R;
import com.fenrilio.young.analysis.BookDetailAnalysis;
import com.fenrilio.young.model.BookDetailInfo;
import com.fenrilio.young.network.TCPNewSendAndReceive;
import com.squareup.picasso.Picasso;

import java.io.StringReader;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 书籍详情页面
 */
public class BookDetailActivity extends Activity {
	
	//  =======================================================控件

	//返回
	ImageView mIvBack;
	//评论
	TextView mTvNum;
	//圆圈
	ImageView mIvCicle;
	//图片
	ImageView mIvPic;
	//书名
	TextView mTvName;
	//购买
	TextView mTvBuy;
	//评分
	RatingBar mRatingbar;
	//作者
	TextView mTvAuthor;
	//类型
	TextView mTvType;
	//更多详情
	TextView mTvReason;
	//加载
	LinearLayout mLlLoading;
	
	//  ================================================================数据
	// 上下文
	private Context mContext;
	//用户首选项
	private SharedPreferences spUser;
	//用户编号
	private String userName;
	//评论
	private String mNum;
	//书籍id
	private String mBookid;
	//详情信息
	private BookDetailInfo mInfo;
	
	
	
	//  ===========================================================请求到数据
	Handler mHandler = new Handler() {
		// Runs on the main thread; msg.obj is null when the detail request got no reply, which
		// hides the loading view and reports a server error.
		public void handleMessage(android.os.Message msg) {
			// A reply without an "<li>" element is treated as a server error before any parsing,
			// while a parse failure or an empty list reports that no data came back.
			String result = (String) msg.obj;
			mLlLoading.setVisibility(View.GONE);
			if (result != null && result.contains("<li>")) {
				List<BookDetailInfo> data = analysisDetailData(result);
				if (data != null && !data.isEmpty()) {
					// Only the first parsed entry is shown; any further entries are ignored.
					mInfo = data.get(0);
					// 图片
					Picasso.with(mContext).load(mInfo.getPic())
							.placeholder(R.drawable.loading)
							.error(R.drawable.no_pic).into(mIvPic);
					// 书名
					mTvName.setText(mInfo.getName());
					// 作者
					mTvAuthor.setText("作者:" + mInfo.getAuthor());
					// 类型
					mTvType.setText("类型:" + mInfo.getBookType());
					// 详情
					mTvReason.setText(mInfo.getReason());
					// 优惠券
					if (mInfo.getBuyLink().equals("0")) {
						// "0" and "1" are the only buy-link values that change the buy view. "0"
						// gets the orange style, and "1" gets the grey style that handler also
						// applies after a successful claim; any other value leaves the layout's
						// default.
						mTvBuy.setBackground(getResources().getDrawable(
								R.drawable.book_detail_shape));
						mTvBuy.setTextColor(Color.parseColor("#ec8613"));
					} else if (mInfo.getBuyLink().equals("1")) {
						mTvBuy.setBackground(getResources().getDrawable(
								R.drawable.book_no_shape));
						mTvBuy.setTextColor(Color.parseColor("#cccccc"));
					}
					// 等级
					if (mInfo.getLevels().equals("0")) {
						// Levels "0" to "10" map to half-star steps, rating = level / 2, so "7"
						// gives 3.5 of 5; a value outside that set leaves the bar's rating
						// unchanged.
						mRatingbar.setRating(00f);
					} else if (mInfo.getLevels().equals("1")) {
						mRatingbar.setRating(0.5f);
					} else if (mInfo.getLevels().equals("2")) {
						mRatingbar.setRating(1.0f);
					} else if (mInfo.getLevels().equals("3")) {
						mRatingbar.setRating(1.5f);
					} else if (mInfo.getLevels().equals("4")) {
						mRatingbar.setRating(2.0f);
					} else if (mInfo.getLevels().equals("5")) {
						mRatingbar.setRating(2.5f);
					} else if (mInfo.getLevels().equals("6")) {
						mRatingbar.setRating(3.0f);
					} else if (mInfo.getLevels().equals("7")) {
						mRatingbar.setRating(3.5f);
					} else if (mInfo.getLevels().equals("8")) {
						mRatingbar.setRating(4.0f);
					} else if (mInfo.getLevels().equals("9")) {
						mRatingbar.setRating(4.5f);
					} else if (mInfo.getLevels().equals("10")) {
						mRatingbar.setRating(5.0f);
					}

				} else {
					Toast.makeText(mContext, "没有返回数据", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(mContext, "服务器返回有误,请重试", Toast.LENGTH_SHORT)
						.show();
			}
		};
	};

	  //==============================================================优惠券
	  Handler handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				String result = (String) msg.obj;
				mLlLoading.setVisibility(View.GONE);
				if(result != null && result.contains("<result>") && result.lastIndexOf("</result>") >= result.lastIndexOf("<result>")+8){
					// Takes the text between the last "<result>" and the last "</result>"; the
					// offset 8 is the length of "<result>". A reply with an opening tag but no
					// closing tag after it counts as a server error.
					String value = result.substring(result.lastIndexOf("<result>")+8, result.lastIndexOf("</result>"));
					// "0", "1" and "2" each show a toast, and only "0" greys the buy view; any
					// other value only hides the loading view.
					if(value.equals("0")){
						Toast.makeText(mContext, "领取成功", Toast.LENGTH_SHORT).show();
						mTvBuy.setBackground(getResources().getDrawable(R.drawable.book_no_shape));
						mTvBuy.setTextColor(Color.parseColor("#cccccc"));
					}else if(value.equals("1")){
						Toast.makeText(mContext, "领取失败", Toast.LENGTH_SHORT).show();
					}else if(value.equals("2")){
						Toast.makeText(mContext, "优惠劵已失效", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(mContext, "服务器返回错误", Toast.LENGTH_SHORT).show();
				}
			};
		};
	


	//  ===============================================================Create
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_detail);
		// ButterKnife.bind must follow setContentView, since it looks the views up in the layout
		// just set, and it must come before initData, which writes to mTvNum and mLlLoading.
		ButterKnife.bind(this);
		AppManager.getInstance().addActivity(this);
		mContext = this;
		initData();

	}

	//  ====================================================================initData
	private void initData() {
		spUser = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
		// An absent user name defaults to the empty string, which is not null and so is still sent
		// as userid by both requests.
		userName = spUser.getString("USER_NAME", "");
		// id
		mBookid = getIntent().getStringExtra("bookid");
		// 评论
		mNum = getIntent().getStringExtra("num");
		mTvNum.setText("共" + mNum + "条评论");
		// 请求数据
		mLlLoading.setVisibility(View.VISIBLE);
		// The network call blocks, so it runs off the main thread, and its reply comes back
		// through mHandler.
		new Thread(new GetData()).start();

	}
 
	//====================================================================onClick
	public void onClick(View view) {
		
		// Only the back, comment-count and buy views are wired to this method, so these ids must
		// match the ones used in the view binder.
		switch (view.getId()) {
		//返回
		case R.id.iv_back:
			this.finish();
			break;
		//评论
		case R.id.tv_num:
			Intent intent = new Intent(mContext,BookCommentActivity.class);
			intent.putExtra("num", mNum);
			intent.putExtra("bookid", mBookid);
			startActivity(intent);
			// Finishing after starting the comment screen takes this page off the back stack, so
			// pressing back from the comments does not return here.
			finish();
			break;
		//购买
		case R.id.tv_buy:
			mLlLoading.setVisibility(View.VISIBLE);
			// Each tap starts a new claim thread; the loading view is shown first and hidden when
			// handler gets the reply.
			new Thread(new getCoupon()).start();
			break;
		}
	}

	  //==============================================================领取优惠券
	  private class getCoupon implements Runnable{

		@Override
		public void run() {
			HashMap<String, String> params = new HashMap<String, String>();
			// The claim request differs from the detail request only by opt "4" and by carrying
			// the book id under "bookid" rather than "id".
			params.put("mk", "178");
			params.put("bs", AppManager.getDate());
			if(userName!=null){
				params.put("userid", userName);
			}
			params.put("opt", "4");
			params.put("bookid", mBookid);
			// Blocking call; a null reply posts an empty message, which hides the loading view and
			// reports a server error.
			String result = TCPNewSendAndReceive.SendAndReceive(params);
			if(result != null){
				Message message = handler.obtainMessage();
				message.obj = result;
				message.sendToTarget();
			} else {
				handler.sendEmptyMessage(0);
			}
		}
	  }
	 
	//  ==================================================================请求网络包含详情
	private class GetData implements Runnable {

		@Override
		public void run() {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("mk", "178");
			params.put("bs", AppManager.getDate());
			params.put("opt", "1");
			if(userName!=null){
				params.put("userid", userName);
			}
			params.put("id", mBookid);
			String result = TCPNewSendAndReceive.SendAndReceive(params);
			// Either branch posts exactly one message, so the loading view shown in initData is
			// always hidden.
			if (result != null) {
				Message message = mHandler.obtainMessage();
				message.obj = result;
				message.sendToTarget();
			} else {
				mHandler.sendEmptyMessage(0);
			}

		}

	}

	// ===========================================================解析xml
	private List<BookDetailInfo> analysisDetailData(String result) {
		// Parses the reply with a SAX reader whose content handler, BookDetailAnalysis, collects
		// the entries. Any exception during parser setup or parsing is logged and returns null,
		// which mHandler treats the same as an empty list.
		SAXParserFactory factory = SAXParserFactory.newInstance();
		BookDetailAnalysis analyses = new BookDetailAnalysis();
		try {
			SAXParser parser = factory.newSAXParser();
			XMLReader xmlReader = parser.getXMLReader();
			xmlReader.setContentHandler(analyses);
			InputSource is = new InputSource(new StringReader(result));
			xmlReader.parse(is);
		} catch (Exception e) {
			System.out.println("解析数据错误：" + e.getMessage());
			e.printStackTrace();
			return null;
		}
		return analyses.getData();
	}
}
