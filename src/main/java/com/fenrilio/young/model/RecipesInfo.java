/*
 * Holds one entry with an int id, foodTime, foodName, a userID, and three separate strings: url,
 * photoPath and picurl. The fields are plain storage with getters and setters. Those three strings
 * are independent, so a caller choosing among them must check each for null. id stays 0 until set.
 */
package com.fenrilio.young.model;

public class RecipesInfo {
    private int id;
    private String foodTime;
    private String foodName;
    private String url;
    private String photoPath;
    private String userID;
    private String picurl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFoodTime() {
        return foodTime;
    }

    public void setFoodTime(String foodTime) {
        this.foodTime = foodTime;
    }

    public String getFoodName() {
        return foodName;
    }

    public void setFoodName(String foodName) {
        this.foodName = foodName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getPicurl() {
        return picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }
}
