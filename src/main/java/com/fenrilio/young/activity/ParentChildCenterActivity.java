/*
 * Composes a parent-child post made of text, a child chosen in the spinner and an optional video,
 * and publishes it. The extras edittext, jurisdPosition and videoPath restore the screen when
 * VideoActivity reopens it, and VideoActivity is given the current text and selection before it
 * starts. Publishing runs Release on a worker thread, which uploads the video over FTP first when
 * there is one and then sends the request. mHandler receives the outcome on the UI thread,
 * re-enables the button and treats a reply containing <result>0</result> as success.
 */
package com.fenrilio.young.activity;

import android.content.Context;
import android.content.Intent;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrilio.young.R;
import com.fenrilio.young.network.FtpUpload;
import com.fenrilio.young.network.TCPNewSendAndReceive;
import com.fenrilio.young.tool.BaseActivity;
import com.fenrilio.young.tool.Tool;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

/**
 * 亲子中心发布：文字（edittext）、所选孩子（jurisdPosition）和视频（videoPath），发布到班级圈
 */
public class ParentChildCenterActivity extends BaseActivity implements View.OnClickListener {
	private Context ctx;
	private EditText et_content;
	private Spinner spinner_user;
	private TextView tv_release;
	private LinearLayout ll_loading_hints;
	/**
	 * Child IDs in the same order as the spinner's names, so a spinner position indexes straight
	 * into this list.
	 */
	private List<String> mUserID;
	/**
	 * Null or empty means the post is sent without a video.
	 */
	private String videoPath = null;
	/**
	 * Set by Release only when a video path is present, then read later in the same run to add the
	 * pic parameter.
	 */
	private String videoName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parent_child_center);
		AppManager.getInstance().addActivity(this);
		ctx = this;
		et_content = (EditText) findViewById(R.id.et_content);
		spinner_user = (Spinner) findViewById(R.id.spinner_user);
		tv_release = (TextView) findViewById(R.id.tv_release);
		ll_loading_hints = (LinearLayout) findViewById(R.id.ll_loading_hints);
		ImageView iv_video = (ImageView) findViewById(R.id.iv_video);
		findViewById(R.id.iv_return).setOnClickListener(this);
		tv_release.setOnClickListener(this);
		iv_video.setOnClickListener(this);

		mUserID = Tool.getUserID(ctx);
		spinner_user.setAdapter(new ArrayAdapter<String>(ctx, R.layout.list_spinner_home,
				R.id.tv_home_spinner, Tool.getChildrenUserName(ctx)));
		Intent intent = getIntent();
		et_content.setText(intent.getStringExtra("edittext"));
		int jurisdPosition = intent.getIntExtra("jurisdPosition", 0);
		// The restored position is applied only when it is in range; for example, position 2 with
		// two children keeps the spinner's default selection.
		if (jurisdPosition < mUserID.size()) {
			spinner_user.setSelection(jurisdPosition);
		}
		videoPath = intent.getStringExtra("videoPath");
		if (!TextUtils.isEmpty(videoPath)) {
			// The thumbnail is built synchronously on the UI thread as the screen opens.
			iv_video.setImageBitmap(ThumbnailUtils.createVideoThumbnail(videoPath,
					MediaStore.Images.Thumbnails.MINI_KIND));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return:
			finish();
			break;
		case R.id.iv_video:// 选择或拍摄视频，返回时带回已输入的内容
			Intent intent = new Intent(ctx, VideoActivity.class);
			intent.putExtra("choice", "ParentChildCenterActivity");
			intent.putExtra("edittext", et_content.getText().toString());
			// The current selection is passed out so it can come back as jurisdPosition.
			intent.putExtra("jurisdPosition", spinner_user.getSelectedItemPosition());
			startActivity(intent);
			break;
		case R.id.tv_release:
			if (TextUtils.isEmpty(et_content.getText())) {
				Toast.makeText(ctx, "内容不能为空", Toast.LENGTH_SHORT).show();
			} else if (mUserID.size() == 0) {
				Toast.makeText(ctx, "没有可操作的孩子信息", Toast.LENGTH_SHORT).show();
			} else {
				// Disabling the button keeps a second Release thread from starting until mHandler
				// re-enables it.
				tv_release.setClickable(false);
				ll_loading_hints.setVisibility(View.VISIBLE);
				// The child ID and text are read now, on the UI thread, and handed to the worker.
				new Thread(new Release(mUserID.get(spinner_user.getSelectedItemPosition()),
						et_content.getText().toString())).start();
			}
			break;
		}
	}

	/** 有视频时先用FTP上传，再提交发布内容（mk 84） */
	class Release implements Runnable {
		private String studentid;
		private String content;

		Release(String studentid, String content) {
			this.studentid = studentid;
			this.content = content;
		}

		@Override
		public void run() {
			Message message = mHandler.obtainMessage();
			if (!TextUtils.isEmpty(videoPath)) {
				// dir keeps its trailing slash; for "/sdcard/v/a.mp4" dir is "/sdcard/v/" and
				// videoName is "a.mp4".
				String dir = videoPath.substring(0, videoPath.lastIndexOf("/") + 1);
				videoName = videoPath.substring(videoPath.lastIndexOf("/") + 1);
				String upload = FtpUpload.ftpUpload(MainActivity.tcpIP, "21", "<FTP_USER>", "<FTP_PASSWORD>",
						"D:\\allphoto\\theclassdynamic", dir, videoName);
				// Any result other than "1" counts as failure; the "upload" marker selects the
				// upload-specific toast, and returning skips the publish request.
				if (!"1".equals(upload)) {
					message.obj = "upload";
					message.sendToTarget();
					return;
				}
			}
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("mk", "84");
			params.put("bs", AppManager.getDate());
			params.put("opt", "1");
			params.put("studentid", studentid);
			try {
				// If encoding throws, contents is left out of params and the request is still
				// sent.
				params.put("contents", URLEncoder.encode(content, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The pic parameter carries only the file name, the same name that was uploaded.
			if (videoName != null) {
				params.put("pic", videoName);
			}
			// mHandler treats a null reply the same as a failed one.
			message.obj = TCPNewSendAndReceive.SendAndReceive(params);
			message.sendToTarget();
		}
	}

	/**
	 * Created while the activity is constructed on the UI thread, so handleMessage runs there and
	 * may touch views.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every outcome hides the loading hint and re-enables the button.
			ll_loading_hints.setVisibility(View.GONE);
			tv_release.setClickable(true);
			String obj = (String) msg.obj;
			if ("upload".equals(obj)) {
				Toast.makeText(ctx, "上传失败,请重试", Toast.LENGTH_SHORT).show();
			} else if (obj != null && obj.contains("<result>0</result>")) {
				Toast.makeText(ctx, "发布成功", Toast.LENGTH_SHORT).show();
				// On success, opens the class dynamics screen and closes this one.
				startActivity(new Intent(ctx, ClassDynamics.class));
				finish();
			} else {
				Toast.makeText(ctx, "发布失败，请重试", Toast.LENGTH_SHORT).show();
			}
		}
	};
}
