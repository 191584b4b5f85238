/*
 * Holds a mobile country code and a network code, starting at "000" and "00", and prints them as
 * mcc/mnc, for example 000/00.
 */
package net.zalvovan.crash.impl;

class CarrierCode {

    private String mcc;
    private String mnc;

    public CarrierCode() {
        mcc = "000";
        mnc = "00";
    }

    public String getMcc() {
        return mcc;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public String getMnc() {
        return mnc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    @Override
    public String toString() {
        return this.mcc + "/" + this.mnc;
    }
}
