package com.fenrilio.young.model;

/**
 * schoolid, name and pic are plain Strings with no defaults. An unset one reads null, and nothing
 * here checks them.
 */
public class TrainingMode {
    private String schoolid;
    private String name;
    private String pic;

    public String getSchoolid() {
        return schoolid;
    }

    public void setSchoolid(String schoolid) {
        this.schoolid = schoolid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
