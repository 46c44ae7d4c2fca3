/*
 * Mutable record of one ad rotation. The full sequence is fixed at construction, while the
 * remaining part and the day stamp have setters so they can be rewritten as the rotation advances.
 */
package com.calsavik.sharkweather.db.bean;

/**
 * A stored ad rotation (kept as JSON in SpManager): the full sequence of vendor letters, what is
 * left of it today, and the day it was last served.
 */
public class AdSplashLocalBean {
    /**
     * No setter, so this is read-only after construction.
     */
    private String localConstantString;
    private String localChangeString;
    private long time;

    public AdSplashLocalBean(String localConstantString, String localChangeString, long time) {
        this.localConstantString = localConstantString;
        this.localChangeString = localChangeString;
        this.time = time;
    }

    public String getLocalConstantString() {
        return localConstantString;
    }

    public String getLocalChangeString() {
        return localChangeString;
    }

    public void setLocalChangeString(String localChangeString) {
        this.localChangeString = localChangeString;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
