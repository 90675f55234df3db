/*
 * Shows one provider form fragment in a single-fragment layout, built from the provider id carried
 * at the end of the launching Intent's data URI.
 */
package com.valrilix.cashier.android;

import android.os.Bundle;

import com.valrilix.cashier.R;
import com.valrilix.cashier.android.fragments.ProviderFormFragment;
import com.valrilix.cashier.android.genericactivities.BaseActivity;

/**
 * Payment form of the provider whose id ends the Intent's data URI.
 */
public class PaymentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);

        // Only on first creation, because a restored instance gets its fragment back from the
        // fragment manager.
        if (savedInstanceState == null) {
            // getData() must be non-null and its last segment numeric, or Long.valueOf throws; for
            // example, a URI ending in /42 opens provider 42.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, ProviderFormFragment.newInstance(Long.valueOf(getIntent().getData().getLastPathSegment())))
                    .commit();
        }
    }
}
