/*
 * Turns commission profiles from the parser into content-provider insert operations. When parsing
 * finishes, it replaces the stored profiles in a single batch: one delete of the table, then every
 * collected insert. Banknote commission callbacks are ignored. Failures of the batch are logged
 * and recorded with setException rather than thrown to the caller.
 */
package com.valrilix.cashier.android.responseparameters;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.valrilix.cashier.android.database.DatabaseProvider;
import com.valrilix.cashier.android.database.tables.CommissionsProfilesTable;
import com.valrilix.cashier.android.networking.LogUtils;
import com.valrilix.cashier.android.networking.api.parameters.response.terminals.GetCommissionProfilesResponseParameters;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;

public class GetCommissionProfilesToDatabaseResponseParameters extends GetCommissionProfilesResponseParameters {

    @NonNull
    private final ContentResolver mContentResolver;
    @NonNull
    private final ArrayList<ContentProviderOperation> mContentProviderOperations = new ArrayList<>();

    public GetCommissionProfilesToDatabaseResponseParameters(@NonNull ContentResolver contentResolver) {
        mContentResolver = contentResolver;
    }

    @Override
    public void onBanknotesCommissionFound(@NonNull Currency currency, int nominal, double amount, @NonNull GetCommissionProfilesResponseParameters.BanknoteType type) {

    }

    @Override
    public void onCommissionProfileFound(int profileID, int order, @Nullable BigDecimal fixedCommission, @Nullable BigDecimal minCommission, @Nullable BigDecimal maxCommission, double percentCommission, @Nullable BigDecimal fromAmount, @Nullable BigDecimal toAmount, int fromHour, int fromMinutes, int toHour, int toMinutes) {
        // One row per profile. The hour and minute fields describe the time window, and the amount
        // fields describe the range of amounts the commission applies to.
        ContentValues c = new ContentValues();
        c.put("profile_id", profileID);
        c.put("commission_order", order);
        // An absent optional amount is stored as SQL NULL rather than 0, so a missing limit stays
        // distinct from a zero limit. Present BigDecimal values are stored as doubles, so they can
        // lose precision.
        if(fixedCommission == null)
            c.putNull("fixed_commission");
        else
            c.put("fixed_commission", fixedCommission.doubleValue());
        c.put("percent_commission", percentCommission);
        if(fromAmount == null)
            c.putNull("from_amount");
        else
            c.put("from_amount", fromAmount.doubleValue());
        if(toAmount == null)
            c.putNull("to_amount");
        else
            c.put("to_amount", toAmount.doubleValue());
        if(minCommission == null)
            c.putNull("min_commission");
        else
            c.put("min_commission", minCommission.doubleValue());
        if(maxCommission == null)
            c.putNull("max_commission");
        else
            c.put("max_commission", maxCommission.doubleValue());
        c.put("from_hour", fromHour);
        c.put("from_minutes", fromMinutes);
        c.put("to_hour", toHour);
        c.put("to_minutes", toMinutes);

        // Nothing is written yet; the insert is only queued until onResponseParseFinished.
        mContentProviderOperations.add(ContentProviderOperation.newInsert(CommissionsProfilesTable.CONTENT_URI).withValues(c).build());
    }

    @Override
    public void onResponseParseFinished() {
        super.onResponseParseFinished();
        // Clear the old profiles before inserting the new ones in the same batch
        mContentProviderOperations.add(0, ContentProviderOperation.newDelete(CommissionsProfilesTable.CONTENT_URI).build());
        // With two profiles, the batch holds a delete followed by two inserts. With none, it holds
        // only the delete, which empties the table. A RemoteException or an
        // OperationApplicationException is printed and passed to setException, so callers must
        // check for it.
        try {
            mContentResolver.applyBatch(DatabaseProvider.AUTHORITY, mContentProviderOperations);
        } catch (RemoteException e) {
            LogUtils.printStackTrace(e);
            setException(e);
        } catch (OperationApplicationException e) {
            LogUtils.printStackTrace(e);
            setException(e);
        }
    }
}
