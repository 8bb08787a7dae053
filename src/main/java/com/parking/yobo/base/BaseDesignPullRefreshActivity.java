/*
 * Base activity that sets up pull-to-refresh and optionally tints the status bar during creation.
 * onCreate runs the parent first, then setupPullRefresh, which asks the subclass hook
 * getPtrFrameLayout for a frame. The default hook returns null, so nothing is wired unless a
 * subclass overrides it. isIOSTheme defaults to true, so the status-bar theme is applied unless a
 * subclass returns false. A lazily built map caches findViewById results by id.
 */
package com.parking.yobo.base;

import android.os.Bundle;
import android.view.View;

import app.ui.theme.StatusBarThemeKt;

import com.dorrovo.common.activity.BaseDesignActivity;
import com.parking.yobo.view.PtrYoboHeader;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;

public abstract class BaseDesignPullRefreshActivity extends BaseDesignActivity implements PtrHandler {
    public HashMap viewCache;


    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Defers to the library's default check, so a refresh may start only when the content can
        // be pulled down.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    public PtrFrameLayout getPtrFrameLayout() {
        return null;
    }

    public boolean isIOSTheme() {
        return true;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
    }

    public final void applyStatusBarTheme() {
        // A non-null root view gets the window-wide theme; otherwise the view with id
        // base_rlt_toolbar is passed along with the colour.
        if (getRootView() != null) {
            StatusBarThemeKt.applyIosTheme(this, getResources().getColor(com.parking.yobo.R.color.status_bar_ios_color));
        } else {
            // The toolbar takes the default status bar colour
            StatusBarThemeKt.applyIosTheme(this, this.findViewById(com.parking.yobo.R.id.base_rlt_toolbar), getResources().getColor(com.parking.yobo.R.color.status_bar_ios_color));
        }
    }

    public final void setupPullRefresh() {
        PtrFrameLayout ptrFrameLayout = this.getPtrFrameLayout();
        if (ptrFrameLayout != null) {
            // The activity itself is the handler, so checkCanDoRefresh and onRefreshBegin here
            // receive the frame's callbacks; onRefreshBegin does nothing unless overridden.
            ptrFrameLayout.setPtrHandler(this);
            PtrYoboHeader header = new PtrYoboHeader(this);
            ptrFrameLayout.addPtrUIHandler(header);
            ptrFrameLayout.setHeaderView(header);
            // Horizontal drags are ignored by the frame, so side swipes do not start a refresh.
            ptrFrameLayout.disableWhenHorizontalMove(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only after super.onCreate returns, so the subclass hook is asked for its frame
        // after the parent's creation steps.
        this.setupPullRefresh();
        if (this.isIOSTheme()) {
            this.applyStatusBarTheme();
        }
    }

    public void _$_clearFindViewByIdCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    public View _$_findCachedViewById(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(viewId));
        if (view == null) {
            // On a miss the lookup result is stored even when it is null, and a stored null counts
            // as a miss next time, so a missing view is searched for again.
            view = this.findViewById(viewId);
            this.viewCache.put(Integer.valueOf(viewId), view);
        }
        return view;
    }

    
}
