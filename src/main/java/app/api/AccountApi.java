/*
 * Declares the Retrofit endpoints for account actions: WeChat login, bind and unbind, fetching an
 * SMS verify code and logging in with it, password login, set and reset, phone registration, and
 * user and phone updates. Every method sends the JSON content type and a domain header of
 * base_url_account. Each returns an RxJava Observable of LoginBean, except getVerifyCode, which
 * returns VerifyCodeBean. Request bodies arrive as ready-built RequestBody objects, so callers do
 * their own JSON encoding. Initializing the interface runs initialize, which creates the holder
 * singleton.
 */
package app.api;

import com.parking.yobo.ui.account.bean.LoginBean;
import com.parking.yobo.ui.account.bean.VerifyCodeBean;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * 账户接口
 */
public interface AccountApi {
    //初始化
    boolean initialized = initialize();

    /**
     * Runs when the interface is initialized to give the initialized constant its value. Reading
     * AccountApiHolder.INSTANCE makes the holder class initialize and build its one instance, and
     * the method then returns true.
     */
    static boolean initialize() {
        AccountApiHolder holder = AccountApiHolder.INSTANCE;
        return true;
    }

    /**
     * 微信登录
     *
     * @param body Body(抽象)
     */
    @Headers({"Content-Type:application/json;charset=utf-8", "domain:base_url_account"})
    @POST("/wx/auth/login/app?flag=app")
    Observable<LoginBean> loginWithWechat(@Body RequestBody body);

    /**
     * 获取验证码
     *
     * @param phone 手机号
     */
    @Headers({"Content-Type:application/json;charset=utf-8", "domain:base_url_account"})
    @GET("/verify-code/{phone}")
    Observable<VerifyCodeBean> getVerifyCode(@Path("phone") String phone);

    /**
     * 验证码登录
     *
     * @param body Body(抽象)
     */
    @Headers({"Content-Type:application/json;charset=utf-8", "domain:base_url_account"})
    @POST("/login/verify-code?flag=app")
    Observable<LoginBean> loginWithVerifyCode(@Body RequestBody body);

    /**
     * 密码登录
     *
     * @param body Body(抽象)
     */
    @Headers({"Content-Type:application/json;charset=utf-8", "domain:base_url_account"})
    @POST("/login/password?flag=app")
    Observable<LoginBean> loginWithPassword(@Body RequestBody body);

    /**
     * 手机号注册
     *
     * @param body Body(抽象)
     */
    @Headers({"Content-Type:application/json;charset=utf-8", "domain:base_url_account"})
    @POST("/register/phone")
    Observable<LoginBean> registerByPhone(@Body RequestBody body);

    /**
     * 设置密码
     */
    @Headers({"Content-Type:application/json;charset=utf-8", "domain:base_url_account"})
    @PUT("/user/password/set")
    Observable<LoginBean> setPassword(@Body RequestBody body);

    /**
     * 重设密码
     */
    @Headers({"Content-Type:application/json;charset=utf-8", "domain:base_url_account"})
    @PUT("/user/password/reset")
    Observable<LoginBean> resetPassword(@Body RequestBody body);

    /**
     * 绑定微信
     */
    @Headers({"Content-Type:application/json;charset=utf-8", "domain:base_url_account"})
    @POST("/user/wechat/bind?flag=app")
    Observable<LoginBean> bindWechat(@Body RequestBody body);

    /**
     * 解绑微信
     */
    @Headers({"Content-Type:application/json;charset=utf-8", "domain:base_url_account"})
    @POST("/user/wechat/unbind?flag=app")
    Observable<LoginBean> unbindWechat();

    /**
     * 更新用户信息
     */
    @Headers({"Content-Type:application/json;charset=utf-8", "domain:base_url_account"})
    @PUT("/user/update")
    Observable<LoginBean> updateUser(@Body RequestBody body);

    /**
     * 更新用户手机信息
     */
    @Headers({"Content-Type:application/json;charset=utf-8", "domain:base_url_account"})
    @PUT("/user/phone/update")
    Observable<LoginBean> updatePhone(@Body RequestBody body);

    /**
     * Empty singleton whose only member is its eagerly created INSTANCE; it has no other fields.
     */
    final class AccountApiHolder {
        /**
         * Created when the holder class is first initialized, here through initialize.
         */
        public static final AccountApiHolder INSTANCE = new AccountApiHolder();
    }
}
