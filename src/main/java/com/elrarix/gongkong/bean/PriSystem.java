/*
 * Holds three String values and a list of Bearing entries, each behind a plain getter and setter
 * with no checks.
 */
package com.elrarix.gongkong.bean;

import java.io.Serializable;
import java.util.List;

public class PriSystem implements Serializable {
    private String SFXTPP;
    private String SFXTQDQSRDY;
    private String SFXTZSL;
    /**
     * Bearing is declared outside this file. Serializing a PriSystem requires both the list and
     * every Bearing in it to be serializable.
     */
    private List<Bearing> SFXTSFZ;

    public String getSFXTPP() {
        return SFXTPP;
    }

    public void setSFXTPP(String SFXTPP) {
        this.SFXTPP = SFXTPP;
    }

    public String getSFXTQDQSRDY() {
        return SFXTQDQSRDY;
    }

    public void setSFXTQDQSRDY(String SFXTQDQSRDY) {
        this.SFXTQDQSRDY = SFXTQDQSRDY;
    }

    /**
     * Returns the live list, not a copy, or null if it was never set.
     */
    public List<Bearing> getSFXTSFZ() {
        return SFXTSFZ;
    }

    public void setSFXTSFZ(List<Bearing> SFXTSFZ) {
        this.SFXTSFZ = SFXTSFZ;
    }

    public String getSFXTZSL() {
        return SFXTZSL;
    }

    public void setSFXTZSL(String SFXTZSL) {
        this.SFXTZSL = SFXTZSL;
    }
}
