package com.fenrelia.koocan.activity;

public class RecordsActivity extends BaseActivity {
}
