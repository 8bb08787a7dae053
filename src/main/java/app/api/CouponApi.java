/*
 * Declares the Retrofit coupon endpoints. One returns a user's unused coupons page by page,
 * identifying the user by two union ids. The others receive an activity coupon or an electronic
 * coupon, placing the scanned code in the URL path. All use a domain header of base_url_coupon.
 * Unlike the other API interfaces, this one exposes a config constant pointing at CouponConfig
 * instead of an initialize hook.
 */
package app.api;

import com.parking.yobo.ui.coupon.bean.CouponListBean;
import com.parking.yobo.ui.coupon.bean.CouponScanBean;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 优惠券接口
 */
public interface CouponApi {
    //数据
    CouponConfig config = CouponConfig.INSTANCE;

    /**
     * 查询未使用的优惠券
     */
    @Headers({"Content-Type:application/json;charset=utf-8", "domain:base_url_coupon"})
    @GET("/coupons/get_unused_by_uid")
    Observable<CouponListBean> queryUnusedCoupons(@Query("page") int page, @Query("page_size") int pageSize, @Query("unionid") String unionid, @Query("wei_unionid") String weiUnionid);

    /**
     * 领取活动券
     * @param qrCode 活动券码
     */
    @Headers({"Content-Type:application/json;charset=utf-8", "domain:base_url_coupon"})
    @GET("/activities/static-coupon-receive/{qrCode}")
    Observable<CouponScanBean> receiveStaticCoupon(@Path("qrCode") String qrCode);

    /**
     * 领取电子券
     * @param qrCode 电子券code
     */
    @Headers({"Content-Type:application/json;charset=utf-8", "domain:base_url_coupon"})
    @GET("/coupons/get/{qrCode}")
    Observable<CouponScanBean> getCoupon(@Path("qrCode") String qrCode);

    /**
     * Singleton wrapping a base URL string, readable either as the BASE_URL constant or through
     * getBaseUrl.
     */
    final class CouponConfig {
        public static final CouponConfig INSTANCE = new CouponConfig();
        public static final String BASE_URL = "http://coupon-view.example";

        public final String getBaseUrl() {
            return BASE_URL;
        }
    }
}
