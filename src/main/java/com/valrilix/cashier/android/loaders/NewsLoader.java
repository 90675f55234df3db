/*
 * A CursorLoader over the news table, newest first, that calls the network when the table is empty
 * or a refresh is forced, then queries again. Two static factories supply the parameters for that
 * request. The request parameters report the highest stored news id, and the response parameters
 * gather a delete and an insert for each item, then apply them as one batch when parsing ends. Any
 * failure is held by the IRequest and read through getException.
 */
package com.valrilix.cashier.android.loaders;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.valrilix.cashier.android.database.DatabaseProvider;
import com.valrilix.cashier.android.database.tables.NewsTable;
import com.valrilix.cashier.android.networking.LogUtils;
import com.valrilix.cashier.android.networking.api.parameters.request.system.GetNewsRequestParameters;
import com.valrilix.cashier.android.networking.api.parameters.response.system.GetNewsResponseParameters;

import java.util.ArrayList;
import java.util.Date;

import ru.ixvimex.android.requestloaders.IRequest;

public class NewsLoader extends CursorLoader
{
   private final IRequest mRequest;
   /**
    * While true, every load calls the network, even when news is already stored.
    */
   private boolean mForceNetworkRequestFirst = false;

   public NewsLoader( Context context, IRequest request, boolean forceNetworkRequestFirst )
   {
      // Newest publications first.
      super( context, NewsTable.CONTENT_URI, null, null, null,
            "publication_date DESC" );


      mRequest = request;
      mForceNetworkRequestFirst = forceNetworkRequestFirst;

   }

   @Override
   public Cursor loadInBackground( )
   {
      Cursor result = super.loadInBackground();

      // Fetch news from the network when nothing is cached or a refresh is forced
      if ( result.getCount() == 0 || mForceNetworkRequestFirst )
      {
         // The first cursor is closed before it is replaced, so it is not left open.
         result.close();

         // Runs on the loader's background thread; the second query then reads whatever the
         // request has stored.
         mRequest.execute( getContext() );

         result = super.loadInBackground();
      }

      return result;
   }

   public Exception getException( )
   {
      return mRequest.getException();
   }


   public static GetNewsRequestParameters getRequestParameters( Context context )
   {
      return new NewsUpdateRequestParameters( context );
   }

   private static class NewsUpdateRequestParameters extends GetNewsRequestParameters
   {
      private final Context mContext;

      public NewsUpdateRequestParameters( Context context )
      {
         mContext = context;
      }


      @Override
      public Long getLastNewsItemID( )
      {
         Cursor lastPatchItem = mContext.getContentResolver().query( NewsTable.CONTENT_URI,
               new String[]{ "_id" }, null, null, "_id DESC" );

         // When the table is empty the reported last id is 0.
         Long result = Long.valueOf( 0 );
         if ( lastPatchItem.moveToFirst() )
         {
            // Sorted by _id descending, so the first row holds the highest id.
            result =
                  lastPatchItem.getLong( lastPatchItem.getColumnIndex( "_id" ) );
         }
         lastPatchItem.close();
         return result;
      }
   }

   public static GetNewsResponseParameters getResponseParameters( Context context )
   {
      return new NewsUpdateResponseParameters( context );
   }

   private static class NewsUpdateResponseParameters extends GetNewsResponseParameters
   {
      private final Context mContext;
      private final ArrayList<ContentProviderOperation> mOperations = new ArrayList<ContentProviderOperation>();

      public NewsUpdateResponseParameters( Context context )
      {
         mContext = context;
      }

      @Override
      public void onNewsItem( Long id, String brief, String body, Date date )
      {
         ContentValues values = new ContentValues();
         values.put( "_id", id );
         values.put( "brief", brief );
         values.put( "body", body );
         values.put( "publication_date", date.getTime() );

         // Deleting by id before inserting lets a news item sent again replace the stored one; for
         // example item 42 already stored is removed, then written again with the new text.
         mOperations.add( ContentProviderOperation.newDelete( NewsTable.CONTENT_URI ).withSelection(
               "_id = ?", new String[]{ Long.toString( id ) } ).build() );
         mOperations.add( ContentProviderOperation.newInsert( NewsTable.CONTENT_URI ).withValues( values ).build() );
      }

      @Override
      public void onResponseParseFinished( )
      {
         // The superclass step runs before the batch is written.
         super.onResponseParseFinished();
         try
         {
            // All queued operations go in one batch; on any failure the exception is logged and
            // recorded with setException, so getException on the request can report it.
            mContext.getContentResolver().applyBatch( DatabaseProvider.AUTHORITY, mOperations );
         }
         catch ( Exception e )
         {
            LogUtils.printStackTrace( e );
            setException( e );
         }
      }
   }
}
