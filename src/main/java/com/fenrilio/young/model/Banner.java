/*
 * Carries an int name and two strings, jgp and url, with plain accessors.
 */
package com.fenrilio.young.model;

public class Banner {
    /**
     * Unlike the strings, which start null, name starts at 0 until set.
     */
    private int name;

    public int getName() {
        return name;
    }

    public void setName(int name) {
        this.name = name;
    }

    private String jgp;

    public String getJgp() {
        return jgp;
    }

    public void setJgp(String jgp) {
        this.jgp = jgp;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    private String url;
}
