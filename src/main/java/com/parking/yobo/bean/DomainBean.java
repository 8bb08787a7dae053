/*
 * Holds two string-to-string maps, one for debug and one for release; the setters store the given
 * map references as they are.
 */
package com.parking.yobo.bean;

import java.util.Map;

public class DomainBean {
    public Map<String,String> debug;
    public Map<String,String> release;

    public Map<String,String> getDebug() {
        return debug;
    }

    public Map<String,String> getRelease() {
        return release;
    }

    public void setDebug(Map<String,String> debug) {
        this.debug = debug;
    }

    public void setRelease(Map<String,String> release) {
        this.release = release;
    }
}
