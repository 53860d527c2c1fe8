/*
 * Lists the mp4 files over 20 KB in a fixed folder on external storage, reads a frame from each on
 * a background thread, and shows them in a grid whose cell 0 opens the video recorder. Grid
 * position p above 0 maps to index p-1 in both videoList and bitmapList, and itemClick holds the
 * selected position, with 1000 meaning no selection. Depending on the "choice" extra, the send
 * button either uploads the selected file over TCP and writes a pending private or group chat row
 * at once, or hands the path to another screen. For an upload, ReturnListener later starts a
 * background request that marks the row as sent or failed and broadcasts to the chat screen. A
 * progress dialog is covered by the runnables timeout, and isDismiss keeps the timeout and the
 * result handlers from both dismissing it.
 */
package com.fenrilio.young.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrilio.young.R;
import com.fenrilio.young.network.TCP;
import com.fenrilio.young.network.TCPNewSendAndReceive;
import com.fenrilio.young.network.TcpUploadFile;
import com.fenrilio.young.sqilte.ChatLogSqlite;
import com.fenrilio.young.sqilte.GroupLogSqlite;
import com.fenrilio.young.sqilte.PushPictureViewSqlite;
import com.fenrilio.young.tool.BaseActivity;
import com.fenrilio.young.tool.DataCleanManager;
import com.fenrilio.young.tool.Tool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/** 
* 
* 视频界面 -- 视频列表页面
 */
public class VideoActivity extends BaseActivity implements
		android.view.View.OnClickListener
{
	private Context ctx;// 上下文
	private TextView tvTopReturn;// 返回文本
	private TextView tv_send;// 发送，确定按钮
	private GridView id_gridview;// 视频展示列表
	/**
	 * Absolute paths of the accepted videos, filled once by initData before GetFrame starts;
	 * deletions in LongClick remove entries at the same index as bitmapList.
	 */
	private List<String> videoList = new ArrayList<String>();// 视频集合
	/**
	 * Frame thumbnails kept in memory, parallel to videoList and appended from the GetFrame thread
	 * before the adapter is attached.
	 */
	private List<Bitmap> bitmapList = new ArrayList<Bitmap>();// 缩略图集合
	private Adapter adapter;
	/**
	 * Grid position of the selected cell, counted with the record cell at 0, so the video is
	 * videoList.get(itemClick - 1); 1000 is the no-selection value tested by the send button.
	 */
	private int itemClick = 1000;// 选中的item
	private ImageLoader mLoader = ImageLoader.getInstance();
	private DisplayImageOptions mOptions;
	private ProgressDialog progressDialog = null;// 加载框
	/**
	 * Set by the timeout runnable after it dismisses the dialog; a result handler skips its own
	 * dismiss while this is true and then resets it to false for the next dialog.
	 */
	private boolean isDismiss = false;// 加载框是否已经消失
	/**
	 * Folder scanned for videos; the frame snapshots made while sending are written to its BitMap
	 * subfolder.
	 */
	private String imagePath = Environment.getExternalStorageDirectory()
			.toString() + "/YoungSafety/SendVideo";
	/** 跳转标识 */
	private String choice = null;
	/** 发送方ID */
	private String sendId = null;
	/** 发送方姓名 */
	private String sendName = null;
	/** 接收方ID */
	private String receiveId = null;
	/** 接收放姓名 */
	private String receiveName = null;
	/** 接收方列表ID/群ID */
	private String maillist = null;
	/** 界面名称数据内容 */
	private String edittext = null;
	/** 界面名称权限 */
	private int jurisdPosition = 0;

	/**
	 * Used from upload callbacks and background threads to mark a pending private message as sent
	 * or failed, keyed by its send time.
	 */
	private ChatLogSqlite chatSqlite = new ChatLogSqlite(this);
	private GroupLogSqlite groupChatSqlite = new GroupLogSqlite(this);
	/**
	 * Copied from GroupChatActivity when a group send starts, so the later callbacks still name
	 * the group the video went to.
	 */
	private String tempGroupID = null;// 当前聊天群ID
	private String tempGroupName = null;// 当前聊天群名称

	/**
	 * The extras are read before initView because initView decides the send button's state from
	 * choice. initData must fill videoList before GetFrame starts, since GetFrame walks that list;
	 * the grid gets its adapter only later in mHandler, so it stays empty until the thumbnails
	 * exist.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_teach);
		AppManager.getInstance().addActivity(this);
		ctx = this;
		// 获取传递的参数
		Intent intent = getIntent();
		choice = intent.getStringExtra("choice");
		maillist = intent.getStringExtra("maillist");
		sendId = intent.getStringExtra("sendId");
		sendName = intent.getStringExtra("sendName");
		receiveId = intent.getStringExtra("receiveId");
		receiveName = intent.getStringExtra("receiveName");
		edittext = intent.getStringExtra("edittext");
		jurisdPosition = intent.getIntExtra("jurisdPosition", 0);
		initView();
		initData();
		mLoader.init(ImageLoaderConfiguration.createDefault(this));
		mOptions = new DisplayImageOptions.Builder()// 设置显示参数
		.showImageOnLoading(R.drawable.ic_launcher)// 设置图片加载期间显示的图片
				.showImageForEmptyUri(R.drawable.ic_launcher)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.ic_launcher)// 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)// 设置下载的图片缓存在内存和磁盘中
				.imageScaleType(ImageScaleType.EXACTLY)// 设置图片以如何的编码方式显示
				.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
				.build();
		adapter = new Adapter();
		// 获取视频缩略图
		new Thread(new GetFrame()).start();
		// 显示加载框
		dialogShow("正在加载视频页面，请不要离开和关闭页面！", "请稍等...", 20000);
	}

	/** 加载框 */
	private void dialogShow(String title, String message, int time)
	{
		// Posting runnables with the given delay turns it into a timeout: each result handler
		// removes it first, so it only fires when no result has come back within, for example, the
		// 20000 ms given for the first load.
		progressDialog = ProgressDialog.show(ctx, title, message);
		handlers.postDelayed(runnables, time);
	}

	/** 加载SD卡中视频数据源 */
	private void initData()
	{
		// listFiles gives null for a missing or unreadable folder; that case and an empty folder
		// both leave videoList empty, which GetFrame then reports with message 1001.
		File[] videos = new File(imagePath).listFiles();
		if (videos != null && videos.length != 0)
		{
			for (int i = 0; i < videos.length; i++)
			{
				File file = videos[i];
				// 过滤20k以内的数据
				if (checkIsImageFile(file.getPath()) && file.length() / 1024 > 20)
				{
					// The size test uses integer division, so 21503 bytes gives 20 and is skipped
					// while 21504 bytes gives 21 and is kept.
					videoList.add(file.getPath());
				}
			}
			for (int i = 0; i < videoList.size(); i++)
			{
				System.out.println("videoList----->" + videoList.get(i));
			}
		}
	}

	/** 判断文件是否为mp4视频 */
	private boolean checkIsImageFile(String filename)
	{
		// Takes the text after the last dot in lower case, so "clip.MP4" passes; a path with no
		// dot gives lastIndexOf -1 and the whole path is compared instead.
		String tmpName = filename.substring(filename.lastIndexOf(".") + 1,
				filename.length()).toLowerCase();
		return tmpName.equals("mp4");
	}

	private void initView()
	{
		tv_send = (TextView) findViewById(R.id.tv_send);
		id_gridview = (GridView) findViewById(R.id.id_gridview);
		tvTopReturn = (TextView) this.findViewById(R.id.tv_return);
		tvTopReturn.setOnClickListener(this);
		tv_send.setOnClickListener(this);
		// With no choice extra the send button keeps its layout state and ItemClick ignores
		// selection, so the screen only browses, plays and deletes.
		if (choice != null)
		{
			tv_send.setVisibility(View.VISIBLE);
			// ParentChildCenterActivity uses the button to hand the chosen path back instead of
			// sending it, hence the different label.
			if (choice.equals("ParentChildCenterActivity"))
			{
				tv_send.setText("添加");
			}
		}
	}

	/**
	 * The send button branches on choice: ChatActivity and GroupChatActivity save a frame
	 * snapshot, start an upload whose ReturnListener completes the send, then store a pending row
	 * and open the chat; ParentChildCenterActivity gets the chosen path back. The return button
	 * reopens the screen that matches choice, and a choice value other than the three handled ones
	 * does nothing.
	 */
	@Override
	public void onClick(View v)
	{
		String clickPath = "";
		switch (v.getId())
		{
			case R.id.tv_send:
				// 1000 is the start value and is set again when the selected video is deleted.
				if (itemClick == 1000)
				{
					Toast.makeText(ctx, "请选择视频再发送", 0).show();
				}
				else
				{
					if (choice.equals("ChatActivity"))
					{
						try
						{
							if (TextUtils.isEmpty(receiveId))
							{
								Toast.makeText(ctx, "receiveId为空", 0).show();
							}
							else if (TextUtils.isEmpty(sendId))
							{
								Toast.makeText(ctx, "sendId为空", 0).show();
							}
							else if (TextUtils.isEmpty(sendName))
							{
								Toast.makeText(ctx, "sendName为空", 0).show();
							}
							else if (TextUtils.isEmpty(receiveName))
							{
								Toast.makeText(ctx, "receiveName为空", 0).show();
							}
							else
							{
								// itemClick counts the record cell at position 0, so grid position
								// 3 selects videoList index 2.
								File file = new File(videoList.get(itemClick - 1));
								if (file.exists())
								{
									Tool tool = new Tool();
									if (tool.isNetworkAvailable(this))
									{
										// This local imagePath shadows the field and points at the
										// BitMap subfolder where the snapshot is saved.
										String imagePath = this.imagePath + "/BitMap";
										// The snapshot name is the receiver name plus the current
										// date, passed through removeSymbol, with ".png" added.
										String filename = AppManager.removeSymbol(receiveName
												+ AppManager.getDate())
												+ ".png";
										try
										{
											// getFrameAtTime() with no argument returns a
											// representative frame. If extraction or saving
											// throws, the same steps are tried once more with a
											// new retriever; if both fail, clickPath stays "", and
											// that empty path is stored in the pending row.
											MediaMetadataRetriever media = new MediaMetadataRetriever();
											media.setDataSource(videoList.get(itemClick - 1));
											Tool.saveBitmap(imagePath, filename, media.getFrameAtTime());
											clickPath = imagePath + "/" + filename;
										}
										catch (Exception e)
										{
											e.printStackTrace();
											try
											{
												MediaMetadataRetriever retriever = new MediaMetadataRetriever();
												retriever.setDataSource(videoList.get(itemClick - 1));
												Tool.saveBitmap(imagePath, filename,
														retriever.getFrameAtTime());
												clickPath = imagePath + "/" + filename;
											}
											catch (Exception exception)
											{
												exception.printStackTrace();
											}
										}
										// The send time is the key that links the pending row
										// written below to the later success or failure update.
										String sendTime = AppManager.getDate();
										TcpUploadFile tcpFile = new TcpUploadFile();
										// The listener captures the send time and snapshot path so
										// the asynchronous upload result updates the matching row.
										tcpFile.setReturnListener(new ReturnListener(sendTime, clickPath));
										try
										{
											// Sends the raw file to the upload port; the server's
											// reply reaches ReturnListener.onReturn.
											tcpFile.clientSend(MainActivity.tcpIP,
													MainActivity.uploadFilePort,
													new File(videoList.get(itemClick - 1)));
										}
										catch (Exception e)
										{
											e.printStackTrace();
										}
										// The pending row is written right after the upload
										// starts, without waiting for its result, and
										// insertBeforeSendData also opens the chat screen.
										insertBeforeSendData(sendTime, clickPath);
									}
									else
									{
										Toast.makeText(ctx, "您的网络未打开！", 0).show();
									}
								}
								else
								{
									Toast.makeText(ctx, "文件不存在！", 0).show();
								}
							}
						}
						catch (Exception exception)
						{
							exception.printStackTrace();
							Toast.makeText(ctx, "文件不存在！", 0).show();
						}
					}
					else if (choice.equals("ParentChildCenterActivity"))
					{
						// Passes back the extras this screen received together with the chosen
						// path, so ParentChildCenterActivity can restore its state.
						Intent intent = new Intent(ctx, ParentChildCenterActivity.class);
						intent.putExtra("edittext", edittext);
						intent.putExtra("jurisdPosition", jurisdPosition);
						intent.putExtra("videoPath", videoList.get(itemClick - 1));
						startActivity(intent);
					}
					else if (choice.equals("GroupChatActivity"))
					{
						try
						{
							// Group sends read the static fields of GroupChatActivity, not this
							// screen's extras.
							if (TextUtils.isEmpty(GroupChatActivity.xsid))
							{
								Toast.makeText(ctx, "教师ID为空", 0).show();
							}
							else if (TextUtils.isEmpty(GroupChatActivity.xsxm))
							{
								Toast.makeText(ctx, "教师姓名为空", 0).show();
							}
							else if (TextUtils.isEmpty(GroupChatActivity.tempGroupID))
							{
								Toast.makeText(ctx, "群ID为空", 0).show();
							}
							else if (TextUtils.isEmpty(GroupChatActivity.tempGroupName))
							{
								Toast.makeText(ctx, "群姓名为空", 0).show();
							}
							else
							{
								File file = new File(videoList.get(itemClick - 1));
								if (file.exists())
								{
									Tool tool = new Tool();
									if (tool.isNetworkAvailable(this))
									{
										String imagePath = this.imagePath + "/BitMap";
										String filename = AppManager
												.removeSymbol(GroupChatActivity.tempGroupName
														+ AppManager.getDate())
												+ ".png";
										try
										{
											MediaMetadataRetriever media = new MediaMetadataRetriever();
											media.setDataSource(videoList.get(itemClick - 1));
											Tool.saveBitmap(imagePath, filename, media.getFrameAtTime());
											clickPath = imagePath + "/" + filename;
										}
										catch (Exception e)
										{
											e.printStackTrace();
											try
											{
												MediaMetadataRetriever retriever = new MediaMetadataRetriever();
												retriever.setDataSource(videoList.get(itemClick - 1));
												Tool.saveBitmap(imagePath, filename,
														retriever.getFrameAtTime());
												clickPath = imagePath + "/" + filename;
											}
											catch (Exception exception)
											{
												exception.printStackTrace();
											}
										}
										// The group ID and name are copied before the upload starts because
										// BackstageGroupSendVideo and groupChatSendError read
										// these fields when the upload result comes back.
										tempGroupID = GroupChatActivity.tempGroupID;
										tempGroupName = GroupChatActivity.tempGroupName;
										String sendTime = AppManager.getDate();
										TcpUploadFile tcpFile = new TcpUploadFile();
										tcpFile.setReturnListener(new ReturnListener(sendTime, clickPath));
										try
										{
											tcpFile.clientSend(MainActivity.tcpIP,
													MainActivity.uploadFilePort,
													new File(videoList.get(itemClick - 1)));
										}
										catch (Exception e)
										{
											e.printStackTrace();
										}
										// Writes the pending group rows and, if they are stored,
										// opens the group chat screen.
										insertBeforeSendGroupData(sendTime, clickPath);
									}
									else
									{
										Toast.makeText(ctx, "您的网络未打开！", 0).show();
									}
								}
								else
								{
									Toast.makeText(ctx, "文件不存在！", 0).show();
								}
							}
						}
						catch (Exception exception)
						{
							exception.printStackTrace();
							Toast.makeText(ctx, "文件不存在！", 0).show();
						}
					}
				}
				break;
			case R.id.tv_return:
				// Without choice the screen was opened from the main menu, so it returns there
				// with menu id 1 and finishes; the other branches start their target without
				// finishing this activity.
				if (choice == null)
				{
					Intent intent = new Intent(ctx, MainStartActivity.class);
					intent.putExtra("EXTRA_CURRENT_MENU_ID", 1);
					startActivity(intent);
					finish();
				}
				else
				{
					if (choice.equals("ChatActivity"))
					{
						Intent chatIntent = new Intent(ctx, ChatActivity.class);
						chatIntent.putExtra("maillist", maillist);
						chatIntent.putExtra("userID", receiveId);
						chatIntent.putExtra("studentID", sendId);
						chatIntent.putExtra("sendName", sendName);
						chatIntent.putExtra("receiveName", receiveName);
						chatIntent.putExtra("maillist", maillist);
						startActivity(chatIntent);
					}
					else if (choice.equals("ParentChildCenterActivity"))
					{
						Intent groupIntent = new Intent(ctx, ParentChildCenterActivity.class);
						groupIntent.putExtra("edittext", edittext);
						groupIntent.putExtra("jurisdPosition", jurisdPosition);
						startActivity(groupIntent);
					}
					else if (choice.equals("GroupChatActivity"))
					{
						Intent groupIntent = new Intent(ctx, GroupChatActivity.class);
						groupIntent.putExtra("return", true);
						startActivity(groupIntent);
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Position 0 is the record cell: with a network it opens SmallVideoActivity, forwarding the
	 * chat extras when receiveId is set, or choice and page extras otherwise. Any other position
	 * only selects a video, and only when the screen was opened to pick one.
	 */
	class ItemClick implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> p, View v, int position, long id)
		{
			if (position == 0)
			{
				try
				{
					Tool tool = new Tool();
					if (tool.isNetworkAvailable(VideoActivity.this))
					{
						Intent intent = new Intent(ctx, SmallVideoActivity.class);
						if (choice == null)
						{
							startActivity(intent);
						}
						else if (receiveId != null)
						{
							// receiveId is non-null here but may still be empty, so the same four
							// checks as the send path run before the extras are forwarded.
							if (TextUtils.isEmpty(receiveId))
							{
								Toast.makeText(ctx, "receiveId为空", 0).show();
							}
							else if (TextUtils.isEmpty(sendId))
							{
								Toast.makeText(ctx, "sendId为空", 0).show();
							}
							else if (TextUtils.isEmpty(sendName))
							{
								Toast.makeText(ctx, "sendName为空", 0).show();
							}
							else if (TextUtils.isEmpty(receiveName))
							{
								Toast.makeText(ctx, "receiveName为空", 0).show();
							}
							else
							{
								intent.putExtra("choice", "ChatActivity");
								intent.putExtra("userID", receiveId);
								intent.putExtra("studentID", sendId);
								intent.putExtra("sendName", sendName);
								intent.putExtra("receiveName", receiveName);
								intent.putExtra("maillist", maillist);
								startActivity(intent);
							}
						}
						else
						{
							if (choice.equals("ParentChildCenterActivity"))
							{
								intent.putExtra("choice", choice);
								intent.putExtra("edittext", edittext);
								intent.putExtra("jurisdPosition", jurisdPosition);
								startActivity(intent);
							}
							else if (choice.equals("GroupChatActivity"))
							{
								intent.putExtra("choice", choice);
								startActivity(intent);
							}
						}
					}
					else
					{
						Toast.makeText(ctx, "您的网络未打开！", 0).show();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					Toast.makeText(ctx, "请退出重试", 0).show();
				}
			}
			else
			{
				// In browse-only mode the tap is dropped, so no cell is ever highlighted.
				if (receiveId == null && choice == null) return;
				// Stores the grid position, not the list index; notifyDataSetChanged redraws every
				// cell, so getView highlights the new one and the old one loses its colour.
				itemClick = position;
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * The count is one more than bitmapList to make room for the record cell at position 0;
	 * position p above 0 shows bitmapList.get(p - 1).
	 */
	class Adapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return bitmapList.size() + 1;
		}

		@Override
		public Object getItem(int position)
		{
			return bitmapList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A new view is inflated on each call and convertView is not reused, so a recycled
			// cell cannot keep an earlier highlight.
			View view = LayoutInflater.from(ctx)
					.inflate(R.layout.item_gridview_photoactivity, null);
			ImageView item = (ImageView) view.findViewById(R.id.iv_photo_image);
			if (position == 0)
			{
				item.setImageResource(R.drawable.item_video);
			}
			else
			{
				try
				{
					// A null entry from GetFrame leaves the image empty; the catch covers a
					// position beyond the list.
					item.setImageBitmap(bitmapList.get(position - 1));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// Only the selected position gets the blue background; the other cells keep the
				// layout default.
				if (itemClick == position)
				{
					LinearLayout id_gridview = (LinearLayout) view.findViewById(R.id.item_gridview);
					id_gridview.setBackgroundColor(Color.parseColor("#1E90FF"));
				}
			}
			return view;
		}
	}

	/**
	 * Runs once from onCreate, reading each video with a new MediaMetadataRetriever and then
	 * posting to mHandler, which is the only place the adapter is attached.
	 */
	class GetFrame implements Runnable
	{
		@Override
		public void run()
		{
			// Runs off the UI thread. A video whose frame cannot be read gets a null thumbnail, so
			// bitmapList stays the same length as videoList and index i matches in both lists.
			for (int i = 0; i < videoList.size(); i++)
			{
				try
				{
					String uri = videoList.get(i);
					MediaMetadataRetriever retriever = new MediaMetadataRetriever();
					retriever.setDataSource(uri);
					Bitmap bitmap = retriever.getFrameAtTime();
					bitmapList.add(bitmap);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					bitmapList.add(null);
				}
			}
			// 1001 reports that there are no videos, and 1000 that there is at least one. The
			// handler attaches the adapter and listeners in both cases, so the record cell is
			// always shown.
			Message msg = mHandler.obtainMessage();
			if (bitmapList.size() == 0)
			{
				 msg.what = 1001;
			}
			else
			{
				msg.what = 1000;
			}
			msg.sendToTarget();
		}
	}

	// 视频缩略图，完成后做刷新
	Handler mHandler = new Handler()
	{
		// Runs on the UI thread once thumbnails are ready. It removes the timeout before
		// dismissing; if the timeout has already fired, isDismiss is true, the dismiss is skipped
		// and the flag is reset.
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 1001)
			{
				Toast.makeText(ctx, "文件无视频，点击拍摄视频拍摄", 0).show();
			}
			id_gridview.setAdapter(adapter);
			id_gridview.setOnItemClickListener(new ItemClick());
			id_gridview.setOnItemLongClickListener(new LongClick());
			handlers.removeCallbacks(runnables);
			if (!isDismiss) progressDialog.dismiss();
			isDismiss = false;
		}
	};

	/**
	 * A long press on a video offers play or delete, and the record cell at 0 is ignored.
	 * Returning true consumes the event, so no ordinary click follows it.
	 */
	class LongClick implements AdapterView.OnItemLongClickListener
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3)
		{
			if (position != 0)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setTitle("操作");
				builder.setPositiveButton("播放", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
							Intent intent = new Intent(ctx, PlayVideoActivity.class);
							intent.putExtra("choice", "VideoActivity");
							if (receiveId != null)
							{
								intent.putExtra("userID", receiveId);
								intent.putExtra("studentID", sendId);
								intent.putExtra("sendName", sendName);
								intent.putExtra("receiveName", receiveName);
								intent.putExtra("maillist", maillist);
							}
							// position is the long-pressed grid position captured as final, so
							// position - 1 is the list index of the video to play.
							intent.putExtra("PlayVideo", videoList.get(position - 1));
							startActivity(intent);
						}
					});
				builder.setNegativeButton("删除", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							// The file, its path and its thumbnail are removed at the same index,
							// which keeps both lists aligned (see GetFrame). itemClick is cleared
							// or shifted so it still points to the selected video.
							File file = new File(videoList.get(position - 1));
							DataCleanManager.deleteFile(ctx, file, true);
							videoList.remove(position - 1);
							bitmapList.remove(position - 1);
							// Example: with position 4 selected, deleting position 2 turns
							// itemClick into 3, which after the removal is still the same video.
							if (itemClick == position) itemClick = 1000;
							else if (itemClick != 1000 && itemClick > position) itemClick--;
							adapter.notifyDataSetChanged();
						}
					});
				builder.create().show();
			}
			return true;
		}
	}

	/** 群聊发送视频结果处理 */
	Handler mSendVideoHandler = new Handler()
	{
		// Handles GroupSendVideo results: arg1 1000 means no reply, 0 success with obj holding the
		// snapshot path, and 3 a dissolved group; any other code is reported as a generic failure.
		// On success it stores the summary and group log rows and reopens the group chat.
		public void handleMessage(Message msg)
		{
			handlers.removeCallbacks(runnables);
			int a = msg.arg1;
			switch (a)
			{
				case 1000:
					Toast.makeText(ctx, "返回数据为空，请稍后重试", 0).show();
					break;
				case 0:
					PushPictureViewSqlite pushPicture = new PushPictureViewSqlite(ctx);
					try
					{
						String path = (String) msg.obj;
						// The first video to this group inserts a summary row; after that the
						// existing row is updated with the new preview text, path and time.
						if (!pushPicture.isHaveGroupChat(GroupChatActivity.tempGroupID))
						{
							ContentValues pictureCV = new ContentValues();
							pictureCV.put("xsxm", GroupChatActivity.tempGroupName);
							pictureCV.put("groupID", GroupChatActivity.tempGroupID);
							pictureCV.put("chatContent", "视频");
							pictureCV.put("file", path);
							pictureCV.put("time", AppManager.getDate());
							pictureCV.put("isLook", "yes");
							pictureCV.put("myid", GroupChatActivity.xsid);
							pictureCV.put("myxm", GroupChatActivity.xsxm);
							pushPicture.insert(pictureCV);
						}
						else
						{
							pushPicture.updateGroupContent(GroupChatActivity.tempGroupID, "视频", path,
									AppManager.getDate(), true);
						}
						ContentValues mValues = new ContentValues();
						mValues.put("type", "out");
						mValues.put("time", AppManager.getDate());
						mValues.put("groupID", GroupChatActivity.tempGroupID);
						mValues.put("photoPath", path);
						mValues.put("videoPath", videoList.get(itemClick - 1));
						mValues.put("userID", GroupChatActivity.xsid);
						mValues.put("name", GroupChatActivity.xsxm);
						GroupLogSqlite chatLog = new GroupLogSqlite(ctx);
						chatLog.insert(mValues);
						Intent intent = new Intent(ctx, GroupChatActivity.class);
						intent.putExtra("return", true);
						startActivity(intent);
					}
					catch (Exception e)
					{
						Toast.makeText(ctx, "记录数据错误", 0).show();
					}
					break;
				case 3:
					Toast.makeText(ctx, "群已被解散，请退出群聊", 0).show();
					break;
				default:
					Toast.makeText(ctx, "发送失败，未知错误，请重试", 0).show();
					break;
			}
			if (!isDismiss) progressDialog.dismiss();
			isDismiss = false;
		}
	};

	/** 私聊发送视频结果处理 */
	Handler mSendHandler = new Handler()
	{
		// Handles SendVideo results: codes 0 and 1 both store the chat rows through insertData, 1
		// also reporting that the receiver is offline; 100 to 103 are the missing-field codes set
		// by SendVideo itself and 1000 means no reply.
		public void handleMessage(Message msg)
		{
			handlers.removeCallbacks(runnables);
			int a = msg.arg1;
			switch (a)
			{
				case 0:
					// For code 0, obj holds the snapshot path, or "无" when both frame extractions
					// failed.
					String clickPath = (String) msg.obj;
					insertData(clickPath);
					break;
				case 1000:
					Toast.makeText(ctx, "返回数据为空", 0).show();
					break;
				case 1:
					// SendVideo sets obj only for code 0, so here path is null and insertData
					// extracts the frame itself.
					String path = (String) msg.obj;
					insertData(path);
					Toast.makeText(ctx, "发送成功（对方未在线）", 0).show();
					break;
				case 100:
					Toast.makeText(ctx, "receiveId为空", 0).show();
					break;
				case 101:
					Toast.makeText(ctx, "sendId为空", 0).show();
					break;
				case 102:
					Toast.makeText(ctx, "sendName为空", 0).show();
					break;
				case 103:
					Toast.makeText(ctx, "receiveName为空", 0).show();
					break;
				default:
					Toast.makeText(ctx, "发送失败，未知错误，请重试", 0).show();
					break;
			}
			if (!isDismiss) progressDialog.dismiss();
			isDismiss = false;
		}
	};

	/** 视频文件上传返回结果监听 */
	class ReturnListener implements TcpUploadFile.ServiceReturnListener
	{
		/**
		 * Snapshot path and send time of the message this listener belongs to, fixed when the
		 * upload starts.
		 */
		private String path = null;
		private String time = null;

		public ReturnListener(String sendTime, String clickPath)
		{
			path = clickPath;
			time = sendTime;
		}

		/**
		 * The reply must begin with "result", and the text after it decides the outcome: "result0"
		 * starts the second-stage request on a new thread, while "result2" or any other value
		 * marks the pending row failed.
		 */
		@Override
		public void onReturn(String string)
		{
			string.substring(0, 6);
			if (string.subSequence(0, 6).equals("result"))
			{
				String result = string.substring(6);
				if (result.equals("0"))
				{
					if (choice.equals("ChatActivity"))
					{
						// The second stage makes another blocking network request, so it runs on
						// its own thread.
						new Thread(new BackstageSendVideo(time, path)).start();
					}
					else if (choice.equals("GroupChatActivity"))
					{
						new Thread(new BackstageGroupSendVideo(time, path)).start();
					}
				}
				else
				{
					if (choice.equals("ChatActivity"))
					{
						chatSendError(time);
					}
					else if (choice.equals("GroupChatActivity"))
					{
						groupChatSendError(time);
					}
				}
			}
			// A failed or refused upload reports text without the "result" prefix; the stored row
			// is marked as failed as well.
			else if (choice.equals("ChatActivity"))
			{
				chatSendError(time);
			}
			else if (choice.equals("GroupChatActivity"))
			{
				groupChatSendError(time);
			}
		}
	}

	/** 私聊界面发送失败修改 */
	private void chatSendError(String time)
	{
		// Marks the row with this send time as failed, then broadcasts to the private chat screen
		// with Fid naming the conversation so it can refresh.
		chatSqlite.modifySendErrorResult(time);
		String actionName = "com.fenrilio.young.activity.ChatActivity";
		Intent intent = new Intent(actionName);
		intent.putExtra("ChatActivity", "NewMessage");
		intent.putExtra("Fid", receiveId);
		sendBroadcast(intent);
	}

	/** 群聊界面发送失败修改 */
	private void groupChatSendError(String time)
	{
		// Same as chatSendError for group chat, using the group id copied when the send started.
		groupChatSqlite.modifySendErrorResult(time);
		String actionName = "com.fenrilio.young.activity.GroupChatActivity";
		Intent intent = new Intent(actionName);
		intent.putExtra("GroupChatActivity", "GroupNewMessage");
		intent.putExtra("groupID", tempGroupID);
		sendBroadcast(intent);
	}

	/** 插入发送数据前数据 */
	private void insertBeforeSendData(String time, String path)
	{
		// 将数据插入到数据库中
		try
		{
			// Stores the message before the upload result is known: a home-list summary for the
			// receiver is inserted or updated, and an outgoing chat-log row keyed by the send time
			// is added.
			PushPictureViewSqlite pushPictureSqlite = new PushPictureViewSqlite(ctx);
			ChatLogSqlite sqlite = new ChatLogSqlite(ctx);
			ContentValues groupcv = new ContentValues();
			// An empty query result means this is the first message to this receiver, so only this
			// row carries the conversation's identity columns.
			if (sqlite.query(receiveId).isEmpty())
			{
				groupcv.put("studentID", sendId);
				groupcv.put("sendID", receiveId);
				groupcv.put("sendName", sendName);
				groupcv.put("nameinfo", receiveId);
			}
			// 主界面数据库信息
			if (!pushPictureSqlite.isHaveChat(receiveId))
			{
				ContentValues pictureCV = new ContentValues();
				pictureCV.put("url", receiveId);
				pictureCV.put("xsxm", receiveName);
				pictureCV.put("chatContent", "视频");
				pictureCV.put("time", time);
				pictureCV.put("file", path);
				pictureCV.put("isLook", "yes");
				pictureCV.put("sendID", sendId);
				pictureCV.put("sendName", sendName);
				pictureCV.put("receiveID", receiveId);
				pictureCV.put("receiveName", receiveName);
				pushPictureSqlite.insert(pictureCV);
			}
			else
			{
				// For an existing conversation only the preview text, time and snapshot path are
				// updated.
				pushPictureSqlite.updateContent(receiveId, "视频", time, true, path);
			}
			// 聊天记录数据库信息
			groupcv.put("type", "out");
			groupcv.put("time", time);
			// The receiveName column is given receiveId here, the same as in insertData.
			groupcv.put("receiveName", receiveId);
			groupcv.put("photoPath", path);
			groupcv.put("videoPath", videoList.get(itemClick - 1));
			sqlite.insert(groupcv);
		}
		catch (Exception e)
		{
			Toast.makeText(ctx, "记录数据错误", 0).show();
		}
		// The chat screen is opened whether or not the database writes succeeded.
		Intent intent = new Intent(ctx, ChatActivity.class);
		intent.putExtra("maillist", maillist);
		intent.putExtra("userID", receiveId);
		intent.putExtra("studentID", sendId);
		intent.putExtra("sendName", sendName);
		intent.putExtra("receiveName", receiveName);
		startActivity(intent);
	}

	/** 插入发送数据前数据 */
	private void insertBeforeSendGroupData(String time, String path)
	{
		// 将数据插入到数据库中
		try
		{
			// Unlike the private variant, the group chat screen is opened only when every write
			// succeeds, since the start sits inside the try.
			PushPictureViewSqlite pushPicture = new PushPictureViewSqlite(ctx);
			if (!pushPicture.isHaveGroupChat(GroupChatActivity.tempGroupID))
			{
				ContentValues pictureCV = new ContentValues();
				pictureCV.put("xsxm", GroupChatActivity.tempGroupName);
				pictureCV.put("groupID", GroupChatActivity.tempGroupID);
				pictureCV.put("chatContent", "视频");
				pictureCV.put("file", path);
				pictureCV.put("time", time);
				pictureCV.put("isLook", "yes");
				pictureCV.put("myid", GroupChatActivity.xsid);
				pictureCV.put("myxm", GroupChatActivity.xsxm);
				pushPicture.insert(pictureCV);
			}
			else
			{
				pushPicture.updateGroupContent(GroupChatActivity.tempGroupID, "视频", path, time, true);
			}
			ContentValues mValues = new ContentValues();
			mValues.put("type", "out");
			mValues.put("time", time);
			mValues.put("groupID", GroupChatActivity.tempGroupID);
			mValues.put("photoPath", path);
			mValues.put("videoPath", videoList.get(itemClick - 1));
			mValues.put("userID", GroupChatActivity.xsid);
			mValues.put("name", GroupChatActivity.xsxm);
			GroupLogSqlite chatLog = new GroupLogSqlite(ctx);
			chatLog.insert(mValues);
			Intent intent = new Intent(ctx, GroupChatActivity.class);
			intent.putExtra("return", true);
			startActivity(intent);
		}
		catch (Exception e)
		{
			Toast.makeText(ctx, "记录数据错误", 0).show();
		}
	}

	/** 发送成功后插入聊天数据 */
	private void insertData(String path)
	{
		try
		{
			// A null path makes a fresh frame snapshot; if that fails, the rows are stored with a
			// null photo path.
			if (path == null)
			{
				String imagePath = this.imagePath + "/BitMap";
				String filename = AppManager.removeSymbol(receiveName + AppManager.getDate()) + ".png";
				try
				{
					MediaMetadataRetriever media = new MediaMetadataRetriever();
					media.setDataSource(videoList.get(itemClick - 1));
					Tool.saveBitmap(imagePath, filename, media.getFrameAtTime());
					path = imagePath + "/" + filename;
				}
				catch (Exception e)
				{
					path = null;
				}
			}
			PushPictureViewSqlite pushPictureSqlite = new PushPictureViewSqlite(ctx);
			ChatLogSqlite sqlite = new ChatLogSqlite(ctx);
			ContentValues values = new ContentValues();
			if (sqlite.query(receiveId).isEmpty())
			{
				values.put("studentID", sendId);
				values.put("sendID", receiveId);
				values.put("sendName", sendName);
				values.put("nameinfo", receiveId);
			}
			// 主界面数据库信息
			if (!pushPictureSqlite.isHaveChat(receiveId))
			{
				ContentValues pictureCV = new ContentValues();
				pictureCV.put("url", receiveId);
				pictureCV.put("xsxm", receiveName);
				pictureCV.put("chatContent", "视频");
				// The times here are taken at the moment of storing, not the send time, and each
				// getDate call can return a later value.
				pictureCV.put("time", AppManager.getDate());
				pictureCV.put("file", path);
				pictureCV.put("isLook", "yes");
				pictureCV.put("sendID", sendId);
				pictureCV.put("sendName", sendName);
				pictureCV.put("receiveID", receiveId);
				pictureCV.put("receiveName", receiveName);
				pushPictureSqlite.insert(pictureCV);
			}
			else
			{
				pushPictureSqlite.updateContent(receiveId, "视频", AppManager.getDate(), true, path);
			}
			values.put("type", "out");
			values.put("time", AppManager.getDate());
			values.put("receiveName", receiveId);
			values.put("photoPath", path);
			values.put("videoPath", videoList.get(itemClick - 1));
			sqlite.insert(values);
		}
		catch (Exception e)
		{
			Toast.makeText(ctx, "记录数据错误", 0).show();
		}
		Intent intent = new Intent(ctx, ChatActivity.class);
		intent.putExtra("maillist", maillist);
		intent.putExtra("userID", receiveId);
		intent.putExtra("studentID", sendId);
		intent.putExtra("sendName", sendName);
		intent.putExtra("receiveName", receiveName);
		intent.putExtra("maillist", maillist);
		startActivity(intent);
	}

	/** 发送视频到服务器后台Runnable */
	class BackstageSendVideo implements Runnable
	{
		String time = null;
		String path = null;

		public BackstageSendVideo(String sendTime, String clickPath)
		{
			time = sendTime;
			path = clickPath;
		}

		/**
		 * Second stage after the file upload: sends an mk 60 request with sender, receiver, the
		 * send time as bs, and the file's extension and base name. Codes 0 and 1 mark the row sent
		 * with the snapshot path and broadcast, 1 adding result=1; any other code, a null reply or
		 * an exception marks it failed.
		 */
		@Override
		public void run()
		{
			try
			{
				HashMap<String, String> values = new HashMap<String, String>();
				values.put("mk", "60");
				values.put("id", sendId);
				values.put("name", sendName);
				values.put("bs", time);
				values.put("toid", receiveId);
				values.put("toname", receiveName);
				values.put("im", "1");
				// Example: for a path ending in "/abc.mp4", type becomes "mp4" and fileid becomes
				// "abc".
				values.put("type", videoList.get(itemClick - 1).substring(
						videoList.get(itemClick - 1).lastIndexOf(".") + 1,
						videoList.get(itemClick - 1).length()));
				values.put("fileid", videoList.get(itemClick - 1).substring(
						videoList.get(itemClick - 1).lastIndexOf("/") + 1,
						videoList.get(itemClick - 1).lastIndexOf(".")));
				// 服务器端返回的数据
				String services = TCPNewSendAndReceive.SendAndReceive(values);
				if (services != null)
				{
					int result = Tool.analysisData(services);
					if (result == 0 || result == 1)
					{
						chatSqlite.modifySendSuccessResult(time, path);
						String actionName = "com.fenrilio.young.activity.ChatActivity";
						Intent intent = new Intent(actionName);
						intent.putExtra("ChatActivity", "NewMessage");
						intent.putExtra("Fid", receiveId);
						if (result == 1) intent.putExtra("result", 1);
						sendBroadcast(intent);
						System.out.println("发送视频成功");
					}
					else
					{
						chatSendError(time);
					}
				}
				else
				{
					chatSendError(time);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				chatSendError(time);
			}
		}
	}

	/** 发送视频到服务器 */
	class SendVideo implements Runnable
	{
		/**
		 * Single-request variant that checks the four fields itself and reports to mSendHandler
		 * with arg1 as the code; for code 0 it also saves a frame snapshot and passes its path in
		 * obj.
		 */
		@Override
		public void run()
		{
			String services = null;
			Message message = mSendHandler.obtainMessage();
			if (TextUtils.isEmpty(receiveId))
			{
				// 接收人为空
				message.arg1 = 100;
			}
			else if (TextUtils.isEmpty(sendId))
			{
				// 发送人ID为空
				message.arg1 = 101;
			}
			else if (TextUtils.isEmpty(sendName))
			{
				// 发送人名字为空
				message.arg1 = 102;
			}
			else if (TextUtils.isEmpty(receiveName))
			{
				// 接收人名字为空
				message.arg1 = 103;
			}
			else
			{
				HashMap<String, String> values = new HashMap<String, String>();
				values.put("mk", "60");
				values.put("id", sendId);
				values.put("name", sendName);
				values.put("bs", AppManager.getDate());
				values.put("toid", receiveId);
				values.put("toname", receiveName);
				values.put("im", "1");
				values.put("type", videoList.get(itemClick - 1).substring(
						videoList.get(itemClick - 1).lastIndexOf(".") + 1,
						videoList.get(itemClick - 1).length()));
				values.put("fileid", videoList.get(itemClick - 1).substring(
						videoList.get(itemClick - 1).lastIndexOf("/") + 1,
						videoList.get(itemClick - 1).lastIndexOf(".")));
				try
				{
					// 服务器端返回的数据
					services = TCPNewSendAndReceive.SendAndReceive(values);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				if (services != null)
				{
					// The server code goes straight to mSendHandler as arg1, and only code 0 leads
					// to a snapshot here.
					message.arg1 = Tool.analysisData(services);
					if (message.arg1 == 0)
					{
						String imagePath = VideoActivity.this.imagePath + "/BitMap";
						String filename = AppManager
								.removeSymbol(receiveName + AppManager.getDate()) + ".png";
						try
						{
							MediaMetadataRetriever media = new MediaMetadataRetriever();
							media.setDataSource(videoList.get(itemClick - 1));
							Tool.saveBitmap(imagePath, filename, media.getFrameAtTime());
							message.obj = imagePath + "/" + filename;
						}
						catch (Exception e)
						{
							try
							{
								MediaMetadataRetriever media = new MediaMetadataRetriever();
								media.setDataSource(videoList.get(itemClick - 1));
								Tool.saveBitmap(imagePath, filename, media.getFrameAtTime());
								message.obj = imagePath + "/" + filename;
							}
							catch (Exception exception)
							{
								// "无" marks that no snapshot could be made, and it is stored as
								// the photo path.
								message.obj = "无";
							}
						}
					}
				}
				else
				{
					// 返回数据为空
					message.arg1 = 1000;
				}
			}
			message.sendToTarget();
		}
	}

	/** 通过TCP发送视频并返回服务器信息 */
	private String getServiceData() throws IOException, ClassNotFoundException
	{
		// Builds one XML message holding the whole video and a thumbnail as base64, serializes
		// that string with Java serialization, turns the bytes into text through ISO-8859-1,
		// URL-encodes it and sends it with an end marker. The reply is decoded in the reverse
		// order, and any failure along the way returns null.
		String path = videoList.get(itemClick - 1);
		long start64 = System.currentTimeMillis();
		String base64Video = Tool.encodeBase64File(path);
		long end64 = System.currentTimeMillis();
		System.out.printf("time spent 转64 : %dms\n", end64 - start64);
		long startThumbnail = System.currentTimeMillis();
		// 小图利用Thumbnail将bitmap转化成base64
		String base64Thumbnail = Tool.bitmapToBase64(ThumbnailUtils.createVideoThumbnail(path,
				MediaStore.Images.Thumbnails.MINI_KIND));
		long endThumbnail = System.currentTimeMillis();
		System.out.printf("time spent 视频缩略图转base64 : %dms\n", endThumbnail - startThumbnail);
		String type = path.substring(path.lastIndexOf(".") + 1, path.length());
		Document document = DocumentHelper.createDocument();
		Element node = document.addElement("tcp");
		Element photo = node.addElement("photo");
		photo.addElement("mk").setText("60");
		photo.addElement("id").setText(sendId);
		photo.addElement("name").setText(sendName);
		photo.addElement("bs").setText(AppManager.getDate());
		photo.addElement("toid").setText(receiveId);
		photo.addElement("toname").setText(receiveName);
		photo.addElement("im").setText("1");
		photo.addElement("type").setText(type);
		photo.addElement("photo1").setText(base64Video);
		photo.addElement("type1").setText(type);
		photo.addElement("Abbreviations").setText(base64Thumbnail);
		long start时间控件 = System.currentTimeMillis();
		String xmlString = document.asXML();
		long end时间控件 = System.currentTimeMillis();
		System.out.printf("time spent 和 : %dms\n", end时间控件 - start时间控件);
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		ObjectOutputStream outputStream;
		try
		{
			outputStream = new ObjectOutputStream(byteStream);
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
			return null;
		}
		try
		{
			outputStream.writeObject(xmlString);
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
			return null;
		}
		String sendEncode = null;
		try
		{
			// ISO-8859-1 maps each byte to exactly one char, so the serialized bytes survive the
			// trip to a String and back unchanged.
			sendEncode = byteStream.toString("ISO-8859-1");
		}
		catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
			return null;
		}
		long startUTF = System.currentTimeMillis();
		try
		{
			sendEncode = URLEncoder.encode(sendEncode, "UTF-8");
		}
		catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
			return null;
		}
		long endStartUTF = System.currentTimeMillis();
		long spendTimeUTF = endStartUTF - startUTF;
		System.out.printf("time spent 转utf-8 : %dms\n", spendTimeUTF);
		try
		{
			outputStream.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		try
		{
			byteStream.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		String disposition = null;
		long startSend = System.currentTimeMillis();
		try
		{
			TCP tcp = new TCP();
			// URL encoding turns any line break in the payload into %0D%0A, so this CRLF followed
			// by "end" is the only raw line break in the message.
			sendEncode += "\r\n" + "end";
			String reStr = tcp.TCPConnectService(MainActivity.tcpIP, MainActivity.oldTcpPort,
					sendEncode);
			// Reverses the sender's encoding: URL-decode first, then ISO-8859-1 back to the
			// original bytes.
			String testString = URLDecoder.decode(reStr, "UTF-8");
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
					testString.getBytes("ISO-8859-1"));
			// The reply is read with a stream that resolves only java.lang.String and rejects
			// every proxy class, so any other serialized object throws InvalidClassException and
			// the method returns null.
			ObjectInputStream inputStream = new ObjectInputStream(byteArrayInputStream)
			{
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException,
						ClassNotFoundException
				{
					if (!String.class.getName().equals(desc.getName()))
					{
						throw new InvalidClassException(desc.getName(), "unexpected class");
					}
					return super.resolveClass(desc);
				}

				@Override
				protected Class<?> resolveProxyClass(String[] interfaces) throws IOException,
						ClassNotFoundException
				{
					throw new InvalidClassException("unexpected proxy class");
				}
			};
			disposition = (String) inputStream.readObject();
			System.out.println("发送图片返回信息：：：：：：：：：：" + disposition);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		long endSend = System.currentTimeMillis();
		long sendToSpendTime = endSend - startSend;
		System.out.printf("time spent 发送 : %dms\n", sendToSpendTime);
		return disposition;
	}

	/** 发送视频到服务器后台Runnable */
	class BackstageGroupSendVideo implements Runnable
	{
		String path = null;
		String time = null;

		public BackstageGroupSendVideo(String string, String clickPath)
		{
			path = clickPath;
			time = string;
		}

		/**
		 * Group counterpart of BackstageSendVideo: an mk 59 request with the sender from
		 * GroupChatActivity, type "2", the file extension as type1, the base name as url, and the
		 * group copied when the send started. Success and failure update the group log and
		 * broadcast to the group chat screen.
		 */
		@Override
		public void run()
		{
			try
			{
				HashMap<String, String> values = new HashMap<String, String>();
				values.put("mk", "59");
				values.put("xsid", GroupChatActivity.xsid);
				values.put("xsxm", GroupChatActivity.xsxm);
				values.put("type", "2");
				values.put("ms", "");
				values.put("type1", videoList.get(itemClick - 1).substring(
						videoList.get(itemClick - 1).lastIndexOf(".") + 1,
						videoList.get(itemClick - 1).length()));
				values.put("url", videoList.get(itemClick - 1).substring(
						videoList.get(itemClick - 1).lastIndexOf("/") + 1,
						videoList.get(itemClick - 1).lastIndexOf(".")));
				values.put("bs", time);
				values.put("gid", tempGroupID);
				values.put("gname", tempGroupName);
				// 服务器端返回的数据
				String services = TCPNewSendAndReceive.SendAndReceive(values);
				if (services != null)
				{
					int result = Tool.analysisData(services);
					if (result == 0 || result == 1)
					{
						groupChatSqlite.modifySendSuccessResult(time, path);
						String actionName = "com.fenrilio.young.activity.GroupChatActivity";
						Intent intent = new Intent(actionName);
						intent.putExtra("GroupChatActivity", "GroupNewMessage");
						intent.putExtra("groupID", tempGroupID);
						if (result == 1) intent.putExtra("result", 1);
						sendBroadcast(intent);
					}
					else
					{
						groupChatSendError(time);
					}
				}
				else
				{
					groupChatSendError(time);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				groupChatSendError(time);
			}
		}
	}

	/** 群聊发送视频到服务器Runnable */
	class GroupSendVideo implements Runnable
	{
		/**
		 * Single-request group send that reports to mSendVideoHandler. It saves the in-memory
		 * thumbnail from bitmapList instead of reading a new frame, and it sets obj for any server
		 * code, not only for success.
		 */
		@Override
		public void run()
		{
			String services = null;
			Message message = mSendVideoHandler.obtainMessage();
			HashMap<String, String> values = new HashMap<String, String>();
			values.put("mk", "59");
			values.put("xsid", GroupChatActivity.xsid);
			values.put("xsxm", GroupChatActivity.xsxm);
			values.put("type", "2");
			values.put("ms", "");
			values.put("type1", videoList.get(itemClick - 1).substring(
					videoList.get(itemClick - 1).lastIndexOf(".") + 1,
					videoList.get(itemClick - 1).length()));
			values.put("url", videoList.get(itemClick - 1).substring(
					videoList.get(itemClick - 1).lastIndexOf("/") + 1,
					videoList.get(itemClick - 1).lastIndexOf(".")));
			values.put("bs", AppManager.getDate());
			values.put("gid", GroupChatActivity.tempGroupID);
			values.put("gname", GroupChatActivity.tempGroupName);
			try
			{
				// 服务器端返回的数据
				services = TCPNewSendAndReceive.SendAndReceive(values);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			if (services != null)
			{
				message.arg1 = Tool.analysisData(services);
				String imagePath = VideoActivity.this.imagePath + "/BitMap";
				String filename = AppManager.removeSymbol(GroupChatActivity.tempGroupName
						+ AppManager.getDate()) + ".png";
				try
				{
					// bitmapList is indexed like videoList, so itemClick - 1 picks the selected
					// video's thumbnail.
					Tool.saveBitmap(imagePath, filename, bitmapList.get(itemClick - 1));
					message.obj = imagePath + "/" + filename;
				}
				catch (Exception e)
				{
					try
					{
						Tool.saveBitmap(imagePath, filename, bitmapList.get(itemClick - 1));
						message.obj = imagePath + "/" + filename;
					}
					catch (Exception exception)
					{
						message.obj = "无";
					}
				}
			}
			else
			{
				// 返回数据为空
				message.arg1 = 1000;
			}
			message.sendToTarget();
		}
	}

	/** 加载框超时处理 */
	final Handler handlers = new Handler();
	/**
	 * Timeout for the progress dialog: it dismisses the dialog, tells the user, and sets isDismiss
	 * so a late result handler skips its own dismiss.
	 */
	Runnable runnables = new Runnable()
	{
		@Override
		public void run()
		{
			progressDialog.dismiss();
			handlers.removeCallbacks(runnables);
			Toast.makeText(ctx, "连接失败，请检查网络连接后重试", 0).show();
			isDismiss = true;
		}
	};

	/**
	 * Back mirrors the return button for each choice, and a handled press returns without calling
	 * super; only the no-choice case finishes this activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// A repeat count of 0 limits this to the first event of a held key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			if (choice == null)
			{
				Intent intent = new Intent(ctx, MainStartActivity.class);
				intent.putExtra("EXTRA_CURRENT_MENU_ID", 1);
				startActivity(intent);
				finish();
			}
			else
			{
				if (choice.equals("ChatActivity"))
				{
					Intent chatIntent = new Intent(ctx, ChatActivity.class);
					chatIntent.putExtra("maillist", maillist);
					chatIntent.putExtra("userID", receiveId);
					chatIntent.putExtra("studentID", sendId);
					chatIntent.putExtra("sendName", sendName);
					chatIntent.putExtra("receiveName", receiveName);
					chatIntent.putExtra("maillist", maillist);
					startActivity(chatIntent);
				}
				else if (choice.equals("ParentChildCenterActivity"))
				{
					Intent groupIntent = new Intent(ctx, ParentChildCenterActivity.class);
					groupIntent.putExtra("edittext", edittext);
					groupIntent.putExtra("jurisdPosition", jurisdPosition);
					startActivity(groupIntent);
				}
				else if (choice.equals("GroupChatActivity"))
				{
					Intent groupIntent = new Intent(ctx, GroupChatActivity.class);
					groupIntent.putExtra("return", true);
					startActivity(groupIntent);
				}
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
