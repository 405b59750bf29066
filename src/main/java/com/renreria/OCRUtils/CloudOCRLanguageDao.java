package com.renreria.OCRUtils;

/**
 * A row of the cloud OCR language list: the name shown ("English - eng") and whether it is the one
 * chosen.
 */
public class CloudOCRLanguageDao {
    private String country_name;
    private boolean check;

    public String getCountry_name() {
        return country_name;
    }

    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
