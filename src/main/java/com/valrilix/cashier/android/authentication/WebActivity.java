package com.valrilix.cashier.android.authentication;

import android.support.v7.app.AppCompatActivity;

/**
 * Web login of another flavor. This flavor hides the button that opens it.
 */
public class WebActivity extends AppCompatActivity {
}
