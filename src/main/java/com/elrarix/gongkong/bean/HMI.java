/*
 * Holds twelve String values, eleven under upper-case names plus type, each behind a getter and
 * setter that store and return the text unchanged.
 */
package com.elrarix.gongkong.bean;

import java.io.Serializable;

/**
 * Implements Serializable without a serialVersionUID, so the runtime computes one from the fields.
 * Changing any field alters it and breaks reading back instances serialized earlier.
 */
public class HMI implements Serializable {
    /**
     * Each accessor repeats its field's upper-case name. Because the first two letters are
     * capitals, JavaBeans introspection keeps the name unchanged, so getHMIBZ maps to the property
     * HMIBZ.
     */
    private String HMIBZ;
    private String HMICC;
    private String HMICZXT;
    private String HMIDYDJ;
    private String HMIFB;
    private String HMIFXM;
    private String HMILX;
    private String HMIPP;
    private String HMISL;
    private String HMITC;
    private String HMITXJK;
    /**
     * type is a String here, while Company declares an int type, so values are not interchangeable
     * between them without conversion.
     */
    private String type;

    public String getHMIBZ() {
        return HMIBZ;
    }

    public void setHMIBZ(String HMIBZ) {
        this.HMIBZ = HMIBZ;
    }

    public String getHMICC() {
        return HMICC;
    }

    public void setHMICC(String HMICC) {
        this.HMICC = HMICC;
    }

    public String getHMICZXT() {
        return HMICZXT;
    }

    public void setHMICZXT(String HMICZXT) {
        this.HMICZXT = HMICZXT;
    }

    public String getHMIDYDJ() {
        return HMIDYDJ;
    }

    public void setHMIDYDJ(String HMIDYDJ) {
        this.HMIDYDJ = HMIDYDJ;
    }

    public String getHMIFB() {
        return HMIFB;
    }

    public void setHMIFB(String HMIFB) {
        this.HMIFB = HMIFB;
    }

    public String getHMIFXM() {
        return HMIFXM;
    }

    public void setHMIFXM(String HMIFXM) {
        this.HMIFXM = HMIFXM;
    }

    public String getHMILX() {
        return HMILX;
    }

    public void setHMILX(String HMILX) {
        this.HMILX = HMILX;
    }

    public String getHMIPP() {
        return HMIPP;
    }

    public void setHMIPP(String HMIPP) {
        this.HMIPP = HMIPP;
    }

    public String getHMISL() {
        return HMISL;
    }

    public void setHMISL(String HMISL) {
        this.HMISL = HMISL;
    }

    public String getHMITC() {
        return HMITC;
    }

    public void setHMITC(String HMITC) {
        this.HMITC = HMITC;
    }

    public String getHMITXJK() {
        return HMITXJK;
    }

    public void setHMITXJK(String HMITXJK) {
        this.HMITXJK = HMITXJK;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
