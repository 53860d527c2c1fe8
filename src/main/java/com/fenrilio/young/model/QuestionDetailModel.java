/*
 * Pairs a string, all, with a list of QuestionMode items; it serializes only if the list object
 * held is itself a serializable implementation.
 */
package com.fenrilio.young.model;

import java.io.Serializable;
import java.util.List;

public class QuestionDetailModel implements Serializable{
    public String getAll() {
        return all;
    }

    public void setAll(String all) {
        this.all = all;
    }

    public List<QuestionMode> getQuestionList() {
        return questionList;
    }

    public void setQuestionList(List<QuestionMode> questionList) {
        this.questionList = questionList;
    }

    String all;
    List<QuestionMode> questionList;
}
