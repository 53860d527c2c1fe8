// Stand-in for the EaseUI kit (not served): a chat user; the nick falls back to the user name.
package com.hyphenate.easeui.domain;

public class EaseUser {
    private final String username;
    private String nick;

    public EaseUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getNick() {
        return nick == null ? username : nick;
    }
}
