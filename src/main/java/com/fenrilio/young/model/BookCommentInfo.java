/*
 * Plain holder for one book comment: the commenter's picture reference, account, comment text and
 * time. All are kept as strings, and the getters and setters do no checks and no parsing of the
 * time.
 */
package com.fenrilio.young.model;

public class BookCommentInfo {
    private String userpic;
    private String account;
    private String comment;
    private String time;

    public String getUserpic() {
        return userpic;
    }

    public void setUserpic(String userpic) {
        this.userpic = userpic;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
