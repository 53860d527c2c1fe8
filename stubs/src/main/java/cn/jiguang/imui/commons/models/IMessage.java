// Stand-in for the jiguang IMUI library (not served): what a chat message shows. getType() is the ordinal of a
// MessageType.
package cn.jiguang.imui.commons.models;

import java.util.HashMap;

public interface IMessage {

    enum MessageType {
        SEND_TEXT, RECEIVE_TEXT, SEND_IMAGE, RECEIVE_IMAGE, SEND_VOICE, RECEIVE_VOICE, SEND_VIDEO, RECEIVE_VIDEO
    }

    enum MessageStatus {
        SEND_GOING, SEND_SUCCEED, SEND_FAILED
    }

    String getMsgId();

    IUser getFromUser();

    String getTimeString();

    int getType();

    MessageStatus getMessageStatus();

    String getText();

    String getMediaFilePath();

    long getDuration();

    String getProgress();

    HashMap<String, String> getExtras();
}
