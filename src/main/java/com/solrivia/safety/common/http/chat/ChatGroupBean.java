/*
 * Read-only chat group record: group id and name plus a message with its name. Nothing in this
 * type assigns the fields.
 */
package com.solrivia.safety.common.http.chat;

public class ChatGroupBean {

    private String groupid;

    private String groupname;

    private String msgname;

    private String message;

    public String getGroupid() {
        return groupid;
    }

    public String getGroupname() {
        return groupname;
    }

    public String getMsgname() {
        return msgname;
    }

    public String getMessage() {
        return message;
    }
}
