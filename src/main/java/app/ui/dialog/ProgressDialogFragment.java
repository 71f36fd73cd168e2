/*
 * Shows a progress dialog whose look comes from a Parcelable DialogParams, and which can instead
 * show a result view with a success, failed or warning icon. onCreateView reads the params from
 * the arguments, or reads params, listener id, result flag and state from the saved Bundle. It
 * then inflates the layout, applies cancel mode, link, progress and result visibility, and after
 * recreation reconnects the listener through a ListenerProvider activity. onSaveInstanceState
 * writes the same four keys back. User actions reach the DialogListener: cancel after a yes/no
 * confirmation, done, link taps, cancelling and dismissal.
 */
package app.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.welvelix.common.ui.view.CircularProgressBar;

import d.i.a.market.ResultCode;
import vpn.flatvpn.proxy.unblock.free.R;

public class ProgressDialogFragment extends AlertDialogFragment {
    public Button cancelButton;
    public Button doneButton;
    /**
     * Yes/no confirmation opened by the cancel button, kept so onDismiss can close it if it is
     * still showing.
     */
    public AlertDialog dialog;
    /**
     * Chooses the result icon. It is saved as its code and read back only for codes 0, 1 and 2;
     * any other code makes it null.
     */
    public ResultCode dialogState = ResultCode.SUCCESS;
    /**
     * When true, onCreateView builds the result layout instead of the progress layout, and both
     * cancelling and the confirmation's yes are reported as onConfirmed rather than onCancelled.
     */
    public boolean isResultView;
    /**
     * Not written to the Bundle, so after recreation it comes back only through a ListenerProvider
     * activity.
     */
    public DialogListener listener;
    /**
     * Key passed to ListenerProvider.getListener after recreation; it is saved under listener_id.
     */
    public String listenerId;
    public TextView linkView;
    public Button secondButton;
    public TextView messageView;
    public TextView percentageView;
    public DialogParams params;
    public CircularProgressBar progressBar;
    public TextView progressValueView;
    public ImageView resultImageView;
    public TextView subMessageView;

    /**
     * Button: only the cancel button cancels. BackKey: the dialog is cancelable and the button is
     * hidden. ButtonAndBackKey: both. The mode applies only when showCancelButton is true.
     */
    public enum CancelMode {
        Button,
        BackKey,
        ButtonAndBackKey;

        CancelMode() {
        }
    }

    /**
     * Display settings carried through the arguments and the saved Bundle. The no-arg constructor
     * sets the defaults; a progressColor of -1 leaves the bar's own color in place.
     */
    public static class DialogParams implements Parcelable {
        public static final Creator<DialogParams> CREATOR = new Creator<DialogParams>() {
            @Override
            public DialogParams createFromParcel(Parcel in) {
                return new DialogParams(in);
            }

            @Override
            public DialogParams[] newArray(int size) {
                return new DialogParams[size];
            }
        };
        public long autoDismissDelay;
        public CancelMode cancelMode;
        public String id;
        public boolean indeterminate;
        public String linkText;
        public String linkValue;
        public long max;
        public String message;
        public boolean hideProgressValue;
        public long progress;
        public int progressColor;
        public boolean showCancelButton;
        public boolean keepScreenOn;

        @Override
        public int describeContents() {
            return 0;
        }

        public DialogParams() {
            this.progress = 0;
            this.max = 0;
            this.showCancelButton = false;
            this.cancelMode = CancelMode.Button;
            this.indeterminate = true;
            this.hideProgressValue = false;
            this.keepScreenOn = false;
            this.autoDismissDelay = 1500;
            this.progressColor = -1;
        }

        /**
         * Fields must be read in exactly the order writeToParcel writes them. The defaults set
         * first are all overwritten, because every field is read from the parcel.
         */
        public DialogParams(Parcel in) {
            boolean z = false;
            this.progress = 0;
            this.max = 0;
            this.showCancelButton = false;
            this.cancelMode = CancelMode.Button;
            this.indeterminate = true;
            this.hideProgressValue = false;
            this.keepScreenOn = false;
            this.autoDismissDelay = 1500;
            this.progressColor = -1;
            this.id = in.readString();
            this.message = in.readString();
            this.progress = in.readLong();
            this.max = in.readLong();
            this.showCancelButton = in.readByte() != (byte) 0;
            // The enum is stored by its ordinal, so reordering CancelMode changes how parcels
            // written earlier are read; an ordinal out of range throws.
            this.cancelMode = CancelMode.values()[in.readInt()];
            this.indeterminate = in.readByte() != (byte) 0;
            this.hideProgressValue = in.readByte() != (byte) 0;
            this.linkText = in.readString();
            this.linkValue = in.readString();
            if (in.readByte() != (byte) 0) {
                z = true;
            }
            this.keepScreenOn = z;
            this.autoDismissDelay = in.readLong();
            this.progressColor = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the Parcel constructor; each boolean goes out as a single
            // byte, 1 or 0.
            dest.writeString(this.id);
            dest.writeString(this.message);
            dest.writeLong(this.progress);
            dest.writeLong(this.max);
            dest.writeByte((byte) (this.showCancelButton ? 1 : 0));
            dest.writeInt(this.cancelMode.ordinal());
            dest.writeByte((byte) (this.indeterminate ? 1 : 0));
            dest.writeByte((byte) (this.hideProgressValue ? 1 : 0));
            dest.writeString(this.linkText);
            dest.writeString(this.linkValue);
            dest.writeByte((byte) (this.keepScreenOn ? 1 : 0));
            dest.writeLong(this.autoDismissDelay);
            dest.writeInt(this.progressColor);
        }
    }

    /**
     * Callbacks for user actions; each is invoked only while listener is non-null.
     */
    public interface DialogListener {
        void onCancelled(ProgressDialogFragment progressDialogFragment);

        void onConfirmed(ProgressDialogFragment progressDialogFragment);

        void onDismissed(ProgressDialogFragment progressDialogFragment);

        void onLinkClicked(ProgressDialogFragment progressDialogFragment, String str);
    }

    /**
     * Implemented by the host activity so a recreated fragment can look up its listener again by
     * id.
     */
    public interface ListenerProvider {
        DialogListener getListener(String str);

        boolean hasListener(String str);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SystemClock.elapsedRealtime();
        // A fresh creation reads params from the arguments. A recreation takes them from the saved
        // Bundle, together with the listener id, the result flag and the state.
        if (savedInstanceState == null) {
            Bundle argument = getArguments();
            if (argument != null) {
                this.params = (DialogParams) argument.getParcelable("parameter");
            }
        } else {
            this.params = (DialogParams) savedInstanceState.getParcelable("parameter");
            this.listenerId = savedInstanceState.getString("listener_id");
            this.isResultView = savedInstanceState.getBoolean("is_result_view");
            int codeValue = savedInstanceState.getInt("dialog_state");
            // Maps the saved code back: 0 to SUCCESS, 1 to FAILED, 2 to WARNING, and anything else
            // to null.
            this.dialogState = codeValue == 0 ? ResultCode.SUCCESS : codeValue == 1 ? ResultCode.FAILED : codeValue == 2 ? ResultCode.WARNING : null;
        }
        // Missing arguments fall back to default params, so the rest of the method can rely on
        // params being non-null.
        if (this.params == null) {
            this.params = new DialogParams();
        }
        DialogParams dialogParams = this.params;
        boolean z = false;
        // Indeterminate is derived from max and overrides whatever the params held. Max 0 or 1
        // gives a spinning bar; max 2 or more gives a percentage.
        if (dialogParams.max <= 1) {
            z = true;
        }
        dialogParams.indeterminate = z;
        View view = inflater.inflate(R.layout.th_dialog_progress, container);
        this.messageView = (TextView) view.findViewById(R.id.tv_message);
        this.progressBar = (CircularProgressBar) view.findViewById(R.id.cpb_line);
        this.percentageView = (TextView) view.findViewById(R.id.tv_percentage);
        this.progressValueView = (TextView) view.findViewById(R.id.tv_progress_value);
        this.subMessageView = (TextView) view.findViewById(R.id.tv_sub_message);
        this.cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        this.doneButton = (Button) view.findViewById(R.id.btn_done);
        this.secondButton = (Button) view.findViewById(R.id.btn_second_button);
        if (this.params.progressColor != -1) {
            this.progressBar.setProgressColor(this.params.progressColor);
        }
        FrameLayout topLayout = view.findViewById(R.id.v_extend_area_top);
        FrameLayout bottomLayout = view.findViewById(R.id.v_extend_area_bottom);
        this.resultImageView = (ImageView) view.findViewById(R.id.iv_result);
        this.linkView = (TextView) view.findViewById(R.id.tv_link_button);
        view.setKeepScreenOn(this.params.keepScreenOn);
        // A false showCancelButton overrides cancelMode: the dialog is then not cancelable and
        // shows no button.
        if (this.params.showCancelButton) {
            // In Button mode the button is the only way to cancel, so the dialog itself is made
            // non-cancelable.
            if (this.params.cancelMode == CancelMode.Button) {
                setCancelable(false);
                this.cancelButton.setVisibility(0);
            } else {
                setCancelable(true);
                if (this.params.cancelMode == CancelMode.BackKey) {
                    this.cancelButton.setVisibility(8);
                } else {
                    this.cancelButton.setVisibility(0);
                }
            }
        } else {
            setCancelable(false);
            this.cancelButton.setVisibility(8);
        }
        // The link appears only for non-empty linkText. LinkMovementMethod is what delivers taps
        // to the ClickableSpan, and the transparent highlight hides the pressed-state tint.
        if (!TextUtils.isEmpty(this.params.linkText)) {
            this.linkView.setMovementMethod(LinkMovementMethod.getInstance());
            this.linkView.setClickable(true);
            SpannableString spannable = new SpannableString(this.params.linkText);
            spannable.setSpan(new DialogLinkSpan(this, spannable), 0, spannable.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            this.linkView.setText(spannable);
            this.linkView.setHighlightColor(ContextCompat.getColor(getContext(), R.color.transparent));
        }
        this.resultImageView.setVisibility(8);
        this.progressBar.setVisibility(0);
        this.progressBar.setIndeterminate(this.params.indeterminate);
        // The bar is scaled to 0 to 100. For example, progress 30 of max 120 gives 100*30/120 =
        // 25; the product is computed as a long before the cast to int.
        if (!this.params.indeterminate) {
            this.progressBar.setMax(100);
            if (this.params.max > 0) {
                this.progressBar.setProgress((int) ((100 * this.params.progress) / this.params.max));
            }
        }
        this.percentageView.setVisibility(this.params.indeterminate ? 8 : 0);
        this.progressValueView.setVisibility(this.params.indeterminate ? 8 : 0);
        // hideProgressValue hides only the count text; the percentage stays visible.
        if (this.params.hideProgressValue) {
            this.progressValueView.setVisibility(8);
        }
        this.subMessageView.setVisibility(8);
        // Cancelling through the button always goes through a yes/no confirmation, and No just
        // closes that confirmation.
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(ProgressDialogFragment.this.getActivity());
                builder.setTitle((int) R.string.cancel);
                builder.messageRes = R.string.th_cancel_confirm;
                builder.setPositiveButton((int) R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same rule as onCancel: in the result view, yes is reported as a
                        // confirmation.
                        if (ProgressDialogFragment.this.isResultView) {
                            if (ProgressDialogFragment.this.listener != null) {
                                ProgressDialogFragment.this.listener.onConfirmed(ProgressDialogFragment.this);
                            }
                        } else if (ProgressDialogFragment.this.listener != null) {
                            ProgressDialogFragment.this.listener.onCancelled(ProgressDialogFragment.this);
                        }
                    }
                });
                builder.setNegativeButton((int) R.string.no, null);
                // Stored in a field so onDismiss can close it together with this fragment.
                ProgressDialogFragment.this.dialog = builder.create();
                ProgressDialogFragment.this.dialog.setOwnerActivity(ProgressDialogFragment.this.getActivity());
                ProgressDialogFragment.this.dialog.show();
            }
        });
        this.doneButton.setVisibility(8);
        // Done is made visible only in the result view. It calls onHostAttached with the activity
        // before notifying the listener.
        this.doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProgressDialogFragment.this.onHostAttached(ProgressDialogFragment.this.getActivity());
                if (ProgressDialogFragment.this.listener != null) {
                    ProgressDialogFragment.this.listener.onConfirmed(ProgressDialogFragment.this);
                }
            }
        });
        DialogParams dialogParams2 = this.params;
        // Recomputed from max in the same way as above, and then the texts are filled in.
        boolean z2 = this.params.max <= 1;
        dialogParams2.indeterminate = z2;
        this.progressBar.setIndeterminate(this.params.indeterminate);
        this.percentageView.setVisibility(this.params.indeterminate ? 8 : 0);
        // Since indeterminate was just set from max <= 1, reaching this branch means max is at
        // least 2. For example, progress 50 with max 200 gives 25, shown as the percentage string
        // and as "50/200".
        if (!this.params.indeterminate && this.params.max > 0) {
            int curValue = (int) ((100 * this.params.progress) / this.params.max);
            this.percentageView.setText(getString(R.string.th_percentage_text, Integer.valueOf(curValue)));
            this.progressBar.setProgress(curValue);
            this.progressValueView.setText(this.params.progress + "/" + this.params.max);
        }
        this.messageView.setText(this.params.message);
        // The result view hides every progress widget and the link, shows the icon chosen by
        // dialogState (success unless it is FAILED or WARNING), and makes the dialog cancelable
        // whatever cancelMode says.
        if (this.isResultView) {
            this.messageView.setText(this.params.message);
            this.doneButton.setVisibility(0);
            this.cancelButton.setVisibility(8);
            this.percentageView.setVisibility(8);
            this.progressBar.setVisibility(8);
            this.progressValueView.setVisibility(8);
            this.subMessageView.setVisibility(8);
            this.linkView.setVisibility(8);
            this.resultImageView.setVisibility(0);
            this.secondButton.setVisibility(8);
            int imageID = R.drawable.th_ic_vector_success;
            switch (this.dialogState) {
                case FAILED:
                    imageID = R.drawable.th_ic_vector_failed;
                    break;
                case WARNING:
                    imageID = R.drawable.th_ic_vector_warning;
                    break;
            }
            this.resultImageView.setImageResource(imageID);
            setCancelable(true);
        }
        // Only after recreation: the listener field was not saved, so it is fetched again from a
        // ListenerProvider activity.
        if (savedInstanceState != null && (getActivity() instanceof ListenerProvider)) {
            ListenerProvider listenerProvider = (ListenerProvider) getActivity();
            // Presence is checked with params.id, but the lookup uses listenerId; a null
            // listenerId leaves listener null.
            if (listenerProvider.hasListener(this.params.id)) {
                if (this.listenerId != null) {
                    this.listener = listenerProvider.getListener(this.listenerId);
                }
            } else {
                // Without a registered listener, onHostAttached is posted to this thread's Looper,
                // so it runs after the current message, including this onCreateView, has finished.
                new Handler().post(new AttachHostRunnable(this));
            }
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Same keys that onCreateView reads when savedInstanceState is non-null; the state is
        // stored as its code.
        outState.putParcelable("parameter", this.params);
        outState.putString("listener_id", this.listenerId);
        outState.putBoolean("is_result_view", this.isResultView);
        outState.putInt("dialog_state", this.dialogState.code);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling a result view counts as confirmation; cancelling while progress is shown is
        // reported as a cancellation.
        if (this.isResultView) {
            if (this.listener != null) {
                this.listener.onConfirmed(this);
            }
        } else if (this.listener != null) {
            this.listener.onCancelled(this);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Closes the cancel confirmation if it is still open, so it is not left showing after the
        // progress dialog goes away.
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        // Fires on every dismissal, whether or not it came from a cancel.
        if (this.listener != null) {
            this.listener.onDismissed(this);
        }
        super.onDismiss(dialog);
    }
}
