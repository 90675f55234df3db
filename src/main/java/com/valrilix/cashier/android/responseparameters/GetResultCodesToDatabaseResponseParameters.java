/*
 * Replaces the contents of the errors table with the result codes from a parsed response, one row
 * per code holding its message. Codes are queued as inserts while parsing. At finish, every
 * existing row is deleted in a separate call, then the queued inserts are applied in one batch. A
 * batch failure is logged and recorded as this response's exception, and the earlier delete stays
 * in effect.
 */
package com.valrilix.cashier.android.responseparameters;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.valrilix.cashier.android.database.DatabaseProvider;
import com.valrilix.cashier.android.database.tables.ErrorsTable;
import com.valrilix.cashier.android.networking.LogUtils;
import com.valrilix.cashier.android.networking.api.parameters.response.system.GetResultCodesResponseParameters;

import java.util.ArrayList;

public class GetResultCodesToDatabaseResponseParameters extends GetResultCodesResponseParameters {

    private final ContentResolver mContentResolver;
    private final ArrayList<ContentProviderOperation> mContentProviderOperations = new ArrayList<>();

    public GetResultCodesToDatabaseResponseParameters(ContentResolver contentResolver) {
        mContentResolver = contentResolver;
    }

    private ContentResolver getContentResolver() {
        return mContentResolver;
    }

    private ArrayList<ContentProviderOperation> getContentProviderOperations() {
        return mContentProviderOperations;
    }

    @Override
    public void onResultCodeFound(long errorCode, String errorMessage) {
        ContentValues contentValues = new ContentValues();
        // The result code itself is used as the row key (_id).
        contentValues.put("_id", errorCode);
        contentValues.put("message", errorMessage);

        getContentProviderOperations().add((ContentProviderOperation.newInsert(ErrorsTable.CONTENT_URI)
                .withValues(contentValues)
                .build()));
    }

    @Override
    public void onResponseParseFinished() {
        super.onResponseParseFinished();

        // A null selection deletes every row. If no codes were found, the table is left empty
        // after this step.
        getContentResolver().delete(ErrorsTable.CONTENT_URI, null, null);
        // Only the inserts are inside the batch; the delete above has already taken effect.
        try {
            getContentResolver().applyBatch(
                    DatabaseProvider.AUTHORITY,
                    getContentProviderOperations());
        } catch (RemoteException e) {
            LogUtils.printStackTrace(e);
            setException(e);
        } catch (OperationApplicationException e) {
            LogUtils.printStackTrace(e);
            setException(e);
        }
    }
}
