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
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        Intrinsics.checkParameterIsNotNull(paramLayoutInflater, "inflater");
        return paramLayoutInflater.inflate(getLayoutId(), paramViewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseResources();
    }

    @Override
    public void onViewCreated(View paramView, Bundle paramBundle) {
        Intrinsics.checkParameterIsNotNull(paramView, "view");
        super.onViewCreated(paramView, paramBundle);
        initViews(paramView);
    }
}
