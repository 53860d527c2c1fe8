/*
 * Holds one item with title, content, num, time and id, all Strings set and read through plain
 * accessors with no checks. Because num and time are text, comparing them directly orders by
 * characters, so parse them before numeric use.
 */
package com.fenrilio.young.model;

public class QuestionaryModel {
    private String title;
    private String content;
    private String num;
    private String time;
    private String id;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
