/*
 * Holds ten String values behind plain getters and setters. It is the element type of PLC's
 * PLCYCIOZZX list, so each instance forms one entry in that list.
 */
package com.elrarix.gongkong.bean;

import java.io.Serializable;

/**
 * Must stay Serializable for a PLC holding these entries to serialize. With no declared
 * serialVersionUID, any field change alters the computed one and breaks reading older serialized
 * data.
 */
public class RemoteIO implements Serializable {
    /**
     * Nine of these names repeat a PLC field name with an IO prefix, for example IOPLCMNLSCDS
     * beside PLCMNLSCDS. Nothing here copies or compares values between the two classes.
     */
    private String IOPLCIOYL;
    private String IOPLCMNLSCDS;
    private String IOPLCMNLSCLX;
    private String IOPLCMNLSRDS;
    private String IOPLCMNLSRLX;
    private String IOPLCSZLSCDS;
    private String IOPLCSZLSCLX;
    private String IOPLCSZLSRDS;
    private String IOPLCSZLSRLX;
    /**
     * The only field without the IO prefix. Its accessors are named getPLCIOYLBZ and setPLCIOYLBZ
     * to match.
     */
    private String PLCIOYLBZ;


    public String getIOPLCIOYL() {
        return IOPLCIOYL;
    }

    public void setIOPLCIOYL(String IOPLCIOYL) {
        this.IOPLCIOYL = IOPLCIOYL;
    }

    public String getIOPLCMNLSCDS() {
        return IOPLCMNLSCDS;
    }

    public void setIOPLCMNLSCDS(String IOPLCMNLSCDS) {
        this.IOPLCMNLSCDS = IOPLCMNLSCDS;
    }

    public String getIOPLCMNLSCLX() {
        return IOPLCMNLSCLX;
    }

    public void setIOPLCMNLSCLX(String IOPLCMNLSCLX) {
        this.IOPLCMNLSCLX = IOPLCMNLSCLX;
    }

    public String getIOPLCMNLSRDS() {
        return IOPLCMNLSRDS;
    }

    public void setIOPLCMNLSRDS(String IOPLCMNLSRDS) {
        this.IOPLCMNLSRDS = IOPLCMNLSRDS;
    }

    public String getIOPLCMNLSRLX() {
        return IOPLCMNLSRLX;
    }

    public void setIOPLCMNLSRLX(String IOPLCMNLSRLX) {
        this.IOPLCMNLSRLX = IOPLCMNLSRLX;
    }

    public String getIOPLCSZLSCDS() {
        return IOPLCSZLSCDS;
    }

    public void setIOPLCSZLSCDS(String IOPLCSZLSCDS) {
        this.IOPLCSZLSCDS = IOPLCSZLSCDS;
    }

    public String getIOPLCSZLSCLX() {
        return IOPLCSZLSCLX;
    }

    public void setIOPLCSZLSCLX(String IOPLCSZLSCLX) {
        this.IOPLCSZLSCLX = IOPLCSZLSCLX;
    }

    public String getIOPLCSZLSRDS() {
        return IOPLCSZLSRDS;
    }

    public void setIOPLCSZLSRDS(String IOPLCSZLSRDS) {
        this.IOPLCSZLSRDS = IOPLCSZLSRDS;
    }

    public String getIOPLCSZLSRLX() {
        return IOPLCSZLSRLX;
    }

    public void setIOPLCSZLSRLX(String IOPLCSZLSRLX) {
        this.IOPLCSZLSRLX = IOPLCSZLSRLX;
    }

    public String getPLCIOYLBZ() {
        return PLCIOYLBZ;
    }

    public void setPLCIOYLBZ(String PLCIOYLBZ) {
        this.PLCIOYLBZ = PLCIOYLBZ;
    }
}
