/*
 * Declares the Retrofit endpoints for the settlement-card balance flow: opening an account and
 * confirming its code, binding and unbinding cards, sending SMS codes, checking card state,
 * listing cards, querying the balance, recharging, withdrawing, and reading order state and
 * history. All calls carry the JSON content type and a domain header of base_url_balance, and each
 * returns an RxJava Observable of a balance bean. POST endpoints take a caller-built RequestBody,
 * while GET endpoints use query parameters or none. queryOrderList takes type as a boxed Integer,
 * and Retrofit drops null query values, so (null, 1, 20) sends only ?page=1&page_size=20.
 * Initializing the interface creates the holder singleton through initialize.
 */
package app.api;

import com.parking.yobo.ui.balance.bean.BalanceAmountBean;
import com.parking.yobo.ui.balance.bean.BalanceApplyBean;
import com.parking.yobo.ui.balance.bean.BalanceCardListBean;
import com.parking.yobo.ui.balance.bean.BalanceCheckBean;
import com.parking.yobo.ui.balance.bean.BalanceNotDataBean;
import com.parking.yobo.ui.balance.bean.BalanceOrderBean;
import com.parking.yobo.ui.balance.bean.BalanceOrderListBean;
import com.parking.yobo.ui.balance.bean.BalanceRechargeBean;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 余额接口
 */
public interface BalanceApi {
    //初始化
    boolean initialized = initialize();

    /**
     * Gives the initialized constant its value when the interface is initialized. Touching
     * BalanceApiHolder.INSTANCE makes the holder class build its one instance, and the method
     * returns true.
     */
    static boolean initialize() {
        BalanceApiHolder holder = BalanceApiHolder.INSTANCE;
        return true;
    }

    /**
     * 查询结算卡余额
     */
    @Headers({"Content-Type:application/json;charset=utf-8", "domain:base_url_balance"})
    @POST("/v2/user/settlement/balance_query")
    Observable<BalanceAmountBean> queryBalance(@Body RequestBody body);

    /**
     * 解绑卡
     */
    @Headers({"Content-Type:application/json;charset=utf-8", "domain:base_url_balance"})
    @POST("/v2/user/settlement/unbinding")
    Observable<BalanceNotDataBean> unbindCard(@Body RequestBody body);

    /**
     * 绑卡申请
     */
    @Headers({"Content-Type:application/json;charset=utf-8", "domain:base_url_balance"})
    @POST("/v2/user/settlement/binding")
    Observable<BalanceApplyBean> bindCard(@Body RequestBody body);

    /**
     * 发送验证码
     */
    @Headers({"Content-Type:application/json;charset=utf-8", "domain:base_url_balance"})
    @POST("/v2/user/settlement/send_sms")
    Observable<BalanceNotDataBean> sendSms(@Body RequestBody body);

    /**
     * 充值
     */
    @Headers({"Content-Type:application/json;charset=utf-8", "domain:base_url_balance"})
    @POST("/v2/user/settlement/recharge")
    Observable<BalanceRechargeBean> recharge(@Body RequestBody body);

    /**
     * 开户申请
     */
    @Headers({"Content-Type:application/json;charset=utf-8", "domain:base_url_balance"})
    @POST("/v2/user/settlement/apply_open")
    Observable<BalanceApplyBean> applyOpen(@Body RequestBody body);

    /**
     * 开户验证码
     */
    @Headers({"Content-Type:application/json;charset=utf-8", "domain:base_url_balance"})
    @POST("/v2/user/settlement/varify_code")
    Observable<BalanceApplyBean> verifyCode(@Body RequestBody body);

    /**
     * 检查是否绑卡
     */
    @Headers({"Content-Type:application/json;charset=utf-8", "domain:base_url_balance"})
    @GET("/v2/user/settlement/query_medium_state")
    Observable<BalanceCheckBean> queryMediumState();

    /**
     * 提现
     */
    @Headers({"Content-Type:application/json;charset=utf-8", "domain:base_url_balance"})
    @POST("/v2/user/settlement/withdraw")
    Observable<BalanceRechargeBean> withdraw(@Body RequestBody body);

    /**
     * 查询卡列表
     */
    @Headers({"Content-Type:application/json;charset=utf-8", "domain:base_url_balance"})
    @GET("/v2/user/settlement/query")
    Observable<BalanceCardListBean> queryCards();

    /**
     * 查询订单
     */
    @Headers({"Content-Type:application/json;charset=utf-8", "domain:base_url_balance"})
    @GET("/v2/user/settlement/query_order_state")
    Observable<BalanceOrderBean> queryOrderState(@Query("order_no") String orderNo);

    /**
     * 交易记录列表
     */
    @Headers({"Content-Type:application/json;charset=utf-8", "domain:base_url_balance"})
    @GET("/v2/user/settlement/query_order_list")
    Observable<BalanceOrderListBean> queryOrderList(@Query("type") Integer type, @Query("page") int page, @Query("page_size") int pageSize);

    /**
     * Holder with no state besides its own eagerly created INSTANCE.
     */
    final class BalanceApiHolder {
        public static final BalanceApiHolder INSTANCE = new BalanceApiHolder();
    }
}
