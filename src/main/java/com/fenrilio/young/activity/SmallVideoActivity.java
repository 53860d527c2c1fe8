/*
 * Records a short video while a button is held, then either stops, hands the file to the
 * parent-child screen, or sends it into a one-to-one or group chat, depending on the "choice"
 * extra. A press starts the recorder and a release posts a message to mHandler; mHandler stops the
 * recorder and, for chat sends, calls chatSendVideo. That method grabs a thumbnail frame and
 * starts a TCP file upload with a ReturnListener. It then writes a pending "out" row to the local
 * chat or group log and opens the chat screen. The time string taken in chatSendVideo is the key
 * shared by that row and the later result: the listener either starts a background thread that
 * posts the message record and marks the row sent, or marks the row failed and broadcasts a
 * refresh. Worker threads report back through Handlers, and isFinish blocks sending once instance
 * state has been saved.
 */
package com.fenrilio.young.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.fenrilio.young.R;
import com.fenrilio.young.network.TCP;
import com.fenrilio.young.network.TCPNewSendAndReceive;
import com.fenrilio.young.network.TcpUploadFile;
import com.fenrilio.young.sqilte.ChatLogSqlite;
import com.fenrilio.young.sqilte.GroupLogSqlite;
import com.fenrilio.young.sqilte.PushPictureViewSqlite;
import com.fenrilio.young.tool.BaseActivity;
import com.fenrilio.young.tool.MovieRecorderView;
import com.fenrilio.young.tool.Tool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class SmallVideoActivity extends BaseActivity {
	 private MovieRecorderView mRecorderView;
	 /**
	  * Set true in onResume and false in onSaveInstanceState; chatSendVideo does nothing while it
	  * is false, so a release that arrives after state is saved sends nothing.
	  */
	 private boolean isFinish = true;
	 /**
	  * choice decides what a finished recording does and where Back goes; the code compares it
	  * against null, "ParentChildCenterActivity", "GroupChatActivity", "VideoActivity" and
	  * "ChatActivity".
	  */
	 private String choice = null,userID = null,studentID = null,sendName = null,receiveName = null,maillist = null;
	 /**
	  * Base folder on external storage; thumbnails are written under imagePath + "/BitMap".
	  */
	 private String imagePath = Environment.getExternalStorageDirectory()+File.separator+
				"YoungSafety/SendVideo/";
	 private ProgressDialog progressDialog = null;
	 /**
	  * Becomes true once the timeout runnable has dismissed the progress dialog; both send
	  * handlers check it so they do not dismiss again.
	  */
	 private boolean isDismiss = false;
	 private String edittext = null;
	 /**
	  * Passed through unchanged to ParentChildCenterActivity and back to VideoActivity; it is 0
	  * when the extra is absent.
	  */
	 private int jurisdPosition = 0;
	 /**
	  * This instance is used by chatSendError and BackstageSendVideo; insertBeforeSendData and
	  * insertData build their own local ChatLogSqlite.
	  */
	 private ChatLogSqlite chatSqlite = new ChatLogSqlite(SmallVideoActivity.this);
	 private GroupLogSqlite groupChatSqlite= new GroupLogSqlite(SmallVideoActivity.this);
	 /**
	  * Both stay null unless chatSendVideo ran with choice "GroupChatActivity"; groupChatSendError
	  * and BackstageGroupSendVideo read these copies.
	  */
	 private String tempGroupID = null,tempGroupName = null;
	 private Context ctx;

	 public interface OnShootCompletionListener
	 {
		 public void OnShootSuccess(String path, int second);

		 public void OnShootFailure();
	 }

	 private Button mShootBtn;

	 /**
	  * Inflates the layout, reads the caller's extras into fields, and wires the shoot button;
	  * everything after the layout step depends on the layout having loaded.
	  */
	 @Override 
	 protected void onCreate(Bundle savedInstanceState)
	 {
		super.onCreate(savedInstanceState);
		// Inflation is tried a second time after the first failure; if that also fails the method
		// returns with no extras read and no listener set, so the button does nothing.
		try{
			setContentView(R.layout.activity_small_video);
		}catch(Exception E){
			try{
				setContentView(R.layout.activity_small_video);
			}catch(Exception e){
				e.printStackTrace();
				return;
			}
		}
		try{
			AppManager.getInstance().addActivity(this);
			ctx = SmallVideoActivity.this;
			Intent intent = getIntent();
			choice = intent.getStringExtra("choice");
			receiveName = intent.getStringExtra("receiveName");
			maillist = intent.getStringExtra("maillist");
			userID = intent.getStringExtra("userID");
			studentID = intent.getStringExtra("studentID");
			sendName = intent.getStringExtra("sendName");
			edittext = intent.getStringExtra("edittext");
			jurisdPosition = intent.getIntExtra("jurisdPosition", 0);
			mRecorderView = (MovieRecorderView) findViewById(R.id.movieRecorderView);
			mShootBtn = (Button) findViewById(R.id.shoot_button);

			// A press starts recording and a release decides the outcome, so the user records only
			// while holding the button.
			mShootBtn.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						// The finish callback is empty, so the end of a recording is driven by
						// ACTION_UP here and not by the recorder.
						mRecorderView.record(new MovieRecorderView.OnRecordFinishListener()
						{
							@Override
							public void onRecordFinish()
							{
							}
						});
					} else if (event.getAction() == MotionEvent.ACTION_UP)
					{
						// A time count of 0 or 1 counts as too short: the partial file is deleted
						// and nothing is sent.
						if(mRecorderView.getTimeCount() > 1){
							// Branches are checked in order: null choice only stops; parent-child
							// posts 2; group posts 3; any other choice posts 1 only when userID is
							// set, and otherwise no message is posted.
							if(choice == null){
								// Only this branch stops the recorder itself; messages 1 to 3 rely
								// on mHandler calling stop() before the file is used.
								mRecorderView.stop();
								Toast.makeText(ctx, "录制结束", Toast.LENGTH_SHORT).show();
							}else if(choice.equals("ParentChildCenterActivity")){
								mHandler.sendEmptyMessage(2);
							}else if(choice.equals("GroupChatActivity")){
								mHandler.sendEmptyMessage(3);
							}else if(userID != null){
							    //将相关信息和视频一起发送到聊天界面
								mHandler.sendEmptyMessage(1);
							}
						}else{
							// The file is deleted before stop() so a too-short clip never stays on
							// disk.
							if(mRecorderView.getmVecordFile() != null){
								mRecorderView.getmVecordFile().delete();
							}
							mRecorderView.stop();
							Toast.makeText(SmallVideoActivity.this, "视频录制时间太短", Toast.LENGTH_SHORT).show();
						}
					}
					// Returning true consumes the down event; without it the view would not keep
					// receiving the matching ACTION_UP that ends the recording.
					return true;
				}
			});
		}catch(Exception e){
	    	e.printStackTrace();
	    }
	}
	   
	   /**
	    * On the first Back press (repeat count 0), known choices start VideoActivity with the
	    * extras it needs to restore its mode; an unknown choice falls back to the default key
	    * handling.
	    */
	   @Override
	   public boolean onKeyDown(int keyCode, KeyEvent event)
	   {
		   if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		   {
			  Intent intent = new Intent();
			  if(choice == null){
				  intent.setClass(ctx, VideoActivity.class);
				  startActivity(intent);
			  }else if(choice.equals("VideoActivity")){
				  intent.setClass(ctx, VideoActivity.class);
				  // Chat extras are attached only when userID is set; studentID goes out as sendId
				  // and userID as receiveId.
				  if(userID != null){
					  intent.putExtra("choice", "ChatActivity");
					  intent.putExtra("maillist", maillist);
					  intent.putExtra("sendId", studentID);
					  intent.putExtra("sendName", sendName);
					  intent.putExtra("receiveId", userID);
					  intent.putExtra("receiveName", receiveName);
				  }
				  startActivity(intent);
			  }else if(choice.equals("ParentChildCenterActivity")){
				  intent.setClass(ctx, VideoActivity.class);
				  intent.putExtra("choice", "ParentChildCenterActivity");
				  intent.putExtra("edittext", edittext);
				  intent.putExtra("jurisdPosition", jurisdPosition);
				  startActivity(intent);
			  }else if(choice.equals("GroupChatActivity")){
				  intent.setClass(ctx, VideoActivity.class);
				  intent.putExtra("choice", choice);
				  startActivity(intent);
			  }else{
				  return super.onKeyDown(keyCode, event);
			  }
			   // Returning false after starting VideoActivity skips the default Back handling for
			   // this press.
			   return false;
		   }
		   return super.onKeyDown(keyCode, event);
	   }

	  @Override 
	  public void onResume()
	  {
		  super.onResume();
		  // Re-enables sending after a resume, undoing the block set in onSaveInstanceState.
		  isFinish = true;
	  }

	  @Override 
	  public void onSaveInstanceState(Bundle outState)
      {
	      super.onSaveInstanceState(outState);
		  try{
			  // Sending is blocked first, then the recorder is stopped; a failure in stop() is
			  // only printed.
			  isFinish = false;
		      mRecorderView.stop();
		  }catch(Exception e){
	    	   e.printStackTrace();
	      }
	  }

	  @Override
	  public void onPause()
	  {
		  super.onPause();
	  }

	  @Override
	  public void onDestroy()
	  {
	      super.onDestroy();
	  }
	  
	  /**
		 * 处理录制结束后的消息
		 */
		private Handler mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// The recorder is stopped for every message before its file is read, so the path
				// used below refers to a finished file.
				mRecorderView.stop();
				switch (msg.what)
				{
					case 1:
				        chatSendVideo();
						break;
					case 2:
						// String concatenation with a null File gives "null", so a missing file is
						// passed on as the text "null" rather than as a null extra.
						String filename = "" + mRecorderView.getmVecordFile();
						Intent intent = new Intent(SmallVideoActivity.this , ParentChildCenterActivity.class);
						intent.putExtra("edittext", edittext);
						intent.putExtra("jurisdPosition", jurisdPosition);
						intent.putExtra("videoPath", filename);
						startActivity(intent);
						break;
					case 3:
						chatSendVideo();
						break;
				}
			}
		};
		
		 /**
		  * Handles GroupSendVideo results on the main thread; arg1 holds Tool.analysisData's code
		  * or 1000 for no reply, and msg.obj holds the thumbnail path.
		  */
		 Handler mSendVideoHandler = new Handler(){
	        @Override  
	        public void handleMessage(Message msg){
	        	// Cancels the pending network-timeout runnable so its failure toast cannot appear
	        	// after a reply has arrived.
	        	handlers.removeCallbacks(runnables);
	            if (msg.arg1==1){
			    	Toast.makeText(ctx, "发送错误，请稍后重试", Toast.LENGTH_SHORT).show();
			    }else if(msg.arg1==0){
			    	PushPictureViewSqlite pushSqlite = new PushPictureViewSqlite(ctx);
		        	try{
		        		String path = (String)msg.obj;
		        		// The group summary row is created the first time this group ID is seen
		        		// and updated after that, so each group keeps one summary row.
		        		boolean flag = pushSqlite.isHaveGroupChat(GroupChatActivity.tempGroupID);
			            if(!flag){
			            	ContentValues values =new ContentValues(); 
			        		values.put("xsxm", GroupChatActivity.tempGroupName); 
			        		values.put("groupID", GroupChatActivity.tempGroupID); 
			        		values.put("chatContent", "视频"); 
			        		values.put("file", path); 
			        		values.put("time", AppManager.getDate());  
			        		values.put("isLook", "yes");
			        		values.put("myid", GroupChatActivity.xsid); 
			        		values.put("myxm", GroupChatActivity.xsxm);  
			        		pushSqlite.insert(values); 
			            }else{
			            	pushSqlite.updateGroupContent(GroupChatActivity.tempGroupID,"视频",path, AppManager.getDate(), true);
			            }
			            ContentValues groupValues = new ContentValues();
						groupValues.put("type", "out");
						groupValues.put("time", AppManager.getDate());
						groupValues.put("groupID", GroupChatActivity.tempGroupID);
						groupValues.put("photoPath", path);
						// Concatenation stores "null" here if the recorder has no file.
						groupValues.put("videoPath", ""+mRecorderView.getmVecordFile()); 
						groupValues.put("userID", GroupChatActivity.xsid);
						groupValues.put("name", GroupChatActivity.xsxm);
						GroupLogSqlite groupChatSqlite= new GroupLogSqlite(ctx);
						groupChatSqlite.insert(groupValues);
			            Intent intent = new Intent(ctx,GroupChatActivity.class);
						intent.putExtra("return", true);
						startActivity(intent);
		    		}catch(Exception e){
		    			Toast.makeText(ctx, "记录数据错误", Toast.LENGTH_SHORT).show();
		    		}
			    }else if(msg.arg1==3){
			    	Toast.makeText(ctx, "群已被解散，请退出群聊", Toast.LENGTH_SHORT).show();
			    }else if(msg.arg1==1000){
			    	Toast.makeText(ctx, "返回数据为空，请稍后重试", Toast.LENGTH_SHORT).show();
			    }else{
			    	Toast.makeText(ctx, "发送失败，未知错误，请重试", Toast.LENGTH_SHORT).show();
			    }
	            // Skips the dismissal when the timeout runnable has already dismissed the dialog.
	            if(!isDismiss)
                    progressDialog.dismiss();
	        }    
	    };
		
	    Handler handlers = new Handler();  
	    /**
	     * On timeout it dismisses the dialog, shows a network-failure toast and sets isDismiss so
	     * the send handlers leave the dialog alone.
	     */
	    Runnable runnables = new Runnable() {  
	         @Override
	         public void run() {  
                progressDialog.dismiss();  
	             handlers.removeCallbacks(runnables);
	             Toast.makeText(ctx, "连接失败，请检查网络连接后重试", Toast.LENGTH_SHORT).show();
	             isDismiss = true;
	           }  
	    };
	    
	    /**
		 * 生成缩略图，上传视频，并先写入本地聊天记录
		 */
	    private void chatSendVideo(){
	    	// The whole send is skipped while isFinish is false.
	    	if(isFinish){
	    		File videoFile = mRecorderView.getmVecordFile();
	    		String photoPath = String.valueOf(videoFile);
	    		String filePath = "" + photoPath;
	    		Tool tool = new Tool();
	    		// When offline only a toast is shown: no upload starts and no local row is
	    		// written.
	    		if(tool.isNetworkAvailable(SmallVideoActivity.this)){
	    			String thumbnail = "";
		    		String path = imagePath + "/BitMap";
		    		String photoName = "";
		    		// The thumbnail name is the group or receiver name plus a date stamp, passed
		    		// through AppManager.removeSymbol; this date is read separately from the time
		    		// key taken below.
		    		if(choice != null && choice.equals("GroupChatActivity"))
		    			photoName = AppManager.removeSymbol((GroupChatActivity.tempGroupName + AppManager.getDate()))+".png";
		    		else
		    			photoName = AppManager.removeSymbol((receiveName + AppManager.getDate()))+".png";
		    		// Frame extraction is tried twice; if both attempts fail, thumbnail stays ""
		    		// and that empty path is what the local row and the listener receive.
		    		try{ 
		        		MediaMetadataRetriever media=   new  MediaMetadataRetriever(); 
		        		media.setDataSource(filePath);
		        		Tool.saveBitmap(path,photoName,media.getFrameAtTime());
		        		thumbnail = path + "/" + photoName;
		    		}catch(Exception e){ 
		    			e.printStackTrace();  
		    			try{ 
		    				MediaMetadataRetriever media=   new  MediaMetadataRetriever(); 
		    				media.setDataSource(filePath);
		    				Tool.saveBitmap(path,photoName,media.getFrameAtTime());
		    				thumbnail = path + "/" + photoName;
		            	}catch(Exception e2){ 
		            		e2.printStackTrace();
		            	}  
		        	} 
		    		// Taken once and passed to both the listener and the insert method, so the
		    		// later success or failure update finds exactly the row written here.
		    		String time = AppManager.getDate();
		    		TcpUploadFile tcpUploadFile = new TcpUploadFile();
		    		// The listener is attached before clientSend so any reply from the upload has
		    		// a receiver.
		    		tcpUploadFile.setReturnListener(new ReturnListener(time , thumbnail));
		    		// The group ID and name are copied from the static GroupChatActivity fields
		    		// before the upload starts. The background group send and the error broadcast
		    		// then use these copies, even if the static fields change before it returns.
		    		if(choice != null && choice.equals("GroupChatActivity")){
		    			tempGroupID = GroupChatActivity.tempGroupID;
			    		tempGroupName = GroupChatActivity.tempGroupName;
		    		}
		        	try{
		        		File uploadFile = new File(filePath);
		        		// If clientSend throws, the exception is only printed and the pending row
		        		// below is still written.
		        		tcpUploadFile.clientSend(MainActivity.tcpIP, MainActivity.uploadFilePort,uploadFile);
		    	    }catch(Exception e){
		    	    	e.printStackTrace();
		    	    }
		    		// The pending row is written right after the upload starts, without waiting
		    		// for its result, so the chat screen can show the message at once.
		    		if(choice != null && choice.equals("GroupChatActivity")){
		    			insertBeforeSendGroupData(time , thumbnail);
		    		}else{
		    			insertBeforeSendData(time , thumbnail);
		    		}
	    		}else{
	    			Toast.makeText(ctx, "您的网络未打开", Toast.LENGTH_SHORT).show();
	    		}
	    	}
	    }
	    
	    /**
	     * Writes the one-to-one summary row (inserted or updated by userID) and an "out" log row
	     * keyed by time, then opens ChatActivity.
	     */
	    private void insertBeforeSendData(String time , String url){
	        try{
	        	PushPictureViewSqlite pushSqlite = new PushPictureViewSqlite(ctx);
	        	ChatLogSqlite chatSqlite = new ChatLogSqlite(ctx);
	        	ContentValues chatValues = new ContentValues();
	        	// When the log has no rows for userID yet, the new row also carries the identity
	        	// columns; later rows carry only the message columns.
	        	if(chatSqlite.query(userID).isEmpty()){
	        		chatValues.put("studentID", studentID);
	        		chatValues.put("sendID", userID);
	        		chatValues.put("sendName", sendName);
	        		chatValues.put("nameinfo", userID);
		        }
	            if(!pushSqlite.isHaveChat(userID)){
	            	ContentValues values =new ContentValues(); 
	        		values.put("url", userID); 
	        		values.put("xsxm", receiveName); 
	        		values.put("chatContent", "视频"); 
	        		values.put("time", time);  
	        		values.put("file", url); 
	        		values.put("isLook", "yes");
	        		values.put("sendID", studentID); 
	        		values.put("sendName", sendName);  
	        		values.put("receiveID", userID);
	        		values.put("receiveName", receiveName);
	        		pushSqlite.insert(values); 
	            }else{
	            	// An existing summary row gets the new content, time and thumbnail instead of
	            	// a second row.
	            	pushSqlite.updateContent(userID,"视频",time, true,url);
	            }
	            chatValues.put("type", "out");
            	chatValues.put("time", time);
            	chatValues.put("receiveName", userID);
            	chatValues.put("photoPath", url);
            	chatValues.put("videoPath", ""+mRecorderView.getmVecordFile());  
            	chatSqlite.insert(chatValues);
	        }catch(Exception e){
	        	Toast.makeText(ctx, "记录数据错误", Toast.LENGTH_SHORT).show();
	        }
	        // ChatActivity is opened even when the database writes above failed and showed the
	        // error toast.
	        Intent intent = new Intent(ctx,ChatActivity.class);
			intent.putExtra("maillist", maillist);
			intent.putExtra("userID", userID);
			intent.putExtra("studentID", studentID);
			intent.putExtra("sendName", sendName);
			intent.putExtra("receiveName", receiveName);
			startActivity(intent);
	    }
	    
	    /**
	     * Group version of insertBeforeSendData; here the navigation is inside the try, so a
	     * database error shows a toast and stays on this screen.
	     */
	    private void insertBeforeSendGroupData(String time , String url){
	    	try{
	        	PushPictureViewSqlite pushSqlite = new PushPictureViewSqlite(ctx);
	            // Reads the static GroupChatActivity fields directly, not the tempGroupID and
	            // tempGroupName copies.
	            boolean flag = pushSqlite.isHaveGroupChat(GroupChatActivity.tempGroupID);
	            if(!flag){
	            	ContentValues values =new ContentValues(); 
	        		values.put("xsxm", GroupChatActivity.tempGroupName); 
	        		values.put("groupID", GroupChatActivity.tempGroupID); 
	        		values.put("chatContent", "视频"); 
	        		values.put("file", url); 
	        		values.put("time", time);  
	        		values.put("isLook", "yes");
	        		values.put("myid", GroupChatActivity.xsid); 
	        		values.put("myxm", GroupChatActivity.xsxm);  
	        		pushSqlite.insert(values); 
	            }else{
	            	pushSqlite.updateGroupContent(GroupChatActivity.tempGroupID,"视频",url, time, true);
	            }
	            ContentValues values = new ContentValues();
				values.put("type", "out");
				values.put("time", time);
				values.put("groupID", GroupChatActivity.tempGroupID);
				values.put("photoPath", url);
				values.put("videoPath", ""+mRecorderView.getmVecordFile()); 
				values.put("userID", GroupChatActivity.xsid);
				values.put("name", GroupChatActivity.xsxm);
				GroupLogSqlite groupChatSqlite= new GroupLogSqlite(ctx);
				groupChatSqlite.insert(values);
	            Intent intent = new Intent(ctx,GroupChatActivity.class);
				intent.putExtra("return", true);
				startActivity(intent);
    		}catch(Exception e){
    			Toast.makeText(ctx, "记录数据错误", Toast.LENGTH_SHORT).show();
    		}
	    }

	    /**
		 * 修改数据库中该时间标识的记录,状态变为发送失败
		 * @param time
		 */
		private void chatSendError(String time){
			// Marks the log row with this time key as failed, then broadcasts so an open
			// ChatActivity for this userID reloads.
			chatSqlite.modifySendErrorResult(time);
			Intent intent = new Intent("com.fenrilio.young.activity.ChatActivity");  
			intent.putExtra("ChatActivity", "NewMessage");
			intent.putExtra("Fid", userID);
			sendBroadcast(intent);
		}
		
		private void groupChatSendError(String time){
			// Uses the tempGroupID copy for the broadcast, so the refresh targets the group the
			// upload was started for.
			groupChatSqlite.modifySendErrorResult(time);
			Intent intent = new Intent("com.fenrilio.young.activity.GroupChatActivity");  
			intent.putExtra("GroupChatActivity", "GroupNewMessage");
			intent.putExtra("groupID", tempGroupID);
			sendBroadcast(intent);
		}
		
		//获取当前容器中视频文件的Path
		private String getVideoFilePath()
		{
			// Gives "null" as text when the recorder has no file.
			File videoFile = mRecorderView.getmVecordFile();
			return "" + videoFile;
		}

		/**
		 * 记录已发送的视频并跳转到聊天界面
		 */
		private void insertData(String path){
			// With a null path the thumbnail is extracted here, falling back to null on failure;
			// otherwise the given path is used as is, including the "无" placeholder from
			// SendVideo.
			String thumbnail = null;
			if(path == null){
				try{
		    		thumbnail = "";
		    		String path2 = imagePath + "/BitMap";
		    		String photoName = AppManager.removeSymbol((receiveName +AppManager.getDate()))+".png";
		    		MediaMetadataRetriever media =   new  MediaMetadataRetriever(); 
		    		media.setDataSource(getVideoFilePath());
		    		Tool.saveBitmap(path2,photoName,media.getFrameAtTime());
		    		thumbnail = path2 + "/" + photoName;
		    		}catch(Exception e){ 
		    			e.printStackTrace();
		    			thumbnail = null;
			    }
			}else{
				thumbnail = path;
			}
	        try{
	        	PushPictureViewSqlite pushSqlite = new PushPictureViewSqlite(ctx);
	        	ChatLogSqlite chatSqlite = new ChatLogSqlite(ctx);
	        	ContentValues values = new ContentValues();
	        	// Same first-row rule as insertBeforeSendData: identity columns are added only
	        	// when the log for userID is empty.
	        	if(chatSqlite.query(userID).isEmpty()){
	        		values.put("studentID", studentID);
	        		values.put("sendID", userID);
	        		values.put("sendName", sendName);
	        		values.put("nameinfo", userID);
		        }
	            if(!pushSqlite.isHaveChat(userID)){
	            	ContentValues values2 =new ContentValues(); 
	        		values2.put("url", userID); 
	        		values2.put("xsxm", receiveName); 
	        		values2.put("chatContent", "视频"); 
	        		// AppManager.getDate() is called separately for the summary insert, the
	        		// summary update and the log row, so these times can differ from one another.
	        		values2.put("time", AppManager.getDate());  
	        		values2.put("file", thumbnail); 
	        		values2.put("isLook", "yes");
	        		values2.put("sendID", studentID); 
	        		values2.put("sendName", sendName);  
	        		values2.put("receiveID", userID);
	        		values2.put("receiveName", receiveName);
	        		pushSqlite.insert(values2); 
	            }else{
	            	pushSqlite.updateContent(userID,"视频",AppManager.getDate(), true,thumbnail);
	            }
	            values.put("type", "out");
            	values.put("time", AppManager.getDate());
            	values.put("receiveName", userID);
            	values.put("photoPath", thumbnail);
            	values.put("videoPath", ""+mRecorderView.getmVecordFile());
            	chatSqlite.insert(values);
	        }catch(Exception e){
	        	Toast.makeText(ctx, "记录数据错误", Toast.LENGTH_SHORT).show();
	        }
	        // Opens ChatActivity after the writes whether or not they succeeded.
	        Intent intent = new Intent(ctx,ChatActivity.class);
			intent.putExtra("maillist", maillist);
			intent.putExtra("userID", userID);
			intent.putExtra("studentID", studentID);
			intent.putExtra("sendName", sendName);
			intent.putExtra("receiveName", receiveName);
			intent.putExtra("maillist", maillist);
			startActivity(intent);
		}

	     /**
		 * 发送视频数据给服务器并返回服务器的结果
		 * @return
	  * @throws ClassNotFoundException 
	  * @throws IOException 
		 */
		private String getServiceData() throws IOException, ClassNotFoundException{
			// Builds an XML message with the whole video Base64-encoded, serializes it as a Java
			// String object, URL-encodes that stream and sends it over TCP, then undoes each step
			// on the reply; it returns null when any step fails.
			long start = System.currentTimeMillis();
			String photoPath = ""+mRecorderView.getmVecordFile();
			// The whole video is read into memory as one Base64 string.
			String photo = Tool.encodeBase64File(photoPath);
			long end = System.currentTimeMillis(); 
			System.out.printf("time spent 转64 : %dms\n", (end-start));
			Document document = DocumentHelper.createDocument();
			Element Ltcp = document.addElement("tcp");
			Element Lphoto = Ltcp.addElement("photo");
			Lphoto.addElement("mk").setText("60");
			Lphoto.addElement("id").setText(studentID);
			Lphoto.addElement("name").setText(sendName);
			Lphoto.addElement("bs").setText(AppManager.getDate());
			Lphoto.addElement("toid").setText(userID);
			Lphoto.addElement("toname").setText(receiveName);
			Lphoto.addElement("type").setText("视频");
			Element photo1 = Lphoto.addElement("photo1");
			photo1.setText(photo);
			start = System.currentTimeMillis();
			String doc = document.asXML();
			end = System.currentTimeMillis(); 
			System.out.printf("time spent 和 : %dms\n", (end-start));

			//这里是开始把String传成Object：
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			ObjectOutputStream out;
			try {
				out = new ObjectOutputStream(bout);
			} catch (IOException e) {    
				e.printStackTrace();
			    return null;
			}
			try {
				out.writeObject(doc);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			String temp = null;
			try {
				// ISO-8859-1 maps each byte 0–255 to exactly one char, so the conversion back at
				// the reply side restores the same bytes; for example byte 0xAC becomes U+00AC and
				// returns as 0xAC.
				temp = bout.toString("ISO-8859-1");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
			start = System.currentTimeMillis();
			try {
				// URL encoding makes the binary stream plain ASCII text; with UTF-8, U+00AC
				// becomes "%C2%AC".
				doc = URLEncoder.encode(temp, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
			end = System.currentTimeMillis(); 
			System.out.printf("time spent 转utf-8 : %dms\n", (end-start)); 
			try {
				out.close();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			try {
				bout.close();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			start = System.currentTimeMillis();
			TCP tcp = new TCP();
			String str = null;
			try{
				// The encoded payload is followed by a CRLF and the word "end"; the reply is
				// decoded with the same UTF-8 rules before deserializing.
				String result = tcp.TCPConnectService(MainActivity.tcpIP, MainActivity.oldTcpPort,doc + "\r\nend");
				str = URLDecoder.decode(result, "UTF-8");       //收到结果
				//这里是开始把String传成Object：
			    final ByteArrayInputStream bais = new ByteArrayInputStream(str.getBytes("ISO-8859-1"));
			    // Deserialization accepts only java.lang.String and rejects proxy classes; any
			    // other class throws InvalidClassException, which the catch below turns into a
			    // null result.
			    final ObjectInputStream ois = new ObjectInputStream(bais) {
			    	@Override
			    	protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
			    		if (!String.class.getName().equals(desc.getName())) {
			    			throw new InvalidClassException(desc.getName(), "Unexpected class in server response");
			    		}
			    		return super.resolveClass(desc);
			    	}

			    	@Override
			    	protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
			    		throw new InvalidClassException("Unexpected proxy class in server response");
			    	}
			    };
				str = (String) ois.readObject();
				System.out.println("发送图片返回信息：：：：：：：：：："+str);
			}catch(Exception e){
			    e.printStackTrace();
			    return null;
			}
			end = System.currentTimeMillis(); 
			System.out.printf("time spent 发送 : %dms\n", (end-start)); 
			return str;
		}
	    
	    /**
	     * Keeps the row's time key and thumbnail path so that the upload result can update the
	     * right row.
	     */
	    class ReturnListener implements TcpUploadFile.ServiceReturnListener{
	        String path;
	        String time;
	        public ReturnListener(String time , String path){
	        	this.path = path;
	        	this.time = time;
	        }
		
	        @Override
	        public void onReturn(String Info){ 
                try{
					// Info must be "result" followed by a code; only "result0" counts as upload
					// success. An Info without that prefix (a failed or refused upload) marks the
					// row as failed too.
					if(Info.subSequence(0, 6).equals("result")){
						if(Info.substring(6).equals("0")){
							// Only the choices "ChatActivity" and "GroupChatActivity" are acted
							// on; any other value leaves the row as written.
							if(choice.equals("ChatActivity")){
								//聊天图片、视频上传成功
								new Thread(new BackstageSendVideo(time,path)).start();
							}else if(choice.equals("GroupChatActivity")){
								new Thread(new BackstageGroupSendVideo(time,path)).start();
							}
						}else{  //消息发送错误
							if(choice.equals("ChatActivity")){
								chatSendError(time);
							}else if(choice.equals("GroupChatActivity")){
								groupChatSendError(time);
							}
						}
					}else if(choice.equals("ChatActivity")){
						chatSendError(time);
					}else if(choice.equals("GroupChatActivity")){
						groupChatSendError(time);
					}
                }catch(Exception e){
    		         e.printStackTrace();
    	        }
	        }
	    };
		
	  //生成一个类来做发送消息
		class SendVideo implements Runnable {
			@Override
			public void run(){
				String result = null;
				Message msg = mSendHandler.obtainMessage();
			    if (TextUtils.isEmpty(userID)) {   //验证用户ID是否为空
			    	msg.arg1 = 100;
			    }else if(TextUtils.isEmpty(studentID)){
			    	msg.arg1 = 101;
			    }else if(TextUtils.isEmpty(sendName)){
			    	msg.arg1 = 102;
			    }else if(TextUtils.isEmpty(receiveName)){
			    	msg.arg1 = 103;
			    }else{
			    	String filename = "" + mRecorderView.getmVecordFile();
			    	HashMap<String,String> signin = new HashMap<String, String>();
			    	signin.put("mk", "60");
			    	signin.put("id", studentID);
			    	signin.put("name", sendName);
			    	signin.put("bs", AppManager.getDate());
			    	signin.put("toid", userID);
			    	signin.put("toname", receiveName);
			    	signin.put("im", "1");
			    	// type is the text after the last '.', and fileid is the text between the last
			    	// '/' and the last '.'; for "/a/b/clip.mp4" these are "mp4" and "clip".
			    	signin.put("type", filename.substring(filename.lastIndexOf(".")+1,filename.length()));
			    	signin.put("fileid", filename.substring(filename.lastIndexOf("/")+1,filename.lastIndexOf(".")));
			    	try{
						result = TCPNewSendAndReceive.SendAndReceive(signin);
			    	}catch (Exception e){
			    		e.printStackTrace();  
			    		result = null;
			    	}
			    	if(result == null){
			    		msg.arg1 = 1000;
			    	}else{
			    		msg.arg1 = Tool.analysisData(result);
			    		if(msg.arg1 == 0){
		    				String path2 = imagePath + "/BitMap";
		    				String photoName = AppManager.removeSymbol(receiveName+AppManager.getDate())+".png";
		    				try{ 
		    		    		MediaMetadataRetriever media =   new  MediaMetadataRetriever(); 
		    		    		media.setDataSource(""+mRecorderView.getmVecordFile());
		    		    		Tool.saveBitmap(path2,photoName,media.getFrameAtTime());
		    		    		msg.obj = path2+"/"+photoName;
		    		    	}catch(Exception e){ 
		    		    		try{ 
		    		    			MediaMetadataRetriever media =   new  MediaMetadataRetriever(); 
		    		    			media.setDataSource(""+mRecorderView.getmVecordFile());
		    		    			Tool.saveBitmap(path2,photoName,media.getFrameAtTime());
		    		    			msg.obj = path2+"/"+photoName;
		    		        	}catch(Exception e2){ 
		    		        		// When both extraction attempts fail, the placeholder text is
		    		        		// passed on, and insertData stores it as the thumbnail.
		    		        		msg.obj = "无";
		    		        	}  
		    		    	}
			    		}
			    	}
			    }
			    // Delivers the result to mSendHandler on the main thread.
			    msg.sendToTarget();// 通知主线程发送消息
			}
		}
		
		//生成一个类来做发送消息
		class GroupSendVideo implements Runnable {
			@Override
			public void run(){
				String videoPath = ""+mRecorderView.getmVecordFile();
				Message message = mSendVideoHandler.obtainMessage();
				String result = null;
				HashMap<String,String> signin = new HashMap<String, String>();
				signin.put("mk", "59");
				signin.put("xsid", GroupChatActivity.xsid);
				signin.put("xsxm", GroupChatActivity.xsxm);
				signin.put("type", "2");
				signin.put("ms", "");
				// Splits the file path the same way as SendVideo: type1 is the extension and url
				// is the base file name.
				signin.put("type1",videoPath.substring(videoPath.lastIndexOf(".")+1,videoPath.length()));
				signin.put("url",videoPath.substring(videoPath.lastIndexOf("/")+1,videoPath.lastIndexOf(".")));
				signin.put("bs", AppManager.getDate());
				signin.put("gid", GroupChatActivity.tempGroupID);
				signin.put("gname", GroupChatActivity.tempGroupName);
				try{
		    		result = TCPNewSendAndReceive.SendAndReceive(signin);
		    	}catch (Exception e){
		    		e.printStackTrace();  
		    		result = null;
		    	}
				if(result == null){
		    		message.arg1 = 1000;
		    	}else{
		    		message.arg1 = Tool.analysisData(result);
		    		String path = imagePath + "/BitMap";
    				String photoName = AppManager.removeSymbol(GroupChatActivity.tempGroupName +AppManager.getDate())+".png";
    				try{ 
			    		MediaMetadataRetriever media =new  MediaMetadataRetriever(); 
			    		media.setDataSource(videoPath);
			    		Tool.saveBitmap(path,photoName,media.getFrameAtTime());
			    		message.obj = path + "/" + photoName;
			    	}catch(Exception e){ 
			    		try{ 
			    			MediaMetadataRetriever media =   new  MediaMetadataRetriever(); 
			    			media.setDataSource(videoPath);
			    			Tool.saveBitmap(path,photoName,media.getFrameAtTime());
			    			message.obj = path + "/" + photoName;
			        	}catch(Exception e2){ 
			        		message.obj = "无";
			        	}  
			    	} 
		    	}
			    message.sendToTarget();// 通知主线程发送消息
			}
		}
		
		/**
		 * Handles SendVideo results: codes 0 and 1 both record the video and open the chat, and
		 * code 1 also shows a toast that the receiver is offline.
		 */
		Handler mSendHandler = new Handler(){
	        @Override  
	        public void handleMessage(Message msg){
	        	handlers.removeCallbacks(runnables);
	            switch(msg.arg1){
	            case 0:
	            	String url = (String)msg.obj;
	            	insertData(url);
                    break;  
	            case 1:
	            	String thumbnail = (String)msg.obj;
	            	// For code 1 SendVideo leaves msg.obj unset, so thumbnail is null and
	            	// insertData extracts the frame itself.
	            	insertData(thumbnail);
	            	Toast.makeText(ctx, "发送成功（对方未在线）", Toast.LENGTH_SHORT).show();
	                break; 
	             case 100:
				    Toast.makeText(ctx, "userID为空", Toast.LENGTH_SHORT).show();
				    break; 
	             case 101:
				    Toast.makeText(ctx, "studentID为空", Toast.LENGTH_SHORT).show();
				    break;
	             case 102:
				    Toast.makeText(ctx, "sendName为空", Toast.LENGTH_SHORT).show();
				    break; 
	             case 103:
				    Toast.makeText(ctx, "receiveName为空", Toast.LENGTH_SHORT).show();
				    break;
	             case 1000:
				    Toast.makeText(ctx, "返回数据为空", Toast.LENGTH_SHORT).show();
				    break;
	             default:
	            	 Toast.makeText(ctx, "发送失败，未知错误，请重试", Toast.LENGTH_SHORT).show();
	            	 break;
	            }
	            if(!isDismiss)
                    progressDialog.dismiss();
	        }    
	    };
	    
	    //生成一个类来做发送消息
	    class BackstageGroupSendVideo implements Runnable{
	    	String path;
	    	String time;
	    	public BackstageGroupSendVideo(String time,String path){
	    		this.path = path;
	    		this.time = time;
	    	}
			@Override
			public void run(){
				try{
					String result = null;
					HashMap<String,String> signin = new HashMap<String, String>();
					signin.put("mk", "59");
					signin.put("xsid", GroupChatActivity.xsid);
					signin.put("xsxm", GroupChatActivity.xsxm);
					signin.put("type", "2");
					signin.put("ms", "");
					// The extension and base name come from the current recorder file, split as in
					// SendVideo.
					signin.put("type1",getVideoFilePath().substring(getVideoFilePath().lastIndexOf(".")+1,getVideoFilePath().length()));
					signin.put("url",getVideoFilePath().substring(getVideoFilePath().lastIndexOf("/")+1,getVideoFilePath().lastIndexOf(".")));
					signin.put("bs", time);
					signin.put("gid", tempGroupID);
					signin.put("gname", tempGroupName);
					result = TCPNewSendAndReceive.SendAndReceive(signin);
					if(result == null){  
			    		groupChatSendError(time);
			    	}else{
			    		int returnResult = Tool.analysisData(result);
			    		// Codes 0 and 1 both count as delivered; code 1 adds result=1 to the
			    		// broadcast, and every other code marks the row failed.
			    		if(returnResult == 0 || returnResult == 1){
			    			groupChatSqlite.modifySendSuccessResult(time,path);
			    			Intent intent = new Intent("com.fenrilio.young.activity.GroupChatActivity");  
							intent.putExtra("GroupChatActivity", "GroupNewMessage");
							intent.putExtra("groupID", tempGroupID);
			    			if(returnResult == 1){
			    				intent.putExtra("result", 1);
			    			}
			    			sendBroadcast(intent); 
			    		}else{
			    			groupChatSendError(time);
			    		}
			    	}
				}catch(Exception e){
					e.printStackTrace();
					// Any exception marks the group row as failed, so it never stays pending;
					// BackstageSendVideo does the same for its row.
					groupChatSendError(time);
				}
			}
		}
	    
	    //生成一个类来做发送消息
		class BackstageSendVideo implements Runnable {
			String time;
			String path;
			public BackstageSendVideo(String time,String path){
				this.time = time;
				this.path = path;
			}
			@Override
			public void run(){
				try{
					String result = null;
					HashMap<String,String> signin = new HashMap<String, String>();
					signin.put("mk", "60");
					signin.put("id", studentID);
					signin.put("name", sendName);
					// Using the same time string as the local row keeps the record sent here tied
					// to the row that modifySendSuccessResult updates.
					signin.put("bs", time);
					signin.put("toid", userID);
					signin.put("toname", receiveName);
					signin.put("im", "1");
					signin.put("type", getVideoFilePath().substring(getVideoFilePath().lastIndexOf(".")+1,getVideoFilePath().length()));
					signin.put("fileid", getVideoFilePath().substring(getVideoFilePath().lastIndexOf("/")+1,getVideoFilePath().lastIndexOf(".")));
					result = TCPNewSendAndReceive.SendAndReceive(signin);
			    	if(result == null){  
			    		chatSendError(time);
			    	}else{
			    		int returnResult = Tool.analysisData(result);
			    		if(returnResult == 0 || returnResult == 1){
			    			// Stores the thumbnail path on the row found by its time key and marks
			    			// that row sent.
			    			chatSqlite.modifySendSuccessResult(time,path);
			    			Intent intent = new Intent("com.fenrilio.young.activity.ChatActivity");  
							intent.putExtra("ChatActivity", "NewMessage");
							intent.putExtra("Fid", userID);
			    			if(returnResult == 1){
			    				intent.putExtra("result", 1);
			    			}
			    			sendBroadcast(intent); 
			    			System.out.println("发送视频成功");
			    		}else{
			    			chatSendError(time);
			    		}
			    	}
				}catch(Exception e){
					e.printStackTrace();
					// Any exception here marks the row failed, so it does not stay in the pending
					// state.
					chatSendError(time);
				}
			}
		}
}
