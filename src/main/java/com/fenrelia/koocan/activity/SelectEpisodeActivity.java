package com.fenrelia.koocan.activity;

public class SelectEpisodeActivity extends BaseActivity {
}
