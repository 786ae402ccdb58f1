/*
 * Carries a single payment price as a string, with only a plain getter and setter.
 */
package com.torlato.health4patient.bean;

public class ApplicationBean {


    private String payprice;

    public String getPayprice() {
        return payprice;
    }

    public void setPayprice(String payprice) {
        this.payprice = payprice;
    }
}
