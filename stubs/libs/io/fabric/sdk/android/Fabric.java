// Stand-in for the Fabric crash-reporting SDK, which no registry serves: it starts nothing and reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static Fabric with(Context context, Object... kits) {
        return null;
    }
}
