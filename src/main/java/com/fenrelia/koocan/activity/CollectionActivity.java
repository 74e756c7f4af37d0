package com.fenrelia.koocan.activity;

public class CollectionActivity extends BaseActivity {
}
