/*
 * Carries one record that combines several kinds of data. It holds sender and receiver ids and
 * names, a groupID, title, dicrption, chatContent, contentUrl, file, time, type and author, plus
 * an int id and a look flag. It is a mutable holder with one getter and setter per field and no
 * logic, so which fields are filled depends on the code that builds it. Unset Strings read as
 * null, id as 0 and look as false.
 */
package com.fenrilio.young.model;

public class ParentsSchoolInfo {
    /**
     * The int id and the String msgid are stored independently, and neither is derived from the
     * other.
     */
    private int id;
    private String studentName;
    private String contentUrl;
    private String file;
    private String msgid;
    private String title;
    private String dicrption;
    private String chatContent;
    private String time;
    private String sendID;
    private String sendName;
    private String receiveID;
    private String receiveName;
    /**
     * look starts false and is returned by isLook. Nothing in this class sets it automatically.
     */
    private boolean look;
    private String groupID;
    /**
     * myid and myxm are stored apart from sendID, sendName, receiveID and receiveName. No method
     * here compares them or copies values between them.
     */
    private String myid;
    private String myxm;
    /**
     * type and author are free text, with no allowed values enforced.
     */
    private String type;
    private String author;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getMsgid() {
        return msgid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDicrption() {
        return dicrption;
    }

    public void setDicrption(String dicrption) {
        this.dicrption = dicrption;
    }

    public String getChatContent() {
        return chatContent;
    }

    public void setChatContent(String chatContent) {
        this.chatContent = chatContent;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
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

    public String getReceiveID() {
        return receiveID;
    }

    public void setReceiveID(String receiveID) {
        this.receiveID = receiveID;
    }

    public String getReceiveName() {
        return receiveName;
    }

    public void setReceiveName(String receiveName) {
        this.receiveName = receiveName;
    }

    public boolean isLook() {
        return look;
    }

    public void setLook(boolean look) {
        this.look = look;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getMyid() {
        return myid;
    }

    public void setMyid(String myid) {
        this.myid = myid;
    }

    public String getMyxm() {
        return myxm;
    }

    public void setMyxm(String myxm) {
        this.myxm = myxm;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }
}
