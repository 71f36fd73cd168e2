/*
 * Animator listener that moves a MapBackgroundView vertically to each animated Integer value, with
 * x held at 0.
 */
package vpn.xnetwork.main.ui.listener;

import android.animation.ValueAnimator;

import vpn.xnetwork.main.ui.view.MapBackgroundView;

public final class MapBackgroundScrollUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final MapBackgroundView mapView;

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator animation) {
        // Both the cast and intValue assume an int animator; a float animator would fail with
        // ClassCastException.
        this.mapView.scrollTo(0, ((Integer) animation.getAnimatedValue()).intValue());
    }

    public MapBackgroundScrollUpdater(MapBackgroundView mapView) {
        this.mapView = mapView;
    }
}
