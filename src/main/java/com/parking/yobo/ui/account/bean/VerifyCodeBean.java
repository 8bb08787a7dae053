/*
 * Response bean holding a result code, a status and a VerifyDataBean payload. The constructor sets
 * all three at once, and the setters replace them one at a time.
 */
package com.parking.yobo.ui.account.bean;

import com.dorrovo.common.bean.BaseBean;

public final class VerifyCodeBean extends BaseBean {
    public VerifyDataBean data;
    /**
     * Boxed Integer, so it can be null, and unboxing a null value for a numeric comparison throws
     * NullPointerException.
     */
    public Integer rt_code;
    public Integer status;

    public VerifyCodeBean(Integer rt_code, Integer status, VerifyDataBean data) {
        this.rt_code = rt_code;
        this.status = status;
        this.data = data;
    }

    public final VerifyDataBean getData() {
        return this.data;
    }

    public final Integer getRt_code() {
        return this.rt_code;
    }

    public final Integer getStatus() {
        return this.status;
    }

    public final void setData(VerifyDataBean data) {
        this.data = data;
    }

    public final void setRt_code(Integer rt_code) {
        this.rt_code = rt_code;
    }

    public final void setStatus(Integer status) {
        this.status = status;
    }
}
