package com.amap.api.maps;

// Stand-in for the AMap SDK's map controls settings; this plain map draws no compass, so it keeps the flag.
public final class UiSettings {
    private boolean compassEnabled = true;

    UiSettings() {
    }

    public boolean isCompassEnabled() {
        return compassEnabled;
    }

    public void setCompassEnabled(boolean compassEnabled) {
        this.compassEnabled = compassEnabled;
    }
}
