/*
 * Carries seven string values as a serializable bean, each with a plain getter and setter and no
 * validation.
 */
package com.elrarix.gongkong.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class structure;
 * adding, removing or renaming a field changes it and stops earlier serialized instances from
 * loading.
 */
public class Bearing implements Serializable {

    private String SFZBMQ;
    private String SFZBZ;
    private String SFZDLCD;
    private String SFZDX;
    private String SFZLX;
    private String SFZZS;
    private String SFZQTYQ;

    public String getSFZBMQ() {
        return SFZBMQ;
    }

    public void setSFZBMQ(String SFZBMQ) {
        this.SFZBMQ = SFZBMQ;
    }

    public String getSFZBZ() {
        return SFZBZ;
    }

    public void setSFZBZ(String SFZBZ) {
        this.SFZBZ = SFZBZ;
    }

    public String getSFZDLCD() {
        return SFZDLCD;
    }

    public void setSFZDLCD(String SFZDLCD) {
        this.SFZDLCD = SFZDLCD;
    }

    public String getSFZDX() {
        return SFZDX;
    }

    public void setSFZDX(String SFZDX) {
        this.SFZDX = SFZDX;
    }

    public String getSFZLX() {
        return SFZLX;
    }

    public void setSFZLX(String SFZLX) {
        this.SFZLX = SFZLX;
    }

    public String getSFZZS() {
        return SFZZS;
    }

    public void setSFZZS(String SFZZS) {
        this.SFZZS = SFZZS;
    }

    public String getSFZQTYQ() {
        return SFZQTYQ;
    }

    public void setSFZQTYQ(String SFZQTYQ) {
        this.SFZQTYQ = SFZQTYQ;
    }
}
