/*
 * Serializable product record that also carries inquiry figures: price, showPrice, discountNum and
 * xunjiaNum. Each field is stored as given and no getter computes one value from another, so
 * changing price leaves showPrice and discountNum as they were. brandid, count and introduction
 * can be written here but have no getter.
 */
package com.elrarix.gongkong.bean;

import java.io.Serializable;

/**
 * 产品；询价时另带询价数量、折扣与报价
 */
public class Product implements Serializable {
    private int id;
    private int brandid;
    private String name;
    private String chinesename;
    private String title;
    private String content;
    private String image;
    private String manufacturer;
    private String sense;
    private String category;
    private String catalognumber;
    private String introduction;
    /**
     * price and showPrice are doubles, so a value such as 0.1 is stored with binary rounding.
     */
    private double price;
    private double showPrice;
    private int discountNum;
    /**
     * Starts at 1 for an object built through its constructor and reads 1 until set; setXunjiaNum
     * accepts any int, including 0 or a negative value.
     */
    private int xunjiaNum = 1;
    private int count;
    /**
     * Starts false and is separate from xunjiaNum, so unselecting a product leaves its quantity
     * unchanged.
     */
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setBrandid(int brandid) {
        this.brandid = brandid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getChinesename() {
        return chinesename;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getSense() {
        return sense;
    }

    public void setSense(String sense) {
        this.sense = sense;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCatalognumber() {
        return catalognumber;
    }

    public void setCatalognumber(String catalognumber) {
        this.catalognumber = catalognumber;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getShowPrice() {
        return showPrice;
    }

    public void setShowPrice(double showPrice) {
        this.showPrice = showPrice;
    }

    public int getDiscountNum() {
        return discountNum;
    }

    public void setDiscountNum(int discountNum) {
        this.discountNum = discountNum;
    }

    public int getXunjiaNum() {
        return xunjiaNum;
    }

    public void setXunjiaNum(int xunjiaNum) {
        this.xunjiaNum = xunjiaNum;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
