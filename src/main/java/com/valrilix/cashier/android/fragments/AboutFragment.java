/*
 * Shows a dialog listing four facts: app name and version, terminal id, login and a device serial.
 * createView inflates a list layout and attaches an adapter built by createAdapter, which wraps
 * the fixed four-row AboutAdapter in a SectionListAdapter with one titled section. getAccount()
 * must return a non-null account whenever rows 1 and 2 are drawn, since they read its user data
 * and name.
 */
package com.valrilix.cashier.android.fragments;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valrilix.cashier.R;
import com.valrilix.cashier.android.fragments.generic.BaseLoaderDialogFragment;
import com.valrilix.cashier.android.utils.ApplicationVersion;
import com.valrilix.cashier.android.utils.UDID;
import com.valrilix.cashier.android.widget.SectionListAdapter;

public class AboutFragment extends BaseLoaderDialogFragment {

    /**
     * Retaining the instance keeps this same fragment object across configuration changes such as
     * rotation.
     */
    public static final AboutFragment getInstance() {
        final AboutFragment result = new AboutFragment();
        result.setRetainInstance(true);
        return result;
    }

    private ListAdapter createAdapter() {
        final AboutFragment.AboutAdapter adapter = new AboutFragment.AboutAdapter();
        final SectionListAdapter result = new SectionListAdapter(adapter);
        // The section title is added at index 1 of the wrapped adapter.
        result.addSection(1, getString(R.string.about_section_point_data));
        return result;
    }

    @Override
    public View createView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        final View result = inflator.inflate(R.layout.dialog_list, container, false);
        final ListView list = (ListView) result.findViewById(android.R.id.list);
        list.setAdapter(createAdapter());
        return result;
    }

    private class AboutAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count is fixed at 4 and matches cases 0 to 3 in getView, so adding a row
            // means changing both.
            return 4;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are told apart by position only.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Reuses a recycled row view when the list supplies one and inflates a new two-line
            // item otherwise.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_double, parent, false);
            }

            final TextView primary = (TextView) view.findViewById(android.R.id.text1);
            final TextView secondary = (TextView) view.findViewById(android.R.id.text2);

            switch (position) {
                case 0:
                    primary.setText(R.string.app_name);
                    secondary.setText(String.format(getString(R.string.about_version_format), ApplicationVersion.getApplicationVersion(parent.getContext())));
                    break;

                case 1:
                    primary.setText(R.string.about_terminal);
                    final AccountManager manager = AccountManager.get(view.getContext());
                    // The terminal id is read from the account's user data under a key taken from
                    // a string resource, and the row shows empty if that key is unset.
                    secondary.setText(manager.getUserData(getAccount(), getString(R.string.accountTerminalId)));
                    break;

                case 2:
                    primary.setText(R.string.about_login);
                    secondary.setText(getAccount().name);
                    break;

                case 3:
                    primary.setText(R.string.about_serial_number);
                    secondary.setText(UDID.getId(parent.getContext()));
                    break;

                default:
                    break;
            }

            return view;
        }
    }

    @Override
    public void setupDialog(final AlertDialog.Builder builder) {
        super.setupDialog(builder);
        // The negative button just dismisses the dialog.
        builder.setNegativeButton(R.string.btnDlgErrorClose, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }
}
