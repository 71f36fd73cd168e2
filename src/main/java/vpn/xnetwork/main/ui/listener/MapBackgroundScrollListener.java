/*
 * Moves a MapBackgroundView vertically as a ValueAnimator runs, with x held at 0.
 */
package vpn.xnetwork.main.ui.listener;

import android.animation.ValueAnimator;

import vpn.xnetwork.main.ui.view.MapBackgroundView;

public final class MapBackgroundScrollListener implements ValueAnimator.AnimatorUpdateListener {
    public final MapBackgroundView mapView;

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator animation) {
        // The animated value must be an Integer, as produced by an int animator; any other type
        // throws ClassCastException here.
        this.mapView.scrollTo(0, ((Integer) animation.getAnimatedValue()).intValue());
    }

    public MapBackgroundScrollListener(MapBackgroundView mapView) {
        this.mapView = mapView;
    }
}
