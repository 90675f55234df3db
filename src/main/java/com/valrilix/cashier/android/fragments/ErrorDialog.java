/*
 * Shows an exception as an alert dialog whose message comes from ExceptionDescriptionGenerator.
 * getInstance stores the exception in the fragment arguments. An optional
 * ErrorDialogButtonListener, set before the dialog is built, supplies the button labels and
 * handles clicks. show adds the fragment under a fixed tag after removing any earlier dialog with
 * that tag.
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

import com.valrilix.cashier.R;
import com.valrilix.cashier.android.utils.ExceptionDescriptionGenerator;

public class ErrorDialog extends DialogFragment implements DialogInterface.OnClickListener{

	private static final String KEY_EXCEPTION = "exception";
	
	public static final ErrorDialog getInstance(Exception e) {
		ErrorDialog errorDialog = new ErrorDialog();
		errorDialog.setRetainInstance(true);
		
		Bundle args = new Bundle();
		args.putSerializable(KEY_EXCEPTION, e);
		errorDialog.setArguments(args);
		
		return errorDialog;
	}
	
	/**
	 * Lets a caller replace the default close button. Returning -1 from either text getter leaves
	 * that button out, so two -1 values give a dialog with no buttons.
	 */
	public static interface ErrorDialogButtonListener extends DialogInterface.OnClickListener {
		@Override
		public abstract void onClick(DialogInterface dialog, int id);
		
		public int getPositiveButtonText();
		public int getNegativeButtonText();
	}
	
	/**
	 * Held only in this field, not in the arguments; the retained instance keeps it across
	 * activity re-creation.
	 */
	private ErrorDialogButtonListener mErrorDialogButtonListener; 
	
	public void setErrorDialogButtonListener(ErrorDialogButtonListener listener) {
		mErrorDialogButtonListener = listener;
	}
	
	private Exception getException() {
		if(getArguments() != null && getArguments().containsKey(KEY_EXCEPTION) && 
				getArguments().getSerializable(KEY_EXCEPTION) instanceof Exception) {
			return (Exception) getArguments().getSerializable(KEY_EXCEPTION);
		}
		// Used when the arguments are missing or hold no Exception, including when getInstance was
		// given null, so the message generator always receives an exception.
		return new Exception("Empty exception");
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		setRetainInstance(true);
		setShowsDialog(true);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.ttlDlgError);
		
		if(mErrorDialogButtonListener == null) {
			builder.setPositiveButton(R.string.btnDlgErrorClose, this);
		} else {
			if(mErrorDialogButtonListener.getNegativeButtonText() != -1)
				builder.setNegativeButton(mErrorDialogButtonListener.getNegativeButtonText(), mErrorDialogButtonListener);
			if(mErrorDialogButtonListener.getPositiveButtonText() != -1) 
				builder.setPositiveButton(mErrorDialogButtonListener.getPositiveButtonText(), mErrorDialogButtonListener);
		}
		
		builder.setMessage(ExceptionDescriptionGenerator.getDescription(getException(), getActivity()));
	

		return builder.create();
	}

	/**
	 * Правильно генерит постоянный тэг 
	 */
	public void show (FragmentManager manager) {
		FragmentTransaction ft = manager.beginTransaction();
		// Removing a previous dialog in the same transaction keeps at most one ErrorDialog under
		// the class-name tag. commitAllowingStateLoss lets this run after the activity has saved
		// its state, for example from a loader callback, at the price of the dialog not being
		// restored.
		Fragment prev = manager.findFragmentByTag(ErrorDialog.class.getName());
		if (prev != null) {
			ft.remove(prev);
		}
		ft.add(this, ErrorDialog.class.getName());
		ft.commitAllowingStateLoss();
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dismiss();
	}
}
