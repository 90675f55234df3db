/*
 * Inflates the main screen's layout and, on first creation only, puts the main menu fragment into
 * the drawer container.
 */
package com.valrilix.cashier.android;

import android.os.Bundle;

import com.valrilix.cashier.R;
import com.valrilix.cashier.android.fragments.MainMenuFragment;
import com.valrilix.cashier.android.genericactivities.BaseActivity;

/**
 * The drawer holds the main menu, which opens each screen in contentFrame.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // On a restored instance the fragment manager brings back the menu fragment by itself, so
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.drawer, MainMenuFragment.getInstance()).commit();
        }
    }
}
