/*
 * Loads the control descriptions for one page of one provider from the providers controls table,
 * ordered by control_order. The factory turns each row into a ControlDescription, and rows it
 * returns null for are skipped. deliverResult keeps the list so onStartLoading can deliver it
 * again. An empty list counts as no data, so a page without controls loads again on every start.
 */
package com.valrilix.cashier.android.loaders;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.valrilix.cashier.android.database.tables.ProvidersControlsTable;
import com.valrilix.cashier.android.payment.ControlDescriptionFactory;
import com.valrilix.cashier.android.payment.model.controls.ControlDescription;

import java.util.ArrayList;

public class ControlsLoader extends AsyncTaskLoader<ArrayList<ControlDescription>>
{
   private final long mPageID;
   private final long mProviderID;
   /**
    * Starts empty, which onStartLoading reads as no result loaded yet.
    */
   private ArrayList<ControlDescription> mControlDescriptions = new ArrayList<ControlDescription>();

   public ControlsLoader( Context context, long providerID, long pageID )
   {
      super( context );
      mPageID = pageID;
      mProviderID = providerID;
   }

   @Override
   public ArrayList<ControlDescription> loadInBackground( )
   {
      // Each load fills a new list, so a reload never changes the list the UI already holds.
      ArrayList<ControlDescription> controlDescriptions = new ArrayList<ControlDescription>();

      // Both ids are joined into the selection string, so only that provider's controls on that
      // page come back.
      Cursor controlsCursor =
            getContext().getContentResolver().query(
                  ProvidersControlsTable.CONTENT_URI,
                  null,
                  "provider_id = " + Long.toString( mProviderID )
                        + " AND page_id = "
                        + Long.toString( mPageID ), null,
                  "control_order ASC" );

      controlsCursor.moveToFirst();
      while ( !controlsCursor.isAfterLast() )
      {
         // The factory reads the current cursor row; rows it cannot turn into a description give
         // null and are left out.
         ControlDescription description = ControlDescriptionFactory.createFromCursor( controlsCursor );

         if ( description != null )
         {
            controlDescriptions.add( description );
         }
         controlsCursor.moveToNext();
      }

      controlsCursor.close();

      return controlDescriptions;
   }


   /**
    * Handles a request to start the Loader.
    */
   @Override
   protected void onStartLoading( )
   {
      if ( !mControlDescriptions.isEmpty() )
      {
         deliverResult( mControlDescriptions );
      }

      // A new load starts when the content changed or the held list is empty.
      if ( takeContentChanged() || mControlDescriptions.isEmpty() )
      {
         // If the data has changed since the last time it was loaded
         // or is not currently available, start a load.
         forceLoad();
      }

   }

   @Override
   public void deliverResult( ArrayList<ControlDescription> controlDescriptions )
   {
      // The list is stored before the isStarted check, so a result that arrives while stopped is
      // still kept for the next start.
      mControlDescriptions = controlDescriptions;
      if ( isStarted() )
      {
         super.deliverResult( controlDescriptions );
      }
   }

}
