/*
 * Holds nineteen String values plus a list of RemoteIO entries, each behind a plain getter and
 * setter. Every value other than PLCYCIOZZX is stored and returned as text without parsing, and
 * each setter overwrites with no check. Serializing a PLC also serializes the RemoteIO list and
 * each of its elements, so that list must hold serializable objects.
 */
package com.elrarix.gongkong.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the runtime derives one from the fields. Any change to the
 * field set changes it, and instances serialized earlier can no longer be read back.
 */
public class PLC implements Serializable {
    /**
     * The accessors keep these upper-case names as written. JavaBeans introspection leaves names
     * that start with two capitals unchanged, so a property such as PLCBZ keeps its exact
     * spelling.
     */
    private String PLCBZ;
    private String PLCGSJSSL;
    private String PLCIOYL;
    private String PLCMNLSCDS;
    private String PLCMNLSCLX;
    private String PLCMNLSRDS;
    private String PLCMNLSRLX;
    private String PLCSZLSCDS;
    private String PLCSZLSCLX;
    private String PLCSZLSRDS;
    private String PLCSZLSRLX;
    /**
     * Stored as text even where the value may look numeric, so any arithmetic on it needs parsing
     * by the caller, which must also handle null and non-numeric strings.
     */
    private String PLCTXJK;
    private String PLCTXJKSL;
    private String PLCYCIOSL;
    /**
     * type is a String here, unlike Company's int type.
     */
    private String type;
    /**
     * This is the only field that is not a String. Its RemoteIO elements implement Serializable,
     * and the list implementation itself must also be serializable for a PLC to be written out.
     */
    private List<RemoteIO> PLCYCIOZZX;
    private String PLCDYLX;
    private String PLCDYRY;
    private String PLCPP;
    private String PLCXTLX;

    public String getPLCBZ() {
        return PLCBZ;
    }

    public void setPLCBZ(String PLCBZ) {
        this.PLCBZ = PLCBZ;
    }

    public String getPLCGSJSSL() {
        return PLCGSJSSL;
    }

    public void setPLCGSJSSL(String PLCGSJSSL) {
        this.PLCGSJSSL = PLCGSJSSL;
    }

    public String getPLCIOYL() {
        return PLCIOYL;
    }

    public void setPLCIOYL(String PLCIOYL) {
        this.PLCIOYL = PLCIOYL;
    }

    public String getPLCMNLSCDS() {
        return PLCMNLSCDS;
    }

    public void setPLCMNLSCDS(String PLCMNLSCDS) {
        this.PLCMNLSCDS = PLCMNLSCDS;
    }

    public String getPLCMNLSCLX() {
        return PLCMNLSCLX;
    }

    public void setPLCMNLSCLX(String PLCMNLSCLX) {
        this.PLCMNLSCLX = PLCMNLSCLX;
    }

    public String getPLCMNLSRDS() {
        return PLCMNLSRDS;
    }

    public void setPLCMNLSRDS(String PLCMNLSRDS) {
        this.PLCMNLSRDS = PLCMNLSRDS;
    }

    public String getPLCMNLSRLX() {
        return PLCMNLSRLX;
    }

    public void setPLCMNLSRLX(String PLCMNLSRLX) {
        this.PLCMNLSRLX = PLCMNLSRLX;
    }

    public String getPLCSZLSCDS() {
        return PLCSZLSCDS;
    }

    public void setPLCSZLSCDS(String PLCSZLSCDS) {
        this.PLCSZLSCDS = PLCSZLSCDS;
    }

    public String getPLCSZLSCLX() {
        return PLCSZLSCLX;
    }

    public void setPLCSZLSCLX(String PLCSZLSCLX) {
        this.PLCSZLSCLX = PLCSZLSCLX;
    }

    public String getPLCSZLSRDS() {
        return PLCSZLSRDS;
    }

    public void setPLCSZLSRDS(String PLCSZLSRDS) {
        this.PLCSZLSRDS = PLCSZLSRDS;
    }

    public String getPLCSZLSRLX() {
        return PLCSZLSRLX;
    }

    public void setPLCSZLSRLX(String PLCSZLSRLX) {
        this.PLCSZLSRLX = PLCSZLSRLX;
    }

    public String getPLCTXJK() {
        return PLCTXJK;
    }

    public void setPLCTXJK(String PLCTXJK) {
        this.PLCTXJK = PLCTXJK;
    }

    public String getPLCTXJKSL() {
        return PLCTXJKSL;
    }

    public void setPLCTXJKSL(String PLCTXJKSL) {
        this.PLCTXJKSL = PLCTXJKSL;
    }

    public String getPLCYCIOSL() {
        return PLCYCIOSL;
    }

    public void setPLCYCIOSL(String PLCYCIOSL) {
        this.PLCYCIOSL = PLCYCIOSL;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns the stored list itself rather than a copy, so a caller's changes alter this PLC's
     * entries. It is null until set.
     */
    public List<RemoteIO> getPLCYCIOZZX() {
        return PLCYCIOZZX;
    }

    /**
     * Keeps the given reference, so the caller and this PLC share one list afterwards.
     */
    public void setPLCYCIOZZX(List<RemoteIO> PLCYCIOZZX) {
        this.PLCYCIOZZX = PLCYCIOZZX;
    }

    public String getPLCDYLX() {
        return PLCDYLX;
    }

    public void setPLCDYLX(String PLCDYLX) {
        this.PLCDYLX = PLCDYLX;
    }

    public String getPLCDYRY() {
        return PLCDYRY;
    }

    public void setPLCDYRY(String PLCDYRY) {
        this.PLCDYRY = PLCDYRY;
    }

    public String getPLCPP() {
        return PLCPP;
    }

    public void setPLCPP(String PLCPP) {
        this.PLCPP = PLCPP;
    }

    public String getPLCXTLX() {
        return PLCXTLX;
    }

    public void setPLCXTLX(String PLCXTLX) {
        this.PLCXTLX = PLCXTLX;
    }
}
