/*
 * Holds the WeChat app ID as a constant, also exposed through a singleton getter.
 */
package app.config;

/**
 * 微信配置
 */
public final class WxConfig {
    public static final WxConfig INSTANCE = new WxConfig();
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    public final String getAppId() {
        return APP_ID;
    }
}
