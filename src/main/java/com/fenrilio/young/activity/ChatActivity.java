/*
 * Shows one conversation: stored chat rows for the contact ID from the intent are loaded into
 * mDatas and drawn by ChatMessageAdapter, with a layout chosen per message kind and direction.
 * Text goes from onClick through sendMessage to a SendMessage thread, which calls getServiceData
 * over a socket; the reply comes back to mHandler on the main thread, and setData writes both
 * tables and appends the row. Voice goes from the recorder callback to a file upload, then
 * ReturnListener, a SendVoice thread, mSendHandler and insertData. The threads and handlers share
 * mDatas, the four identity fields, sendMessage, voicePath, resending and the playback fields.
 * MyReceiver reloads the rows when a broadcast reports a new message; it is registered in onCreate
 * and onRestart and unregistered in onStop.
 */
package com.fenrilio.young.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrilio.young.R;
import com.fenrilio.young.analysis.NewSendResultAnalytical;
import com.fenrilio.young.model.ChatMessage;
import com.fenrilio.young.network.TCP;
import com.fenrilio.young.network.TCPNewSendAndReceive;
import com.fenrilio.young.network.TcpUploadFile;
import com.fenrilio.young.service.NewMessageFlags;
import com.fenrilio.young.service.SendFileService;
import com.fenrilio.young.sqilte.ChatLogSqlite;
import com.fenrilio.young.sqilte.PushPictureViewSqlite;
import com.fenrilio.young.tool.AudioRecorderButton;
import com.fenrilio.young.tool.BaseActivity;
import com.fenrilio.young.tool.ToastShow;
import com.fenrilio.young.tool.Tool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 聊天界面
 */

public class ChatActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Adapter over the activity's mDatas. Its view fields only hold the views found during the
	 * latest getView call, not state for each row. Every call inflates a new view, because
	 * convertView is ignored.
	 */
	class ChatMessageAdapter extends BaseAdapter {
		private ImageView iv_receive_photo,iv_send_photo;
		private LinearLayout ll_send_error,ll_item;
		private TextView mDate,tv_voice_time,tv_my_name,tv_maillist_name;  
		private ImageView iv_is_success;
		private TextView inMsg,outMsg;
		private LinearLayout  voice;
		

		@Override
		public int getCount() {
			// mDatas can be swapped for a list from logSqlite.query, so the count guards against a
			// null list.
			return mDatas == null ? 0 : mDatas.size();
		}
		@Override
		public Object getItem(int position) {
			return mDatas.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Incoming messages are type 0. Every other type, including OUTCOMING, is type 1, and
		 * getView uses this to choose receive or send layouts.
		 */
		@Override
		public int getItemViewType(int position) {
			ChatMessage msg = mDatas.get(position);
			if (msg.getType() == ChatMessage.Type.INCOMING) {
				return 0;
			}
			return 1;
		}
		/**
		 * Picks the content branch by the first non-null of voicePath, msg, videoPath and
		 * photoPath, in that order. A message with both a video and a photo path therefore takes
		 * the video branch, which uses the photo path as the thumbnail.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ChatMessage chatMessage = mDatas.get(position);
			View view = null;
			LayoutInflater inflater=LayoutInflater.from(ctx);
			if(chatMessage.getVoicePath()!=null){
				if (getItemViewType(position) == 0) {
					view=inflater.inflate(R.layout.item_receive_voice, parent, false);
				}else{
					view=inflater.inflate(R.layout.item_send_voice, parent, false);
				}
				final View mSendAnimview=view.findViewById(R.id.id_recoder_anim);
				final ImageView iv_not_hear=(ImageView) view.findViewById(R.id.iv_not_hear);
				tv_voice_time=(TextView) view.findViewById(R.id.tv_voice_time);
				// One space for each whole second of the clip widens the bubble; for example, 3500
				// ms gives 3 spaces. The padding is built before the duration lookup below, so a
				// row whose time is still 0 gets no padding on this render.
				String heng="";
				for(int i=0;i<chatMessage.getVoiceTime()/1000;i++){
					heng+=" ";
				}
				// A stored duration of 0 is filled in from the file. chatMessage is
				// mDatas.get(position), so both setters update the same object. Any failure, such
				// as MediaPlayer.create returning null, is caught and leaves the time at 0.
				if(chatMessage.getVoiceTime()==0){
					try {
						MediaPlayer durationPlayer=MediaPlayer.create(ctx, Uri.parse(chatMessage.getVoicePath()));
						int voiceTime=durationPlayer.getDuration();
						durationPlayer.release();
						mDatas.get(position).setVoiceTime(voiceTime);
						chatMessage.setVoiceTime(voiceTime);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if(getItemViewType(position) == 0){
					mDate=(TextView) view.findViewById(R.id.id_form_voice_date);
					tv_maillist_name=(TextView) view.findViewById(R.id.tv_maillist_name);
					tv_maillist_name.setText(receiveName);
					// Incoming bubbles put the seconds first and the padding after; outgoing ones
					// reverse this. For example, 3500 ms shows as 3" followed by three spaces.
					tv_voice_time.setText(chatMessage.getVoiceTime()/1000+"\""+heng);
					if(chatMessage.isVoiceIsPlay()){
						iv_not_hear.setVisibility(View.GONE);
					}
					
					// Each incoming voice row replaces the single hideRedDot field, so it refers
					// to the last such row rendered. The callback hides the unheard dot, marks the
					// row played and saves that through modifyNotHear.
					setHideRedDot(new HideRedDot() {
						
						@Override
						public void onSetVisibility() {
							System.out.println("你好你好霓虹啊啊啊");
							iv_not_hear.setVisibility(View.GONE);
							mDatas.get(position).setVoiceIsPlay(true);
							logSqlite.modifyNotHear(chatMessage.getId());
						}
					});
				}else{
					mDate=(TextView) view.findViewById(R.id.id_to_voice_date);
					tv_my_name=(TextView) view.findViewById(R.id.tv_my_name);
					tv_my_name.setText(sendName);
					tv_voice_time.setText(heng+chatMessage.getVoiceTime()/1000+"\"");
					
					// A row is drawn as failed only when sendError holds exactly "Error", the
					// value setData writes for an unparsed reply.
					if(chatMessage.getSendError()!=null&&chatMessage.getSendError().equals("Error")){
						ll_send_error=(LinearLayout) view.findViewById(R.id.ll_send_error);
						ll_send_error.setVisibility(View.VISIBLE);
						ll_send_error.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
							}
						});
					}
				}
				voice=(LinearLayout) view.findViewById(R.id.fl_voice);
				// One tap handler toggles playback. Only one clip plays at a time, tracked by
				// mPlayer, itemClick (the playing position, -1 for none) and oldAnimview (its
				// icon).
				voice.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A different row is already playing: cancel its pending auto-stop, reset
						// its icon to the static frame for its side, and release the player before
						// going on.
						if(itemClick!=-1&&itemClick!=position){
							sendHandlers.removeCallbacks(sendRunnables);
							itemClick=-1;
							if(isSendAnimview){
								oldAnimview.setBackgroundResource(R.drawable.send_voice3);
							}else{
								oldAnimview.setBackgroundResource(R.drawable.receive_voice3);
							}
							mPlayer.stop();
							mPlayer.release();
							mPlayer=null;
						}
						if(chatMessage.getVoicePath()!=null){
							// mPlayer is still set only when this same row was playing, so a
							// second tap on a playing row stops it instead of restarting it.
							if(mPlayer!=null){
								sendHandlers.removeCallbacks(sendRunnables);
								itemClick=-1;
								if(isSendAnimview){
									mSendAnimview.setBackgroundResource(R.drawable.send_voice3);
								}else{
									mSendAnimview.setBackgroundResource(R.drawable.receive_voice3);
								}
								mPlayer.stop();
								mPlayer.release();
								mPlayer=null;
							}else{
								// Records this row as the one playing so that a later tap or
								// sendRunnables can reset the right icon.
								itemClick=position;
								oldAnimview=mSendAnimview;
								mPlayer=new MediaPlayer();
								if(getItemViewType(position) == 0){
									isSendAnimview=false;
									mSendAnimview.setBackgroundResource(R.drawable.receive_voice_play_anim);
									// The first play of an unheard incoming clip hides its dot and
									// saves the heard state, the same as the HideRedDot callback.
									if(!chatMessage.isVoiceIsPlay()){
										iv_not_hear.setVisibility(View.GONE);
										System.out.println("设置not_hear隐藏");
										mDatas.get(position).setVoiceIsPlay(true);
										logSqlite.modifyNotHear(chatMessage.getId());
									}
								}else{
									isSendAnimview=true;
									mSendAnimview.setBackgroundResource(R.drawable.send_voice_play_anim);
								}
								// The cast depends on the background set just above being an
								// animation drawable resource.
								AnimationDrawable animationDrawable = (AnimationDrawable) mSendAnimview.getBackground(); //开始播放动画
								animationDrawable.start();
								try {
									try {
										mPlayer.setDataSource(chatMessage.getVoicePath());
										mPlayer.prepare();
									} catch (IllegalArgumentException e) {
										e.printStackTrace();
									} catch (SecurityException e) {
										e.printStackTrace();
									} catch (IllegalStateException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
								} catch (Exception e) {
								}
								mPlayer.start();
								// Stops the clip and resets its icon after the stored duration;
								// for example, a 3500 ms clip is stopped after 3.5 s.
								sendHandlers.postDelayed(sendRunnables, chatMessage.getVoiceTime());
							}
						}else{
							Toast.makeText(ctx, "录音文件出错，不能播放", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}else if(chatMessage.getMsg()!=null){
				if (getItemViewType(position) == 0) {
					view=inflater.inflate(R.layout.item_receive_msg, parent, false);
					tv_maillist_name=(TextView) view.findViewById(R.id.tv_maillist_name);
					tv_maillist_name.setText(receiveName);
					mDate=(TextView) view.findViewById(R.id.id_form_msg_date);
					inMsg=(TextView) view.findViewById(R.id.id_from_msg_info);
					inMsg.setText(chatMessage.getMsg());
				}else{
					view=inflater.inflate(R.layout.item_send_msg, parent, false);
					mDate=(TextView) view.findViewById(R.id.id_to_msg_date);
					outMsg=(TextView) view.findViewById(R.id.id_to_msg_info);
					outMsg.setText(chatMessage.getMsg());
					tv_my_name=(TextView) view.findViewById(R.id.tv_my_name);
					tv_my_name.setText(sendName);
					if(chatMessage.getSendError()!=null&&chatMessage.getSendError().equals("Error")){
						ll_send_error=(LinearLayout) view.findViewById(R.id.ll_send_error);
						ll_send_error.setVisibility(View.VISIBLE);
						// A failed text row can be resent. The reply handler clears resending, and
						// on success setData removes this row first.
						ll_send_error.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								//重发信息: the failed row stays until the answer stores the message again
								resending = chatMessage;
								//调用发送接口
								sendMessage(chatMessage.getMsg());
							}
						});
					}
				}
			}else if(chatMessage.getVideoPath()!=null){
				if (getItemViewType(position) == 0) {
					view=inflater.inflate(R.layout.item_receive_photo, parent, false);
					tv_maillist_name=(TextView) view.findViewById(R.id.tv_maillist_name);
					tv_maillist_name.setText(receiveName);
					mDate=(TextView) view.findViewById(R.id.id_form_msg_date);
					iv_receive_photo=(ImageView) view.findViewById(R.id.iv_receive_photo);
					
					String photoPath=chatMessage.getPhotoPath();
					mLoader.displayImage("file://"+chatMessage.getPhotoPath(), iv_receive_photo, mOptions);
					iv_receive_photo.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String url=mDatas.get(position).getVideoPath();
							Intent intent = new Intent(ctx, PlayVideoActivity.class);
							intent.putExtra("PlayVideo",mDatas.get(position).getVideoPath());
							startActivity(intent);
						}
					});
				}else{
					view=inflater.inflate(R.layout.chat_item_send_image, parent, false);
					mDate=(TextView) view.findViewById(R.id.id_to_msg_date);
					iv_send_photo=(ImageView) view.findViewById(R.id.iv_send_photo);
					tv_my_name=(TextView) view.findViewById(R.id.tv_my_name);
					iv_is_success=(ImageView) view.findViewById(R.id.iv_is_success);
					tv_my_name.setText(sendName);
					
					mLoader.displayImage("file://"+chatMessage.getPhotoPath(), iv_send_photo, mOptions);
					// A status icon marks outgoing media whose isSendSuccess flag is false.
					if(!chatMessage.isSendSuccess()){
						iv_is_success.setVisibility(View.VISIBLE);
					}
					iv_send_photo.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ctx, PlayVideoActivity.class);
							intent.putExtra("PlayVideo",mDatas.get(position).getVideoPath());
							startActivity(intent);
						}
					});
					if(chatMessage.getSendError()!=null&&chatMessage.getSendError().equals("Error")){
						ll_send_error=(LinearLayout) view.findViewById(R.id.ll_send_error);
						ll_send_error.setVisibility(View.VISIBLE);
						ll_send_error.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
							}
						});
					}
				}
			}else if(chatMessage.getPhotoPath()!=null){
				if (getItemViewType(position) == 0) {
					view=inflater.inflate(R.layout.item_receive_photo, parent, false);
					tv_maillist_name=(TextView) view.findViewById(R.id.tv_maillist_name);
					tv_maillist_name.setText(receiveName);
					mDate=(TextView) view.findViewById(R.id.id_form_msg_date);
					iv_receive_photo=(ImageView) view.findViewById(R.id.iv_receive_photo);
					ImageView iv_play_icon=(ImageView) view.findViewById(R.id.iv_play_icon);
					iv_play_icon.setVisibility(View.GONE);
					
					mLoader.displayImage("file://"+chatMessage.getPhotoPath(), iv_receive_photo, mOptions);
					iv_receive_photo.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ctx, ImageMagnificationActivity.class);
							intent.putExtra("choice", "ChatActivity");
							intent.putExtra("userID", userID);
							intent.putExtra("maillist", maillist);
							intent.putExtra("file", mDatas.get(position).getPhotoPath());
							startActivity(intent);
						}
					});
				}else{
					view=inflater.inflate(R.layout.chat_item_send_image, parent, false);
					mDate=(TextView) view.findViewById(R.id.id_to_msg_date);
					iv_send_photo=(ImageView) view.findViewById(R.id.iv_send_photo);
					tv_my_name=(TextView) view.findViewById(R.id.tv_my_name);
					iv_is_success=(ImageView) view.findViewById(R.id.iv_is_success);
					ImageView iv_play_icon=(ImageView) view.findViewById(R.id.iv_play_icon);
					iv_play_icon.setVisibility(View.GONE);
					tv_my_name.setText(sendName);
					
					mLoader.displayImage("file://"+chatMessage.getPhotoPath(), iv_send_photo, mOptions);
					if(!chatMessage.isSendSuccess()){
						iv_is_success.setVisibility(View.VISIBLE);
					}
					iv_send_photo.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ctx, ImageMagnificationActivity.class);
							intent.putExtra("choice", "ChatActivity");
							intent.putExtra("userID", userID);
							intent.putExtra("maillist", maillist);
							intent.putExtra("file", mDatas.get(position).getPhotoPath());
							startActivity(intent);
						}
					});
					if(chatMessage.getSendError()!=null&&chatMessage.getSendError().equals("Error")){
						ll_send_error=(LinearLayout) view.findViewById(R.id.ll_send_error);
						ll_send_error.setVisibility(View.VISIBLE);
						ll_send_error.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
							}
						});
					}
				}
			}else{
				// A message with no content still gets a row, showing only its date.
				view=inflater.inflate(R.layout.item_receive_msg, parent, false);
				mDate=(TextView) view.findViewById(R.id.id_form_msg_date);
			}
			// Every item layout must contain ll_item, because the touch listener below is set on
			// it without a null check.
			try {
				ll_item=(LinearLayout) view.findViewById(R.id.ll_item);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Touching a row closes the keyboard or function panel when either is open. Returning
			// false lets the row's own click listeners still fire.
			ll_item.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction( )== MotionEvent.ACTION_DOWN){
						if(isOpen){
							mInputMsg.clearFocus();
							getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
							ll_function.setVisibility(View.GONE);
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
							isOpen=false;
						}
					}else if(event.getAction()==MotionEvent.ACTION_UP){
						
					}else if(event.getAction()==MotionEvent.ACTION_MOVE){
							
						}
					return false;
				}
			});
			
			String date=null;
			// A message with no date shows a fixed placeholder instead of an empty field.
			if(!TextUtils.isEmpty(chatMessage.getDate())){
				date=chatMessage.getDate();
			}else{
				date="未知";
			}
			mDate.setText(date);
			return view;
		}
	}
	
	/**
	 * 内部类，监听ListView是否滑动，滑动时关闭输入法或功能选项
	 */
	class ScrollListener implements AbsListView.OnScrollListener{
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
		}

		/**
		 * Any change of scroll state collapses the keyboard and function panel when isOpen is set.
		 * The window is set back to resize mode first because the function panel switches it to
		 * pan.
		 */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if(isOpen){	//输入法或功能选项已打开
				mInputMsg.clearFocus();
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				ll_function.setVisibility(View.GONE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0); //强制隐藏键盘
				isOpen=false;
			}
		}
	}
	
	/**
	 * 内部类，语音文件上传后服务器返回时调用，上传成功则发送语音消息
	 */
	class ReturnListener implements TcpUploadFile.ServiceReturnListener{

		@Override
		public void onReturn(String encodedStr) {
			String result=encodedStr.substring(0,6);
			if(result.subSequence(0, 6).equals("result")){
				String data=encodedStr.substring(6);
				if(data.equals("0")){
					new Thread(new SendVoice()).start();
				}
			}else{
				Message message=mSendHandler.obtainMessage();
				message.arg1=-1;
				message.sendToTarget();
			}
		}
	}
	
	/**
	 * 内部类，处理发送文字消息后服务器返回的数据，并将发送的数据存入本地
	 */
	private Handler mHandler = new Handler() {
		// Runs on the main thread with the result of SendMessage. A null obj means no reply. A
		// String is parsed into a result code, and an Integer is one of the missing-field codes
		// 100 to 103.
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj == null) {
				toastShow.toastShow("返回数据为空", ctx);
			}else if(msg.obj instanceof String){
				String returnData=(String) msg.obj;//返回接收到的数据
				int result=analysisData(returnData);
				switch (result) {
				// Codes 0 and 1 store the message as sent. Code 2 only shows a toast, so nothing
				// is stored and a resent row stays as it was. Code 1000 stores the message with
				// the error flag so that it can be resent.
				case 0:	//发送成功
					toastShow.toastShow("发送成功", ctx);
					setData(null);
					break;
				case 1:	//对方不在线
					toastShow.toastShow("发送成功（对方未在线）", ctx);
					setData(null);
					break;
				case 2:
					toastShow.toastShow("发送错误，请重试", ctx);
					break;
				case 1000:	//数据返回错误
					toastShow.toastShow("返回消息错误或解析错误", ctx);
					//将数据保存到本地,提示发送失败
					setData("Error");
					break;
				default:
					break;
				}
			}else{
				switch((int)msg.obj){
					case 100:
						toastShow.toastShow("userID为空", ctx);
						break;
					case 101:
						toastShow.toastShow("studentID为空", ctx);
						break;
					case 102:
						toastShow.toastShow("sendName为空", ctx);
						break;
					case 103:
						toastShow.toastShow("receiveName为空", ctx);
						break;
				}
			}
			// Runs for every outcome, so the chat flag set by SendMessage and any pending resend
			// are cleared even when nothing was stored.
			NewMessageFlags.isChat=false;
			resending=null;
		}
	};

	/**
	 * Stores the outgoing text in both tables and appends it to the list. The text comes from the
	 * sendMessage field, which every sendMessage() call overwrites, so it holds whatever was sent
	 * last when the reply arrives. A non-empty note marks the row as failed.
	 */
	private void setData(String note) {
		// For a resend, the failed row is dropped from the list, and its date is passed to
		// logSqlite.delete, so the new row takes its place.
		if (resending != null) {
			mDatas.remove(resending);
			logSqlite.delete(resending.getDate());
		}
		// 如果没有聊天记录，就将学生姓名等信息存入表中
		ContentValues values = new ContentValues();

		// The identity columns are added only when the log has no rows yet for this contact, so
		// only the first stored row carries them.
		if (logSqlite.query(userID).isEmpty()) {
			values.put("studentID", studentID);
			values.put("sendID", userID);
			values.put("sendName", sendName);
			values.put("nameinfo", userID);
		}
		// 如果是第一次跟好友聊天。就在列表中插入数据,否则就修改列表表的内容。然后再修改chatlog表
		if (!listSqlite.isHaveChat(userID)) {
			ContentValues values2 = new ContentValues();
			values2.put("url", userID); // 用户ID
			values2.put("xsxm", receiveName); // 用户姓名
			values2.put("chatContent", sendMessage); // 用户发送的第一条消息
			values2.put("time", AppManager.getDate()); // 信息的时间
			values2.put("file", ""); // 文件路径
			values2.put("isLook", "yes"); // 信息是否查看
			values2.put("sendID", studentID);
			values2.put("sendName", sendName);
			values2.put("receiveID", userID);
			values2.put("receiveName", receiveName);
			listSqlite.insert(values2);
		} else {
			listSqlite.updateContent(userID, sendMessage,
					AppManager.getDate(), true, null);
		}

		ChatMessage from = new ChatMessage();
		from.setDate(AppManager.getDate());
		if(!TextUtils.isEmpty(note)){
			from.setSendError("Error");//提示发送失败
		}
		from.setMsg(sendMessage);
		from.setType(ChatMessage.Type.OUTCOMING);
		
		mDatas.add(from);
		 
		// The error flag is written to the stored row as well, so the failed state survives a
		// reload from the database.
		if(!TextUtils.isEmpty(note)){
			values.put("sendError", "Error");
		}
		values.put("type", "out");
		values.put("time", AppManager.getDate());
		values.put("receiveName", userID);
		values.put("message", sendMessage);
		logSqlite.insert(values);

		// The input is cleared only here, after a reply, and also after a resend, even though a
		// resend does not take its text from the input box.
		mInputMsg.setText("");//设置输入框为空
		mAdapter.notifyDataSetChanged();//刷新视图
		mMsgs.setSelection(mDatas.size() - 1);//设置listview的焦点
	}
	
	/**
	 * Auto-stop for playback, posted for the clip's duration. The null check covers a clip already
	 * stopped by a tap, which also removes this callback.
	 */
	Runnable sendRunnables=new Runnable() {
		@Override
		public void run() {
			if(mPlayer!=null){
				sendHandlers.removeCallbacks(sendRunnables);
				itemClick=-1;
				if(isSendAnimview){
					oldAnimview.setBackgroundResource(R.drawable.send_voice3);
				}else{
					oldAnimview.setBackgroundResource(R.drawable.receive_voice3);
				}
				mPlayer.stop();
				mPlayer.release();
				mPlayer=null;
			}
		}
	};
	
	private Handler sendHandlers=new Handler();
	/**
	 * 内部类，语音信息发送时返回数据的时候调用
	 */
	private Handler mSendHandler=new Handler(){
		// Handles the result code from SendVoice or ReturnListener on the main thread. Codes 0 and
		// 1 store the voice row. 1000 means no reply, and 100 to 103 name the empty identity
		// field. Anything else, including 2 and -1, shows the generic failure toast.
		@Override
		public void handleMessage(Message msg) {
			if((int)msg.arg1==0){
				insertData();
			}else if(msg.arg1==1){
				insertData();
				Toast.makeText(ctx, "发送成功（对方未在线）", Toast.LENGTH_SHORT).show();
			}else if(msg.arg1==1000){
				Toast.makeText(ctx, "返回数据为空", Toast.LENGTH_SHORT).show();
			}else{
				switch(msg.arg1){
					case 100:
						Toast.makeText(ctx,"receiveId为空", Toast.LENGTH_SHORT).show();
						break;
					case 101:
						Toast.makeText(ctx, "sendId为空", Toast.LENGTH_SHORT).show();
						break;
					case 102:
						Toast.makeText(ctx,"sendName为空", Toast.LENGTH_SHORT).show();
						break;
					case 103:
						Toast.makeText(ctx, "receiveName为空", Toast.LENGTH_SHORT).show();
						break;
					default:
						Toast.makeText(ctx, "发送失败，未知错误，请重试", Toast.LENGTH_SHORT).show();
						break;
				}
			}
		};
	};
	
	/**
	 * 内部类，发送信息
	 */
	class SendMessage implements Runnable{
		private String msg;
		public SendMessage(String msg){
			this.msg=msg;
		}
		/**
		 * Checks the identity fields in order, and the first empty one decides the code; for
		 * example, userID set but studentID empty gives 101. The chat flag stays set until
		 * mHandler clears it.
		 */
		@Override
		public void run() {
			NewMessageFlags.isChat=true;
			String return_data=null;
			Message message=mHandler.obtainMessage();
			if(TextUtils.isEmpty(userID)){
				message.obj=100;
			}else if(TextUtils.isEmpty(studentID)){
				message.obj=101;
			}else if(TextUtils.isEmpty(sendName)){
				message.obj=102;
			}else if(TextUtils.isEmpty(receiveName)){
				message.obj=103;
			}else{
				try {
					return_data =getServiceData(msg);
				} catch (IOException e1) {
					e1.printStackTrace();
					return_data=null;
				} catch (ClassNotFoundException e1) {
					e1.printStackTrace();
					return_data=null;
				}
				// A failed send or unreadable reply leaves obj null, which mHandler reports as an
				// empty reply.
				message.obj=return_data;
			}
			message.sendToTarget();
		}
	}
	
	/**
	 * 内部类，语音文件上传成功后调用，组装mk值为60的语音消息并发送
	 */
	class SendVoice implements Runnable{
		/**
		 * Sends the message that announces an uploaded voice file. TCPNewSendAndReceive carries
		 * the parameters, and the reply code goes to mSendHandler.
		 */
		public void run() {
			HashMap<String, String> param=new HashMap<>();
			//=============================================选择发送类型===========================================================
			String return_data=null;
			Message message=mSendHandler.obtainMessage();
			if(TextUtils.isEmpty(userID)){
				message.arg1=100;
			}else if(TextUtils.isEmpty(studentID)){
				message.arg1=101;
			}else if(TextUtils.isEmpty(sendName)){
				message.arg1=102;
			}else if(TextUtils.isEmpty(receiveName)){
				message.arg1=103;
			}else{
				param.put("mk", "60");
				param.put("id", studentID);
				param.put("name", sendName);
				param.put("bs", AppManager.getDate());
				param.put("toid", userID);
				param.put("toname", receiveName);
				param.put("im", "2");
				// The type is the text after the last dot, and the file ID is the part between the
				// last slash and the last dot. For example, /x/rec/a1.amr gives "amr" and "a1".
				// voicePath is read when this runs, so a newer recording changes it.
				param.put("type", voicePath.substring(voicePath.lastIndexOf(".")+1, voicePath.length()));
				param.put("fileid", voicePath.substring(voicePath.lastIndexOf("/")+1, voicePath.lastIndexOf(".")));
				try {
					return_data=TCPNewSendAndReceive.SendAndReceive(param);
		
				} catch (Exception e1) {
					e1.printStackTrace();
					return_data=null;
				}
				
				//=============================服务端返回数据解析===========================================
				if(return_data!=null){
					// Tool.analysisData maps the reply to the same codes mSendHandler handles. A
					// null reply becomes 1000.
					message.arg1=Tool.analysisData(return_data);
				}else{
					message.arg1=1000;//数据为空
				}
			}
			message.sendToTarget();
		}
	}

	private LinearLayout traceroute_rootview;
	private RelativeLayout layout,frameLayout;
	private ListView mMsgs;// 显示信息的listview控件
	private AudioRecorderButton mAudioRecorderButton;//语音录音控件
	private ImageView iv_delete,btn_add_function;// 接收Edit后面的 x、+
	private EditText mInputMsg;// Edit编辑文字
	private TextView  tv_top_return,tv_chat_people;
	private Button mSendMsg,yuyin_bt;
	private LinearLayout ll_function,ll_photo,ll_video;//功能菜单的选项

	/**
	 * Static, so every ChatActivity instance shares it, and opening another chat replaces the
	 * contact for any instance still alive.
	 */
	private static String userID; // 传过来的用户ID
	private Context ctx;
	private Toast toast;
	private ToastShow toastShow;
	private ChatMessageAdapter mAdapter = new ChatMessageAdapter();
	/**
	 * Several handlers replace this whole list with a fresh logSqlite.query result. The adapter
	 * reads the field on each call, so notifyDataSetChanged is enough after a swap.
	 */
	private List<ChatMessage> mDatas =new ArrayList<ChatMessage>();
	// The failed row whose text is being sent again; setData puts the new row in its place.
	private ChatMessage resending;
	private PushPictureViewSqlite listSqlite=new PushPictureViewSqlite(this);//列表页数据表
	private ChatLogSqlite logSqlite=new ChatLogSqlite(this);//聊天记录表
	private String studentID=null; 	//发送信息人的学号
	private String sendName = null;	//发送信息人的姓名
	private String receiveName = null;	//接收信息人的姓名
	private String maillist=null;//聊天是从哪儿点过去的 
	private InputMethodManager imm = null;	//软件盘管理类
	/**
	 * True while the keyboard or the function panel is showing. The touch and scroll handlers use
	 * it to decide whether to collapse them.
	 */
	private boolean isOpen =false;	
	private MyReceiver receiver;
	private HideRedDot hideRedDot;
	private TextView tvReturn;
	private DisplayImageOptions mOptions;
	
	
	private String sendMessage=null;//保存用户发送的信息内容
	private ImageLoader mLoader=ImageLoader.getInstance();
	/**
	 * Not null only while a clip is playing, from the tap that starts it to its stop.
	 */
	private MediaPlayer mPlayer = null;
	private  View oldAnimview = null;
	private  boolean isSendAnimview=true; //判断这次播放的语音，是发送还是接收
	/**
	 * Position of the row whose clip is playing, or -1 when none is.
	 */
	private int itemClick=-1;
	/**
	 * Path of the last finished recording. SendVoice and insertData read it after the upload
	 * reply.
	 */
	private String voicePath=null;
	

	/**
	 * initView must run before initData, because initData uses the send button, title and list
	 * views it looks up. The receiver registered here is removed in onStop and registered again in
	 * onRestart.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_old);
		AppManager.getInstance().addActivity(this);//添加该activity的引用
		toastShow=new ToastShow(toast);
		ctx = this;
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The image loader is set up with a default configuration on each create, before any row
		// loads a thumbnail.
		mLoader.init(ImageLoaderConfiguration.createDefault(ctx));
		mOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_launcher)// 設置圖片在下載期間顯示的圖片
		.showImageForEmptyUri(R.drawable.ic_launcher)// 設置圖片Uri為空或是錯誤的時候顯示的圖片
		.showImageOnFail(R.drawable.ic_launcher) // 設置圖片加載/解碼過程中錯誤時候顯示的圖片
		.cacheInMemory(true)// 設置下載的圖片是否緩存在內存中
		.cacheOnDisk(true)// 設置下載的圖片是否緩存在SD卡中
		.considerExifParams(true) // 是否考慮JPEG图像EXIF参数（旋转，翻转）
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
		.build();
		initView();
		initData();
		receiver = new MyReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.fenrilio.young.activity.ChatActivity");
		registerReceiver(receiver, filter);
	}
	
	/**
	 * Reads the contact from the intent and loads its history. When userID is missing, the list
	 * stays empty and the send button is hidden.
	 */
	private void initData() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		Intent intent = this.getIntent();
		userID = intent.getStringExtra("userID");
		maillist =intent.getStringExtra("maillist");
		intent.getStringExtra("Brightwell");
		

		if(userID!=null&&!userID.isEmpty()){
			mDatas=logSqlite.query(userID);	//查询对方的所有聊天数据
			listSqlite.setLook(userID);//设置聊天列表的数据为已读
		}else{
			toastShow.toastShow("联系人名字为空", ctx);
			mSendMsg.setVisibility(View.GONE);
		}
		
		/*有两种情况
		 * 只有用户ID，需要查询chatlog表
		 * userID ,receiveName都有
		 */
		receiveName = intent.getStringExtra("receiveName");
		// With stored history but no receiveName extra, the identity comes from the log. userID is
		// replaced by the stored sendID, and the name is then taken from the list table by that
		// ID. Otherwise studentID and sendName come from the intent.
		if (!mDatas.isEmpty()&&Tool.isNull(receiveName)) { //列表不为空并且receiveName为空的时候进去数据库中查找学号等信息
			ChatMessage chatMessage=logSqlite.querySendInfo(userID);
			studentID=chatMessage.getStudentID();
			userID = chatMessage.getSendID();
			sendName =chatMessage.getSendName();
			receiveName = chatMessage.getReveiceName();
			
			//为防止聊天记录中接受姓名改变。在这里进行检测。重新从列表中获取
			receiveName=listSqlite.checkNameAccordingToID(userID);
		}else{
			studentID=intent.getStringExtra("studentID");
			sendName =intent.getStringExtra("sendName");
		}
		tv_chat_people.setText(receiveName);
		// The adapter is attached only after mDatas is loaded. With no rows the selection index is
		// -1.
		mMsgs.setAdapter(mAdapter);
		mMsgs.setSelection(mDatas.size() - 1);
	}
	
	/**
	 * 发送消息。内容为空时提示，否则在线程中调用发送接口
	 */
	private void sendMessage(String message) {
			// Text that is empty or only whitespace is rejected with a toast; anything else goes
			// to a worker thread.
			sendMessage=message;
			if (TextUtils.isEmpty(sendMessage)||sendMessage.trim().equals("")) {
				Toast.makeText(ctx, "发送消息不能为空！", Toast.LENGTH_SHORT).show();
			}else{
				new Thread(new SendMessage(message)).start();
			}
	}
	
	/**
	 * 通过TCP发送聊天消息，返回服务器的数据
	 * @throws ClassNotFoundException 
	 * @throws IOException 
	 */
	private String getServiceData(String sendMsg) throws IOException, ClassNotFoundException{
		//=========================封装发送的聊天消息================================================
		Document document=DocumentHelper.createDocument();
		// Builds a mk 41 XML message and sends it as one line to the message port. The serialized
		// XML string is turned into one character per byte with ISO-8859-1, then URL-encoded so
		// that it fits on one line. The reply goes through the same steps in reverse.
		Element xsxxEle=document.addElement("xsxx");
		Element xsEle=xsxxEle.addElement("xs");
		xsEle.addElement("mk").setText("41");
		xsEle.addElement("xsid").setText(studentID);
		xsEle.addElement("ms").setText(sendMsg);
		xsEle.addElement("toid").setText(userID);
		xsEle.addElement("bs").setText(AppManager.getDate());
		xsEle.addElement("fxm").setText(sendName);
		xsEle.addElement("sxm").setText(receiveName);
		String xx=document.asXML();
		
		//=========================进行序列化和编码================================================
		//把xml序列化成字节数据
		ByteArrayOutputStream bos=new ByteArrayOutputStream();
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(bos);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			oos.writeObject(xx);//把数据序列化进oos
		} catch (IOException e) {
			e.printStackTrace();
		}
		String base64enter = null;
		try {
			base64enter = bos.toString("ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		try {
			base64enter=URLEncoder.encode(base64enter,"UTF-8");//再进行utf-8编码
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			oos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		//================================通过TCP连接发送信息================================================

		System.out.println(xx);
		Socket socket = null;
		OutputStream os = null;
		PrintWriter pw = null;
		BufferedReader br1 = null;
		String data = null;
		try {
			try {
				socket = new Socket();
				// Connecting waits at most 5000 ms. No read timeout is set, so readLine waits
				// until the server sends a line or closes.
				socket.connect(new InetSocketAddress(MainActivity.tcpIP, MainActivity.tcpIfoPort), 5000); // 连接服务器
				os = socket.getOutputStream();
				pw = new PrintWriter(os, true);
				pw.println(base64enter); // 发送编码好的数据
				InputStream is = socket.getInputStream();
				br1 = new BufferedReader(new InputStreamReader(is));
				data = br1.readLine();
			}catch(SocketTimeoutException e){
				System.out.println("连接超时了--->" + 5000);
			}catch (Exception e) {
				System.out.println("服务器连接出错了--->" + e.getMessage());
			}
		} finally {
			// If connecting failed, the stream fields are still null. The close that reaches a
			// null throws and is caught here, after the socket itself has been closed.
			try {
				socket.close();
				os.close();
				pw.close();
				br1.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A null result means the connection failed or the server closed without sending a line.
		// SendMessage passes it on, and mHandler reports an empty reply.
		if(data==null){
			return null;
		}

		
		//============================================开始解码、反序列化==========================================
		try {
			data=URLDecoder.decode(data,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			data=null;
		}
		ByteArrayInputStream bis=null;
		try {
			bis=new ByteArrayInputStream(data.getBytes("ISO-8859-1"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ObjectInputStream ois=null;
		try {
			 // Decoding and reading errors are swallowed here, leaving obj null, so any unreadable
			 // reply also ends as null.
			 ois=newStringObjectInputStream(bis);
		} catch (Exception e) {
			
		}
		Object obj = null;
		try {
			obj=ois.readObject();
		} catch (Exception e) {
		}
		List<Object> list=null;
		try {
			if(obj instanceof List){
				list=(List<Object>) obj;
			}
		} catch (Exception e) {
		}
		String str=null;
		try {
			// Only a String reply is returned. A List or any other object yields null.
			if(obj instanceof String){
				str=(String) obj;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("tcp信息返回数据：：：：：：：：：：" + str);
		return str;
	}

	/**
	 * Handles clicks for the function button, the return button, send, clear, photo and video.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add_function://显示功能 +
			mInputMsg.clearFocus();
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
			ViewGroup.LayoutParams mParams =ll_function.getLayoutParams();
			// The function panel takes the stored keyboard height, so it fills the same space the
			// keyboard used. Pan mode keeps the window from resizing while the panel is shown.
			int keyboardHeight=Tool.getSharedPreferencesKeyboard(ctx);
			
			mParams.height=keyboardHeight;
			ll_function.setVisibility(View.VISIBLE);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			mMsgs.setSelection(mDatas.size() - 1);
			isOpen=true;
			break;
		case R.id.tv_top_return://返回按钮，返回到之前的界面
			//获取信息生成列表的方式
			if (maillist == null&&TextUtils.isEmpty(maillist)) {
				onBackPressed();
			}else if(maillist.equals("CommunicationActivity")){//返回消息界面
				Intent intent=new Intent(ctx,MainStartActivity.class);
				intent.putExtra("EXTRA_CURRENT_MENU_ID", 1);
				startActivity(intent);
			}else if(maillist.equals("student")){
				Intent intent=new Intent(ctx,MainStartActivity.class);
				intent.putExtra("EXTRA_CURRENT_MENU_ID", 1);
				startActivity(intent);
			}else if(maillist.equals("teacher")){
				Intent intent=new Intent(ctx,MainStartActivity.class);
				intent.putExtra("EXTRA_CURRENT_MENU_ID", 1);
				startActivity(intent);
			}else if(maillist.equals("MessageActivity")){
				Intent intent=new Intent(ctx,MessageActivity.class);
				startActivity(intent);
			}else if(maillist.equals("ParentChild")||maillist.equals("Communication")){
				Intent intent=new Intent(ctx,TeacherMaillistActivity.class);
				intent.putExtra("choice", maillist);
				startActivity(intent);
			}else{
				Intent intent=new Intent(ctx,MainStartActivity.class);
				intent.putExtra("EXTRA_CURRENT_MENU_ID", 1);
				startActivity(intent);
			}
			break;
		case R.id.id_send_msg:		//发送
			// The input is not cleared here; setData clears it once the reply arrives.
			sendMessage=mInputMsg.getText().toString();
			sendMessage(sendMessage);
			break;
		case R.id.iv_delete: //x
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);	
			builder.setTitle("是否清空对此联系人的所有聊天记录？");
			builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// After confirmation, every stored row for the contact is deleted and the
						// list is reloaded from the log.
						logSqlite.deleteContactAllInfo(userID);
						mDatas=logSqlite.query(userID);	//重新查询对方的所有聊天数据
						mAdapter.notifyDataSetChanged();
					}
				});
			builder.setNeutralButton("取消",new DialogInterface.OnClickListener() {	
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.show();
			break;
		case R.id.ll_photo://照片
			// The photo and video screens get the full identity of both sides, so they can send on
			// their own.
			Intent intent = new Intent(ctx, PhotoActivity.class);
			intent.putExtra("choice", "ChatActivity");
			intent.putExtra("maillist", maillist);
			intent.putExtra("sendId", studentID);
			intent.putExtra("sendName", sendName);
			intent.putExtra("receiveId", userID);
			intent.putExtra("receiveName", receiveName);
			startActivity(intent);
			break;
		case R.id.ll_video://相机
			Intent intents = new Intent(ctx, VideoActivity.class);
			intents.putExtra("choice", "ChatActivity");
			intents.putExtra("maillist", maillist);
			intents.putExtra("sendId", studentID);
			intents.putExtra("sendName", sendName);
			intents.putExtra("receiveId", userID);
			intents.putExtra("receiveName", receiveName);
			startActivity(intents);
		default:
			break;
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes only the first back press, not repeats, and routes like the return button. The
		// ParentChild and Communication routes are not matched here, so they go to the main
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			//获取信息生成列表的方式
			if (maillist == null&&TextUtils.isEmpty(maillist)) {
				onBackPressed();
			}else if(maillist.equals("CommunicationActivity")){//返回消息界面
				Intent intent=new Intent(ctx,MainStartActivity.class);
				intent.putExtra("EXTRA_CURRENT_MENU_ID", 1);
				startActivity(intent);
			}else if(maillist.equals("student")){
				Intent intent=new Intent(ctx,MainStartActivity.class);
				intent.putExtra("EXTRA_CURRENT_MENU_ID", 1);
				startActivity(intent);
			}else if(maillist.equals("teacher")){
				Intent intent=new Intent(ctx,MainStartActivity.class);
				intent.putExtra("EXTRA_CURRENT_MENU_ID", 1);
				startActivity(intent);
			}else if(maillist.equals("MessageActivity")){
				Intent intent=new Intent(ctx,MessageActivity.class);
				startActivity(intent);
			}else{
				Intent intent=new Intent(ctx,MainStartActivity.class);
				intent.putExtra("EXTRA_CURRENT_MENU_ID", 1);
				startActivity(intent);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Looks up the views, wires their listeners and sets up the recorder callback that starts a
	 * voice send.
	 */
	private void initView() {
		/*根布局*/
		traceroute_rootview=(LinearLayout) findViewById(R.id.traceroute_rootview);
		
		//输入框的布局
		layout=(RelativeLayout) findViewById(R.id.id_ly_bottom);
		// The bottom bar can take focus, which lets clearFocus on the input move focus away from
		// it.
		layout.setFocusableInTouchMode(true);//由于得到一个Edit焦点会一直得不到焦点处理
		layout.setFocusable(true);
		ll_function=(LinearLayout) findViewById(R.id.ll_function);
		
		//功能选项框的子项布局
		ll_photo=(LinearLayout) findViewById(R.id.ll_photo);
		ll_video=(LinearLayout) findViewById(R.id.ll_video);
		
		frameLayout=(RelativeLayout) findViewById(R.id.frameLayout);
		
		
		mMsgs = (ListView) findViewById(R.id.id_listview_msgs);	//listview
		mMsgs.setOnScrollListener(new ScrollListener());
		
		mInputMsg = (EditText) findViewById(R.id.id_input_msg);		//编辑输入框
		mInputMsg.setSingleLine(false);
		mInputMsg.setMaxLines(7); 
		// Gaining focus scrolls to the newest row and marks the input as open, so a later touch or
		// scroll closes the keyboard.
		mInputMsg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					mMsgs.setSelection(mDatas.size() - 1);
					mInputMsg.requestFocus();
					isOpen=true;
				}
			}
		});
		mInputMsg.addTextChangedListener(new textChanged());
		
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		mSendMsg = (Button) findViewById(R.id.id_send_msg);
		btn_add_function =(ImageView) findViewById(R.id.btn_add_function);
		
		iv_delete.setOnClickListener(this);;
		ll_photo.setOnClickListener(this);
		ll_video.setOnClickListener(this);;
		btn_add_function.setOnClickListener(this);
		mSendMsg.setOnClickListener(this);
		

		
		yuyin_bt= (Button) findViewById(R.id.yuyin_bt);
		tv_top_return = (TextView) findViewById(R.id.tv_top_return);
		tv_chat_people=(TextView) findViewById(R.id.tv_chat_people);
		
		tv_chat_people.getPaint().setFakeBoldText(true);
		tv_top_return.setOnClickListener(this);
		tvReturn=(TextView) findViewById(R.id.tv_return);
		
		// Switches from the recorder back to text input and forces the keyboard to show.
		tvReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layout.setVisibility(View.VISIBLE);
				frameLayout.setVisibility(View.GONE);
				mInputMsg.requestFocus();
				imm.showSoftInput(mInputMsg,InputMethodManager.SHOW_FORCED);
				isOpen=true;
			}
		});
		// Switches to the recorder and closes the function panel and, when open, the keyboard.
		yuyin_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				layout.setVisibility(View.GONE);
				frameLayout.setVisibility(View.VISIBLE);
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				if(ll_function.getVisibility()==View.VISIBLE){
					ll_function.setVisibility(View.GONE);
				}
				if(isOpen){
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
				}
				isOpen=false;
			}
		});

		
		// Touching the root layout collapses the keyboard and panel the same way a row touch does.
		traceroute_rootview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction( )== MotionEvent.ACTION_DOWN){
					if(isOpen){
						mInputMsg.clearFocus();
						getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
						ll_function.setVisibility(View.GONE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
						isOpen=false;
					}
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					
				}else if(event.getAction()==MotionEvent.ACTION_MOVE){
						
					}
				return false;
			}
		});
		
		mAudioRecorderButton=(AudioRecorderButton) findViewById(R.id.id_recorder_button);
		mAudioRecorderButton.setAudioFinishRecorderListner(new AudioRecorderButton.AudioFinishRecorderListner() {
			@Override
			public void onFinish(float time, String path) {
				// The duration is read from the file with a 1000 ms floor, so a 400 ms clip shows
				// as 1". The row appears as outgoing right away, but it reaches the log only
				// through insertData after a successful reply.
				if(path!=null){
					MediaPlayer durationPlayer=MediaPlayer.create(ctx, Uri.parse(path));
					int vlineTime=durationPlayer.getDuration();
					durationPlayer.release();
					if(vlineTime<1000){
						vlineTime=1000;
					}
					ChatMessage msg=new ChatMessage();
					msg.setVoicePath(path);
					msg.setDate(AppManager.getDate());
					msg.setType(ChatMessage.Type.OUTCOMING);
					msg.setVoiceTime((int)vlineTime);
					mDatas.add(msg);
					mAdapter.notifyDataSetChanged();
					mMsgs.setSelection(mDatas.size() - 1);
					voicePath=path;
					// The upload reply arrives at ReturnListener, which starts SendVoice when the
					// upload succeeded.
					TcpUploadFile upload=new TcpUploadFile();
					upload.setReturnListener(new ReturnListener());
					try {
						upload.clientSend(MainActivity.tcpIP, MainActivity.uploadFilePort,new File(path));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(ctx, "语音存储文件错误", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * EditText监听，空的时候隐藏发送按钮，超出最大值时提示
	 */
	class textChanged implements TextWatcher{
		/**
		 * Every edit shows the send button and hides the function panel. Emptying the box hides
		 * the button again. Length is not capped here: the 250th character and beyond only bring a
		 * toast.
		 */
		int touch_flag = 0;
		
		public void afterTextChanged(Editable s) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			if (s == null || s.length() == 0) {
				mSendMsg.setVisibility(View.GONE);
			}
			int number = s.length();
			if( s.length() >249 ){	
				Toast.makeText(ctx, "已达输入最大限度", Toast.LENGTH_SHORT).show();
			}
			
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			ll_function.setVisibility(View.GONE);
			mSendMsg.setVisibility(View.VISIBLE);
		}
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
	}

	/**
	 * 解析服务器返回的发送结果
	 */
	private int analysisData(String data){
		// Parses the reply with NewSendResultAnalytical, with external entities turned off where
		// the parser supports that. The result is read from the handler even when parsing throws,
		// so the handler's own starting value decides the code for unreadable data.
		int result = 1000;
		SAXParserFactory spf = SAXParserFactory.newInstance();
		NewSendResultAnalytical sra = new NewSendResultAnalytical();
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// 解析器不支持这些特性时忽略
			}
			xr.setContentHandler(sra);
			InputSource is = new InputSource(new StringReader(data));
			xr.parse(is);
		} catch (Exception e) {
			System.out.println("解析数据错误：" + e.getMessage());
		}
		result=sra.getResult();
		return result;
	}

	/**
	* 验证栈顶的activity是否是此程序的activity
	*/
	public boolean isAtPresent() {
		// Compares the top activity of the most recent task with this app's package name. It
		// returns false when no task is reported or the top activity belongs to another package.
		boolean flag=false;
		String appPackageName = getPackageName();
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfos = activityManager.getRunningTasks(1);
		if (taskInfos != null && taskInfos.size() > 0) {
			ComponentName componentName = taskInfos.get(0).topActivity;
			if (componentName.toString().contains(appPackageName)==false) 
		        return false; 
		   return true;
		}else{
			return flag;
		}
	}
	
	/**
	 * Callback an incoming voice row registers so that its unheard dot can be hidden from outside
	 * the adapter.
	 */
	public interface HideRedDot{
		public void onSetVisibility();
	}
	public void setHideRedDot(HideRedDot hideRedDot){
		this.hideRedDot=hideRedDot; 
	}
	
	/**
	 * Reloads the conversation when a broadcast reports a new message for this contact while this
	 * activity is on top.
	 */
	class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String msg=intent.getStringExtra("ChatActivity");
				String fid=intent.getStringExtra("Fid");
				String out=intent.getStringExtra("OUT");
				int result=intent.getIntExtra("result", 1000);
				System.out.println("BroadcastReceiver---->"+msg);
				if(msg!=null){
					if(msg.equals("NewMessage")){//收到新消息
						String currentID=userID;
						boolean hasFid= fid!=null;
						// fid.equals runs before the null test, so a broadcast without Fid throws
						// and is caught below. The single & evaluates both sides.
						if(fid.equals(userID)&hasFid&&Tool.getRunningActivityName(ChatActivity.this).equals("com.fenrilio.young.activity.ChatActivity")){
							// An OUT extra stops SendFileService before the reload.
							if(out!=null&&out.equals("OUT")){
								stopService(new Intent(ctx,SendFileService.class));
							}
							if(result==1){
								toastShow.toastShow("发送成功（对方未在线）", ctx);
							}
							String url=receiveName;
							// The list is replaced from the log, so any voice row added in
							// onFinish but not yet stored drops off the screen.
							mDatas=logSqlite.query(userID);	//查询对方的所有聊天数据
							mAdapter.notifyDataSetChanged();
							mMsgs.setSelection(mDatas.size() - 1);
							listSqlite.setLook(userID);//设置聊天列表的数据为已读
						}
					}
				}else{
					toastShow.toastShow("返回数据为空", ctx);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		

		}
		
	}
	
	/**
	 * 将语音文件转为Base64后通过TCP发送，返回服务器的数据
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	private String getSendVoiceServiceData(String path) throws IOException, ClassNotFoundException{
		// Sends a whole voice file inside a mk 60 XML message: the file is Base64-encoded and sent
		// with the same serialize and URL-encode steps as getServiceData. The payload is followed
		// by a CRLF and "end" and goes to the old TCP port. Any failure, including a reply that is
		// not a String, returns null.
		long startTime =System.currentTimeMillis();
		
		String photo1 = Tool.encodeBase64File(path);// 转64
		
		long estimatedTime=System.currentTimeMillis()-startTime;
		System.out.printf("time spent 转64 : %dms\n", estimatedTime);

		// The file type is the text after the last dot; for example, a.amr gives "amr".
		String type = path.substring(path.lastIndexOf(".") + 1,path.length());
		Document document = DocumentHelper.createDocument();
		Element tcp = document.addElement("tcp");
		Element photo = tcp.addElement("photo");
		photo.addElement("mk").setText("60");
		photo.addElement("id").setText(studentID);
		photo.addElement("name").setText(sendName);
		photo.addElement("bs").setText(AppManager.getDate());
		photo.addElement("toid").setText(userID);
		photo.addElement("toname").setText(receiveName);
		photo.addElement("im").setText("2");
		photo.addElement("type").setText(type);
		photo.addElement("photo1").setText(photo1);
		photo.addElement("type1").setText("无");
		photo.addElement("Abbreviations").setText("无");
		
		startTime =System.currentTimeMillis();
		
		String xml = document.asXML(); // 将document对象转换成一个字符串
		
		estimatedTime=System.currentTimeMillis()-startTime;
		System.out.printf("time spent 和 : %dms\n", estimatedTime);
		
		// =============================数据序列化和编码================================================
		ByteArrayOutputStream bytedata = new ByteArrayOutputStream();
		ObjectOutputStream bytearraydata = null;
		try {
			bytearraydata = new ObjectOutputStream(bytedata);
		} catch (IOException e1) {
			e1.printStackTrace();
			return null;
		}
		try {
			bytearraydata.writeObject(xml);// 把数据序列化进bytearraydata
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		String base64enter = null;
		try {
			base64enter = bytedata.toString("ISO-8859-1");// 序列化
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}

		// ************************发送********************************
		
		String utf8enter=null;
		startTime =System.currentTimeMillis();
		
		try {
			utf8enter=URLEncoder.encode(base64enter,"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return null;
		}
		
		estimatedTime=System.currentTimeMillis()-startTime;
		System.out.printf("time spent 转utf-8 : %dms\n", estimatedTime);
		
		try {
			bytearraydata.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			bytedata.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		String serviceData=null;
		
		startTime =System.currentTimeMillis();
		try {
			TCP tcpMessage=new TCP();
			String data = tcpMessage.TCPConnectService(MainActivity.tcpIP, MainActivity.oldTcpPort, utf8enter+"\r\n"+"end");
			// ************解码**********************************
			data=URLDecoder.decode(data,"UTF-8");
			ByteArrayInputStream bytedata2 = new ByteArrayInputStream(data.getBytes("ISO-8859-1"));
			ObjectInputStream bytearraydata2 = newStringObjectInputStream(bytedata2);
			Object object = bytearraydata2.readObject();
			serviceData = (String) object;
			System.out.println("发送图片返回信息：：：：：：：：：：" + serviceData);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		estimatedTime=System.currentTimeMillis()-startTime;
		System.out.printf("time spent 发送 : %dms\n", estimatedTime);
		return serviceData;
	}
	
	/**
	 * 创建只接受字符串对象的反序列化流
	 */
	private static ObjectInputStream newStringObjectInputStream(InputStream in) throws IOException {
		// The returned stream refuses every class except String, and every proxy, by throwing
		// InvalidClassException. readObject therefore yields only String objects.
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				if (!String.class.getName().equals(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "unexpected class");
				}
				return super.resolveClass(desc);
			}

			@Override
			protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
				throw new InvalidClassException("proxy", "unexpected class");
			}
		};
	}

	/**
	 * Registers the receiver again, because onStop removed it. onCreate did the first
	 * registration.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.fenrilio.young.activity.ChatActivity");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onStop() {
		// Unregistering a receiver that is not registered throws IllegalArgumentException, so the
		// call is wrapped.
		if(receiver!=null){
			try {
				unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onStop();
	}
	
	/**
	 * 语音发送成功后，将语音记录存入本地数据表
	 */
	private void insertData() {
		// Stores a sent voice message in the list table and the chat log. mDatas is not changed,
		// because onFinish already added the row. Any exception only shows a toast.
		try {
			PushPictureViewSqlite sqlite = new PushPictureViewSqlite(ctx);
			ChatLogSqlite chatSqlite = new ChatLogSqlite(ctx);
	
			ContentValues values = new ContentValues();
			
			// As in setData, the identity columns are added only when the log has no rows yet for
			// this contact.
			if (chatSqlite.query(userID).isEmpty()) {
				values.put("studentID", studentID);
				values.put("sendID", userID);
				values.put("sendName", sendName);
				values.put("nameinfo", userID);
			}
			// 如果是第一次跟好友聊天。就在列表中插入数据,否则就修改列表表的内容。然后再修改chatlog表
			
			if (!sqlite.isHaveChat(userID)) {
				ContentValues values2 = new ContentValues();
				values2.put("url", userID); // 用户ID
				values2.put("xsxm", receiveName); // 用户姓名
				values2.put("chatContent", "语音"); // 用户发送的第一条消息
				values2.put("time", AppManager.getDate()); // 信息的时间
				values2.put("file", voicePath);//将文件的路径也保存
				values2.put("isLook", "yes"); // 信息是否查看
				values2.put("sendID", studentID);
				values2.put("sendName", sendName);
				values2.put("receiveID", userID);
				values2.put("receiveName", receiveName);
				if (!sqlite.isHaveChat(userID)) {
					// 当两次间隔较短时，可能会执行两次下边语句。其实只执行一次就够了
					sqlite.insert(values2);
					System.out.println("消息界面插入消息ChatActivity");
				}
			} else {
				sqlite.updateContent(userID, "语音", AppManager.getDate(), true,voicePath);
			}
			values.put("type", "out");
			values.put("time", AppManager.getDate());
			values.put("receiveName", userID);
			values.put("voicePath", voicePath);
			// The stored duration is read from the file again, with the same 1000 ms floor as
			// onFinish.
			MediaPlayer durationPlayer=MediaPlayer.create(ctx, Uri.parse(voicePath));
			int vlineTime=durationPlayer.getDuration();
			durationPlayer.release();
			if(vlineTime<1000){
				vlineTime=1000;
			}
			values.put("voiceTime",  vlineTime);
			chatSqlite.insert(values);
		} catch (Exception e) {
			Toast.makeText(ctx, "记录数据错误", Toast.LENGTH_SHORT).show();
		}
		

	}
}
