/*
 * Declares the Retrofit endpoints for parking lots: nearby lots around a latitude and longitude
 * for the home map, paged lists, a detail by id, a list by comma-separated ids, and keyword
 * search. Every call names base_url_parks in its domain header and returns an RxJava Observable of
 * a park bean. Initializing the interface creates the holder singleton via initialize.
 */
package app.api;

import com.parking.yobo.ui.main.bean.MainParksNearbyMapBean;
import com.parking.yobo.ui.park.bean.ParkDetailBean;
import com.parking.yobo.ui.park.bean.ParkListBean;
import com.parking.yobo.ui.park.bean.ParkSearchBean;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 停车场接口
 */
public interface ParkApi {
    //初始化
    boolean initialized = initialize();

    /**
     * Provides the initialized constant by touching ParkApiHolder.INSTANCE, which builds the
     * holder once, and then returns true.
     */
    static boolean initialize() {
        ParkApiHolder holder = ParkApiHolder.INSTANCE;
        return true;
    }

    /**
     * 首页停车场列表
     */
    @Headers({"Content-Type:application/json;charset=utf-8", "domain:base_url_parks"})
    @GET("/parks/nearby-map/")
    Observable<MainParksNearbyMapBean> queryNearbyMap(@Query("lat") double lat, @Query("lng") double lng);

    /**
     * 停车场列表
     *
     * @param page     页码
     * @param pageSize 页大小
     */
    @Headers({"Content-Type:application/json;charset=utf-8", "domain:base_url_parks"})
    @GET("/parks")
    Observable<ParkListBean> listParks(@Query("page") int page, @Query("page_size") int pageSize);

    /**
     * 停车场详情
     *
     * @param parkId 停车场ID
     */
    @Headers({"Content-Type:application/json;charset=utf-8", "domain:base_url_parks"})
    @GET("/parks/detail/{parkId}")
    Observable<ParkDetailBean> getParkDetail(@Path("parkId") int parkId);

    /**
     * 通过ids获取停车场列表
     *
     * @param parkIds 停车场id列表("1,2,3,4,5")
     * @return 停车场列表
     */
    @Headers({"Content-Type:application/json;charset=utf-8", "domain:base_url_parks"})
    @GET("/park-list/f/list-by-ids")
    Observable<ParkListBean> listParksByIds(@Query("ids") String parkIds);

    /**
     * 停车场搜索
     * @param keyword 关键字
     * @param isMonthCard 是否只看月卡
     */
    @Headers({"Content-Type:application/json;charset=utf-8", "domain:base_url_parks"})
    @GET("/parks/filter-parks")
    Observable<ParkSearchBean> filterParks(@Query("keyword") String keyword, @Query("is_month_card") boolean isMonthCard);

    /**
     * 停车场搜索
     * @param keyword 关键字
     */
    @Headers({"Content-Type:application/json;charset=utf-8", "domain:base_url_parks"})
    @GET("/parks/filter-parks")
    default Observable<ParkSearchBean> filterParks(String keyword) {
        // Sets the month-card flag to false, so filterParks("mall") sends
        // keyword=mall&is_month_card=false.
        return filterParks(keyword, false);
    }


    /**
     * Empty holder whose sole member is its eager INSTANCE.
     */
    final class ParkApiHolder {
        public static final ParkApiHolder INSTANCE = new ParkApiHolder();
    }
}
