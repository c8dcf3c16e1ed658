/*
 * An empty onContext, so the call in MainActivity.onCreate has no effect here.
 */
package adrt;

import android.content.Context;

/**
 * Stand-in for the log reader that the AIDE IDE adds to apps built in it. The IDE is not part of
 * this build, so this does nothing.
 */
public class ADRTLogCatReader {
    public static void onContext(Context context, String ide) {
    }
}
