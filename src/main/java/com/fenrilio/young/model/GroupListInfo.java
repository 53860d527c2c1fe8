/*
 * Carries one row of a group listing as eight Strings: groupID, groupName, xsid, xsxm,
 * chatcontent, chatname, time and type. Each field is stored through a plain getter and setter.
 * Nothing is validated or converted, so any comparing or parsing of time and type happens outside
 * this class. Any field left unset reads back as null.
 */
package com.fenrilio.young.model;

public class GroupListInfo {
    private String groupID;
    private String groupName;
    private String xsid;
    private String xsxm;
    private String chatcontent;
    private String chatname;
    private String time;
    /**
     * Free-form text, with no set of allowed values enforced here.
     */
    private String type;

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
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

    public String getChatcontent() {
        return chatcontent;
    }

    public void setChatcontent(String chatcontent) {
        this.chatcontent = chatcontent;
    }

    public String getChatname() {
        return chatname;
    }

    public void setChatname(String chatname) {
        this.chatname = chatname;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
