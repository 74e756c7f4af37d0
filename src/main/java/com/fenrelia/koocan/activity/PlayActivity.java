package com.fenrelia.koocan.activity;

public class PlayActivity extends BaseActivity {
}
