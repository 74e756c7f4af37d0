package com.fenrelia.koocan.activity;

public class HotFullPlayActivity extends BaseActivity {
}
