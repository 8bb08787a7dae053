package com.parking.yobo.ui.park.adapter;

import android.content.Context;

/**
 * The month-card pay screen's list: the same rows and selection as ParkCostPayAdapter.
 */
public class ParkComboPayAdapter extends ParkCostPayAdapter {
    public ParkComboPayAdapter(Context context) {
        super(context);
    }
}
