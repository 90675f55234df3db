/*
 * Adds one Done item to the options menu and hands its clicks to the subclass's
 * onDoneActionBarButtonClicked. All other items go to the superclass.
 */
package com.valrilix.cashier.android.genericactivities;

import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.valrilix.cashier.R;

/**
 * An activity with a Done action in the action bar.
 */
public abstract class DoneActionBarActivity extends AppCompatActivity {

    public abstract boolean onDoneActionBarButtonClicked();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The string resource id also serves as the item id, so onOptionsItemSelected matches the
        // item with that same constant.
        MenuItem item = menu.add(0, R.string.done, 0, R.string.done);
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.string.done) {
            return onDoneActionBarButtonClicked();
        }
        return super.onOptionsItemSelected(item);
    }
}
