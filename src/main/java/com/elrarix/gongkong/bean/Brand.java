/*
 * Data holder for one brand. id, name, pinyinName, sortLetter, companyImage and selected can be
 * set here. Company title, location, province, city, county and email have only getters, so they
 * keep whatever values the object was created with.
 */
package com.elrarix.gongkong.bean;

/**
 * 品牌
 */
public class Brand {
    private int id;
    private String name;
    private String pinyinName;
    private String sortLetter;
    private String companyTitle;
    private String companyImage;
    private String brandLocation;
    private String province;
    private String city;
    private String county;
    private String email;
    /**
     * Starts false on each new Brand; nothing in this class resets it, so a kept list holds
     * earlier selections until they are cleared.
     */
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPinyinName() {
        return pinyinName;
    }

    public void setPinyinName(String pinyinName) {
        this.pinyinName = pinyinName;
    }

    public String getSortLetter() {
        return sortLetter;
    }

    public void setSortLetter(String sortLetter) {
        this.sortLetter = sortLetter;
    }

    public String getCompanyTitle() {
        return companyTitle;
    }

    public String getCompanyImage() {
        return companyImage;
    }

    public void setCompanyImage(String companyImage) {
        this.companyImage = companyImage;
    }

    public String getBrandLocation() {
        return brandLocation;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCounty() {
        return county;
    }

    public String getEmail() {
        return email;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
