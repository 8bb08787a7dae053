package com.bigkoo.pickerview.listener;

import android.view.View;

// Stand-in for Android-PickerView's options callback: the indexes the user picked in each column
// (one column here, so options2 and options3 are 0; the view is null).
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
