/*
 * Mutable record for one chat message, covering text, voice, photo and video content, sender and
 * receiver details, and send status. Every field has a plain getter and setter with no validation,
 * so which fields mean anything for a given message depends on what its creator set.
 */
package com.fenrilio.young.model;

public class ChatMessage {
    /**
     * Direction of a message; OUTCOMING is the spelling used for outgoing messages, so comparisons
     * must use this constant.
     */
    public enum Type {
        INCOMING, OUTCOMING
    }

    /**
     * Null until setType is called, since no constructor sets a default.
     */
    private Type type;
    private int id;
    private String date;
    private String msg;
    private String voicePath;
    /**
     * Voice length stored as an int; this class does not fix its unit.
     */
    private int voiceTime;
    /**
     * Primitive flags start as false and int fields as 0 until set, so a new message reads as not
     * playing and not sent successfully.
     */
    private boolean voiceIsPlay;
    private String sendError;
    private String photoPath;
    private String videoPath;
    private String photoUri;
    private boolean sendSuccess;
    private String studentID;
    private String sendID;
    private String sendName;
    /**
     * reveiceName is spelled this way in both the field and its accessors, so setReveiceName and
     * getReveiceName are the names callers must use.
     */
    private String reveiceName;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getVoicePath() {
        return voicePath;
    }

    public void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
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

    public String getSendError() {
        return sendError;
    }

    public void setSendError(String sendError) {
        this.sendError = sendError;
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

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public boolean isSendSuccess() {
        return sendSuccess;
    }

    public void setSendSuccess(boolean sendSuccess) {
        this.sendSuccess = sendSuccess;
    }

    public String getStudentID() {
        return studentID;
    }

    public void setStudentID(String studentID) {
        this.studentID = studentID;
    }

    public String getSendID() {
        return sendID;
    }

    public void setSendID(String sendID) {
        this.sendID = sendID;
    }

    public String getSendName() {
        return sendName;
    }

    public void setSendName(String sendName) {
        this.sendName = sendName;
    }

    public String getReveiceName() {
        return reveiceName;
    }

    public void setReveiceName(String reveiceName) {
        this.reveiceName = reveiceName;
    }
}
