/*
 * Base for dialogs that wrap a subclass's view in a shared loading layout with content, progress
 * and error panels. onCreateDialog builds an AlertDialog, lets subclasses adjust the builder,
 * inflates the wrapper, inserts the subclass view into its content container and applies the
 * current state. setFragmentState records a FragmentState's hint and exception and refreshes the
 * panels. Before the dialog exists only the fields change, and onCreateDialog applies them later.
 * Account events arrive through a listener that forwards to overridable hooks.
 */
package com.valrilix.cashier.android.fragments.generic;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrilix.cashier.R;
import com.valrilix.cashier.android.utils.ExceptionDescriptionGenerator;

public abstract class BaseLoaderDialogFragment extends DialogFragment implements AccountLoadedReceiver {
    /**
     * Root of the inflated wrapper; the panels live inside the dialog, so it is kept here, and it
     * stays null until onCreateDialog runs.
     */
    private View mContentView;
    private FragmentState mFragmentState = FragmentState.NORMAL;
    // The states are shared by every screen, so this screen keeps its own hint and exception.
    private CharSequence mLoadingHint;
    private Exception mException;

    /**
     * Forwards account events to this fragment's hooks, so BaseActivity and AccountLoadedListener
     * can notify it without knowing the subclass.
     */
    private AccountLoadedListener mAccountLoadedListener = new AccountLoadedListener() {
        @Override
        public void onNoAccountWasLoaded() {
            BaseLoaderDialogFragment.this.onNoAccountWasLoaded();
        }

        @Override
        public void onAccountLoaded() {
            BaseLoaderDialogFragment.this.onAccountLoaded();
        }

        @Override
        public Activity getActivity() {
            return BaseLoaderDialogFragment.this.getActivity();
        }
    };

    public abstract View createView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle);

    public void onAccountLoaded() {}
    public void onNoAccountWasLoaded() {}
    public void setupDialog(AlertDialog.Builder builder){}

    public void notifyStateChanged() {
        if (mContentView != null) {
            final FragmentState fragmentState = mFragmentState;

            // Exactly one panel shows; hidden content is GONE so it takes no space, while hidden
            // error and progress panels stay INVISIBLE.
            mContentView.findViewById(R.id.content).setVisibility(fragmentState == FragmentState.NORMAL ? View.VISIBLE : View.GONE);
            mContentView.findViewById(R.id.error).setVisibility(fragmentState == FragmentState.ERROR ? View.VISIBLE : View.INVISIBLE);
            mContentView.findViewById(R.id.progress).setVisibility(fragmentState == FragmentState.LOADING ?  View.VISIBLE : View.INVISIBLE);

            switch (fragmentState) {
                case LOADING:
                    // An empty or null hint leaves the progress text as it was.
                    if (!TextUtils.isEmpty(mLoadingHint)) {
                        ((TextView)mContentView.findViewById(R.id.screen_progress_text)).setText(mLoadingHint);
                    }
                    break;
                case ERROR:
                    ((TextView)mContentView.findViewById(R.id.screen_error_text))
                            .setText(ExceptionDescriptionGenerator.getDescription(mException, getActivity()));
                    break;
                case NORMAL:
                    break;
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setShowsDialog(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Subclasses set title or buttons before the view is attached.
        setupDialog(builder);

        mContentView = createView(getActivity(), savedInstanceState);
        builder.setView(mContentView);

        notifyStateChanged();
        return builder.create();
    }

    private View createView(Context context, Bundle savedInstanceState) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.fragment_loading, null, false);

        ViewGroup contentContainer = (ViewGroup) contentView.findViewById(R.id.content);
        // The dialog offers no retry, so the error panel shows only the message.
        contentView.findViewById(R.id.screen_error_retry_button).setVisibility(View.GONE);

        View innerContent = createView(LayoutInflater.from(context), contentContainer, savedInstanceState);
        contentContainer.addView(innerContent);

        return contentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the host already holds an account, onAccountLoaded fires during attach, before the
        // dialog is created.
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

    public void show(FragmentManager fragmentManager) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Keyed by class name, so showing replaces an earlier dialog of the same subclass within
        // one transaction.
        Fragment prev = fragmentManager.findFragmentByTag(getClass().getName());
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.add(this, getClass().getName());
        // Allowing state loss lets this run after the activity saved its state, though the
        // transaction may then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    public Account getAccount(){
        return getAccountLoadedListener().getAccount();
    }
}
