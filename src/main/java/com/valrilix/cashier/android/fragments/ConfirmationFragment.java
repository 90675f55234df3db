/*
 * Dialog fragment that shows a message with either a single close button or confirm and cancel
 * buttons, and reports the choice to a listener along with the id it was created with. The
 * newInstance factories put the id, texts and button mode in the arguments and keep the listener
 * in a field; show() replaces any earlier dialog under the same tag; onClick maps the pressed
 * button to a listener call and dismisses.
 */
package com.valrilix.cashier.android.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.valrilix.cashier.R;

/**
 * Dialog asking the user to confirm or cancel an action.
 */
public class ConfirmationFragment extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * Argument keys; EXTRA_CONFIRM also serves as the fragment tag in show().
     */
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_CONFIRM = "confirm";
    public static final String EXTRA_CANCEL = "cancel";
    public static final String EXTRA_ONE_BUTTON = "one_button";

    /**
     * Kept in a field, not in the arguments, so it lives only as long as this instance; the
     * factories retain the instance to keep it across configuration changes.
     */
    private OnConfirmationListener mListener;

    public interface OnConfirmationListener {

        void onConfirmationConfirm(int confirmationId);
        void onConfirmationCancel(int confirmationId);
    }

    public static ConfirmationFragment newInstance(final int id, final String message, final OnConfirmationListener listener) {
        ConfirmationFragment fragment = new ConfirmationFragment();
        Bundle args = new Bundle();
        // In one-button mode no confirm or cancel text is stored; onCreateDialog shows a close
        // button instead.
        args.putBoolean(EXTRA_ONE_BUTTON, true);
        args.putString(EXTRA_MESSAGE, message);
        args.putInt(EXTRA_ID, id);
        fragment.setArguments(args);
        fragment.setShowsDialog(true);
        fragment.setCancelable(false);
        fragment.setRetainInstance(true);
        fragment.setOnConfirmationListener(listener);
        return fragment;
    }

    public static ConfirmationFragment newInstance(final int id, final String message, final String confirm,
                                                   final OnConfirmationListener listener) {
        // Passes a null cancel text, which onCreateDialog replaces with the default cancel label.
        return newInstance(id, message, confirm, null, listener);
    }

    public static ConfirmationFragment newInstance(final int id, final String message, final String confirm, final String cancel,
                                                   final OnConfirmationListener listener) {
        ConfirmationFragment fragment = new ConfirmationFragment();
        Bundle args = new Bundle();
        // EXTRA_ONE_BUTTON is left unset here, and getBoolean returns false for an absent key,
        // which selects the two-button layout.
        args.putString(EXTRA_CANCEL, cancel);
        args.putString(EXTRA_CONFIRM, confirm);
        args.putString(EXTRA_MESSAGE, message);
        args.putInt(EXTRA_ID, id);
        fragment.setArguments(args);
        fragment.setShowsDialog(true);
        fragment.setCancelable(false);
        fragment.setRetainInstance(true);
        fragment.setOnConfirmationListener(listener);
        return fragment;
    }

    public void setOnConfirmationListener(final OnConfirmationListener listener) {
        mListener = listener;
    }

    public ConfirmationFragment() {
    }

    public void show(final FragmentManager fragmentManager) {
        final FragmentTransaction ft = fragmentManager.beginTransaction();
        // Removing an earlier fragment under the same tag in the same transaction keeps only one
        // of these dialogs attached through this method.
        final Fragment prev = fragmentManager.findFragmentByTag(EXTRA_CONFIRM);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.add(this, EXTRA_CONFIRM);
        // Allows committing after the activity has saved its state, at the cost of this change
        // being lost if that state is restored.
        ft.commitAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getArguments().getString(EXTRA_MESSAGE));

        if (!getArguments().getBoolean(EXTRA_ONE_BUTTON)) {
            builder.setPositiveButton(getArguments().getString(EXTRA_CONFIRM), this);
            final String cancel = getArguments().getString(EXTRA_CANCEL);
            // Null or empty cancel text falls back to the default cancel string.
            builder.setNegativeButton(TextUtils.isEmpty(cancel) ? getString(R.string.cancel) : cancel, this);
        } else {
            builder.setNeutralButton(R.string.close, this);
        }

        return builder.create();
    }

    // Detach the dismiss listener so a retained dialog is not dismissed when its view is destroyed.
    @Override
    public void onDestroyView() {
        if ((getDialog() != null) && getRetainInstance())
            getDialog().setOnDismissListener(null);
        super.onDestroyView();
    }

    @Override
    public void onClick(final DialogInterface dialog, final int button) {
        switch (button) {
            case DialogInterface.BUTTON_POSITIVE:
            // The close button of the one-button dialog counts as a confirmation, so the listener
            // gets onConfirmationConfirm for it.
            case DialogInterface.BUTTON_NEUTRAL:
                // A null listener is allowed; the dialog still dismisses.
                if (mListener != null) {
                    mListener.onConfirmationConfirm(getArguments().getInt(EXTRA_ID));
                }
                dismiss();
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                if (mListener != null) {
                    mListener.onConfirmationCancel(getArguments().getInt(EXTRA_ID));
                }
                dismiss();
                break;
        }
    }
}
