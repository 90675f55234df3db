/*
 * Reads the accounts of the app's account type from the Android AccountManager on a background
 * thread and hands the first one to the loader's consumer. onStartLoading forces a load whenever
 * no account is held or content has changed, and deliverResult passes results on only while the
 * loader is started. loadInBackground also reads the saved default account name and refills
 * mAccounts with every account it finds. The static helpers read and write that default name in
 * the app's default shared preferences.
 */
package com.valrilix.cashier.android.loaders;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.AsyncTaskLoader;

import com.valrilix.cashier.R;
import com.valrilix.cashier.android.networking.LogUtils;

import java.io.IOException;
import java.util.ArrayList;

public class AccountsLoader extends AsyncTaskLoader<Account>
{
   /**
    * Filled by each loadInBackground with every account of the type, in the order the
    * AccountManager returns them.
    */
   private final ArrayList<Account> mAccounts = new ArrayList<Account>();
   private Account mAccount = null;

   public AccountsLoader( Activity context )
   {
      super( context );
   }

   /**
    * Handles a request to start the Loader.
    */
   @Override protected void onStartLoading( )
   {
      if ( mAccount != null )
      {
         // If we currently have a result available, deliver it
         // immediately.
         deliverResult( mAccount );
      }

      if ( takeContentChanged() || mAccount == null )
      {
         // If the data has changed since the last time it was loaded
         // or is not currently available, start a load.
         forceLoad();
      }
   }

   @Override public void deliverResult( Account accounts )
   {
      if ( isStarted() )
      {
         super.deliverResult( accounts );
      }
   }

   @Override public Account loadInBackground( )
   {
      mAccount = null;
      String accountName = getDefaultAccountName( getContext() );

      // Cleared first so that repeated loads do not add the same accounts twice.
      mAccounts.clear();

      // The account type comes from a string resource; getAccountsByType returns an empty array,
      // not null, when there are none.
      Account[] accs =
            AccountManager.get( getContext() ).getAccountsByType( getContext().getString( R.string.accountType ) );

      boolean containsDefaultAccountName = false;

      for ( Account account : accs )
      {
         if ( !containsDefaultAccountName )
         {
            // The guard keeps the flag true once a match is seen, so a later account with another
            // name cannot reset it.
            containsDefaultAccountName = account.name.equals( accountName );
         }

         mAccounts.add( account );
      }

      if ( accs.length == 0 )
      {
         // With no accounts the loader delivers null.
         return null;
      }

      // The first account returned wins, whether or not its name matches the saved default.
      return accs[0];
   }

   private Account onNoAccountsFound( AccountManager manager )
   {
      // Every argument but the account type is null, so no Activity is passed and the
      // authenticator answers with an Intent in the result bundle instead of showing its own
      // screen.
      AccountManagerFuture<Bundle> future =
            manager.addAccount( getContext().getString( R.string.accountType ), null, null, null, null, null, null );

      try
      {
         // getResult blocks until the authenticator answers, so this must not run on the main
         // thread.
         Bundle b = future.getResult();
         Intent intent = (Intent) b.get( AccountManager.KEY_INTENT );

         getContext().startActivity( intent );
      }
      catch ( OperationCanceledException ex )
      {
         LogUtils.printStackTrace( ex );
      }
      catch ( IOException ex )
      {
         LogUtils.printStackTrace( ex );
      }
      catch ( AuthenticatorException ex )
      {
         LogUtils.printStackTrace( ex );
      }

      // The method returns null on success and on every caught failure.
      return null;
   }

   private Account onDefaultAccountFound( )
   {
      return null;
   }

   private Account onMultipleAccountsFound( )

   {
      return null;
   }

   public static String getDefaultAccountName( Context context )
   {
      // Returns null when no default name has been saved.
      return PreferenceManager.getDefaultSharedPreferences( context ).getString(
            context.getString( R.string.preferencesKeyDefaultAccountName ), null );

   }

   public static void setDefaultAccountName( Context context, Account account )
   {
      if ( account == null )
      {
         // A null account is refused before anything is written.
         throw new IllegalArgumentException( "Account cannot be NULL" );
      }

      SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences( context ).edit();
      editor.putString( context.getString( R.string.preferencesKeyDefaultAccountName ), account.name );
      // commit writes synchronously and returns only after the value is stored.
      editor.commit();

   }

}
