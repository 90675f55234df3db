/*
 * Shows a non-cancelable, indeterminate progress dialog while a request runs through the
 * LoaderManager, then reports the outcome to an OnResultsLoaded listener. A bare request is
 * wrapped in a new RequestLoader, or a supplied loader is used directly, and either way loader 0
 * is started when the dialog is created. When loading finishes, the result is stored and the
 * fragment removes itself under the "progress" tag. The listener is then called from onStop as the
 * fragment stops. The instance is retained, so the request, loader and listener held in fields
 * survive configuration changes.
 */
package com.valrilix.cashier.android.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.valrilix.cashier.R;
import com.valrilix.cashier.android.networking.HTTPRequestLayer;

import ru.ixvimex.android.requestloaders.IRequest;
import ru.ixvimex.android.requestloaders.RequestLoader;

public class ProgressFragment extends DialogFragment implements LoaderManager.LoaderCallbacks<IRequest>, DialogInterface.OnClickListener
{
	public interface OnResultsLoaded
	{
		public void onResultsLoaded(IRequest request);

		public void onError(IRequest request, Exception e);
	}

	private static final String			EXTRA_MESSAGE	= "message";

	private OnResultsLoaded				mListener;

	private IRequest					mRequest;
	private RequestLoader				mRequestLoader;
	private Exception					mAuthException;

	/**
	 * Only the message resource goes into the arguments; the request, loader and listener live in
	 * fields and rely on setRetainInstance. setCancelable(false) stops back presses and outside
	 * taps from dismissing it, leaving the Cancel button as the only way out.
	 */
	private static ProgressFragment newInstance(int message)
	{
		ProgressFragment pf = new ProgressFragment();

		Bundle args = new Bundle();
		args.putInt(EXTRA_MESSAGE, message);
		pf.setArguments(args);
		pf.setRetainInstance(true);
		pf.setShowsDialog(true);
		pf.setCancelable(false);
		
		return pf;
	}

	public static ProgressFragment newInstance(IRequest request)
	{
		return newInstance(R.string.loading, request);
	}

	public static ProgressFragment newInstance(RequestLoader requestLoader)
	{
		return newInstance(R.string.loading, requestLoader);
	}

	public static ProgressFragment newInstance(int message, IRequest request)
	{
		if (null == request) { throw new IllegalArgumentException("Request cannot be null"); }

		ProgressFragment pf = newInstance(message);
		pf.mRequest = request;

		return pf;
	}

	public static ProgressFragment newInstance(int message, RequestLoader requestLoader)
	{
		if (null == requestLoader) { throw new IllegalArgumentException("Request loader cannot be null"); }

		ProgressFragment pf = newInstance(message);
		pf.mRequestLoader = requestLoader;

		return pf;
	}

	public void setOnResultsLoadedListener(OnResultsLoaded listener)
	{
		this.mListener = listener;
	}

	/**
	 * Adds this fragment under the "progress" tag, replacing any existing one,
	 * and commits allowing state loss.
	 * 
	 * @param manager
	 */
	public void show(FragmentManager manager)
	{
		FragmentTransaction trans = manager.beginTransaction();
		if (manager.findFragmentByTag("progress") != null) trans.remove(manager.findFragmentByTag("progress"));
		trans.add(this, "progress");
		trans.commitAllowingStateLoss();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(getString(getArguments().getInt(EXTRA_MESSAGE)));
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getText(R.string.cancel), this);
		Bundle args = new Bundle();
		// initLoader reuses an existing loader with id 0, so re-creating the dialog after rotation
		// reattaches to the running load instead of starting a new one.
		getLoaderManager().initLoader(0, args, this);

		return progressDialog;
	}

	@Override
	public void onDestroyView()
	{
		// Clears the dismiss listener, which DialogFragment points at itself, so a dialog torn
		// down with a retained fragment's view does not dismiss and remove the fragment.
		if ((getDialog() != null) && getRetainInstance()) getDialog().setOnDismissListener(null);

		super.onDestroyView();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Results are delivered here, after onLoadFinished has stored the request and removed the
		// fragment. A cancelled HTTPRequestLayer returns early, so no callback runs.
		if ((mRequest != null) && mRequest.wasExecuted())
		{
			if (((mRequest instanceof HTTPRequestLayer)) && ((HTTPRequestLayer) mRequest).wasCancelled())
			{
				return;
			}

			if ((mRequest.getException() != null) && mListener != null)
			{
				mListener.onError(mRequest, mRequest.getException());
			}
			else if (mListener != null)
			{
				mListener.onResultsLoaded(mRequest);
			}
		}
		if (mAuthException != null)
		{
			mListener.onError(null, mAuthException);
		}
	}

	@Override
	public Loader<IRequest> onCreateLoader(int id, Bundle args)
	{
		if (mRequest != null)
		{
			// On the RequestLoader path, mRequest stays null until onLoadFinished assigns the
			// loaded request.
			return new RequestLoader(getActivity(), mRequest);
		}
		else
		{
			return mRequestLoader;
		}
	}

	@Override
	public void onLoadFinished(Loader<IRequest> loader, IRequest request)
	{
		this.mRequest = request;
		getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("progress"))
				.commitAllowingStateLoss();
	}

	@Override
	public void onLoaderReset(Loader<IRequest> loader)
	{
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Cancels whichever of the two sources was given and then removes the fragment. onStop
		// then skips the callbacks for a cancelled HTTPRequestLayer.
		if (mRequest != null)
		{
			mRequest.cancel();
		}
		if (mRequestLoader != null)
		{
			mRequestLoader.cancelLoad();
		}
		getFragmentManager().beginTransaction()
				.remove(getFragmentManager().findFragmentByTag("progress")).commitAllowingStateLoss();
	}
}
