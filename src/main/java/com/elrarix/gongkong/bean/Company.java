/*
 * Stores many text, int, double and boolean values as mutable fields, each read and written
 * through a plain getter and setter that does no checking or conversion. Two fields make an
 * instance a graph rather than a flat record: seller holds People entries and subcompanydata holds
 * further Company objects, so one Company can carry a tree of them. Because the class implements
 * Serializable, serializing one instance also writes every object reachable through those two
 * lists. Numeric fields start at 0, the boolean at false and references at null until a setter
 * runs.
 */
package com.elrarix.gongkong.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java computes one from the class's shape. Adding, removing
 * or retyping a field changes that value, and instances serialized before the change then fail to
 * deserialize with InvalidClassException.
 */
public class Company implements Serializable {
    /**
     * id defaults to 0 and nothing in the class enforces uniqueness, so two Company objects can
     * share an id.
     */
    private int id;
    /**
     * A stored value only: nothing here computes it from Latitude and Longitude, so it stays 0.0
     * until a caller sets it.
     */
    private double distance;
    private int brandid;
    /**
     * Has no increment method, so a caller must read it, add to it and write it back. It starts at
     * 0.
     */
    private int click;
    private String detailaddress;
    private String enterprisetype;
    private String entitle;
    private String legalrepresentativ;
    private String registrationplace;
    /**
     * These values are kept as raw text with no parsing or format check, so any string, including
     * an empty one or null, is stored and returned unchanged.
     */
    private String registeredcapital;
    private String setuptime;
    private String staffnumber;
    private String zipcode;
    /**
     * The only boolean field. It starts false on a new instance and, like every non-transient
     * field, is written out when the object is serialized.
     */
    private boolean selected;
    private String brandLocation;
    private String city;
    /**
     * These int fields accept any value with no range check. An unset field reads 0, which a
     * caller cannot tell apart from an explicit 0.
     */
    private int companyAuthentication;
    private int companyGrade;
    private String companyImage;
    private int companyPublicPraise;
    private int companyscore;
    private String companyTitle;
    private String county;
    private String email;
    private String engineeringType;
    /**
     * The field keeps its leading capitals. JavaBeans introspection leaves a name unchanged when
     * its first two letters are upper case, so getFXAddress and setFXAddress expose a property
     * named FXAddress, matching the field.
     */
    private String FXAddress;
    private String goodBrand;
    private String goodProduct;
    private String industry;
    private String introduction;
    private String province;
    /**
     * Here type is an int, while the HMI, Inverter and PLC classes declare a String type, so
     * values cannot pass between them without conversion.
     */
    private int type;
    private String videoURL;
    private String website;
    private String businessmodel;
    private String companyrecommendation;
    private String contactperson;
    private String content;
    private String face;
    private String fax;
    private String mainindustry;
    private String mainproduct;
    private String position;
    private String turnover;
    /**
     * People is declared outside this file. When a Company is serialized, both the list object and
     * each element must be serializable, or writeObject throws NotSerializableException.
     */
    private List<People> seller;
    /**
     * The field names are capitalized but the accessors are getLatitude and setLatitude, so
     * anything binding by getter sees the properties latitude and longitude, while anything
     * binding by field sees Latitude and Longitude.
     */
    private double Latitude;
    private double Longitude;
    private String businesslicenseimage;
    /**
     * An int defaulting to 0. Nothing here ties it to the id of any Company held in
     * subcompanydata, so keeping the two consistent is left to callers.
     */
    private int fatherid;
    /**
     * Stored as int rather than boolean, so any number can be kept. The class attaches no meaning
     * to particular values.
     */
    private int inquiryable;
    /**
     * Like click, these have no increment method and start at 0, so callers do any counting
     * themselves.
     */
    private int inquirytimes;
    private int modelselectable;
    private int modelselecttimes;
    private String organizationcodecertificateimage;
    private String phone;
    private String pinyintitle;
    private String taxregistrationcertificateimage;
    /**
     * A self-typed list: each element is itself a Company that may hold its own subcompanydata, so
     * the structure can nest to any depth. Java serialization walks it recursively and writes an
     * object that appears more than once as a back-reference instead of a second copy.
     */
    private List<Company> subcompanydata;

    public String getBrandLocation() {
        return brandLocation;
    }

    public void setBrandLocation(String brandLocation) {
        this.brandLocation = brandLocation;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getCompanyAuthentication() {
        return companyAuthentication;
    }

    public void setCompanyAuthentication(int companyAuthentication) {
        this.companyAuthentication = companyAuthentication;
    }

    public int getCompanyGrade() {
        return companyGrade;
    }

    public void setCompanyGrade(int companyGrade) {
        this.companyGrade = companyGrade;
    }

    public String getCompanyImage() {
        return companyImage;
    }

    public void setCompanyImage(String companyImage) {
        this.companyImage = companyImage;
    }

    public int getCompanyPublicPraise() {
        return companyPublicPraise;
    }

    public void setCompanyPublicPraise(int companyPublicPraise) {
        this.companyPublicPraise = companyPublicPraise;
    }

    public int getCompanyscore() {
        return companyscore;
    }

    public void setCompanyscore(int companyscore) {
        this.companyscore = companyscore;
    }

    public String getCompanyTitle() {
        return companyTitle;
    }

    public void setCompanyTitle(String companyTitle) {
        this.companyTitle = companyTitle;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEngineeringType() {
        return engineeringType;
    }

    public void setEngineeringType(String engineeringType) {
        this.engineeringType = engineeringType;
    }

    public String getFXAddress() {
        return FXAddress;
    }

    public void setFXAddress(String FXAddress) {
        this.FXAddress = FXAddress;
    }

    public String getGoodBrand() {
        return goodBrand;
    }

    public void setGoodBrand(String goodBrand) {
        this.goodBrand = goodBrand;
    }

    public String getGoodProduct() {
        return goodProduct;
    }

    public void setGoodProduct(String goodProduct) {
        this.goodProduct = goodProduct;
    }

    /**
     * Returns the stored value as is. It is 0 if the id was never set.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public double getLatitude() {
        return Latitude;
    }

    /**
     * The parameter latitude differs in case from the field Latitude, so the bare assignment
     * reaches the field without needing this.
     */
    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public double getLongitude() {
        return Longitude;
    }

    /**
     * The same case difference as in setLatitude lets the bare assignment target the Longitude
     * field.
     */
    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes to it show up in this
     * Company. It returns null if the list was never set.
     */
    public List<People> getSeller() {
        return seller;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list are
     * visible here as well.
     */
    public void setSeller(List<People> seller) {
        this.seller = seller;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getVideoURL() {
        return videoURL;
    }

    public void setVideoURL(String videoURL) {
        this.videoURL = videoURL;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getBusinessmodel() {
        return businessmodel;
    }

    public void setBusinessmodel(String businessmodel) {
        this.businessmodel = businessmodel;
    }

    public String getCompanyrecommendation() {
        return companyrecommendation;
    }

    public void setCompanyrecommendation(String companyrecommendation) {
        this.companyrecommendation = companyrecommendation;
    }

    public String getContactperson() {
        return contactperson;
    }

    public void setContactperson(String contactperson) {
        this.contactperson = contactperson;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getEnterprisetype() {
        return enterprisetype;
    }

    public void setEnterprisetype(String enterprisetype) {
        this.enterprisetype = enterprisetype;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getLegalrepresentativ() {
        return legalrepresentativ;
    }

    public void setLegalrepresentativ(String legalrepresentativ) {
        this.legalrepresentativ = legalrepresentativ;
    }

    public String getMainindustry() {
        return mainindustry;
    }

    public void setMainindustry(String mainindustry) {
        this.mainindustry = mainindustry;
    }

    public String getMainproduct() {
        return mainproduct;
    }

    public void setMainproduct(String mainproduct) {
        this.mainproduct = mainproduct;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getRegisteredcapital() {
        return registeredcapital;
    }

    public void setRegisteredcapital(String registeredcapital) {
        this.registeredcapital = registeredcapital;
    }

    public String getRegistrationplace() {
        return registrationplace;
    }

    public void setRegistrationplace(String registrationplace) {
        this.registrationplace = registrationplace;
    }

    public String getSetuptime() {
        return setuptime;
    }

    public void setSetuptime(String setuptime) {
        this.setuptime = setuptime;
    }

    public String getStaffnumber() {
        return staffnumber;
    }

    public void setStaffnumber(String staffnumber) {
        this.staffnumber = staffnumber;
    }

    public String getTurnover() {
        return turnover;
    }

    public void setTurnover(String turnover) {
        this.turnover = turnover;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    /**
     * Boolean getter with the is prefix, so JavaBeans introspection exposes it as the property
     * selected.
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Returns whatever was last set, or 0.0. No distance is derived here.
     */
    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getBrandid() {
        return brandid;
    }

    /**
     * AgencyBrand also has a brandid field, but no code here links the two values.
     */
    public void setBrandid(int brandid) {
        this.brandid = brandid;
    }

    public String getBusinesslicenseimage() {
        return businesslicenseimage;
    }

    public void setBusinesslicenseimage(String businesslicenseimage) {
        this.businesslicenseimage = businesslicenseimage;
    }

    public int getClick() {
        return click;
    }

    public void setClick(int click) {
        this.click = click;
    }

    public String getDetailaddress() {
        return detailaddress;
    }

    public void setDetailaddress(String detailaddress) {
        this.detailaddress = detailaddress;
    }

    public String getEntitle() {
        return entitle;
    }

    public void setEntitle(String entitle) {
        this.entitle = entitle;
    }

    public int getFatherid() {
        return fatherid;
    }

    public void setFatherid(int fatherid) {
        this.fatherid = fatherid;
    }

    public int getInquiryable() {
        return inquiryable;
    }

    public void setInquiryable(int inquiryable) {
        this.inquiryable = inquiryable;
    }

    public int getInquirytimes() {
        return inquirytimes;
    }

    public void setInquirytimes(int inquirytimes) {
        this.inquirytimes = inquirytimes;
    }

    public int getModelselectable() {
        return modelselectable;
    }

    public void setModelselectable(int modelselectable) {
        this.modelselectable = modelselectable;
    }

    public int getModelselecttimes() {
        return modelselecttimes;
    }

    public void setModelselecttimes(int modelselecttimes) {
        this.modelselecttimes = modelselecttimes;
    }

    public String getOrganizationcodecertificateimage() {
        return organizationcodecertificateimage;
    }

    public void setOrganizationcodecertificateimage(String organizationcodecertificateimage) {
        this.organizationcodecertificateimage = organizationcodecertificateimage;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPinyintitle() {
        return pinyintitle;
    }

    public void setPinyintitle(String pinyintitle) {
        this.pinyintitle = pinyintitle;
    }

    public String getTaxregistrationcertificateimage() {
        return taxregistrationcertificateimage;
    }

    public void setTaxregistrationcertificateimage(String taxregistrationcertificateimage) {
        this.taxregistrationcertificateimage = taxregistrationcertificateimage;
    }

    /**
     * Returns the live nested list, not a copy, or null if it was never set. Adding to or removing
     * from the returned list changes this Company's tree directly.
     */
    public List<Company> getSubcompanydata() {
        return subcompanydata;
    }

    /**
     * Stores the reference as given, so the same list object can end up shared by several Company
     * instances if a caller passes it to each.
     */
    public void setSubcompanydata(List<Company> subcompanydata) {
        this.subcompanydata = subcompanydata;
    }
}
