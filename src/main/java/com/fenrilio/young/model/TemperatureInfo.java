/*
 * Holds two strings, Temp and date.
 */
package com.fenrilio.young.model;

public class TemperatureInfo {
    public String getTemp() {
        return Temp;
    }

    public void setTemp(String temp) {
        // Parameter temp differs from field Temp only by case, so no this. is needed.
        Temp = temp;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    String Temp, date;
}
