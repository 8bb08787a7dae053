/*
 * Pairs a key string with an integer view type. The no-argument constructor chains to the
 * two-argument one, so both paths set the fields in one place.
 */
package com.parking.yobo.ui.car.bean;

import com.dorrovo.common.bean.BaseBean;

public final class CarKeyboardKeyBean extends BaseBean {
    public String key;
    /**
     * No range is checked; any int passed to the constructor or setter is stored.
     */
    public int viewType;

    public CarKeyboardKeyBean() {
        // No key, and viewType 1 rather than the field default 0.
        this(null, 1);
    }

    public CarKeyboardKeyBean(String key, int viewType) {
        this.key = key;
        this.viewType = viewType;
    }


    public final String getKey() {
        return this.key;
    }

    public final int getViewType() {
        return this.viewType;
    }

    public final void setKey(String key) {
        this.key = key;
    }

    public final void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
