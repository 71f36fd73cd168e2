/*
 * The main on/off button: it inflates its layout, shows one of three looks chosen by state, and
 * turns taps into presenter calls. onClick reads state to choose between connecting and
 * disconnecting through the MainActivity held by the callback. setState swaps icons, backgrounds
 * and the button's position and runs the spinning loading icon. state and loadingAnimator are
 * shared by these paths.
 */
package vpn.xnetwork.main.ui.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.ui.listener.MainPrimaryButtonListener;

import vpn.flatvpn.proxy.unblock.free.R;
import vpn.xnetwork.main.ui.activity.MainActivity;
import vpn.xnetwork.main.ui.activity.RateStarActivity;

public class PrimaryButton extends FrameLayout implements View.OnClickListener {

    // 按钮状态, 关闭 - (1), 打开 - (0), 正在加载等待(2)
    public int state = 1;

    public View contentView;
    public View buttonView;

    public ImageView buttonIcon;
    public ImageView arrowIcon;

    // 按钮状态改变，动画
    public ObjectAnimator loadingAnimator;
    // 按钮点击，回调
    public ButtonCallback callback;

    public PrimaryButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rootView = mLayoutInflater.inflate(R.layout.view_primary_button, this);

            contentView = rootView.findViewById(R.id.v_content);
            contentView.setOnClickListener(this);

            buttonView = rootView.findViewById(R.id.v_button);
            buttonIcon = (ImageView) rootView.findViewById(R.id.iv_button_icon);

            arrowIcon = (ImageView) rootView.findViewById(R.id.iv_arrow);
        }
    }

    @Override
    public void onClick(View v) {
        // Nothing happens until setPrimaryButtonCallback has been called; the callback must be a
        // MainPrimaryButtonListener, because its activity field is read through a cast.
        ButtonCallback callback = this.callback;
        if (callback != null) {
            int state = this.state;
            MainActivity mainActivity = ((MainPrimaryButtonListener) callback).activity;
            // State 2 (loading) matches neither branch, so taps while waiting are ignored.
            if (state == 1) {
                mainActivity.getPresenter().onStart();
            } else if (state == 0) {
                mainActivity.getPresenter().onStop();
                SharedPreferences sharedPreferences = mainActivity.getSharedPreferences("main", Context.MODE_PRIVATE);
                // The rating screen opens after every disconnect tap until the "main" preferences
                // hold true for has_ever_show_rate_star_prompt; a null preferences object also
                // opens it.
                if (sharedPreferences == null || !sharedPreferences.getBoolean("has_ever_show_rate_star_prompt", false)) {
                    mainActivity.startActivity(new Intent(mainActivity, RateStarActivity.class));
                }
            }
        }
    }

    public void setPrimaryButtonCallback(ButtonCallback callback) {
        this.callback = callback;
    }

    public void setState(int state) {
        // The early return keeps a second setState(2) from starting another rotation on top of the
        // first.
        if (this.state == state) {
            return;
        }
        // Values other than 0, 1 and 2 are stored here but change nothing on screen.
        this.state = state;

        switch (state) {

            case 0: { // 打开状态
                // end then cancel stops the endless loading spin, and clearing the field lets a
                // later state 2 start a fresh animator.
                if (loadingAnimator != null) {
                    loadingAnimator.end();
                    loadingAnimator.cancel();
                    loadingAnimator = null;
                }
                buttonIcon.setImageResource(R.drawable.img_primary_button_text_on);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) buttonView.getLayoutParams();
                // 基于container 显示在顶部
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                // 反向移除
                params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                buttonView.setLayoutParams(params);
                buttonView.setBackgroundResource(R.drawable.bg_vector_primary_button_on);
                contentView.setBackgroundResource(R.drawable.bg_shape_primary_button_on);
                // The arrow is hidden when on and shown when off; the loading state leaves it as
                // it was.
                arrowIcon.setVisibility(GONE);
                break;
            }


            case 1: { // 关闭状态
                // 取消正在加载动画
                if (loadingAnimator != null) {
                    loadingAnimator.end();
                    loadingAnimator.cancel();
                    loadingAnimator = null;
                }
                buttonIcon.setImageResource(R.drawable.img_primary_button_text_off);

                // 关闭状态
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) buttonView.getLayoutParams();
                // The opposite rule is removed because, with both ALIGN_PARENT_TOP and
                // ALIGN_PARENT_BOTTOM set, RelativeLayout stretches the view to both edges.
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);

                buttonView.setLayoutParams(params);
                buttonView.setBackgroundResource(R.drawable.bg_vector_primary_button_off);
                contentView.setBackgroundResource(R.drawable.bg_shape_primary_button_off);
                arrowIcon.setVisibility(VISIBLE);
                break;
            }


            case 2: { // 正在等待状态
                // Loading changes only the icon, so the position and backgrounds of the previous
                // state stay; one turn takes 1500 ms and repeats until state 0 or 1 ends it.
                buttonIcon.setImageResource(R.drawable.img_primary_button_loading);
                loadingAnimator = ObjectAnimator.ofFloat(buttonIcon, View.ROTATION, 0, 360);
                loadingAnimator.setInterpolator(new LinearInterpolator());
                loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
                loadingAnimator.setDuration(1500);
                loadingAnimator.start();
                break;
            }
        }
    }

    /**
     * Has no methods; onClick uses it only as a handle to cast to MainPrimaryButtonListener.
     */
    public interface ButtonCallback {
    }
}
