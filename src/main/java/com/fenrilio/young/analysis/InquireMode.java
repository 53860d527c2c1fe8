/*
 * Plain holder for a survey record with a title, content, time, num and survey ID, all kept as
 * strings.
 */
package com.fenrilio.young.analysis;

public class InquireMode {
    /**
     * Each field starts null and changes only through its setter; num and time are stored as
     * given, with no parsing or checks.
     */
    private String title;
    private String content;
    private String time;
    private String num;
    private String surveyid;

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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getSurveyid() {
        return surveyid;
    }

    public void setSurveyid(String surveyid) {
        this.surveyid = surveyid;
    }
}
