package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

// Stand-in for Android-PickerView's time callback: the date the user picked (the view is null here).
public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
