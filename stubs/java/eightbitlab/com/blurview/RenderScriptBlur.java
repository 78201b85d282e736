// Stand-in for the BlurView library (eightbitlab.com.blurview), not served by any registry reached
// here, written from this project's callers.
package eightbitlab.com.blurview;

import android.content.Context;

/**
 * The blur algorithm BlurView takes; the stand-in's veil needs nothing from it.
 */
public class RenderScriptBlur {

    public RenderScriptBlur(Context context) {
    }
}
