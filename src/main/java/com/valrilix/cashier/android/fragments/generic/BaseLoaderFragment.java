/*
 * Base for fragments that wrap a subclass's view in a shared loading layout with content, progress
 * and error panels. onCreateView inflates the wrapper, wires its retry button to
 * onErrorRetryButtonPressed and inserts the subclass view into the content container.
 * onViewCreated then applies the current state. setFragmentState stores a FragmentState's hint and
 * exception and refreshes the panels, which does nothing until the view exists. Account events
 * arrive through a listener that forwards to overridable hooks.
 */
package com.valrilix.cashier.android.fragments.generic;

import android.accounts.Account;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrilix.cashier.R;
import com.valrilix.cashier.android.utils.ExceptionDescriptionGenerator;
import com.valrilix.cashier.android.utils.LayoutAnimatorEnabler;

public abstract class BaseLoaderFragment extends Fragment implements AccountLoadedReceiver {
    private FragmentState mFragmentState = FragmentState.NORMAL;
    // The states are shared by every screen, so this screen keeps its own hint and exception.
    private CharSequence mLoadingHint;
    private Exception mException;

    private AccountLoadedListener mAccountLoadedListener = new AccountLoadedListener() {
        @Override
        public void onAccountLoaded() {
            BaseLoaderFragment.this.onAccountLoaded();
        }

        @Override
        public void onNoAccountWasLoaded() {
            BaseLoaderFragment.this.onNoAccountWasLoaded();
        }

        @Override
        public Activity getActivity() {
            return BaseLoaderFragment.this.getActivity();
        }
    };

    public abstract View createView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle);

    public void onAccountLoaded() {
    }

    public void onNoAccountWasLoaded() {
    }

    public void onErrorRetryButtonPressed() {
    }


    public void notifyStateChanged() {
        // Before onCreateView or after the view is destroyed there is nothing to update;
        // onViewCreated applies the stored state once the view exists.
        if (getView() != null) {
            final FragmentState fragmentState = mFragmentState;

            // GONE takes the content out of layout, while hidden error and progress panels stay
            // INVISIBLE, so one panel shows at a time.
            getView().findViewById(R.id.content).setVisibility(fragmentState == FragmentState.NORMAL ? View.VISIBLE : View.GONE);
            getView().findViewById(R.id.error).setVisibility(fragmentState == FragmentState.ERROR ? View.VISIBLE : View.INVISIBLE);
            getView().findViewById(R.id.progress).setVisibility(fragmentState == FragmentState.LOADING ? View.VISIBLE : View.INVISIBLE);

            switch (fragmentState) {
                case LOADING:
                    if (!TextUtils.isEmpty(mLoadingHint)) {
                        ((TextView) getView().findViewById(R.id.screen_progress_text)).setText(mLoadingHint);
                    }
                    break;
                case ERROR:
                    ((TextView) getView().findViewById(R.id.screen_error_text))
                            .setText(ExceptionDescriptionGenerator.getDescription(mException, getActivity()));
                    break;
                case NORMAL:
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against the container for its layout params but not attached, since the
        // fragment manager attaches the returned view.
        View contentView = inflater.inflate(R.layout.fragment_loading, container, false);

        ViewGroup contentContainer = (ViewGroup) contentView.findViewById(R.id.content);

        contentView.findViewById(R.id.screen_error_retry_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onErrorRetryButtonPressed();
            }
        });

        // The subclass view sits inside the content panel, so NORMAL shows it and the other states
        // hide it.
        View innerContent = createView(inflater, contentContainer, savedInstanceState);
        contentContainer.addView(innerContent);

        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        notifyStateChanged();

        // Layout animation is enabled only on API 16 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            LayoutAnimatorEnabler.enableLayoutAnimation((ViewGroup) view);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If BaseActivity already holds an account, the listener calls onAccountLoaded at once.
        getAccountLoadedListener().onHolderFragmentAttachedToActivity(activity);
    }

    @Override
    public AccountLoadedListener getAccountLoadedListener() {
        return mAccountLoadedListener;
    }

    public void setFragmentState(FragmentState fragmentState) {
        this.mFragmentState = fragmentState;
        this.mLoadingHint = fragmentState.getLoadingHint();
        this.mException = fragmentState.getException();
        notifyStateChanged();
    }

    /**
     * Throws IllegalArgumentException when the host is not a BaseActivity.
     */
    public Account getAccount(){
        return getAccountLoadedListener().getAccount();
    }
}
