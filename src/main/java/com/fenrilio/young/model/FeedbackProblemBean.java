/*
 * Holds one feedback record as eight strings: id, state, model, product, contact, cont, name and
 * account. Each field is set and read through a plain accessor with no validation, so ids and
 * states are text here, not numbers.
 */
package com.fenrilio.young.model;

public class FeedbackProblemBean {
    private String id;
    /**
     * A free string; this class defines no allowed values for it.
     */
    private String state;
    private String model;
    private String product;
    private String contact;
    private String cont;
    private String name;
    private String account;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getCont() {
        return cont;
    }

    public void setCont(String cont) {
        this.cont = cont;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
