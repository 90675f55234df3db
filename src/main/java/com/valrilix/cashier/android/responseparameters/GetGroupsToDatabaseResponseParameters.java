/*
 * Stores the provider group tree from a parsed response in the providers-tree table, where group
 * rows are marked with is_group = 1. Each onGroupFound call queues one insert. When parsing ends,
 * the existing group rows are deleted and the queued inserts are applied as one batch. The delete
 * is a separate call made before the batch, so it is not part of the batch and is not undone if
 * the batch fails.
 */
package com.valrilix.cashier.android.responseparameters;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.valrilix.cashier.android.database.DatabaseProvider;
import com.valrilix.cashier.android.database.tables.ProvidersTreeTable;
import com.valrilix.cashier.android.networking.LogUtils;
import com.valrilix.cashier.android.networking.api.parameters.response.providers.GetGroupsResponseParameters;

import java.util.ArrayList;

public class GetGroupsToDatabaseResponseParameters extends GetGroupsResponseParameters {

    /**
     * Inserts queued by onGroupFound and applied in onResponseParseFinished.
     */
    private final ArrayList<ContentProviderOperation> mContentProviderOperations = new ArrayList<>();
    private final ContentResolver mContentResolver;

    public GetGroupsToDatabaseResponseParameters(ContentResolver contentResolver) {
        mContentResolver = contentResolver;
    }

    private ArrayList<ContentProviderOperation> getContentProviderOperations() {
        return mContentProviderOperations;
    }

    private ContentResolver getContentResolver() {
        return mContentResolver;
    }

    @Override
    public void onGroupFound(long groupId, String logoFileURL, String name, long sortOrder, long parentId) {
        ContentValues contentValues = new ContentValues();
        // Both ids are stored negated. For example, group 12 becomes _id -12, and its child groups
        // get parent_id -12, so the parent links still match. A parentId of 0 stays 0.
        contentValues.put("_id", -groupId);
        contentValues.put("sort_order", sortOrder);
        contentValues.put("name", name);
        // Uses toLowerCase with the default locale. A null name throws here.
        contentValues.put("name_lower", name.toLowerCase());
        contentValues.put("parent_id", -parentId);
        contentValues.put("main_logo_path", logoFileURL);
        contentValues.put("is_group", 1);

        ContentProviderOperation contentProviderOperation =
                ContentProviderOperation.newInsert(ProvidersTreeTable.CONTENT_URI)
                .withValues(contentValues)
                .build();
        getContentProviderOperations().add(contentProviderOperation);
    }

    @Override
    public void onResponseParseFinished() {
        super.onResponseParseFinished();

        // Only group rows are removed, so rows with other is_group values stay in the table.
        getContentResolver().delete(
                ProvidersTreeTable.CONTENT_URI,
                "is_group = 1",
                null);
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
