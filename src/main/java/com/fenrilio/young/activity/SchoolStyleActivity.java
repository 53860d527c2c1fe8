/*
 * Shows a web page in a WebView. The URL comes from the BannerURL extra or, without that extra,
 * from the server. In the server case ConnectService sends an XML request with the user id over
 * TCP on a worker thread and posts the reply to mHandler. mHandler parses out a URL and loads it,
 * or loads a fixed fallback page. MyWebViewClient records each navigated URL in urlstr, which the
 * download listener hands to an external viewer.
 */
package com.fenrilio.young.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fenrilio.young.R;
import com.fenrilio.young.analysis.SchoolStyleAnalytical;
import com.fenrilio.young.network.TCPStringSendAndReceive;
import com.fenrilio.young.service.NewMessageFlags;
import com.fenrilio.young.tool.BaseActivity;
import com.fenrilio.young.tool.Tool;
import com.fenrilio.young.tool.TopReturn;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class SchoolStyleActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_return;
	private Context ctx;
	private TopReturn topReturn;
	private TextView tv_error;
	private WebView web_school_style;
	/**
	 * Null when the screen was started without the extra, and onClick uses that to choose which
	 * menu id to return to.
	 */
	private String BannerURL = null;
	private String urlstr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_style);
		AppManager.getInstance().addActivity(this);
		ctx = this;
		topReturn = new TopReturn(this, 1);
		topReturn.initTopReturn();
		initView();

		BannerURL = getIntent().getStringExtra("BannerURL");
		urlstr = BannerURL;
		if (BannerURL == null) {
			new Thread(new ConnectService()).start();
		} else {
			tv_return.setText("");
			if (BannerURL.contains("http://") || BannerURL.contains("https://")) {
				web_school_style.loadUrl(BannerURL);
			} else {
				web_school_style.loadUrl("http://" + BannerURL);
			}

		}
	}

	private void initView() {
		tv_return = (TextView) findViewById(R.id.tv_return);
		tv_return.setOnClickListener(this);
		tv_error = (TextView) findViewById(R.id.tv_error);
		tv_error.setVisibility(View.GONE);
		web_school_style = (WebView) findViewById(R.id.web_school_style);
		web_school_style.getSettings().setJavaScriptEnabled(true);
		web_school_style.setWebViewClient(new MyWebViewClient());
		web_school_style.setDownloadListener(new MyDownloadListener());
	}

	/**
	 * Returns whatever URL the SAX handler holds when parsing stops. Parse errors are only
	 * printed, so the result may be incomplete.
	 */
	private String analysisData(String result) {
		SchoolStyleAnalytical mAnal;
		SAXParserFactory parserFactory = SAXParserFactory.newInstance();// 解析数据
		mAnal = new SchoolStyleAnalytical();// 初始化解析
		SAXParser parser;
		try {

			parser = parserFactory.newSAXParser();
			XMLReader xmlReader = parser.getXMLReader();
			xmlReader.setContentHandler(mAnal);
			xmlReader.parse(new InputSource(new StringReader(result)));
		} catch (Exception e) {

			System.out.println("解析数据错误：" + e.getMessage());
		}
		return mAnal.getURL();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Returns with menu id 0 when the page came from the server and 1 when it came from a
		// banner. This screen is not finished here.
		case R.id.tv_return:
			if (BannerURL == null) {
				Intent intent = new Intent(ctx, MainStartActivity.class);
				intent.putExtra("EXTRA_CURRENT_MENU_ID", 0);
				startActivity(intent);
			} else {
				Intent intent = new Intent(ctx, MainStartActivity.class);
				intent.putExtra("EXTRA_CURRENT_MENU_ID", 1);
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView history while there is any, and only then falls to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK&& web_school_style.canGoBack()) {
			web_school_style.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			String msgString = (String) msg.obj;
			String data = null;
			if (msgString != null && msgString.length() > 2)
				data = analysisData(msgString);
			if (data != null && data.length() > 2) {
				web_school_style.loadUrl("http://" + data);
			}else{
				web_school_style.loadUrl("http://www.campus-portal.example/App/ProductDes.html");
			}
			// Clears the first new-message flag once a page has been chosen, whatever the outcome.
			NewMessageFlags.isNewMessage[0] = false;

		}
	};

	class ConnectService implements Runnable {

		@Override
		public void run() {

			StringBuilder sendMsg = new StringBuilder();
			// The message is obtained first and always sent, carrying the reply or null on
			// failure.
			Message msg = mHandler.obtainMessage();
			sendMsg.setLength(0);
			// The id sent is the first element of the list that Tool.getUserID returns.
			sendMsg.append("<xsxx> <xs> <mk>21</mk> <xsid>"
					+ (String) Tool.getUserID(ctx).get(0) + "</xsid> </xs> </xsxx>");
			try {
				String bs = TCPStringSendAndReceive.SendAndReceive(sendMsg
						.toString());
				if (bs != null) {
					msg.obj = bs;
				} else {
					msg.obj = null;
				}

			} catch (Exception e) {

				e.printStackTrace();
				msg.obj = null;
			}
			msg.sendToTarget();
		}
	}

	class MyDownloadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype,
				long contentLength) {
			// Hands urlstr, either the banner URL or the last followed link, to an ACTION_VIEW
			// activity. The download's own url argument is not used.
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(urlstr));
			startActivity(intent);
		}

	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load the link itself. urlstr is kept for the
			// download listener.
			urlstr = url;
			return false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Any load error hides the WebView and shows the error text instead, and nothing in
			// this class makes the WebView visible again.
			tv_error.setVisibility(View.VISIBLE);
			tv_error.setText("404 error");
			web_school_style.setVisibility(View.GONE);
		}

	}
}
