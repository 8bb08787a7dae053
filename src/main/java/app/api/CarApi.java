/*
 * Declares the Retrofit endpoints for a user's cars: paged listing, creation, update and deletion
 * by id, brand listing and brand update, and upload of a licence photo. Each call names
 * base_url_car in a domain header and returns an RxJava Observable. The id methods put carId into
 * the path, so deleteCar(7) requests /car/delete/7. uploadAuth is multipart and carries no JSON
 * content type header, so Retrofit sets the multipart type for its single file part. Initializing
 * the interface creates the holder singleton via initialize.
 */
package app.api;

import com.parking.yobo.ui.car.bean.CarBrandListBean;
import com.parking.yobo.ui.car.bean.CarListBean;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 车接口
 */
public interface CarApi {
    //初始化
    boolean initialized = initialize();

    /**
     * Supplies the initialized constant: touching CarApiHolder.INSTANCE initializes the holder and
     * its single instance, and the method then returns true.
     */
    static boolean initialize() {
        CarApiHolder holder = CarApiHolder.INSTANCE;
        return true;
    }

    /**
     * 车辆列表
     */
    @Headers({"Content-Type:application/json;charset=utf-8", "domain:base_url_car"})
    @GET("/car/list")
    Observable<CarListBean> listCars(@Query("page") int page, @Query("size") int pageSize);

    /**
     * 上传车行驶证照片
     * @param carId 车ID
     * @param file 图片
     */
    @Headers({"domain:base_url_car"})
    @Multipart
    @POST("/car/auth/{id}")
    Observable<CarListBean> uploadAuth(@Path("id")int carId, @Part MultipartBody.Part file);

    /**
     * 新建车牌
     * @param body RequestBody
     */
    @Headers({"Content-Type:application/json;charset=utf-8", "domain:base_url_car"})
    @POST("/car/create")
    Observable<CarListBean> createCar(@Body RequestBody body);

    /**
     * 车品牌列表
     */
    @Headers({"Content-Type:application/json;charset=utf-8", "domain:base_url_car"})
    @GET("/car/brand/list")
    Observable<CarBrandListBean> listBrands();

    /**
     * 删除车
     * @param carId 车ID
     */
    @Headers({"Content-Type:application/json;charset=utf-8", "domain:base_url_car"})
    @DELETE("/car/delete/{id}")
    Observable<CarListBean> deleteCar(@Path("id") int carId);

    /**
     * 更新车信息
     * @param carId 车ID
     * @param body  RequestBody
     */
    @Headers({"Content-Type:application/json;charset=utf-8", "domain:base_url_car"})
    @PUT("/car/update/{id}")
    Observable<CarListBean> updateCar(@Path("id") int carId, @Body RequestBody body);

    /**
     * 更新车品牌
     * @param carId 车ID
     * @param body  RequestBody
     */
    @Headers({"Content-Type:application/json;charset=utf-8", "domain:base_url_car"})
    @PUT("/car/brand/update/{id}")
    Observable<CarListBean> updateBrand(@Path("id") int carId, @Body RequestBody body);

    /**
     * Stateless holder whose only member is its own eager INSTANCE.
     */
    final class CarApiHolder {
        public static final CarApiHolder INSTANCE = new CarApiHolder();
    }
}
