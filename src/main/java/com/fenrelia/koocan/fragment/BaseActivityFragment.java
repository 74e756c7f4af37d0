package com.fenrelia.koocan.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the fragments hosted by an activity's pages. onCreateView runs initView (which calls
 * setContentView), then setListener, then processLogic, and returns mContentView.
 */
public abstract class BaseActivityFragment extends Fragment {

    protected String TAG = getClass().getSimpleName();
    protected Context context;
    protected Activity mActivity;
    protected View mContentView;

    private LayoutInflater mInflater;
    private ViewGroup mContainer;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        mActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mInflater = inflater;
        mContainer = container;
        initView(savedInstanceState);
        setListener();
        processLogic(savedInstanceState);
        return mContentView;
    }

    /**
     * Inflates the fragment's layout into mContentView; initView calls it first.
     */
    protected void setContentView(int layoutResId) {
        mContentView = mInflater.inflate(layoutResId, mContainer, false);
    }

    protected abstract void initView(Bundle savedInstanceState);

    protected abstract void setListener();

    protected abstract void processLogic(Bundle savedInstanceState);
}
