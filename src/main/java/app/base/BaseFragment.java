/*
 * A fragment base, usable as a dialog too, that drives subclasses through three hooks.
 * onCreateView inflates getLayoutId() without attaching it. onViewCreated calls initViews after
 * the superclass. onDestroyView calls releaseResources after the superclass has torn the view
 * down. Views exist from initViews until releaseResources.
 */
package app.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDialogFragment;

import kotlin.jvm.internal.Intrinsics;

public abstract class BaseFragment extends AppCompatDialogFragment {

    public abstract int getLayoutId();

    public abstract void initViews(View view);

    public abstract void releaseResources();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseResources();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }
}
