package com.welrodor.simpleapp.adpter;

/**
 * A country the send screen offers: its calling code, its name as listed, its flag, and its position
 * in the send screen's country arrays (the index stored as new_defualtCurrenyIndex).
 */
public class CountryDao {
    private int position;
    private String countryCode;
    private String countryName;
    private Integer image;
    private boolean select;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public Integer getImage() {
        return image;
    }

    public void setImage(Integer image) {
        this.image = image;
    }

    /** Whether it is the country chosen now. */
    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
