/*
 * Collects each agent reported by the response parser into an in-memory list of Agent objects, in
 * the order the parser reports them. Callers read the list after parsing through getAgents.
 */
package com.valrilix.cashier.android.responseparameters;

import android.support.annotation.NonNull;

import com.valrilix.cashier.android.networking.api.parameters.response.agents.GetAgentsResponseParameters;

import java.util.ArrayList;

public class GetAgentsResponseParametersToArray extends GetAgentsResponseParameters {

    @NonNull
    private final ArrayList<Agent> mAgents = new ArrayList<>();

    @Override
    public void onAgentFound(@NonNull Long agentID, @NonNull Long distributorID, @NonNull String INN, @NonNull String jureAdress, @NonNull String name, @NonNull String phisAdress, @NonNull String city, @NonNull Boolean fiscalMode, @NonNull String kkmNumber, @NonNull String taxpayer, @NonNull Boolean isTaxPayer) {
        // The ID and name go through the constructor because they are final. Every other field is
        // filled by a setter right after, so by the time the agent is added to the list all of its
        // fields have been set from the callback arguments.
        Agent receivedAgent = new Agent(agentID, name);
        receivedAgent.setDistributorID(distributorID);
        receivedAgent.setINN(INN);
        receivedAgent.setJurAddress(jureAdress);
        receivedAgent.setPhysAddress(phisAdress);
        receivedAgent.setCity(city);
        receivedAgent.setIsFiscalMode(fiscalMode);
        receivedAgent.setKKMRegistrationalNumber(kkmNumber);
        receivedAgent.setTaxpayerRegistrationalNumber(taxpayer);
        receivedAgent.setIsTaxPayer(isTaxPayer);
        mAgents.add(receivedAgent);
    }

    /**
     * Returns the live list rather than a copy, so callers share it with this object. It is empty
     * if no agent was reported.
     */
    @NonNull
    public ArrayList<Agent> getAgents() {
        return mAgents;
    }

    public static class Agent {

        @NonNull
        final private Long mId;
        @NonNull
        final private String mName;
        @NonNull
        private Long mDistributorID;
        @NonNull
        private String mINN;
        @NonNull
        private String mJurAddress;
        @NonNull
        private String mPhysAddress;
        @NonNull
        private String mCity;
        @NonNull
        private Boolean mIsFiscalMode;
        @NonNull
        private String mKKMRegistrationalNumber;
        @NonNull
        private String mTaxpayerRegistrationalNumber;
        @NonNull
        private Boolean mIsTaxPayer;

        /**
         * Sets only the two final fields, and every other field starts as null.
         */
        public Agent(@NonNull Long id, @NonNull String name) {
            mId = id;
            mName = name;
        }

        @NonNull
        public Long getId() {
            return mId;
        }

        @NonNull
        public String getName() {
            return mName;
        }

        @NonNull
        public Long getDistributorID() {
            return mDistributorID;
        }

        public void setDistributorID(@NonNull Long distributorID) {
            mDistributorID = distributorID;
        }

        @NonNull
        public String getINN() {
            return mINN;
        }

        public void setINN(@NonNull String INN) {
            mINN = INN;
        }

        @NonNull
        public String getJurAddress() {
            return mJurAddress;
        }

        public void setJurAddress(@NonNull String jurAddress) {
            mJurAddress = jurAddress;
        }

        @NonNull
        public String getPhysAddress() {
            return mPhysAddress;
        }

        public void setPhysAddress(@NonNull String physAddress) {
            mPhysAddress = physAddress;
        }

        @NonNull
        public String getCity() {
            return mCity;
        }

        public void setCity(@NonNull String city) {
            mCity = city;
        }

        @NonNull
        public Boolean getIsFiscalMode() {
            return mIsFiscalMode;
        }

        public void setIsFiscalMode(@NonNull Boolean isFiscalMode) {
            mIsFiscalMode = isFiscalMode;
        }

        public Boolean getIsTaxPayer() {
            return mIsTaxPayer;
        }

        public void setIsTaxPayer(Boolean isTaxPayer) {
            mIsTaxPayer = isTaxPayer;
        }

        @NonNull
        public String getKKMRegistrationalNumber() {
            return mKKMRegistrationalNumber;
        }

        public void setKKMRegistrationalNumber(@NonNull String KKMRegistrationalNumber) {
            mKKMRegistrationalNumber = KKMRegistrationalNumber;
        }

        @NonNull
        public String getTaxpayerRegistrationalNumber() {
            return mTaxpayerRegistrationalNumber;
        }

        public void setTaxpayerRegistrationalNumber(@NonNull String taxpayerRegistrationalNumber) {
            mTaxpayerRegistrationalNumber = taxpayerRegistrationalNumber;
        }
    }
}
