package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.util.ImageUtils;

import com.parking.yobo.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.jetbrains.annotations.NotNull;

public final class WeChatShareHelper {
    public static final WeChatShareHelper INSTANCE = new WeChatShareHelper();

    public final void shareWebPage(@NotNull Context context, @NotNull IWXAPI api, @NotNull String webPageUrl, @NotNull String title, @NotNull String desc, final int scene, @NotNull Bitmap logoBitmap) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webPageUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        // Always 150 by 150, so non-square images are stretched.
        Bitmap thumb = Bitmap.createScaledBitmap(logoBitmap, 150, 150, true);
        // The caller's bitmap is recycled here and must not be used after this call. A logo that
        // is already 150 by 150 and immutable comes back as the thumbnail itself and is kept.
        if (thumb != logoBitmap) {
            logoBitmap.recycle();
        }
        msg.thumbData = ImageUtils.toByteArray(thumb);
        // The current time makes each request's transaction tag distinct.
        String transaction = "webpage" + System.currentTimeMillis();
        sendMessage(api, msg, scene, transaction);
    }

    /**
     * Wraps the message in a single request. The result of sendReq is not checked.
     */
    public final void sendMessage(@NotNull IWXAPI api, @NotNull WXMediaMessage message, final int scene, @NotNull String transaction) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = message;
        req.scene = scene;
        req.transaction = transaction;
        api.sendReq(req);
    }

    /**
     * Shares with the launcher icon as the thumbnail.
     */
    public static void shareWebPage(@NotNull Context context, @NotNull IWXAPI api, @NotNull String webPageUrl, @NotNull String title, @NotNull String desc, int scene) {
        shareWebPageWithDefaults(INSTANCE, context, api, webPageUrl, title, desc, scene, null, 64, null);
    }

    // Applies the default values to the arguments whose bits are set in mask
    public static void shareWebPageWithDefaults(WeChatShareHelper helper, Context context, IWXAPI api, String webPageUrl, String title, String desc, int scene, Bitmap logoBitmap, int mask, Object marker) {
        // Bits follow parameter order: context 1, api 2, url 4, title 8, desc 16, scene 32, logo
        // 64. Context, api and url are never defaulted.
        if ((mask & 8) != 0) {
            title = "";
        }

        if ((mask & 16) != 0) {
            desc = "";
        }

        if ((mask & 32) != 0) {
            scene = 1;
        }

        if ((mask & 64) != 0) {
            // The decoded launcher icon is recycled inside shareWebPage after scaling, unless the
            // scaling returned it as is.
            logoBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        }

        helper.shareWebPage(context, api, webPageUrl, title, desc, scene, logoBitmap);
    }
}
