package com.parking.yobo.ui.coupon;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.config.ResourceIds;

import com.dorrovo.view.ClearEditText;
import com.parking.yobo.base.BaseDesignPullRefreshActivity;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.HashMap;

public final class CouponAddActivity extends BaseDesignPullRefreshActivity {
    /**
     * Its own cache, separate from the base class's viewCache3; the overrides below use only this
     * one.
     */
    public HashMap viewCache10;

    public final void submitCoupon() {
        int contentId = ResourceIds.et_content;
        // A null text becomes the string "null" here, which is not empty, so only empty text
        // counts as missing.
        if (TextUtils.isEmpty(String.valueOf(((ClearEditText) this._$_findCachedViewById(contentId))
                .getText()))) {
            // Duration 1 is Toast.LENGTH_LONG.
            Toast.makeText(this, com.parking.yobo.R.string.coupon_add_input, 1).show();
        }
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap cache = this.viewCache10;
        if (cache != null) {
            cache.clear();
        }
    }

    @Override
    public View _$_findCachedViewById(int viewId) {
        if (viewCache10 == null) {
            viewCache10 = new HashMap();
        }
        View view = (View) viewCache10.get(Integer.valueOf(viewId));
        if (view == null) {
            view = this.findViewById(viewId);
            this.viewCache10.put(Integer.valueOf(viewId), view);
        }
        return view;
    }

    @Override
    public int getLayoutId() {
        return com.parking.yobo.R.layout.coupon_activity_add;
    }

    @Override
    public PtrFrameLayout getPtrFrameLayout() {
        // Null opts this screen out of pull-to-refresh, so setupPullRefresh does nothing here.
        return null;
    }

    @Override
    public String getToolbarTitle() {
        return this.getResources().getString(com.parking.yobo.R.string.coupon_add_title);
    }

    @Override
    public void initViews() {
        ((TextView) this._$_findCachedViewById(ResourceIds.tv_submit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                CouponAddActivity.this.submitCoupon();
            }
        });
    }
}
