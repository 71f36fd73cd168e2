/*
 * Drives a view's alpha, 3D rotation, scale and translation by keeping one zero-length, fill-after
 * animation attached to the view and rebuilding its transformation from public fields each time
 * the animation is applied. Callers get the instance through forView, set the fields and repaint.
 * snapshotBounds records where the view was drawn before a change, and invalidateView then
 * repaints the union of that area and the new one. transformMatrix builds the matrix used both for
 * drawing and for computeBounds.
 */
package app.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Animation attached to a view that applies its alpha, rotation, scale and
 * translation through the view's transformation.
 */
public final class ViewAnimation extends Animation {
    /**
     * True when the platform API level, parsed from the string SDK field, is below Honeycomb (API
     * 11).
     */
    public static final boolean legacy =
            Integer.valueOf(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB;

    /**
     * One animator per view; weak keys let a collected view drop its entry.
     */
    public static final WeakHashMap<View, ViewAnimation> animators =
            new WeakHashMap<View, ViewAnimation>();

    /**
     * Held weakly so the animation does not keep the view alive; applyTransformation,
     * invalidateView and snapshotBounds do nothing once the view is gone.
     */
    public final WeakReference<View> viewRef;

    public float alpha = 1.0f;

    /**
     * When false, transformMatrix pivots about the view's center, computed from its current size,
     * and ignores pivotX and pivotY.
     */
    public boolean hasPivot;
    public float pivotX;
    public float pivotY;
    public float translationX;
    public float translationY;
    /**
     * Degrees, passed to Camera; rotationZ is negated before use.
     */
    public float rotationX;
    public float rotationY;
    public float rotationZ;
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;
    public final Camera camera = new Camera();

    /**
     * Area last drawn, in parent coordinates; written only by snapshotBounds and merged into the
     * invalidated region.
     */
    public final RectF lastBounds = new RectF();
    public final RectF dirtyRect = new RectF();
    /**
     * Scratch matrix for computeBounds, reset before each use.
     */
    public final Matrix matrix = new Matrix();

    public ViewAnimation(View view) {
        // Zero duration with fill-after keeps the final transformation applied after the animation
        // ends, so the view goes on drawing with the current field values.
        setDuration(0);
        setFillAfter(true);
        // Replaces any animation already set on the view.
        view.setAnimation(this);
        this.viewRef = new WeakReference<View>(view);
    }

    public static ViewAnimation forView(View view) {
        ViewAnimation animator = animators.get(view);
        // A cached animator is reused only while it is still the view's current animation; if
        // something else replaced it, a fresh one with default values is created and attached, so
        // earlier field values are lost.
        if (animator == null || animator != view.getAnimation()) {
            animator = new ViewAnimation(view);
            animators.put(view, animator);
        }
        return animator;
    }

    /**
     * Ignores interpolatedTime and writes the current field values on each call.
     */
    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        View view = viewRef.get();
        if (view != null) {
            t.setAlpha(alpha);
            transformMatrix(t.getMatrix(), view);
        }
    }

    /**
     * Maps the view's local rectangle through the drawing matrix, then offsets it into parent
     * coordinates. Example: a 100 by 50 view at left 10, top 0, with scale 2 and no pivot, maps to
     * -50..150 by -25..75, then -40..160 by -25..75.
     */
    public final void computeBounds(RectF bounds, View view) {
        bounds.set(0, 0, view.getWidth(), view.getHeight());
        // Without rotation, transformMatrix only concatenates onto the matrix, so it must start
        // from identity.
        matrix.reset();
        transformMatrix(matrix, view);
        matrix.mapRect(bounds);

        bounds.offset(view.getLeft(), view.getTop());

        // Normalize the rectangle in case the transformation flipped it
        if (bounds.right < bounds.left) {
            final float f = bounds.right;
            bounds.right = bounds.left;
            bounds.left = f;
        }
        if (bounds.bottom < bounds.top) {
            final float f = bounds.bottom;
            bounds.bottom = bounds.top;
            bounds.top = f;
        }
    }

    public final void invalidateView() {
        View view = viewRef.get();
        if (view != null) {
            ViewParent p = view.getParent();
            if (p != null) {
                // Invalidate the union of the current bounds and the last bounds
                final RectF dirty = this.dirtyRect;
                computeBounds(dirty, view);
                // Including lastBounds repaints the area the view left as well as where it now
                // draws; the edges are then floored and ceiled so fractional bounds are fully
                // covered.
                dirty.union(lastBounds);
                ((View) p).invalidate(
                        (int) Math.floor(dirty.left), (int) Math.floor(dirty.top),
                        (int) Math.ceil(dirty.right), (int) Math.ceil(dirty.bottom)
                );
            }
        }
    }

    /**
     * Call before changing the fields so the next invalidateView also clears the old area.
     */
    public final void snapshotBounds() {
        View view = viewRef.get();
        if (view != null) {
            computeBounds(lastBounds, view);
        }
    }

    /**
     * Applies rotation about the pivot first (Camera overwrites the matrix in that branch), then
     * scale, then translation in pixels.
     */
    public final void transformMatrix(Matrix matrix, View view) {
        final float width = view.getWidth();
        final float height = view.getHeight();
        final boolean hasPivot = this.hasPivot;
        float pivotX = 0f;
        float pivotY = 0f;
        if (hasPivot) {
            pivotX = this.pivotX;
            pivotY = this.pivotY;
        } else {
            pivotX = width / 2f;
            pivotY = height / 2f;
        }

        final float rotationX = this.rotationX;
        final float rotationY = this.rotationY;
        final float rotationZ = this.rotationZ;
        if (rotationX != 0 || rotationY != 0 || rotationZ != 0) {
            final Camera camera = this.camera;
            camera.save();
            camera.rotateX(rotationX);
            camera.rotateY(rotationY);
            camera.rotateZ(-rotationZ);
            camera.getMatrix(matrix);
            camera.restore();
            // Translating by minus the pivot before and plus the pivot after moves the rotation
            // center from the origin to the pivot.
            matrix.preTranslate(-pivotX, -pivotY);
            matrix.postTranslate(pivotX, pivotY);
        }

        final float sx = scaleX;
        final float sy = scaleY;
        if (sx != 1.0f || sy != 1.0f) {
            matrix.postScale(sx, sy);
            // Shifts back so the pivot stays fixed after scaling about the origin: with width 100,
            // pivotX 50 and scaleX 2 the shift is -(0.5)*(200-100) = -50.
            matrix.postTranslate(-(pivotX / width) * ((width * sx) - width),
                    -(pivotY / height) * ((height * sy) - height));
        }

        matrix.postTranslate(translationX, translationY);
    }
}
