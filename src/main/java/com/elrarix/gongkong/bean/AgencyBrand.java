/*
 * Holds one brand-to-company record as plain private fields behind getters and setters, with no
 * validation or logic of its own.
 */
package com.elrarix.gongkong.bean;

public class AgencyBrand {
    private int brandid;
    /**
     * brandtitle has a getter but no setter in this class, so nothing here assigns it and it reads
     * as null on a new instance.
     */
    private String brandtitle;
    private int companyid;
    private String companyImage;
    private int id;

    public int getBrandid() {
        return brandid;
    }

    public void setBrandid(int brandid) {
        this.brandid = brandid;
    }

    public String getBrandtitle() {
        return brandtitle;
    }

    public int getCompanyid() {
        return companyid;
    }

    public void setCompanyid(int companyid) {
        this.companyid = companyid;
    }

    public String getCompanyImage() {
        return companyImage;
    }

    public void setCompanyImage(String companyImage) {
        this.companyImage = companyImage;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
