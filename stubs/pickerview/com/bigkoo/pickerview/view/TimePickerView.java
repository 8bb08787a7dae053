package com.bigkoo.pickerview.view;

import android.app.DatePickerDialog;
import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

// Stand-in for Android-PickerView's time picker: Android's DatePickerDialog, limited to the range.
// Of the picked date the listener gets the fields the type shows; a hidden month is January, a hidden
// day the 1st, hidden time fields are 0, and shown time fields keep those of the set date, or of now
// when none is set (the dialog has no clock).
public class TimePickerView {
    private final Context context;
    private final OnTimeSelectListener listener;
    private final boolean[] type;
    private final Calendar date;
    private final Calendar startDate;
    private final Calendar endDate;

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type,
                          Calendar date, Calendar startDate, Calendar endDate) {
        this.context = context;
        this.listener = listener;
        this.type = type;
        this.date = date;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public void show() {
        final Calendar initial = date != null ? (Calendar) date.clone() : Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(context, (view, year, month, day) -> {
            Calendar picked = (Calendar) initial.clone();
            picked.set(Calendar.YEAR, year);
            // In the library a hidden wheel keeps the set date's value (or now's), so hidden
            // fields are not reset to January, the 1st or 0 as they are here.
            picked.set(Calendar.MONTH, type[1] ? month : 0);
            picked.set(Calendar.DAY_OF_MONTH, type[2] ? day : 1);
            if (!type[3]) picked.set(Calendar.HOUR_OF_DAY, 0);
            if (!type[4]) picked.set(Calendar.MINUTE, 0);
            if (!type[5]) picked.set(Calendar.SECOND, 0);
            picked.set(Calendar.MILLISECOND, 0);
            listener.onTimeSelect(picked.getTime(), null);
        }, initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH));
        if (startDate != null) dialog.getDatePicker().setMinDate(startDate.getTimeInMillis());
        if (endDate != null) dialog.getDatePicker().setMaxDate(endDate.getTimeInMillis());
        dialog.show();
    }
}
