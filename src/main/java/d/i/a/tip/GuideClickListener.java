/*
 * Click handler for the tip view. It first removes the tip, then opens CommonGuideDialogActivity
 * to show a guide message. context, callback and message are fixed at construction.
 */
package d.i.a.tip;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.welvelix.common.permissionguide.activity.CommonGuideDialogActivity;

public final class GuideClickListener implements View.OnClickListener {
    public final Context context;
    public final TipIndicator.ClickCallback callback;
    public final TipIndicator.GuideMessage message;

    public GuideClickListener(Context context, TipIndicator.ClickCallback callback, TipIndicator.GuideMessage message) {
        this.context = context;
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        // Dismissing before the activity starts clears the overlay, its receivers and its timer.
        TipIndicator.dismiss(context);
        if (!TextUtils.isEmpty(null)) {
            int mode = CommonGuideDialogActivity.MODE;
            Intent intent = new Intent(context, CommonGuideDialogActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Message", (String) null);
            intent.putExtra("ShowTipIndicator", true);
            context.startActivity(intent);
        } else {
            // The guide text is sent as a resource id in the SayWhat extra, read from the
            // GuideMessage passed to the constructor.
            int messageResId = message.messageResId;
            int mode = CommonGuideDialogActivity.MODE;
            Intent intent = new Intent(context, CommonGuideDialogActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a context that is not
            // an Activity, such as the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("SayWhat", messageResId);
            context.startActivity(intent);
        }
    }
}
