package app.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import c.b.k.f_2;

import f.v.c.Intrinsics;

public abstract class BaseFragment extends f_2 {

    public abstract int getLayoutId();

    public abstract void initViews(View view);

    public abstract void releaseResources();

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        Intrinsics.b(paramLayoutInflater, "inflater");
        return paramLayoutInflater.inflate(getLayoutId(), paramViewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseResources();
    }

    @Override
    public void onViewCreated(View paramView, Bundle paramBundle) {
        Intrinsics.b(paramView, "view");
        super.onViewCreated(paramView, paramBundle);
        initViews(paramView);
    }
}
