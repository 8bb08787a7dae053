package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.Collection;

public final class UiUtils {
    /**
     * Uses the string resource when i > 0, otherwise charSequence, where null becomes empty text.
     * i2 is the duration. Gravity i3 and offsets i4, i5 apply only when i3 is non-zero.
     */
    public static final void showToast(final Activity activity, final int i, final CharSequence charSequence, final int i2, final int i3, final int i4, final int i5) {
        Intrinsics.b(activity, "$this$showToast");
        Toast makeText;
        if (i > 0) {
            makeText = Toast.makeText(activity, i, i2);
        } else {
            makeText = Toast.makeText(activity, charSequence != null ? charSequence : "", i2);
        }
        if (i3 != 0) {
            makeText.setGravity(i3, i4, i5);
        }
        makeText.show();
    }

    /**
     * Default bridge: bit 1 gives resource 0, bit 2 empty text, bit 4 duration 1
     * (Toast.LENGTH_LONG), and bits 8 to 32 no gravity with zero offsets.
     */
    public static /* synthetic */ void showToast$default(Activity activity, int i, CharSequence charSequence, int i2, int i3, int i4, int i5, int i6, Object obj) {
        int i7;
        CharSequence charSequence2;
        if ((i6 & 1) != 0) {
            i7 = 0;
        } else {
            i7 = i;
        }
        if ((i6 & 2) != 0) {
            charSequence2 = "";
        } else {
            charSequence2 = charSequence;
        }
        showToast(activity, i7, charSequence2, (i6 & 4) != 0 ? 1 : i2, (i6 & 8) != 0 ? 0 : i3, (i6 & 16) != 0 ? 0 : i4, (i6 & 32) != 0 ? 0 : i5);
    }

    /**
     * Both buttons dismiss first. The negative button then passes false and the positive button
     * true. Closing the dialog any other way, such as with back, never calls function1.
     */
    public static final void showAlertDialog(final Activity activity, String str, String str2, String str3, final Function1<? super Boolean, Unit> function1) {
        Intrinsics.b(activity, "$this$showAlertDialog");
        new AlertDialog.Builder(activity).setMessage(str).setNegativeButton(str2, new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public final void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                Function1 function12 = function1;
                if (function12 != null) {
                    function12.invoke(false);
                }
            }
        }).setPositiveButton(str3, new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public final void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                Function1 function12 = function1;
                if (function12 != null) {
                    function12.invoke(true);
                }
            }
        }).create().show();
    }

    /**
     * Omitted button labels fall back to fixed default texts, and an omitted callback becomes
     * null.
     */
    public static /* synthetic */ void showAlertDialog$default(Activity activity, String str, String str2, String str3, Function1 function1, int i, Object obj) {
        if ((i & 2) != 0) {
            str2 = "\u53d6\u6d88";
        }
        if ((i & 4) != 0) {
            str3 = "\u786e\u5b9a";
        }
        if ((i & 8) != 0) {
            function1 = null;
        }
        showAlertDialog(activity, str, str2, str3, function1);
    }

    /**
     * 8 is View.GONE, so INVISIBLE views (4) do not count as hidden.
     */
    public static final boolean isHidden(View view) {
        Intrinsics.b(view, "$this$hide");
        return view.getVisibility() == 8;
    }

    public static final void setHidden(View view, boolean z) {
        Intrinsics.b(view, "$this$hide");
        // true sets GONE (8) and false sets VISIBLE (0).
        view.setVisibility(z ? 8 : 0);
    }

    /**
     * Runs block for null, an empty Collection or exactly "". Whitespace-only strings and all
     * other types never trigger it.
     */
    public static final <T> void runIfEmpty(T t, Function0<Unit> block) {
        Intrinsics.b(block, "block");
        if (t == null) {
            block.invoke();
        } else if (!(t instanceof Collection)) {
            boolean z;
            if (t instanceof String) {
                if (Intrinsics.areEqual((Object) "", t)) {
                    z = true;
                } else {
                    z = false;
                }
            } else {
                z = false;
            }
            if (z) {
                block.invoke();
            }
        } else if (((Collection) t).isEmpty()) {
            block.invoke();
        }
    }

    /**
     * Mirror of runIfEmpty: block receives t unless t is null, an empty Collection or "". Any
     * other non-null object always runs it.
     */
    public static final <T> void runIfNotEmpty(T t, Function1<? super T, Unit> block) {
        Intrinsics.b(block, "block");
        boolean z = true;
        if (t != null) {
            if (t instanceof Collection) {
                if (!((Collection) t).isEmpty()) {
                    block.invoke(t);
                    return;
                }
                return;
            } else if (t instanceof String) {
                if (Intrinsics.areEqual((Object) "", t)) {
                    z = false;
                }
                if (z) {
                    block.invoke(t);
                    return;
                }
                return;
            }
            block.invoke(t);
        }
    }
}
