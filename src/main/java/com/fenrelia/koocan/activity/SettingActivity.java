package com.fenrelia.koocan.activity;

public class SettingActivity extends BaseActivity {
}
