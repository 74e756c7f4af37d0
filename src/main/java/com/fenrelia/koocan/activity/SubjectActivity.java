package com.fenrelia.koocan.activity;

import com.fenrelia.koocan.bean.ProgramBean;

public class SubjectActivity extends BaseActivity {

    void saveOrNot() {
    }

    void share() {
    }

    void back() {
    }

    void enterPlayActivity(ProgramBean bean) {
    }
}
