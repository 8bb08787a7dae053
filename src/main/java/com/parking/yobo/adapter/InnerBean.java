/*
 * Holds an image string and a url string as a mutable bean; the fields are public, so callers can
 * bypass the accessors.
 */
package com.parking.yobo.adapter;

import com.dorrovo.common.bean.BaseBean;

public final class InnerBean extends BaseBean{
    public String image;
    public String url;

    public final String getImage() {
        return image;
    }

    public final String getUrl() {
        return url;
    }

    public final void setImage(String image) {
        this.image = image;
    }

    public final void setUrl(String url) {
        this.url = url;
    }
}
