/*
 * Declares the Retrofit endpoint for payment records, fetched page by page under
 * base_url_pay_record, with optional boxed filters that Retrofit omits when null. The page size
 * comes before the page in the path, so listPayRecords(1, 20, null, null, null) requests
 * /finance-center/pay/user/list/20/1.
 */
package app.api;

import com.parking.yobo.ui.pay.bean.PayRecordListBean;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 支付记录接口
 */
public interface PayRecordApi {
    //初始化
    boolean initialized = initialize();

    /**
     * Builds the holder through PayRecordApiHolder.INSTANCE, then returns true.
     */
    static boolean initialize() {
        PayRecordApiHolder holder = PayRecordApiHolder.INSTANCE;
        return true;
    }

    /**
     * 支付记录列表
     */
    @Headers({"Content-Type:application/json;charset=utf-8", "domain:base_url_pay_record"})
    @GET("/finance-center/pay/user/list/{size}/{page}")
    Observable<PayRecordListBean> listPayRecords(
            @Path("page") int page, @Path("size") int size,
            @Query("pay_platform") Integer payPlatform,
            @Query("pay_time") Long payTime,
            @Query("use_type") Integer useType
    );

    final class PayRecordApiHolder {
        public static final PayRecordApiHolder INSTANCE = new PayRecordApiHolder();
    }
}
