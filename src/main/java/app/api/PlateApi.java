/*
 * Declares the Retrofit endpoint that looks up the parking cost for a plate under base_url_plate.
 * The plate number goes in the path, and an optional park_id query is left out when null.
 */
package app.api;

import com.parking.yobo.ui.park.bean.ParkCostBean;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 车牌接口
 */
public interface PlateApi {
    //初始化
    boolean initialized = initialize();

    /**
     * Forces PlateApiHolder to initialize, then returns true.
     */
    static boolean initialize() {
        PlateApiHolder holder = PlateApiHolder.INSTANCE;
        return true;
    }

    /**
     * 车牌查费
     */
    @Headers({"Content-Type:application/json;charset=utf-8", "domain:base_url_plate"})
    @GET("/plate/{carNumber}/query")
    Observable<ParkCostBean> queryPlateCost(@Path("carNumber") String carNumber, @Query("park_id") Integer parkId);

    final class PlateApiHolder {
        public static final PlateApiHolder INSTANCE = new PlateApiHolder();
    }
}
