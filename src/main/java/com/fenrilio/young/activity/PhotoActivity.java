/*
 * Shows a grid of photos read from two folders, with a camera cell at position 0. When a choice
 * extra is present it works in send mode, letting the user select one photo and send it to a
 * private chat or a group chat. Sending records the message in local SQLite tables, then binds
 * SendFileService with the file and contact details, then opens the chat screen. Group sending
 * reads its contact data from static fields of GroupChatActivity rather than from extras. Grid
 * positions are one ahead of photoList indexes because of the camera cell, and itemClick holds a
 * grid position. Camera results are saved as PNG into imagePath and put at the front of the list.
 */
package com.fenrilio.young.activity;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrilio.young.R;
import com.fenrilio.young.service.SendFileService;
import com.fenrilio.young.sqilte.ChatLogSqlite;
import com.fenrilio.young.sqilte.GroupLogSqlite;
import com.fenrilio.young.sqilte.PushPictureViewSqlite;
import com.fenrilio.young.tool.BaseActivity;
import com.fenrilio.young.tool.Tool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 照片界面 -- 拍照或选择照片，发送到私聊（choice=ChatActivity）或群聊（choice=GroupChatActivity）
 */
public class PhotoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code matched in onActivityResult to recognise the camera result.
	 */
	private static final int REQUEST_CAMERA = 1;
	private Context ctx;
	private TextView tv_send;// 发送
	private GridView id_gridview;// 照片列表，第0格为拍照
	/**
	 * Filled with imagePath files first, then cameraPath files; new camera shots are inserted at
	 * index 0.
	 */
	private List<String> photoList = new ArrayList<String>();
	private Adapter adapter = new Adapter();
	/** 选中的格子位置，1000 表示未选中；照片为 photoList.get(itemClick - 1) */
	private int itemClick = 1000;
	private ImageLoader mLoader = ImageLoader.getInstance();
	private DisplayImageOptions mOptions;
	/** 拍摄的照片保存目录 */
	private String imagePath = Environment.getExternalStorageDirectory().toString() + "/YoungSafety/SendPhoto";
	/**
	 * The device camera folder is scanned as well, but new shots are saved only to imagePath.
	 */
	private String cameraPath = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera";
	/**
	 * Null means browse only; "ChatActivity" or "GroupChatActivity" selects where a photo is sent.
	 */
	private String choice = null;
	private String sendId = null;
	private String sendName = null;
	private String receiveId = null;
	private String receiveName = null;
	private String maillist = null;

	/**
	 * Both callbacks are empty; the binding exists only to start SendFileService's work.
	 */
	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		AppManager.getInstance().addActivity(this);
		ctx = this;
		Intent intent = getIntent();
		choice = intent.getStringExtra("choice");
		maillist = intent.getStringExtra("maillist");
		sendId = intent.getStringExtra("sendId");
		sendName = intent.getStringExtra("sendName");
		receiveId = intent.getStringExtra("receiveId");
		receiveName = intent.getStringExtra("receiveName");
		tv_send = (TextView) findViewById(R.id.tv_send);
		id_gridview = (GridView) findViewById(R.id.id_gridview);
		findViewById(R.id.tv_return).setOnClickListener(this);
		tv_send.setOnClickListener(this);
		if (choice != null) {
			tv_send.setVisibility(View.VISIBLE);
		}
		// The loader is initialised with a default configuration before any displayImage call in
		// the adapter.
		mLoader.init(ImageLoaderConfiguration.createDefault(this));
		// RGB_565 uses two bytes per pixel, half of ARGB_8888, which keeps the memory cache of
		// many thumbnails smaller.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// The order of these two calls sets the order of photoList and so of the grid.
		addPhotos(imagePath);
		addPhotos(cameraPath);
		id_gridview.setAdapter(adapter);
		id_gridview.setOnItemClickListener(new ItemClick());
		id_gridview.setOnItemLongClickListener(new LongClick());
	}

	/** 加载目录中的jpg/png照片 */
	private void addPhotos(String dir) {
		// listFiles returns null when the folder does not exist or cannot be read, and the list is
		// then left unchanged.
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Lower-casing lets names such as "A.JPG" match too.
			String name = file.getName().toLowerCase();
			if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				photoList.add(file.getPath());
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_send:
			// 1000 is the no-selection marker.
			if (itemClick == 1000) {
				Toast.makeText(ctx, "请选择照片再发送", Toast.LENGTH_SHORT).show();
			} else if (!new File(photoList.get(itemClick - 1)).exists()) {
				Toast.makeText(ctx, "文件不存在！", Toast.LENGTH_SHORT).show();
			} else if (!new Tool().isNetworkAvailable(this)) {
				Toast.makeText(ctx, "您的网络未打开！", Toast.LENGTH_SHORT).show();
			} else if (choice.equals("ChatActivity")) {
				if (TextUtils.isEmpty(receiveId) || TextUtils.isEmpty(sendId)
						|| TextUtils.isEmpty(sendName) || TextUtils.isEmpty(receiveName)) {
					Toast.makeText(ctx, "联系人信息为空", Toast.LENGTH_SHORT).show();
				} else {
					chatSendPhoto(photoList.get(itemClick - 1));
				}
			} else if (choice.equals("GroupChatActivity")) {
				if (TextUtils.isEmpty(GroupChatActivity.xsid) || TextUtils.isEmpty(GroupChatActivity.xsxm)
						|| TextUtils.isEmpty(GroupChatActivity.tempGroupID)
						|| TextUtils.isEmpty(GroupChatActivity.tempGroupName)) {
					Toast.makeText(ctx, "群信息为空", Toast.LENGTH_SHORT).show();
				} else {
					groupSendPhoto(photoList.get(itemClick - 1));
				}
			}
			break;
		case R.id.tv_return:
			goBack();
			break;
		}
	}

	/** 私聊：记录待发送的照片后由SendFileService上传并发送 */
	private void chatSendPhoto(String filePath) {
		String time = AppManager.getDate();
		try {
			PushPictureViewSqlite pushPictureSqlite = new PushPictureViewSqlite(ctx);
			ChatLogSqlite sqlite = new ChatLogSqlite(ctx);
			ContentValues values = new ContentValues();
			if (sqlite.query(receiveId).isEmpty()) {
				values.put("studentID", sendId);
				values.put("sendID", receiveId);
				values.put("sendName", sendName);
				values.put("nameinfo", receiveId);
			}
			if (!pushPictureSqlite.isHaveChat(receiveId)) {
				ContentValues pictureCV = new ContentValues();
				pictureCV.put("url", receiveId);
				pictureCV.put("xsxm", receiveName);
				pictureCV.put("chatContent", "图片");
				pictureCV.put("time", time);
				pictureCV.put("file", filePath);
				pictureCV.put("isLook", "yes");
				pictureCV.put("sendID", sendId);
				pictureCV.put("sendName", sendName);
				pictureCV.put("receiveID", receiveId);
				pictureCV.put("receiveName", receiveName);
				pushPictureSqlite.insert(pictureCV);
			} else {
				pushPictureSqlite.updateContent(receiveId, "图片", time, true, filePath);
			}
			values.put("type", "out");
			values.put("time", time);
			values.put("receiveName", receiveId);
			values.put("photoPath", filePath);
			sqlite.insert(values);
		} catch (Exception e) {
			Toast.makeText(ctx, "记录数据错误", Toast.LENGTH_SHORT).show();
		}
		// The record is written first and the upload is started after it, both before navigating
		// away.
		bindSendFileService(filePath, time);
		startActivity(chatIntent());
	}

	/** 群聊：记录待发送的照片后由SendFileService上传并发送 */
	private void groupSendPhoto(String filePath) {
		String time = AppManager.getDate();
		try {
			PushPictureViewSqlite pushPicture = new PushPictureViewSqlite(ctx);
			if (!pushPicture.isHaveGroupChat(GroupChatActivity.tempGroupID)) {
				ContentValues pictureCV = new ContentValues();
				pictureCV.put("xsxm", GroupChatActivity.tempGroupName);
				pictureCV.put("groupID", GroupChatActivity.tempGroupID);
				pictureCV.put("chatContent", "图片");
				pictureCV.put("file", filePath);
				pictureCV.put("time", time);
				pictureCV.put("isLook", "yes");
				pictureCV.put("myid", GroupChatActivity.xsid);
				pictureCV.put("myxm", GroupChatActivity.xsxm);
				pushPicture.insert(pictureCV);
			} else {
				pushPicture.updateGroupContent(GroupChatActivity.tempGroupID, "图片", filePath, time, true);
			}
			ContentValues values = new ContentValues();
			values.put("type", "out");
			values.put("time", time);
			values.put("groupID", GroupChatActivity.tempGroupID);
			values.put("photoPath", filePath);
			values.put("userID", GroupChatActivity.xsid);
			values.put("name", GroupChatActivity.xsxm);
			new GroupLogSqlite(ctx).insert(values);
		} catch (Exception e) {
			Toast.makeText(ctx, "记录数据错误", Toast.LENGTH_SHORT).show();
		}
		bindSendFileService(filePath, time);
		Intent intent = new Intent(ctx, GroupChatActivity.class);
		intent.putExtra("return", true);
		startActivity(intent);
	}

	/** SendFileService在onBind中上传；每次发送的Intent带各自的data，所以每次都会调用onBind */
	private void bindSendFileService(String filePath, String time) {
		Intent service = new Intent(ctx, SendFileService.class);
		// For example, sending the same file twice gives two different fragments, so the two
		// Intents are not equal.
		service.setData(Uri.fromFile(new File(filePath)).buildUpon()
				.fragment(String.valueOf(System.nanoTime())).build());
		service.putExtra("choice", choice);
		service.putExtra("filePath", filePath);
		service.putExtra("time", time);
		service.putExtra("sendId", sendId);
		service.putExtra("sendName", sendName);
		service.putExtra("receiveId", receiveId);
		service.putExtra("receiveName", receiveName);
		// Binding through the application context keeps the binding from being tied to this
		// activity.
		getApplicationContext().bindService(service, connection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Rebuilds the extras of the conversation this screen came from, so ChatActivity reopens the
	 * same chat.
	 */
	private Intent chatIntent() {
		Intent intent = new Intent(ctx, ChatActivity.class);
		intent.putExtra("maillist", maillist);
		intent.putExtra("userID", receiveId);
		intent.putExtra("studentID", sendId);
		intent.putExtra("sendName", sendName);
		intent.putExtra("receiveName", receiveName);
		return intent;
	}

	/**
	 * With no choice, it returns to MainStartActivity on menu 1 and finishes; in chat modes it
	 * opens the chat screen without finishing; any other choice does nothing.
	 */
	private void goBack() {
		if (choice == null) {
			Intent intent = new Intent(ctx, MainStartActivity.class);
			intent.putExtra("EXTRA_CURRENT_MENU_ID", 1);
			startActivity(intent);
			finish();
		} else if (choice.equals("ChatActivity")) {
			startActivity(chatIntent());
		} else if (choice.equals("GroupChatActivity")) {
			Intent intent = new Intent(ctx, GroupChatActivity.class);
			intent.putExtra("return", true);
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key event acts, so holding Back does not repeat; returning true stops the
		// default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && data != null
				&& data.getExtras() != null) {
			// The "data" extra of an image-capture result holds a small thumbnail bitmap, which is
			// what gets saved.
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			// The date string with its symbols removed becomes the file name.
			String filename = AppManager.removeSymbol(AppManager.getDate()) + ".png";
			try {
				Tool.saveBitmap(imagePath, filename, bitmap);
				// Index 0 in photoList is grid position 1, right after the camera cell.
				photoList.add(0, imagePath + "/" + filename);
				// 新拍的照片在第1格，发送模式下直接选中
				if (choice != null) {
					itemClick = 1;
				}
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(ctx, "照片保存失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	class ItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> p, View v, int position, long id) {
			// Cell 0 launches the camera; a missing camera app is caught and reported.
			if (position == 0) {
				try {
					startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(ctx, "无法打开相机", Toast.LENGTH_SHORT).show();
				}
			} else if (choice != null) {
				itemClick = position;
				adapter.notifyDataSetChanged();
			}
		}
	}

	/** 长按查看大图，点击大图回到本界面 */
	class LongClick implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// Cell 0 has no photo to enlarge; returning true for every cell keeps a normal click
			// from also firing.
			if (position != 0) {
				Intent intent = new Intent(ctx, ImageMagnificationActivity.class);
				intent.putExtra("choice", "PhotoActivity");
				intent.putExtra("file", photoList.get(position - 1));
				// For group chats the maillist extra carries the choice string itself; private
				// chats pass the conversation extras instead.
				if ("GroupChatActivity".equals(choice)) {
					intent.putExtra("maillist", choice);
				} else if (receiveId != null) {
					intent.putExtra("maillist", maillist);
					intent.putExtra("userID", receiveId);
					intent.putExtra("studentID", sendId);
					intent.putExtra("sendName", sendName);
					intent.putExtra("receiveName", receiveName);
				}
				startActivity(intent);
			}
			return true;
		}
	}

	class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			// One extra cell for the camera.
			return photoList.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position == 0 ? null : photoList.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(ctx).inflate(R.layout.item_gridview_photoactivity, null);
			ImageView item = (ImageView) view.findViewById(R.id.iv_photo_image);
			if (position == 0) {
				item.setImageResource(R.drawable.item_photo);
			} else {
				mLoader.displayImage("file://" + photoList.get(position - 1), item, mOptions);
				// Each call inflates a fresh view, so only the selected cell needs its background
				// set and no reset is needed for the others.
				if (itemClick == position) {
					view.findViewById(R.id.item_gridview).setBackgroundColor(Color.parseColor("#1E90FF"));
				}
			}
			return view;
		}
	}
}
