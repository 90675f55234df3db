/*
 * Records the agent ID, balance and overdraft as the parser reports them. When parsing finishes,
 * it pushes the balance and overdraft into the shared CashierBalance for this context.
 */
package com.valrilix.cashier.android.responseparameters;

import android.content.Context;
import android.support.annotation.NonNull;

import com.valrilix.cashier.android.networking.api.parameters.response.agents.GetBalanceResponseParameters;
import com.valrilix.cashier.android.uservariables.CashierBalance;

import java.math.BigDecimal;

public class GetBalanceToCashierBalanceResponseParameters extends GetBalanceResponseParameters {

    @NonNull
    private BigDecimal mBalance;
    @NonNull
    private BigDecimal mOverdraft;
    @NonNull
    private Long mAgentID;
    @NonNull
    private final Context mContext;

    public GetBalanceToCashierBalanceResponseParameters(@NonNull Context context) {
        mContext = context;
    }

    @Override
    public void onAgentId(@NonNull Long agentId) {
        mAgentID = agentId;
    }

    @Override
    public void onBalance(@NonNull BigDecimal balance) {
        mBalance = balance;
    }

    @Override
    public void onOverdraft(@NonNull BigDecimal overdraft) {
        mOverdraft = overdraft;
    }

    @Override
    public void onResponseParseFinished() {
        super.onResponseParseFinished();
        // The superclass handler runs first, then the values are stored. setBalance takes the
        // overdraft before the balance, so swapping the arguments would mix the two up. A value
        // never reported is passed as null.
        CashierBalance.getCashierBalance(mContext).setBalance(mOverdraft, mBalance, mContext);
    }
}
