/*
 * Read-only record of a chat from userid to touserid, holding the other user's name and picture
 * and a message. Nothing in this type assigns the fields.
 */
package com.solrivia.safety.common.http.chat;

public class ChatSessionBean {

    private String userid;

    private String touserid;

    private String tousername;

    private String touserpic;

    private String message;

    public String getUserid() {
        return userid;
    }

    public String getTouserid() {
        return touserid;
    }

    public String getTousername() {
        return tousername;
    }

    public String getTouserpic() {
        return touserpic;
    }

    public String getMessage() {
        return message;
    }
}
