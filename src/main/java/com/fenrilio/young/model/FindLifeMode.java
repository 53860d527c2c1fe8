/*
 * Groups three lists, of SchoolSafeModel, TrainingMode and InquireMode items, behind getters and
 * setters.
 */
package com.fenrilio.young.model;

import com.fenrilio.young.analysis.InquireMode;

import java.util.List;

public class FindLifeMode {
    public List<SchoolSafeModel> getSafeList() {
        return safeList;
    }

    public void setSafeList(List<SchoolSafeModel> safeList) {
        this.safeList = safeList;
    }

    /**
     * The lists are never created here, so each getter returns null until its setter runs; setters
     * keep the caller's list reference rather than copying it.
     */
    List<SchoolSafeModel> safeList;
    List<TrainingMode> trainingList;

    public List<InquireMode> getInquireList() {
        return inquireList;
    }

    public void setInquireList(List<InquireMode> inquireList) {
        this.inquireList = inquireList;
    }

    List<InquireMode> inquireList;

    public List<TrainingMode> getTrainingList() {
        return trainingList;
    }

    public void setTrainingList(List<TrainingMode> trainingList) {
        this.trainingList = trainingList;
    }


}
