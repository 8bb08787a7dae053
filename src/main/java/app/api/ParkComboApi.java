/*
 * Declares the Retrofit endpoints for month cards: querying cards by park number and plate,
 * checking whether a card can be bought, creating an order and untying a card. All of them name
 * base_url_park_combo_card in a domain header and return RxJava Observables. The charge check
 * takes parkNumber as a boxed Integer, and Retrofit leaves null query values out of the URL.
 */
package app.api;

import com.parking.yobo.ui.park.bean.ParkComboBean;
import com.parking.yobo.ui.park.bean.ParkComboListBean;
import com.parking.yobo.ui.park.bean.ParkOrderBean;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 月卡接口
 */
public interface ParkComboApi {
    //初始化
    boolean initialized = initialize();

    /**
     * Supplies initialized by touching ParkComboApiHolder.INSTANCE so the holder is built, then
     * returns true.
     */
    static boolean initialize() {
        ParkComboApiHolder holder = ParkComboApiHolder.INSTANCE;
        return true;
    }

    /**
     * 月卡解绑
     */
    @Headers({"Content-Type:application/json;charset=utf-8", "domain:base_url_park_combo_card"})
    @POST("/month-card/v1/card/untie")
    Observable<ParkComboBean> untieCard(@Body RequestBody body);

    /**
     * 查询月卡
     */
    @Headers({"Content-Type:application/json;charset=utf-8", "domain:base_url_park_combo_card"})
    @GET("/month-card/v1/month-card")
    Observable<ParkComboListBean> queryMonthCards(@Query("park_number") String parkNumber, @Query("plate") String plate);

    /**
     * 查询是否可购买月卡
     */
    @Headers({"Content-Type:application/json;charset=utf-8", "domain:base_url_park_combo_card"})
    @GET("/month-card/v1/charge")
    Observable<ParkComboBean> chargeMonthCard(@Query("park_number") Integer parkNumber, @Query("plate") String plate, @Query("buy_number") int buyNumber);

    /**
     * 查询是否可购买月卡，购买数量为1
     */
    @Headers({"Content-Type:application/json;charset=utf-8", "domain:base_url_park_combo_card"})
    @GET("/month-card/v1/charge")
    default Observable<ParkComboBean> chargeMonthCard(Integer parkNumber, String plate) {
        // Sets the purchase count to one, so chargeMonthCard(12, plate) sends buy_number=1.
        return chargeMonthCard(parkNumber, plate, 1);
    }

    /**
     * 创建月卡订单
     */
    @Headers({"Content-Type:application/json;charset=utf-8", "domain:base_url_park_combo_card"})
    @POST("/month-card/v1/order")
    Observable<ParkOrderBean> createOrder(@Body RequestBody body);

    /**
     * Stateless holder whose only member is its eager INSTANCE.
     */
    final class ParkComboApiHolder {
        public static final ParkComboApiHolder INSTANCE = new ParkComboApiHolder();
    }
}
