/*
 * Holds one record's fields as a serializable bean with a getter and setter per field and no other
 * logic. Times are kept as long values, and two of them also have a separate preformatted string
 * field that the class never fills or keeps in step. Fields named with an Ip suffix, plus title,
 * detail, industry, style and province, are plain strings. Every setter stores its argument as
 * given, with no null, range or cross-field checks, so callers must keep related values consistent
 * themselves.
 */
package com.elrarix.gongkong.bean;

import java.io.Serializable;

public class Active implements Serializable {
    /**
     * Fixed version stamp checked by Java serialization; changing it makes instances written under
     * the old value fail to deserialize.
     */
    private static final long serialVersionUID = -1L;
    private int brandid;
    private int buyerCommentId;
    /**
     * Stored as a raw long; closingDateFmt below is an independent string, and setting one never
     * updates the other.
     */
    private long closingDate;
    private String closingDateFmt;
    private String confirmationIp;
    private long confirmationTime;
    private String confirmCompletionIp;
    private long confirmCompletionTime;
    private String detail;
    private String detailImage;
    /**
     * Money fields mix types: guaranteeMoney is a double while payMoney, minprice and maxprice are
     * ints, so callers converting between them must handle truncation.
     */
    private double guaranteeMoney;
    private int id;
    private String industry;
    /**
     * Latitude and longitude are stored without any range check.
     */
    private double lat;
    private double lon;
    /**
     * maxprice and minprice are set independently; nothing here ensures minprice does not exceed
     * maxprice.
     */
    private int maxprice;
    private int mid;
    private int minprice;
    private int object;
    private String payIp;
    private long payTime;
    private int payMoney;
    private String postIp;
    private long postTime;
    /**
     * Preformatted text kept apart from postTime; nothing in this class derives it from the long
     * value.
     */
    private String postTimeFmt;
    private String province;
    private int requestid;
    private String requestIp;
    private long requestTime;
    /**
     * Plain int whose allowed values are not defined or checked here.
     */
    private int state;
    private String style;
    /**
     * Stored as a long like the other time fields, with no unit conversion or validation.
     */
    private long timeLimit;
    private String title;

    public int getBrandid() {
        return brandid;
    }

    public void setBrandid(int brandid) {
        this.brandid = brandid;
    }

    public int getBuyerCommentId() {
        return buyerCommentId;
    }

    public void setBuyerCommentId(int buyerCommentId) {
        this.buyerCommentId = buyerCommentId;
    }

    public long getClosingDate() {
        return closingDate;
    }

    public void setClosingDate(long closingDate) {
        this.closingDate = closingDate;
    }

    public String getClosingDateFmt() {
        return closingDateFmt;
    }

    public void setClosingDateFmt(String closingDateFmt) {
        this.closingDateFmt = closingDateFmt;
    }

    public String getConfirmationIp() {
        return confirmationIp;
    }

    public void setConfirmationIp(String confirmationIp) {
        this.confirmationIp = confirmationIp;
    }

    public long getConfirmationTime() {
        return confirmationTime;
    }

    public void setConfirmationTime(long confirmationTime) {
        this.confirmationTime = confirmationTime;
    }

    public String getConfirmCompletionIp() {
        return confirmCompletionIp;
    }

    public void setConfirmCompletionIp(String confirmCompletionIp) {
        this.confirmCompletionIp = confirmCompletionIp;
    }

    public long getConfirmCompletionTime() {
        return confirmCompletionTime;
    }

    public void setConfirmCompletionTime(long confirmCompletionTime) {
        this.confirmCompletionTime = confirmCompletionTime;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getDetailImage() {
        return detailImage;
    }

    public void setDetailImage(String detailImage) {
        this.detailImage = detailImage;
    }

    public double getGuaranteeMoney() {
        return guaranteeMoney;
    }

    public void setGuaranteeMoney(double guaranteeMoney) {
        this.guaranteeMoney = guaranteeMoney;
    }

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

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public int getMaxprice() {
        return maxprice;
    }

    public void setMaxprice(int maxprice) {
        this.maxprice = maxprice;
    }

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public int getMinprice() {
        return minprice;
    }

    public void setMinprice(int minprice) {
        this.minprice = minprice;
    }

    public int getObject() {
        return object;
    }

    public void setObject(int object) {
        this.object = object;
    }

    public String getPayIp() {
        return payIp;
    }

    public void setPayIp(String payIp) {
        this.payIp = payIp;
    }

    public int getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(int payMoney) {
        this.payMoney = payMoney;
    }

    public long getPayTime() {
        return payTime;
    }

    public void setPayTime(long payTime) {
        this.payTime = payTime;
    }

    public String getPostIp() {
        return postIp;
    }

    public void setPostIp(String postIp) {
        this.postIp = postIp;
    }

    public long getPostTime() {
        return postTime;
    }

    public void setPostTime(long postTime) {
        this.postTime = postTime;
    }

    public String getPostTimeFmt() {
        return postTimeFmt;
    }

    public void setPostTimeFmt(String postTimeFmt) {
        this.postTimeFmt = postTimeFmt;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public int getRequestid() {
        return requestid;
    }

    public void setRequestid(int requestid) {
        this.requestid = requestid;
    }

    public String getRequestIp() {
        return requestIp;
    }

    public void setRequestIp(String requestIp) {
        this.requestIp = requestIp;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public long getTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(long timeLimit) {
        this.timeLimit = timeLimit;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
