package ru.ixvimex.android.requestloaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Executes its request once in the background and delivers that same request. A request that was
 * already executed is delivered again without running it a second time.
 */
public class RequestLoader extends AsyncTaskLoader<IRequest> {
	private final IRequest mRequest;

	public RequestLoader(Context context, IRequest request) {
		super(context);
		mRequest = request;
	}

	@Override
	public IRequest loadInBackground() {
		mRequest.execute(getContext());
		return mRequest;
	}

	@Override
	protected void onStartLoading() {
		if (mRequest.wasExecuted()) {
			deliverResult(mRequest);
		} else {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}
}
