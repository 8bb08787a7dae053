/*
 * Turns a distance, taken as metres, into a localized metre or kilometre string, or an empty
 * string when no distance is given.
 */
package util;

import android.content.Context;

import com.parking.yobo.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.DecimalFormat;

public final class DistanceFormatter {
    public static final DistanceFormatter INSTANCE = new DistanceFormatter();

    @NotNull
    public final String formatDistance(@NotNull Context context, @Nullable Float distance) {
        if (distance != null) {

            // 850f formats as "850.0" in the metre string; 2500f becomes 2.5 and formats as "2.5"
            // in the kilometre string.
            return distance < 1000
                    ? context.getString(R.string.main_near_card_m, String.valueOf(distance))
                    : context.getString(R.string.main_near_card_km, new DecimalFormat("####.##").format(distance / 1000));
        }
        return "";
    }
}
