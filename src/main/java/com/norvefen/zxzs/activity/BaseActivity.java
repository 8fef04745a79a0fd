package com.norvefen.zxzs.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's own activities (StartActivity).
 */
public class BaseActivity extends AppCompatActivity {
}
