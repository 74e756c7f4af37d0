package com.fenrelia.koocan.activity;

public class SearchActivity extends BaseActivity {
}
