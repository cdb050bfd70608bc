// Stand-in for the Fabric kit loader: accepts the kits and starts nothing.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    private Fabric() {
    }

    /**
     * Ignores context and kits and starts nothing, unlike Fabric, which initializes each kit.
     */
    public static void with(Context context, Object... kits) {
    }
}
