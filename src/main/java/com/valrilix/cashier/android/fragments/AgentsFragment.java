/*
 * Loads the list of agents from the server and shows each one's name, address and city in a list.
 * Once the account is loaded, a loader sends a single GetAgentsMessage over HTTPImplementation;
 * when it finishes, the first message's parsed response either fills the adapter and sets the
 * NORMAL state or sets the ERROR state with the exception. The retry button restarts the same
 * loader.
 */
package com.valrilix.cashier.android.fragments;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valrilix.cashier.R;
import com.valrilix.cashier.android.HTTPImplementation;
import com.valrilix.cashier.android.fragments.generic.BaseLoaderFragment;
import com.valrilix.cashier.android.fragments.generic.FragmentState;
import com.valrilix.cashier.android.networking.api.messages.Message;
import com.valrilix.cashier.android.networking.api.messages.agents.GetAgentsMessage;
import com.valrilix.cashier.android.responseparameters.GetAgentsResponseParametersToArray;
import com.valrilix.cashier.android.responseparameters.GetAgentsResponseParametersToArray.Agent;

import java.util.ArrayList;

import ru.ixvimex.android.requestloaders.IRequest;
import ru.ixvimex.android.requestloaders.RequestLoader;

public class AgentsFragment extends BaseLoaderFragment implements LoaderManager.LoaderCallbacks<IRequest> {

    /**
     * Created with the fragment so createView and onLoadFinished share one adapter; it holds its
     * own list, whose contents are replaced on each load.
     */
    private AgentsAdapter mAgentsAdapter = new AgentsAdapter();

    public static AgentsFragment newInstance() {
        return new AgentsFragment();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View result = inflater.inflate(R.layout.fragment_list, container, false);
        final ListView listView = (ListView) result.findViewById(android.R.id.list);
        listView.setAdapter(mAgentsAdapter);
        return result;
    }

    @Override
    public void onAccountLoaded() {
        super.onAccountLoaded();
        // initLoader reuses an existing loader with this id and its last result, so returning to
        // the fragment does not send the request again.
        getLoaderManager().initLoader(R.id.loaderAgents, null, this);
    }

    @Override
    public void onErrorRetryButtonPressed() {
        // restartLoader discards the previous loader and its result and starts a new request.
        getLoaderManager().restartLoader(R.id.loaderAgents, null, this);
    }

    @Override
    public Loader<IRequest> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case R.id.loaderAgents:
                // The fragment switches to the loading state before the request is built, so the
                // hint shows for the whole request.
                setFragmentState(FragmentState.LOADING.setLoadingHint(getString(R.string.loading)));
                final GetAgentsMessage getAgents = new GetAgentsMessage(new GetAgentsResponseParametersToArray());
                final HTTPImplementation httpRequest = new HTTPImplementation(getAccount(), getActivity());
                httpRequest.setMessages(getAgents);
                return new RequestLoader(getActivity(), httpRequest);
        }

        // Any other id gets null; only loaderAgents is started by this fragment.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<IRequest> loader, IRequest request) {
        switch (loader.getId()) {
            case R.id.loaderAgents:
                // Two failure levels are checked: a failed request as a whole, then an exception
                // recorded in the parsed response.
                if (request.isSuccesfull()) {
                    // Index 0 is the only message, since onCreateLoader set exactly one.
                    final Message message = ((HTTPImplementation) request).getMessages().get(0);
                    final GetAgentsResponseParametersToArray response = (GetAgentsResponseParametersToArray) message.getResponseParameters();
                    if (response.getException() == null) {
                        mAgentsAdapter.setPaymentReports(response.getAgents());
                        setFragmentState(FragmentState.NORMAL);
                    } else {
                        setFragmentState(FragmentState.ERROR.setException(response.getException()));
                    }
                } else {
                    setFragmentState(FragmentState.ERROR.setException(request.getException()));
                }
                break;
        }
    }

    /**
     * Nothing is cleared here, so the adapter keeps the last loaded agents.
     */
    @Override
    public void onLoaderReset(Loader<IRequest> loader) {

    }

    private static class AgentsAdapter extends BaseAdapter {

        private final ArrayList<Agent> mAgents;

        public AgentsAdapter() {
            mAgents = new ArrayList<Agent>();
        }

        /**
         * Replaces the contents rather than the list object, then tells the list view to redraw; a
         * null argument would throw from addAll.
         */
        public void setPaymentReports(final ArrayList<Agent> paymentReports) {
            mAgents.clear();
            mAgents.addAll(paymentReports);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mAgents.size();
        }

        @Override
        public Agent getItem(final int position) {
            return mAgents.get(position);
        }

        @Override
        public long getItemId(final int position) {
            // Row ids are the agents' own ids.
            return getItem(position).getId();
        }

        @Override
        public View getView(final int position, View view, final ViewGroup parent) {
            // Recycled row views are reused; a new three-line item is inflated only when none is
            // given.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_triple, parent, false);
            }

            ((TextView) view.findViewById(android.R.id.title)).setText(getItem(position).getName());
            ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getPhysAddress());
            ((TextView) view.findViewById(android.R.id.text2)).setText(getItem(position).getCity());
            return view;
        }

    }
}
