/*
 * Holds eleven String values, ten under upper-case names plus type, with plain getters and setters
 * that do no parsing or validation.
 */
package com.elrarix.gongkong.bean;

import java.io.Serializable;

/**
 * Implements Serializable with no declared serialVersionUID, so adding, removing or retyping a
 * field changes the computed one and makes older serialized instances unreadable.
 */
public class Inverter implements Serializable {
    /**
     * The accessors reuse these all-caps names exactly. Since each begins with two capitals,
     * JavaBeans introspection keeps the property names identical to the field names.
     */
    private String BPDYDJ;
    private String BPQBZ;
    private String BPQEMCLB;
    private String BPQFHDJ;
    private String BPQFZLX;
    private String BPQPP;
    private String BPQSL;
    private String BPQTXJK;
    private String BPQZDDZ;
    private String BPQZDFS;
    /**
     * type is stored as text, unlike Company's int type, so it is compared and passed around as a
     * String.
     */
    private String type;

    public String getBPDYDJ() {
        return BPDYDJ;
    }

    public void setBPDYDJ(String BPDYDJ) {
        this.BPDYDJ = BPDYDJ;
    }

    public String getBPQBZ() {
        return BPQBZ;
    }

    public void setBPQBZ(String BPQBZ) {
        this.BPQBZ = BPQBZ;
    }

    public String getBPQEMCLB() {
        return BPQEMCLB;
    }

    public void setBPQEMCLB(String BPQEMCLB) {
        this.BPQEMCLB = BPQEMCLB;
    }

    public String getBPQFHDJ() {
        return BPQFHDJ;
    }

    public void setBPQFHDJ(String BPQFHDJ) {
        this.BPQFHDJ = BPQFHDJ;
    }

    public String getBPQFZLX() {
        return BPQFZLX;
    }

    public void setBPQFZLX(String BPQFZLX) {
        this.BPQFZLX = BPQFZLX;
    }

    public String getBPQPP() {
        return BPQPP;
    }

    public void setBPQPP(String BPQPP) {
        this.BPQPP = BPQPP;
    }

    public String getBPQSL() {
        return BPQSL;
    }

    public void setBPQSL(String BPQSL) {
        this.BPQSL = BPQSL;
    }

    public String getBPQTXJK() {
        return BPQTXJK;
    }

    public void setBPQTXJK(String BPQTXJK) {
        this.BPQTXJK = BPQTXJK;
    }

    public String getBPQZDDZ() {
        return BPQZDDZ;
    }

    public void setBPQZDDZ(String BPQZDDZ) {
        this.BPQZDDZ = BPQZDDZ;
    }

    public String getBPQZDFS() {
        return BPQZDFS;
    }

    public void setBPQZDFS(String BPQZDFS) {
        this.BPQZDFS = BPQZDFS;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
