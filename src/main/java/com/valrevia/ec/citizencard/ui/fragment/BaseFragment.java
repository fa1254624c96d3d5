package com.valrevia.ec.citizencard.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * 所有fragment的父类
 * The layout is inflated, bound, set up (initView) and loaded (loadDatas) once per fragment
 * instance; a later onCreateView, e.g. from a ViewPager, hands back the same root view.
 */
public abstract class BaseFragment extends Fragment {

    private View mRootView;
    private Unbinder mUnbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(getContentView(), container, false);
            mUnbinder = ButterKnife.bind(this, mRootView);
            initView(mRootView);
            loadDatas();
        } else if (mRootView.getParent() != null) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mUnbinder != null) {
            mUnbinder.unbind();
        }
    }

    /**
     * 返回fragment布局的id
     */
    protected abstract int getContentView();

    protected abstract void initView(View rootView);

    protected abstract void loadDatas();
}
