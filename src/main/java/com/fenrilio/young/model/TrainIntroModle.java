/*
 * Holds one entry with id, name, slogan, kcmc, rank and pic, all Strings kept as set through plain
 * accessors. rank is text, so sorting by it directly compares characters, and "10" comes before
 * "9".
 */
package com.fenrilio.young.model;

public class TrainIntroModle {
    private String id;
    private String name;
    private String slogan;
    private String kcmc;
    /**
     * No range or format is enforced for rank here.
     */
    private String rank;
    private String pic;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSlogan() {
        return slogan;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    public String getKcmc() {
        return kcmc;
    }

    public void setKcmc(String kcmc) {
        this.kcmc = kcmc;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
