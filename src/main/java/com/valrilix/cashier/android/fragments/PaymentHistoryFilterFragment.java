/*
 * Lets the user choose a date range, a provider and optional account and transaction text, then
 * opens a PaymentHistoryFragment with those values. newInstance seeds the range from
 * DateUtils.beginOf and endOf applied to the current time. Each date field opens a
 * DatePickerDialog whose result goes through setDateFrom or setDateTo, which store the date and
 * rewrite both text fields. A cursor loader reads the providers whose is_group is 0, and the
 * finished cursor feeds the provider spinner with an extra "all providers" row at the top. The
 * search button replaces the content frame with the results and adds the change to the back stack.
 */
package com.valrilix.cashier.android.fragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.valrilix.cashier.R;
import com.valrilix.cashier.android.database.DatabaseProvider;
import com.valrilix.cashier.android.fragments.generic.BaseLoaderFragment;
import com.valrilix.cashier.android.utils.DateUtils;

import java.text.DateFormat;
import java.util.Date;

public class PaymentHistoryFilterFragment extends BaseLoaderFragment implements
        View.OnClickListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Both bounds start as the current time but are replaced in newInstance. Because the instance
     * is retained, these fields keep the chosen range across configuration changes.
     */
    private Date mDateFrom = new Date();
    private Date mDateTo = new Date();


    /**
     * The setters run before any view exists, so getView() is null here and only the fields
     * change; createView later copies them into the text fields.
     */
    public static final PaymentHistoryFilterFragment newInstance() {
        PaymentHistoryFilterFragment paymentHistoryFilterFragment = new PaymentHistoryFilterFragment();
        paymentHistoryFilterFragment.setRetainInstance(true);

        Date now = DateUtils.now();

        paymentHistoryFilterFragment.setDateFrom(DateUtils.beginOf(now));
        paymentHistoryFilterFragment.setDateTo(DateUtils.endOf(now));

        return paymentHistoryFilterFragment;
    }


    /**
     * Stores the lower bound and refreshes both fields, which only shows on screen when the view
     * already exists, as it does in the picker callback.
     */
    private void setDateFrom(Date dateFrom) {
        mDateFrom = dateFrom;
        refreshDateViews(getView());
    }


    private void setDateTo(Date dateTo) {
        mDateTo = dateTo;
        refreshDateViews(getView());
    }


    /**
     * The null checks let this run safely from newInstance, before inflation, and on layouts that
     * lack either field; dates use the default locale's medium date format.
     */
    private void refreshDateViews(View view) {
        if (view != null) {

            if (view.findViewById(R.id.filterDateFrom) != null) {
                ((EditText)view.findViewById(R.id.filterDateFrom)).setText(
                        DateFormat.getDateInstance(DateFormat.MEDIUM).format(mDateFrom));
            }

            if (view.findViewById(R.id.filterDateTo) != null) {
                ((EditText)view.findViewById(R.id.filterDateTo)).setText(
                        DateFormat.getDateInstance(DateFormat.MEDIUM).format(mDateTo));
            }


        }
    }


    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_payment_history_filter, container, false);

        // Needed because the setters called from newInstance had no view to write into.
        refreshDateViews(view);

        view.findViewById(R.id.filterDateFrom).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The three entries are passed as the dialog's initial year, month and day
                        // in that order, so they must follow DatePickerDialog's convention, where
                        // month is zero-based.
                        final int[] dateFrom = DateUtils.YMDFrom(mDateFrom);
                        DatePickerDialog dialog = new DatePickerDialog(v.getContext(),
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                                        // The picked day becomes the lower bound through
                                        // beginDateFrom, while the upper-bound picker below uses
                                        // endDateFrom.
                                        setDateFrom(DateUtils.beginDateFrom(year, month, dayOfMonth));
                                    }
                                },
                                dateFrom[0],
                                dateFrom[1],
                                dateFrom[2]);

                        dialog.show();
                    }
                });


        view.findViewById(R.id.filterDateTo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final int[] dateTo = DateUtils.YMDFrom(mDateTo);
                        DatePickerDialog dialog = new DatePickerDialog(v.getContext(),
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                                        setDateTo(DateUtils.endDateFrom(year, month, dayOfMonth));
                                    }
                                },
                                dateTo[0],
                                dateTo[1],
                                dateTo[2]);

                        dialog.show();
                    }
                });

        // The search button is handled by this fragment's onClick.
        view.findViewById(R.id.filterSearchButton).setOnClickListener(this);

        // initLoader reuses an existing loader with this id, so a recreated view gets the cached
        // provider cursor instead of a new query.
        getLoaderManager().initLoader(R.id.loaderProvidersForFilter, null, this);

        return view;
    }


    @Override
    public void onClick(View v) {

        // getSelectedItemId returns the selected row's _id, which is 0 for the added "all
        // providers" row. Empty text fields arrive as empty strings, and PaymentHistoryFragment
        // turns those into null.
        PaymentHistoryFragment fragment = PaymentHistoryFragment.newInstance(
                ((Spinner)getView().findViewById(R.id.filterProvider)).getSelectedItemId(),
                mDateFrom,
                mDateTo,
                ((EditText)getView().findViewById(R.id.filterAccount)).getText().toString(),
                ((EditText)getView().findViewById(R.id.filterTransactionID)).getText().toString());

        // Adding to the back stack lets Back, or the results screen's own popBackStack when
        // nothing is found, return to this filter.
        getFragmentManager().beginTransaction().
                replace(R.id.contentFrame, fragment).
                addToBackStack(null).
                commit();

    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        switch (id) {
            case R.id.loaderProvidersForFilter:
                // Only the _id and name columns are requested; CursorAdapter needs _id, and the
                // adapter shows name.
                loader = new CursorLoader(getActivity(),
                        Uri.withAppendedPath(DatabaseProvider.BASE_URI, "providers"),
                        new String[]{BaseColumns._ID, "name"},
                        "is_group = 0",
                        null,
                        null);
                break;
        }

        // Any other id yields a null loader.
        return loader;

    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch(loader.getId()) {
            case R.id.loaderProvidersForFilter:
                // The added row uses _id 0 to mean "all providers"; MergeCursor lists it first and
                // then the loaded rows. For example, loaded providers 5 and 7 give spinner ids 0,
                // 5 and 7.
                MatrixCursor matrixCursor = new MatrixCursor( new String[]{ BaseColumns._ID, "name" });
                matrixCursor.addRow(new Object[]{ 0L, getString(R.string.reportFilterProviderAllProvidersVariant) });
                MergeCursor mergeCursor = new MergeCursor(new Cursor[]{ matrixCursor, cursor });
                ProvidersFilterAdapter adapter = new ProvidersFilterAdapter(getActivity(), mergeCursor);
                ((Spinner)getView().findViewById(R.id.filterProvider)).setAdapter(adapter);
                break;
        }

    }



    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }


    /**
     * The spinner's closed view uses simple_spinner_item and its open list uses
     * simple_spinner_dropdown_item. bindView casts the root to TextView because both platform
     * layouts use a TextView as their root.
     */
    private static class ProvidersFilterAdapter extends CursorAdapter {

        public ProvidersFilterAdapter(Context context, Cursor c) {
            super(context, c, true);
        }


        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_item, parent, false);
        }


        @Override
        public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }


        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ((TextView) view).setText(cursor.getString(cursor.getColumnIndex("name")));
        }




    }
}
