/*
 * Builds a Commission for one provider from two content-provider tables. The provider's commission
 * row supplies a fixed commission and a profile id. Every row of that profile, ordered by
 * commission_order, then becomes one entry in a CommissionProfiles object. The result is kept in
 * mCommission, so onStartLoading can deliver it again at once and only reload when none is held or
 * the content has changed.
 */
package com.valrilix.cashier.android.loaders;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.valrilix.cashier.android.database.tables.CommissionsProfilesTable;
import com.valrilix.cashier.android.database.tables.CommissionsTable;
import com.valrilix.cashier.android.objects.Commission;
import com.valrilix.cashier.android.objects.CommissionProfiles;

import java.math.BigDecimal;
import java.util.Date;

public class CommissionsLoader extends AsyncTaskLoader<Commission>
{

   private final Date mNow;
   private final Long mProviderID;
   /**
    * Holds the last result built; it stays null until the first load finishes.
    */
   private Commission mCommission;

   public CommissionsLoader( Context context, Long providerID, Date now )
   {
      super( context );
      mProviderID = providerID;
      mNow = now;
   }


   @Override
   public Commission loadInBackground( )
   {
      BigDecimal fixedCommission = BigDecimal.ZERO;

      // mProviderID must not be null, since longValue is called on it to build the selection.
      Cursor commisionCursor = getContext().getContentResolver().query( CommissionsTable.CONTENT_URI, null,
            "provider_id = "
                  + Long.toString( mProviderID.longValue() ), null, null );

      // Without a commission row there is no profile either, and the commission stays zero.
      int commissionProfileID = 0;
      if ( commisionCursor.moveToFirst() )
      {
         // Only the first matching row is used; the fixed commission is read as text and parsed,
         // so the decimal keeps the digits the column holds.
         fixedCommission = new BigDecimal( commisionCursor.getString(
               commisionCursor.getColumnIndex( "fixed_commission" ) ) );
         commissionProfileID = commisionCursor.getInt( commisionCursor.getColumnIndex(
               "profile_id" ) );
      }
      // Closed before the profile query so that only one cursor is open at a time.
      commisionCursor.close();
      CommissionProfiles commissionProfiles = new CommissionProfiles();

      // With no commission row the profile id is still 0, so the profiles stored under id 0 are
      // loaded.
      Cursor profileCursor = getContext().getContentResolver().query( CommissionsProfilesTable.CONTENT_URI, null,
            "profile_id = " + commissionProfileID, null,
            "commission_order ASC" );


      // On an empty cursor moveToFirst leaves it after the last row, so the loop body never runs
      // and the profiles stay empty.
      profileCursor.moveToFirst();
      while ( !profileCursor.isAfterLast() )
      {
         int commissionOrder =
               profileCursor.getInt( profileCursor.getColumnIndex( "commission_order" ) );
         int fromHour =
               profileCursor.getInt( profileCursor.getColumnIndex( "from_hour" ) );
         int fromMinutes =
               profileCursor.getInt( profileCursor.getColumnIndex( "from_minutes" ) );
         int toHour =
               profileCursor.getInt( profileCursor.getColumnIndex( "to_hour" ) );
         int toMinutes =
               profileCursor.getInt( profileCursor.getColumnIndex( "to_minutes" ) );

         // Each nullable column stays null when the database holds NULL, so a limit that is not
         // set is kept apart from a limit of zero.
         BigDecimal fixedCommissionLocal = null;
         int index =
               profileCursor.getColumnIndex( "fixed_commission" );
         if ( !profileCursor.isNull( index ) )
         {
            fixedCommissionLocal =
                  new BigDecimal( profileCursor.getDouble( profileCursor.getColumnIndex( "fixed_commission" ) ) );
         }

         BigDecimal minCommissionLocal = null;
         int minCommissionIndex =
               profileCursor.getColumnIndex( "min_commission" );
         if ( !profileCursor.isNull( minCommissionIndex ) )
         {
            minCommissionLocal =
                  new BigDecimal( profileCursor.getDouble( profileCursor.getColumnIndex( "min_commission" ) ) );
         }

         BigDecimal maxCommissionLocal = null;
         int maxCommissionIndex =
               profileCursor.getColumnIndex( "max_commission" );
         if ( !profileCursor.isNull( maxCommissionIndex ) )
         {
            maxCommissionLocal =
                  new BigDecimal( profileCursor.getDouble( profileCursor.getColumnIndex( "max_commission" ) ) );
         }

         // Unlike the columns around it, the percentage is read as a primitive double without a
         // null check.
         double percentCommission =
               profileCursor.getDouble( profileCursor.getColumnIndex( "percent_commission" ) );


         BigDecimal fromAmount = null;
         int fromAmountIndex =
               profileCursor.getColumnIndex( "from_amount" );
         
         if ( !profileCursor.isNull( fromAmountIndex ) )
         {
            fromAmount =
                  new BigDecimal( profileCursor.getDouble( profileCursor.getColumnIndex( "from_amount" ) ) );
         }

         BigDecimal toAmount = null;
         int toAmountIndex =
               profileCursor.getColumnIndex( "to_amount" );
         if ( !profileCursor.isNull( toAmountIndex ) )
         {
            toAmount =
                  new BigDecimal( profileCursor.getDouble( profileCursor.getColumnIndex( "to_amount" ) ) );
         }

         // Arguments go in a fixed order (order, time window, fixed, min and max commission,
         // percent, amount range); the row order of the cursor sets the order in which profiles
         // are added.
         commissionProfiles.addCommissionProfile( commissionOrder, fromHour, fromMinutes, toHour, toMinutes,
               fixedCommissionLocal, minCommissionLocal, maxCommissionLocal, percentCommission, fromAmount,
               toAmount );

         profileCursor.moveToNext();
      }
      profileCursor.close();


      // Cached so that a later start can deliver it again without a new query.
      mCommission = new Commission( fixedCommission, commissionProfiles );
      return mCommission;
   }


   @Override
   protected void onStartLoading( )
   {
      if ( mCommission != null )
      {
         // If we currently have a result available, deliver it
         // immediately.
         deliverResult( mCommission );
      }

      // A new load starts when the content provider reported a change or no result is held yet.
      if ( takeContentChanged() || mCommission == null )
      {
         // If the data has changed since the last time it was loaded
         // or is not currently available, start a load.
         forceLoad();
      }


   }

   @Override
   public void deliverResult( Commission providers )
   {
      // A result that arrives after the loader was stopped is dropped here, though mCommission
      // still keeps it.
      if ( isStarted() )
      {
         super.deliverResult( providers );
      }
   }

}
