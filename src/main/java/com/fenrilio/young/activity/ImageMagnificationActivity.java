/*
 * Full-screen viewer for a local image file passed in the "file" extra, loaded through Universal
 * Image Loader with the launcher icon as placeholder. Viewing the file hands its path to the
 * picture database helper. Tapping the image or pressing back routes by the "choice" extra: to
 * MainStartActivity on menu 1, to MessageActivity, to PhotoActivity with the chat extras read in
 * onCreate forwarded, or an ordinary back.
 */
package com.fenrilio.young.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.fenrilio.young.R;
import com.fenrilio.young.sqilte.PushPictureViewSqlite;
import com.fenrilio.young.tool.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ImageMagnificationActivity extends BaseActivity implements
		View.OnClickListener {
	private Context ctx;
	private ImageView imageView = null;
	private com.nostra13.universalimageloader.core.ImageLoader mLoader = com.nostra13.universalimageloader.core.ImageLoader
			.getInstance();
	private DisplayImageOptions mOptions;
	private PushPictureViewSqlite mSqlite = null;
	// 显示选择
	private String choice = null;
	// 发送人，接收人
	private String userID = null;
	private String studentID = null;
	private String sendName = null;
	private String receiveName = null;
	// 聊天传回信息
	private String maillist = null;

	private String edittext = null;
	private int jurisdPosition=0;

	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {// 初始化
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_magnification);
		AppManager.getInstance().addActivity(this);
		this.ctx = this;
		this.mSqlite = new PushPictureViewSqlite(this);

		imageView = (ImageView) findViewById(R.id.imageView);
		imageView.setOnClickListener(this);

		Intent intent = getIntent();
		receiveName = intent.getStringExtra("receiveName");
		maillist = intent.getStringExtra("maillist");
		userID = intent.getStringExtra("userID");
		studentID = intent.getStringExtra("studentID");
		sendName = intent.getStringExtra("sendName");
		edittext = intent.getStringExtra("edittext");
		jurisdPosition=intent.getIntExtra("jurisdPosition", 0);

		this.mLoader.init(ImageLoaderConfiguration.createDefault(this));
		// RGB_565 stores 2 bytes per pixel instead of 4, so a 1000x1000 image takes about 2 MB
		// rather than 4 MB; EXACTLY scales to the view size.
		this.mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		String file = getIntent().getStringExtra("file");
		choice = getIntent().getStringExtra("choice");
		// Without a file extra nothing is shown and nothing is passed to the database helper.
		if (file != null) {

			mLoader.displayImage("file://" + file, imageView, mOptions);

			mSqlite.setPhotoLook(file);
		}
	}

	@Override
	public void onClick(View v) {
		// A missing choice behaves the same as "CommunicationActivity".
		if (choice == null) {
			Intent intent = new Intent(ctx, MainStartActivity.class);
			intent.putExtra("EXTRA_CURRENT_MENU_ID", 1);
			startActivity(intent);
		} else {
			if (choice.equals("CommunicationActivity")) {
				Intent intent = new Intent(ctx, MainStartActivity.class);
				intent.putExtra("EXTRA_CURRENT_MENU_ID", 1);
				startActivity(intent);
			} else if (choice.equals("MessageActivity")) {
				Intent intent = new Intent(ctx, MessageActivity.class);
				startActivity(intent);
			} else if (choice.equals("PhotoActivity")) {
				Intent intent = new Intent(ctx, PhotoActivity.class);

				// A userID means one-to-one chat: studentID is forwarded as sendId and userID as
				// receiveId.
				if (userID != null) {
					intent.putExtra("choice", "ChatActivity");
					intent.putExtra("maillist", maillist);
					intent.putExtra("sendId", studentID);
					intent.putExtra("sendName", sendName);
					intent.putExtra("receiveId", userID);
					intent.putExtra("receiveName", receiveName);
				} else if (maillist != null) {
					if (maillist.equals("GroupChatActivity")) {
						intent.putExtra("choice", maillist);
					}
				}
				startActivity(intent);
			}
             else if (choice.equals("ChatActivity")) {
            	 this.onBackPressed();
			}
             else if (choice.equals("ParentChildCenterActivity")) {
            	 this.onBackPressed();
			} 
             else if (choice.equals("GroupChatActivity")) {
            	 this.onBackPressed();
			} else if (choice.equals("TaskSeeActivity")) {
				this.onBackPressed();
			} else if (choice.equals("RecipesNewActivity")) {
				this.onBackPressed();

			}

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checking repeat count 0 makes a held key act only once.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			 if (choice != null) {
			if (choice.equals("CommunicationActivity")) {
				Intent intent = new Intent(ctx, MainStartActivity.class);
				intent.putExtra("EXTRA_CURRENT_MENU_ID", 1);
				startActivity(intent);
			} else if (choice.equals("MessageActivity")) {
				Intent intent = new Intent(ctx, MessageActivity.class);
				startActivity(intent);
			} else {
				this.onBackPressed();
			}
			} else {
				this.onBackPressed();
			}
			// Consuming the key stops default back handling from also running after a
			// startActivity branch.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
