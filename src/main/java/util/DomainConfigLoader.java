/*
 * Reads the release domain map from the bundled domain.json asset by parsing it with the shared
 * Gson instance.
 */
package util;

import android.content.Context;

import app.util.CommonUtils;
import app.util.GsonHolder;

import com.parking.yobo.bean.DomainBean;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;

public final class DomainConfigLoader {
    public static final DomainConfigLoader INSTANCE = new DomainConfigLoader();

    /***
     * 读取本地 domain.json
     */
    @Nullable
    public final Map<String, String> loadReleaseDomains(@NotNull Context context) {
        // Any failure, such as a missing asset, bad JSON, or Gson returning null for empty text,
        // is caught and gives null.
        try {
            String json = CommonUtils.INSTANCE.readAssetText(context, "domain.json");
            DomainBean bean = GsonHolder.getGson().fromJson(json, DomainBean.class);
            return bean.getRelease();
        } catch (Exception e) {
            return null;
        }
    }
}
