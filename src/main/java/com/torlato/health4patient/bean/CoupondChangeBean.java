/*
 * Carries a discount amount and an amount actually to pay, both as strings. Nothing here computes
 * one from the other or checks that they agree.
 */
package com.torlato.health4patient.bean;

public class CoupondChangeBean {

    private String discountPrice;
    private String realityPaymentPrice;

    public String getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public String getRealityPaymentPrice() {
        return realityPaymentPrice;
    }

    public void setRealityPaymentPrice(String realityPaymentPrice) {
        this.realityPaymentPrice = realityPaymentPrice;
    }
}
