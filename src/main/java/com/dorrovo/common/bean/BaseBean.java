/*
 * Serializable response holder with a nullable numeric code that starts at 0 and a nullable
 * message, each reached through final getters and setters.
 */
package com.dorrovo.common.bean;

import androidx.annotation.Nullable;

import java.io.Serializable;

public class BaseBean implements Serializable {

    @Nullable
    public Integer code = 0;

    @Nullable
    public String msg;

    @Nullable
    public final Integer getCode() {
        return this.code;
    }

    public final void setCode(@Nullable Integer code) {
        this.code = code;
    }

    @Nullable
    public final String getMsg() {
        return this.msg;
    }

    public final void setMsg(@Nullable String msg) {
        this.msg = msg;
    }
}
