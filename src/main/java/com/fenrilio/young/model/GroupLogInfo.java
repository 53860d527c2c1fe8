/*
 * Describes one group log entry. It holds a ChatMessage.Type, sender and group ids, message text,
 * and optional voice, photo and video paths, along with delivery and playback flags. The class is
 * a mutable holder with one getter and setter per field and no logic. Which paths are filled for a
 * given type is decided by whoever builds the entry. Primitive fields start at 0 or false, and
 * object fields start at null until set.
 */
package com.fenrilio.young.model;

public class GroupLogInfo {
    /**
     * This is the enum nested in ChatMessage, and it is null until setType is called. A switch on
     * a null enum throws NullPointerException, so check for null before switching.
     */
    private ChatMessage.Type type;
    /**
     * The int id defaults to 0, so 0 cannot be told apart from an id that was never assigned.
     */
    private int id;
    private String time;
    private String groupID;
    private String message;
    private String voicePath;
    private String photoPath;
    private String videoPath;
    private String userID;
    private String name;
    private String sendError;
    /**
     * Starts at 0 and is stored exactly as given, with no unit or range checked here.
     */
    private int voiceTime;
    /**
     * Both flags start false, and isVoiceIsPlay and isSendSuccess return them unchanged. sendError
     * is a separate String that setSendSuccess does not clear, so the two can disagree.
     */
    private boolean voiceIsPlay;
    private boolean sendSuccess;
    /**
     * photoUri is kept apart from photoPath, and setting one leaves the other untouched.
     */
    private String photoUri;
    private String xsid;
    private String xsxm;
    private String url;
    private int in;
    private String fileType;
    private String groupName;

    public ChatMessage.Type getType() {
        return type;
    }

    public void setType(ChatMessage.Type type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getVoicePath() {
        return voicePath;
    }

    public void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSendError() {
        return sendError;
    }

    public void setSendError(String sendError) {
        this.sendError = sendError;
    }

    public int getVoiceTime() {
        return voiceTime;
    }

    public void setVoiceTime(int voiceTime) {
        this.voiceTime = voiceTime;
    }

    public boolean isVoiceIsPlay() {
        return voiceIsPlay;
    }

    public void setVoiceIsPlay(boolean voiceIsPlay) {
        this.voiceIsPlay = voiceIsPlay;
    }

    public boolean isSendSuccess() {
        return sendSuccess;
    }

    public void setSendSuccess(boolean sendSuccess) {
        this.sendSuccess = sendSuccess;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public String getXsid() {
        return xsid;
    }

    public void setXsid(String xsid) {
        this.xsid = xsid;
    }

    public String getXsxm() {
        return xsxm;
    }

    public void setXsxm(String xsxm) {
        this.xsxm = xsxm;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getIn() {
        return in;
    }

    public void setIn(int in) {
        this.in = in;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
