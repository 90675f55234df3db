/*
 * Attaches a LayoutTransition with appearing and disappearing animations enabled, so children of
 * the group animate when added or removed.
 */
package com.valrilix.cashier.android.utils;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.ViewGroup;

public class LayoutAnimatorEnabler {

	/**
	 * enableTransitionType exists only from API 16, so callers must check the version before using
	 * this on older devices.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static final void enableLayoutAnimation(final ViewGroup viewGroup) {
		final LayoutTransition layoutTransition = new LayoutTransition();
		layoutTransition.enableTransitionType(LayoutTransition.APPEARING);
		layoutTransition.enableTransitionType(LayoutTransition.DISAPPEARING);
		viewGroup.setLayoutTransition(layoutTransition);
	}

}
