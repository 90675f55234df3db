/*
 * Turns parsed commission entries into content-provider inserts and, once parsing ends, replaces
 * the whole commissions table in one batch. Each onCommissionFound call queues one insert.
 * onResponseParseFinished puts a delete of the table at the front of that queue and then applies
 * the queue under the provider authority. The queue is never cleared, so it holds state from the
 * first callback to the final batch.
 */
package com.valrilix.cashier.android.responseparameters;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.valrilix.cashier.android.database.DatabaseProvider;
import com.valrilix.cashier.android.database.tables.CommissionsTable;
import com.valrilix.cashier.android.networking.LogUtils;
import com.valrilix.cashier.android.networking.api.parameters.response.terminals.GetCommissionsResponseParameters;

import java.util.ArrayList;

public class GetCommissionsToDatabaseResponseParameters extends GetCommissionsResponseParameters {

    /**
     * Pending operations, filled by onCommissionFound and applied as one batch in
     * onResponseParseFinished.
     */
    private final ArrayList<ContentProviderOperation> mContentProviderOperations = new ArrayList<>();
    private final ContentResolver mContentResolver;

    public GetCommissionsToDatabaseResponseParameters(ContentResolver contentResolver) {
        mContentResolver = contentResolver;
    }

    @Override
    public void onResponseParseFinished() {
        super.onResponseParseFinished();

        // Index 0 makes the delete run before every queued insert in the same batch, so the table
        // ends up holding only this response's commissions. With no commissions found, the batch
        // is just the delete and the table is emptied.
        mContentProviderOperations.add(0, ContentProviderOperation
                .newDelete(CommissionsTable.CONTENT_URI)
                .build());
        try {
            // Failures are logged and passed to the caller as this response's exception.
            mContentResolver.applyBatch(DatabaseProvider.AUTHORITY, mContentProviderOperations);
        } catch (RemoteException e) {
            LogUtils.printStackTrace(e);
            setException(e);
        } catch (OperationApplicationException e) {
            LogUtils.printStackTrace(e);
            setException(e);
        }
    }

    @Override
    public void onCommissionFound(long providerId, int profileId, double fixedCommission) {
        ContentValues values = new ContentValues();
        // One row per callback. The keys are the column names in the commissions table.
        values.put("provider_id", providerId);
        values.put("fixed_commission", fixedCommission);
        values.put("profile_id", profileId);

        mContentProviderOperations.add(ContentProviderOperation.
                newInsert(CommissionsTable.CONTENT_URI)
                .withValues(values)
                .build());
    }
}
