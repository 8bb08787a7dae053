/*
 * Declares the Retrofit payment endpoints under a domain header of base_url_pay. WeChat and
 * balance payment post a caller-built body, and each returns an Observable of WechatPayBean.
 * Alipay is a GET that returns a plain Call of the raw ResponseBody, so the caller must execute or
 * enqueue it and read the body itself; a null payId or couponIds is left out of the query.
 */
package app.api;

import com.parking.yobo.bean.WechatPayBean;

import io.reactivex.Observable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 支付接口
 */
public interface PayApi {
    //初始化
    boolean initialized = initialize();

    /**
     * Touches PayApiHolder.INSTANCE to build the holder, then returns true.
     */
    static boolean initialize() {
        PayApiHolder holder = PayApiHolder.INSTANCE;
        return true;
    }

    /**
     * 微信支付
     */
    @Headers({"Content-Type:application/json;charset=utf-8", "domain:base_url_pay"})
    @POST("/order/plate/wx/app_android")
    Observable<WechatPayBean> payByWechat(@Body RequestBody body);

    /**
     * 余额支付
     */
    @Headers({"Content-Type:application/json;charset=utf-8", "domain:base_url_pay"})
    @POST("/order/plate/balance/app_android")
    Observable<WechatPayBean> payByBalance(@Body RequestBody body);

    /**
     * 支付宝支付
     */
    @Headers({"Content-Type:application/json;charset=utf-8", "domain:base_url_pay"})
    @GET("/alipay/plate/pay/app_android")
    Call<ResponseBody> payByAlipay(@Query("pay_id") Integer payId, @Query("coupon_ids") String couponIds);

    final class PayApiHolder {
        public static final PayApiHolder INSTANCE = new PayApiHolder();
    }
}
