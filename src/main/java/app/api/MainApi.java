/*
 * Declares the single Retrofit endpoint for the home dashboard data, sent with a domain header of
 * base_url_main; initializing the interface creates the holder singleton through initialize.
 */
package app.api;

import com.parking.yobo.ui.main.bean.MainIndexBean;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Headers;

/**
 * 首页接口
 */
public interface MainApi {
    //初始化
    boolean initialized = initialize();

    /**
     * Forces MainApiHolder to initialize, then returns true.
     */
    static boolean initialize() {
        MainApiHolder holder = MainApiHolder.INSTANCE;
        return true;
    }

    /**
     * 首页数据
     */
    @Headers({"Content-Type:application/json;charset=utf-8", "domain:base_url_main"})
    @GET("/user/app-dash")
    Observable<MainIndexBean> getDashboard();

    final class MainApiHolder {
        public static final MainApiHolder INSTANCE = new MainApiHolder();
    }
}
