package com.parking.yobo.ui.car.bean;

import com.dorrovo.common.bean.BaseBean;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class CarKeyboardKeyBean extends BaseBean {
    public String key;
    public int viewType;

    public CarKeyboardKeyBean() {
        // Mask 3 defaults both arguments, giving a null key and viewType 1, not the field default
        // 0.
        this(null, 0, 3, null);
    }

    /**
     * Applies no defaults; a null key is kept as given.
     */
    public CarKeyboardKeyBean(String key, int viewType) {
        this.key = key;
        this.viewType = viewType;
    }

    // Default-argument constructor: bit 1 defaults key to null, bit 2 defaults viewType to 1
    public CarKeyboardKeyBean(String key, int viewType, int defaultsMask, DefaultConstructorMarker marker) {
        this((defaultsMask & 1) != 0 ? null : key, (defaultsMask & 2) != 0 ? 1 : viewType);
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
