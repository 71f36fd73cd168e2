package vpn.xnetwork.main.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.support.Logger;
import app.common.core.market.util.DensityUtils;
import app.system.AppUtils;

import vpn.xnetwork.main.ui.listener.MapBackgroundScrollListener;
import vpn.xnetwork.main.ui.listener.MapBackgroundScrollUpdater;

import vpn.flatvpn.proxy.unblock.free.R;

public class MapBackgroundView extends ScrollView {

    public ImageView mapImage;
    public int buttonAreaHeight;
    public boolean expanded = false;
    public ObjectAnimator rotationAnimator;

    public MapBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // As with the other custom views, inflation happens only when created from XML; otherwise
        // mapImage is null and onMeasure would fail.
        if (attrs != null) {
            LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rootView = mLayoutInflater.inflate(R.layout.view_map_background, this);
            mapImage = (ImageView) rootView.findViewById(R.id.iv_map);

            setOverScrollMode(OVER_SCROLL_NEVER);
            rootView.setVerticalScrollBarEnabled(false);
            rootView.setHorizontalScrollBarEnabled(false);

            buttonAreaHeight = getResources().getDimensionPixelSize(R.dimen.primary_button_area_height);
        }
    }

    /**
     * 这里，我们计算地图图片的位置如下:
     * Y-1: 图片距离顶部 = mapView高度 - 主按钮所在区域高度
     * 图片起始边距 = 屏幕宽度 / 2 - mapView高度, 使图片水平居中
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mapImage.getLayoutParams();
        // The map is a square twice the view height, e.g. a 600px view gives a 1200x1200 image.
        layoutParams.height = layoutParams.width = height * 2;

        // Y-1, 详见该方法文档
        layoutParams.topMargin = height - buttonAreaHeight;

        //
        Context context = getContext();
        Logger appUtilsLogger = AppUtils.log;
        Configuration configuration = getContext().getResources().getConfiguration();
        // In landscape the larger side is used as the width; with no configuration the width is 0
        // and the start margin is just minus the height.
        float screenWidthDp = configuration == null ? 0.0F
                : configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Math.max(configuration.screenWidthDp, configuration.screenHeightDp)
                : configuration.screenWidthDp;
        // Shifting left by the height, half the image width, centres it: a 360dp screen at 3x is
        // 1080px, so a 600px view gives 540 - 600 = -60.
        layoutParams.setMarginStart(-height + (int) (DensityUtils.dpToPx(context, screenWidthDp) * 0.5));

        mapImage.setLayoutParams(layoutParams);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        /*
         * 消费触摸事件，不允许手动滑动地图
         */
        return true;
    }

    /**
     * 在视图完成布局后设置地图的展开状态
     */
    public void setExpandedSafely(boolean expand, boolean animate, ExpandStateListener callback) {
        // Before layout the height is 0 and the target scroll would be wrong, so the change waits
        // for the next frame.
        if (getHeight() <= 0) {
            post(() -> setExpandedState(expand, animate, callback));
        } else {
            setExpandedState(expand, animate, callback);
        }
    }

    public final void setExpandedState(boolean expand, boolean animate, ExpandStateListener callback) {
        // Repeated requests for the current state do nothing and never invoke the callback.
        if (expanded == expand) {
            return;
        }

        // The flag changes before any animation, so a second call during the animation sees the
        // new state.
        expanded = expand;
        if (expand) {
            if (animate) {
                // Scrolling down by height minus button area leaves only the button strip at the
                // top, matching the map's top margin.
                ValueAnimator valueAnimator = ValueAnimator.ofInt(getScrollY(), getHeight() - buttonAreaHeight);
                valueAnimator.setDuration(500);
                valueAnimator.addUpdateListener(new MapBackgroundScrollListener(this));
                valueAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // collapsed again while it ran: the collapse has set the view
                        if (!expanded) {
                            return;
                        }
                        setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        rotationAnimator = ObjectAnimator.ofFloat(mapImage, View.ROTATION, 0, 360);
                        rotationAnimator.setInterpolator(new LinearInterpolator());
                        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
                        // One full turn every 60 seconds, repeated until collapse.
                        rotationAnimator.setDuration(60000);
                        rotationAnimator.start();

                        if (callback != null) {
                            callback.onExpandStateChanged(expanded);
                        }
                    }
                });
                valueAnimator.start();
            } else {
                scrollTo(0, getHeight() - buttonAreaHeight);
                setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                rotationAnimator = ObjectAnimator.ofFloat(mapImage, View.ROTATION, 0, 360);
                rotationAnimator.setInterpolator(new LinearInterpolator());
                rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
                rotationAnimator.setDuration(60000);
                rotationAnimator.start();

                if (callback != null) {
                    callback.onExpandStateChanged(expanded);
                }
            }
        } else {
            // The rotation is stopped before collapsing so the next expand starts a fresh
            // animator.
            if (rotationAnimator != null) {
                rotationAnimator.end();
                rotationAnimator.cancel();
                rotationAnimator = null;
            }
            setBackgroundColor(getResources().getColor(R.color.transparent));
            if (animate) {
                ValueAnimator valueAnimator = ValueAnimator.ofInt(getScrollY(), 0);
                valueAnimator.setDuration(500);
                valueAnimator.addUpdateListener(new MapBackgroundScrollUpdater(this));
                valueAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (callback != null) {
                            callback.onExpandStateChanged(expanded);
                        }
                    }
                });
                valueAnimator.start();
            } else {
                scrollTo(0, 0);
                if (callback != null) {
                    callback.onExpandStateChanged(expanded);
                }

            }
        }
    }


    @Override
    public void onDetachedFromWindow() {
        // the endless rotation would keep the view and its screen once they are gone
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    public interface ExpandStateListener {
        void onExpandStateChanged(boolean expand);
    }
}
