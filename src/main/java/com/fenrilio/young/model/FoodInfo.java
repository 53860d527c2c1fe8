/*
 * Describes one food entry with an image URL, a name, the jieShao text, a serving time and a File
 * held in jpgFile, each read and written through a plain accessor.
 */
package com.fenrilio.young.model;

import java.io.File;

public class FoodInfo {
    private String url;
    private String foodName;
    private String jieShao;
    private String foodTime;
    /**
     * Holds only a java.io.File reference; nothing here reads, creates or deletes the file it
     * points to.
     */
    private File jpgFile;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFoodName() {
        return foodName;
    }

    public void setFoodName(String foodName) {
        this.foodName = foodName;
    }

    public String getJieShao() {
        return jieShao;
    }

    public void setJieShao(String jieShao) {
        this.jieShao = jieShao;
    }

    public String getFoodTime() {
        return foodTime;
    }

    public void setFoodTime(String foodTime) {
        this.foodTime = foodTime;
    }

    public File getJpgFile() {
        return jpgFile;
    }

    public void setJpgFile(File jpgFile) {
        this.jpgFile = jpgFile;
    }
}
