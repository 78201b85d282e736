// Stand-in for the BlurView library (eightbitlab.com.blurview), not served by any registry reached
// here, written from this project's callers.
package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A frame that, once set up, covers its area with an opaque veil instead of a blur: the frame
 * clear drawable (if any) over a solid grey, so what lies beneath can't be read. A veil has no
 * radius, algorithm or update cycle, so those setters only chain.
 */
public class BlurView extends FrameLayout {
    private static final int VEIL_COLOR = Color.rgb(224, 224, 224);

    private boolean setUp;
    private Drawable frameClearDrawable;

    public BlurView(Context context) {
        super(context);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurView setupWith(ViewGroup rootView) {
        setUp = true;
        setWillNotDraw(false);
        invalidate();
        return this;
    }

    public BlurView setFrameClearDrawable(Drawable frameClearDrawable) {
        this.frameClearDrawable = frameClearDrawable;
        invalidate();
        return this;
    }

    public BlurView setBlurAlgorithm(RenderScriptBlur algorithm) {
        return this;
    }

    public BlurView setBlurRadius(float radius) {
        return this;
    }

    public BlurView setBlurAutoUpdate(boolean enabled) {
        return this;
    }

    public BlurView setHasFixedTransformationMatrix(boolean hasFixedTransformationMatrix) {
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!setUp) {
            return;
        }
        canvas.drawColor(VEIL_COLOR);
        if (frameClearDrawable != null) {
            // the drawable is the window's background: lend it this frame's bounds and give them back
            Rect bounds = frameClearDrawable.copyBounds();
            frameClearDrawable.setBounds(0, 0, getWidth(), getHeight());
            frameClearDrawable.draw(canvas);
            frameClearDrawable.setBounds(bounds);
        }
    }
}
