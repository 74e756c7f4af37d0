package com.fenrelia.koocan.activity;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.fenrelia.koocan.bean.ProgramBean;

class SubjectActivity$4 extends OnItemClickListener {
    final SubjectActivity activity;

    SubjectActivity$4(SubjectActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
        ProgramBean bean = (ProgramBean) adapter.getItem(position);
        activity.enterPlayActivity(bean);
    }
}
