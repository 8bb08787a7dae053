/*
 * Screen where a typed coupon code is sent to the server. initViews makes the submit view call
 * submitCoupon, which reads the ClearEditText. An empty field shows a prompt toast; otherwise the
 * text goes to redeemCoupon. redeemCoupon calls CouponApi.getCoupon off the main thread and shows
 * a success or server-message toast, or a generic error toast on failure. getPtrFrameLayout
 * returns null, so the inherited pull-to-refresh setup wires nothing.
 */
package com.parking.yobo.ui.coupon;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.api.CouponApi;
import app.config.ResourceIds;
import app.log.Logger;
import app.util.ApiClient;

import com.dorrovo.view.ClearEditText;
import com.parking.yobo.base.BaseDesignPullRefreshActivity;

import in.srain.cube.views.ptr.PtrFrameLayout;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public final class CouponAddActivity extends BaseDesignPullRefreshActivity {
    /**
     * Its own cache, separate from the base class's view cache; the overrides below use only this
     * one.
     */
    public HashMap viewCache;

    public final void submitCoupon() {
        int contentId = ResourceIds.et_content;
        // The text is not trimmed, so a code made only of spaces passes this check and is sent;
        // the field is read again below for the value sent.
        if (TextUtils.isEmpty(String.valueOf(((ClearEditText) this._$_findCachedViewById(contentId))
                .getText()))) {
            Toast.makeText(this, com.parking.yobo.R.string.coupon_add_input, Toast.LENGTH_LONG).show();
        } else {
            redeemCoupon(String.valueOf(((ClearEditText) this._$_findCachedViewById(contentId)).getText()));
        }
    }

    /**
     * Receives the coupon through the same call as a scanned coupon QR code, and answers the same way.
     */
    @SuppressLint("CheckResult")
    public final void redeemCoupon(String code) {
        // subscribeOn puts the request on the IO scheduler even though it is listed after
        // observeOn; results and errors arrive on the main thread, where the toasts are shown.
        ApiClient.create(CouponApi.class).getCoupon(code)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(bean -> {
                    // A code of 0 shows the fixed success string; any other code shows the message
                    // returned by the server instead.
                    if (bean.getRt_code() == 0) {
                        Toast.makeText(this, com.parking.yobo.R.string.main_index_coupon, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(this, bean.getMsg(), Toast.LENGTH_LONG).show();
                    }
                }, error -> {
                    // A failed request is logged, and the user sees only the generic request-error
                    // string, not the error's details.
                    Logger.logError(error);
                    Toast.makeText(this, com.parking.yobo.R.string.http_request_error, Toast.LENGTH_LONG).show();
                });
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    @Override
    public View _$_findCachedViewById(int viewId) {
        // Built on first lookup; an id with no matching view stores null and is searched for again
        // on the next call.
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(Integer.valueOf(viewId));
        if (view == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(Integer.valueOf(viewId), view);
        }
        return view;
    }

    @Override
    public int getLayoutId() {
        return com.parking.yobo.R.layout.coupon_activity_add;
    }

    @Override
    public PtrFrameLayout getPtrFrameLayout() {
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
                // Each tap reads the field again and starts a new request; taps are not merged or
                // blocked while a request is running.
                CouponAddActivity.this.submitCoupon();
            }
        });
    }
}
