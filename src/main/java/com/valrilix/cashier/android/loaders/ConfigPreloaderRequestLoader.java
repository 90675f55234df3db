/*
 * Loads the whole terminal configuration from the server in one HTTPImplementation request made of
 * eight API messages. Each message gets a response handler: some write what they parse into the
 * database through the ContentResolver, others into the Configuration object. The request is built
 * in a static helper because it has to exist when the superclass constructor runs. After the base
 * RequestLoader runs it in the background, a fully successful run clears the image helper's cache,
 * marks the configuration as updated and saves it.
 */
package com.valrilix.cashier.android.loaders;

import android.accounts.Account;
import android.content.Context;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.valrilix.cashier.android.HTTPImplementation;
import com.valrilix.cashier.android.networking.api.messages.agents.GetAgentInfoMessage;
import com.valrilix.cashier.android.networking.api.messages.providers.GetGroupsMessage;
import com.valrilix.cashier.android.networking.api.messages.providers.GetUIProvidersMessage;
import com.valrilix.cashier.android.networking.api.messages.system.GetResultCodesMessage;
import com.valrilix.cashier.android.networking.api.messages.terminals.GetCommissionProfilesMessage;
import com.valrilix.cashier.android.networking.api.messages.terminals.GetCommissionsMessage;
import com.valrilix.cashier.android.networking.api.messages.terminals.GetConfigMessage;
import com.valrilix.cashier.android.networking.api.messages.terminals.GetLastIdsMessage;
import com.valrilix.cashier.android.responseparameters.GetAgentInfoResponseToConfigurationVariable;
import com.valrilix.cashier.android.responseparameters.GetCommissionProfilesToDatabaseResponseParameters;
import com.valrilix.cashier.android.responseparameters.GetCommissionsToDatabaseResponseParameters;
import com.valrilix.cashier.android.responseparameters.GetConfigToConfigurationVariable;
import com.valrilix.cashier.android.responseparameters.GetGroupsToDatabaseResponseParameters;
import com.valrilix.cashier.android.responseparameters.GetLastIdsToConfigurationVariable;
import com.valrilix.cashier.android.responseparameters.GetResultCodesToDatabaseResponseParameters;
import com.valrilix.cashier.android.responseparameters.GetUIProvidersToDatabaseResponseParameters;
import com.valrilix.cashier.android.uservariables.Configuration;

import ru.ixvimex.android.requestloaders.IRequest;
import ru.ixvimex.android.requestloaders.RequestLoader;

public class ConfigPreloaderRequestLoader extends RequestLoader
{
   public ConfigPreloaderRequestLoader( Context context, Account account )
   {
      // getConfigRequest has to be static, because Java allows no instance method calls in the
      // arguments to super.
      super( context, getConfigRequest( context, account ) );
   }


   @Override
   protected IRequest onLoadInBackground( )
   {
      // The cast holds because the request given to super in the constructor is an
      // HTTPImplementation.
      HTTPImplementation request  = (HTTPImplementation) super.onLoadInBackground();

      // Nothing is cleared or saved unless every message succeeded, so a partial failure leaves
      // the stored configuration unmarked.
      if ( request.isWholeRequestSuccesfull() )
      {
         // Drops the image helper's cached images once the configuration has been replaced.
         UrlImageViewHelper.cleanup( getContext() );
         // The update is marked before saving, so the saved configuration includes that mark.
         Configuration.getConfiguration( getContext() ).notifyUpdateWasSuccessful();
         Configuration.saveConfiguration( Configuration.getConfiguration( getContext() ), getContext() );

      }

      // The request is returned on failure too, so the caller can inspect what went wrong.
      return request;
   }

   private static HTTPImplementation getConfigRequest( Context context, Account account )
   {
      // Handlers named ToDatabase take the ContentResolver and store rows; handlers named
      // ToConfigurationVariable take the Context and fill the Configuration.
      GetResultCodesMessage getResultCodesMessage =
            new GetResultCodesMessage( new GetResultCodesToDatabaseResponseParameters( context.getContentResolver() ) );
      GetLastIdsMessage getLastIdsMessage =
            new GetLastIdsMessage( new GetLastIdsToConfigurationVariable( context ) );
      GetConfigMessage getConfigMessage =
            new GetConfigMessage( new GetConfigToConfigurationVariable( context ) );
      GetCommissionsMessage getComissionsMessage =
            new GetCommissionsMessage( new GetCommissionsToDatabaseResponseParameters( context.getContentResolver() ) );
      GetCommissionProfilesMessage getCommisionProfilesMessage =
            new GetCommissionProfilesMessage( new GetCommissionProfilesToDatabaseResponseParameters( context.getContentResolver() ) );
      GetAgentInfoMessage getAgentInfoMessage =
            new GetAgentInfoMessage( new GetAgentInfoResponseToConfigurationVariable( context ) );
      GetGroupsMessage getGroupsMessage =
            new GetGroupsMessage( new GetGroupsToDatabaseResponseParameters( context.getContentResolver() ) );
      GetUIProvidersMessage getUIProvidersMessage =
            new GetUIProvidersMessage( new GetUIProvidersToDatabaseResponseParameters( context.getContentResolver() ) );
      HTTPImplementation request = new HTTPImplementation( account, context );
      // The order passed here, not the order in which the messages were built, is the order the
      // request receives them in.
      request.setMessages( getResultCodesMessage, getComissionsMessage, getCommisionProfilesMessage,
            getConfigMessage, getGroupsMessage, getLastIdsMessage, getUIProvidersMessage, getAgentInfoMessage );
      return request;
   }
}
