/*
 * Shows a dialog listing the strings given to getInstance, one per row, with a close button that
 * dismisses the dialog and finishes the host activity. The strings are kept in a field rather than
 * the arguments, and the retained instance keeps that field across configuration changes.
 */
package com.valrilix.cashier.android.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valrilix.cashier.R;
import com.valrilix.cashier.android.fragments.generic.BaseLoaderDialogFragment;

import java.util.ArrayList;

public class PaymentResultFragment extends BaseLoaderDialogFragment {

    /**
     * Must be non-null before the list is shown, since the adapter calls size() and get() on it
     * directly.
     */
    private ArrayList<String> mDisplayableExtras;


    public static final PaymentResultFragment getInstance(ArrayList<String> displayableExtras) {
        PaymentResultFragment fragment = new PaymentResultFragment();
        fragment.setRetainInstance(true);
        fragment.mDisplayableExtras = displayableExtras;
        return fragment;
    }


    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_list, container, false);

        ((ListView)view.findViewById(android.R.id.list)).setAdapter(new PaymentResultAdapter());

        return view;
    }

    @Override
    public void setupDialog(AlertDialog.Builder builder) {
        super.setupDialog(builder);
        builder.setNegativeButton(R.string.btnDlgErrorClose, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Finishing the activity closes the whole screen, not just the dialog.
                getActivity().finish();
            }
        });
    }


    /**
     * A non-static inner class, so it reads the fragment's mDisplayableExtras directly; the list
     * is set in getInstance before any view exists.
     */
    private class PaymentResultAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDisplayableExtras.size();
        }


        @Override
        public String getItem(int position) {
            return mDisplayableExtras.get(position);
        }


        @Override
        public long getItemId(int position) {
            // Every row reports id 0, because the rows are addressed only by position.
            return 0;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
            }

            ((TextView)view).setText(getItem(position));

            return view;
        }
    }
}
