/*
 * Base for live fragments. On creation it captures the host activity as context and creates a
 * VodDao and a Timer for subclasses, so subclasses can use these only after super.onCreate has
 * run.
 */
package com.fenrelia.koocan.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.fenrelia.koocan.db.VodDao;

import java.util.Timer;

public class BaseLiveFragment extends BaseFragment {

    protected Context context;
    protected VodDao vodDao;
    protected Timer timer;

    protected static final int MSG_UPDATE_VIEW = 1;
    protected static final int MSG_UPDATE_ADVANCE = 2;
    protected static final int UPDATE_TIME = 10;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        vodDao = new VodDao(context);
        timer = new Timer();
    }
}
