/*
 * Adapts the EaseUI chat screen for parents and teachers. Before each outgoing message is sent,
 * onSetMessageAttributes tags it with attributes keyed by the lowercased stored accounts, which
 * carry the sender's display name and avatar. It then starts a background thread that sets the
 * current user's nickname to the stored student name plus "家长". setUpView chooses the title and
 * the right button's action by chat type, and initializes the conversation and message list except
 * in chat rooms. The remaining helper callbacks are empty or return defaults, so the base fragment
 * keeps its own behavior.
 */
package com.fenrilio.young.ease;

import android.view.View;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.fenrilio.young.R;
import com.fenrilio.young.activity.MainActivity;

public class MyChatFragment extends EaseChatFragment implements EaseChatFragment.EaseChatFragmentHelper {
	int chat;
	/**
	 * When true, outgoing messages carry the em_robot_message flag.
	 */
	private boolean isRobot;
	
	@Override
    public void onSetMessageAttributes(EMMessage message) {
	    if(isRobot){
	        //设置消息扩展属性
	        message.setAttribute("em_robot_message", isRobot);
	    }
	    // Each value comes from preferences with an empty-string default, so the lowercasing below
	    // never meets null.
	    String nickName = (String) SharedPreferencesUtils.getParam(
				getActivity().getApplicationContext(),"zhangs", "");
	    String huanxinaccount = (String)SharedPreferencesUtils.getParam(getActivity().getApplicationContext(),"account", "");
	    String huanxinaccountowen = (String)SharedPreferencesUtils.getParam(getActivity().getApplicationContext(),"accountowen", "");
	    String account =huanxinaccount.toLowerCase();
	    String accountowen =huanxinaccountowen.toLowerCase();

	    // Group messages get one attribute keyed by the group id, holding the group name plus a
	    // trailing comma. Other messages are keyed by the sender's lowercased account, e.g.
	    // nickname "Li" gives "Li,server_user".
	    if(chatType == 2){
	    	// The group is looked up locally; a group that is not loaded adds no group attribute.
	    	EMGroup group = EMClient.getInstance().groupManager()
					.getGroup(toChatUsername);
	    	// Groups are looked up locally, so a group that is not loaded adds no attribute.
	    	if (group != null) {
	    		message.setAttribute(group.getGroupId(),group.getGroupName()+",");
	    	}
	    }else{
	    	 message.setAttribute(account,nickName+","+"server_user");
	    }

	
			
		String student_username = (String) SharedPreferencesUtils.getParam(
				getActivity().getApplicationContext(),
				APPConfig.STUDENT_USERNAME, "");
		//多数家长信息
		String all_student_name = (String) SharedPreferencesUtils.getParam(
				getActivity().getApplicationContext(),
				"all_student_username", "");
		//如果是私聊，则发送家长的方式1
		if(chatType == 1){
			// The value is name, comma, avatar; "server_user" replaces a null avatar or the value
			// "无". For example, student "Tom" with no avatar gives "Tom家长,server_user".
			if(MainActivity.headpic!=null  &&  !MainActivity.headpic.equals("无")){
				message.setAttribute(accountowen, student_username + "家长,"+MainActivity.headpic);
			}else{
				message.setAttribute(accountowen, student_username + "家长,"+"server_user");
			}
		
			// The nickname update runs on a new thread, off the thread that is preparing the
			// message.
			Thread sm = new Thread(new SendMsg());
			sm.start();
			//如果是群聊，则发送家长的方式2
		}else if(chatType == 2){
			if(MainActivity.headpic!=null  &&  !MainActivity.headpic.equals("无")){
				message.setAttribute(accountowen, all_student_name + "家长,"+MainActivity.headpic);
			}else{
				message.setAttribute(accountowen, all_student_name + "家长,"+"server_user");
			}
			// Group chats use the combined student names, so the nickname matches the attribute
			// set just above.
			Thread sm = new Thread(new SendMsgGroup());
			sm.start();
		}
		EaseUser user = new EaseUser(account);
		if (chatType == 1) {
			user.setNick(nickName);
		}
	}

	
	/**
	 * Updates the client nickname to the combined student names plus "家长".
	 */
	private class SendMsgGroup implements Runnable {

		@Override
		public void run() {
			EMClient.getInstance().updateCurrentUserNick((String) SharedPreferencesUtils.getParam(
					getActivity().getApplicationContext(),
					"all_student_username", "")+"家长");
		}
	}
	
	/**
	 * Updates the client nickname to the single stored student name plus "家长".
	 */
	private class SendMsg implements Runnable {

		@Override
		public void run() {
			EMClient.getInstance().updateCurrentUserNick((String) SharedPreferencesUtils.getParam(
					getActivity().getApplicationContext(),
					APPConfig.STUDENT_USERNAME, "")+"家长");
		}
	}
	
	@Override
	protected void setUpView() {
			if (chatType == 1) {
				// "老师" is appended only when missing, e.g. "Wang" becomes "Wang老师" and "Wang老师"
				// stays as it is.
				if(EaseUserUtils.getUserInfo(toChatUsername) != null){
					EaseUser user = EaseUserUtils.getUserInfo(toChatUsername);
					if(user != null){
						if(user.getNick().endsWith("老师")){
							titleBar.setTitle(user.getNick());
						}else{
							titleBar.setTitle(user.getNick()+"老师");
						}
					}	
				}
				// In this chat type the right button clears the history, as the click handler
				// below does.
				titleBar.setRightImageResource(R.drawable.ease_mm_title_remove);
			} else {
				titleBar.setRightImageResource(R.drawable.ease_to_group_details_normal);
				if (chatType == EaseConstant.CHATTYPE_GROUP) {
					EMGroup group = EMClient.getInstance().groupManager().getGroup(toChatUsername);
					if (group != null)
						titleBar.setTitle(group.getGroupName());//群聊部分
					// listen the event that user moved out group or group is dismissed
					groupListener = new GroupListener();
					EMClient.getInstance().groupManager().addGroupChangeListener(groupListener);
				}else{
					onChatRoomViewCreation();
				}
				
			}

			// Chat rooms skip conversation and message list setup here.
			if(chatType != EaseConstant.CHATTYPE_CHATROOM){
			    onConversationInit();
			    onMessageListInit();
			}
			
		
			titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			titleBar.setRightLayoutClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if (chatType == EaseConstant.CHATTYPE_SINGLE) {
						emptyHistory();
					} else {
						toGroupDetails();
					}
				}
			});
			setRefreshLayoutListener();
			
			// getArguments() must be non-null here. A non-null forward_msg_id sends that message
			// into this chat.
			String fmid = getArguments().getString("forward_msg_id" );
			if(fmid != null){
	            //show forward message if the message is not null
				forwardMessage(fmid);
			}
			
			
	}
	
	@Override
	public void onEnterToChatDetails() {
	}

	@Override
	public void onAvatarClick(String username) {
	}

	@Override
	public void onAvatarLongClick(String username) {
		
	}

	@Override
	public boolean onMessageBubbleClick(EMMessage message) {
		// Returning false leaves bubble clicks to the base fragment.
		return false;
	}

	@Override
	public void onMessageBubbleLongClick(EMMessage message) {
		
	}

	@Override
	public boolean onExtendMenuItemClick(int itemId, View view) {
		//keep exist extend menu
		return false;
	}

	@Override
	public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
		// Null means no custom chat row types are used.
		return null;
	}
	
}
