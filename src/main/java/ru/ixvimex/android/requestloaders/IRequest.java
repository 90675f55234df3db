/*
 * Cancellable request run against an Android Context, reporting whether it ran, succeeded or
 * stored an exception.
 */
package ru.ixvimex.android.requestloaders;

import android.content.Context;

public interface IRequest {
	public boolean isSuccesfull();
	public boolean wasExecuted();
	public void cancel();
	public void execute(Context context);
	public void setException(Exception e);
	public Exception getException();
}
