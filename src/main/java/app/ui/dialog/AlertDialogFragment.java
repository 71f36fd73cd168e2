/*
 * Shows a themed, frameless dialog fragment whose body is built by a nested Builder from an
 * inflated th_alert_dialog layout. onCreate resolves the dialog theme from the host's theme.
 * showInHost either shows the fragment at once or, when a BaseActivity host has already saved its
 * state, queues the show on that activity's pendingEntries. Builder.create fills a title area
 * (text, icon, image or custom layout), then a message, custom view or item list. The list uses
 * ItemAdapter for its rows and ItemClickListener for taps. buildDialog returns a Builder dialog
 * with nothing configured and posts onHostAttached to run after it.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;
import java.util.Objects;

import app.activity.BaseActivity;
import app.activity.HostDialogAction;
import app.activity.PendingStartAction;
import d.i.a.market.AttrResolver;
import vpn.flatvpn.proxy.unblock.free.R;

public class AlertDialogFragment<HOST_ACTIVITY extends FragmentActivity> extends DialogFragment {
    public AlertDialogFragment() {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // getActivity() is null before the fragment is attached; in that case no style is set and
        // the DialogFragment defaults stay in place.
        Context context = this.getActivity();
        if (context != null) {
            TypedValue typedValue = new TypedValue();
            // Passing true resolves references, so resourceId holds the final style id; it is 0
            // when the theme lacks the attribute or it is not a reference.
            context.getTheme().resolveAttribute(R.attr.thNoFrameDialogTheme, typedValue, true);
            int themeResId = typedValue.resourceId;
            if (themeResId == 0) {
                themeResId = R.style.ThDialogFragment;
            }

            // The style and theme are set together so the resolved theme replaces the framework
            // Holo Light default whenever it is non-zero.
            int theme = android.R.style.Theme_Holo_Light;
            if (themeResId != 0) {
                theme = themeResId;
            }
            // setStyle only affects dialogs created afterwards, which is why it runs in onCreate,
            // before the dialog is built.
            setStyle(STYLE_NO_FRAME, theme);
        }

    }

    /**
     * Only a BaseActivity host with the state not saved calls dismissAllowingStateLoss(); any other
     * non-null host calls dismiss(); a null host does nothing.
     */
    public void onHostAttached(FragmentActivity host) {
        if (host != null) {
            if (host instanceof BaseActivity) {
                if (!this.isStateSaved()) {
                    this.dismissAllowingStateLoss();
                }
            } else {
                this.dismiss();
            }

        }
    }

    /**
     * A null host is ignored; otherwise the fragment is shown immediately unless a BaseActivity
     * host reports stateSaved, where a FragmentManager commit would throw IllegalStateException.
     */
    public void showInHost(FragmentActivity host, String tag) {
        if (host == null) {
            return;
        }
        if (host instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity)host;
            if (!activity.stateSaved) {
                this.show(activity.getSupportFragmentManager(), tag);
            } else {
                // Defer showing until the host activity can commit fragment transactions again.
                HostDialogAction action = new HostDialogAction(activity, this, tag);

                // PendingEntry is an inner class, so it is created through the activity instance
                // it belongs to.
                BaseActivity.PendingEntry entry = activity.new PendingEntry();
                entry.requestCode = -1;
                entry.resultCode = -1;
                entry.action = new PendingStartAction(activity, action);
                activity.pendingEntries.add(entry);
            }
        } else {
            // A host that is not a BaseActivity has no stateSaved flag to check, so the show is
            // attempted unconditionally.
            this.show(host.getSupportFragmentManager(), tag);
        }

    }

    /**
     * Does nothing once the fragment is detached, because getActivity() then returns null.
     */
    public void finishHost() {
        Activity activity = this.getActivity();
        if (activity != null) {
            activity.finish();
        }

    }

    /**
     * The posted runnable runs after the dialog is built and returned; it re-checks getActivity() because
     * the host may have detached by then.
     */
    public Dialog buildDialog() {
        (new Handler()).post(new Runnable() {
            @Override
            public void run() {
                // The runnable runs on a later loop pass, so the fragment may have been detached
                // in between.
                if (AlertDialogFragment.this.getActivity() == null) {
                    return;
                }
                AlertDialogFragment.this.onHostAttached(AlertDialogFragment.this.getActivity());
            }
        });
        // With no Builder fields set, the title area stays visible (titleVisibility is 0), but
        // title, icon and message are all hidden and no list is added. The no-argument Handler
        // above needs the calling thread to have a Looper.
        return (new Builder(this.getActivity())).create();
    }

    /**
     * Called once for each row bound while a setter is present; the adapter makes the icon view
     * visible after the call.
     */
    public interface ItemIconSetter {
        void bindIcon(ImageView imageView, Item item, int position);
    }

    /**
     * Caches a row's child views; it is stored as the row's tag so recycled rows skip
     * findViewById.
     */
    public static class ViewHolder {
        public ImageView iconView;
        public TextView titleView;
        public TextView descriptionView;
        public RadioButton radioButton;
        public CheckBox checkBox;
    }

    /**
     * Rows come from items, which may be null (zero rows); choiceMode decides which selection
     * control is shown.
     */
    public static class ItemAdapter extends BaseAdapter {
        public List<Item> items;
        public ItemIconSetter iconSetter;
        public ChoiceMode choiceMode;

        public ItemAdapter(List<Item> items, ChoiceMode choiceMode, ItemIconSetter iconSetter) {
            this.items = items;
            this.choiceMode = choiceMode;
            this.iconSetter = iconSetter;
        }

        @Override
        public int getCount() {
            return this.items == null ? 0 : this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return this.items == null ? null : this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so click listeners must identify rows by position, as
            // ItemClickListener does.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled view is assumed to come from this adapter and to already carry a
            // ViewHolder tag.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                holder = new ViewHolder();
                // Passing parent with attachToRoot false gives the row the parent's layout params
                // without adding it to the parent.
                convertView = (ViewGroup) inflater.inflate(R.layout.th_alert_dialog_list_item, parent, false);
                holder.titleView = convertView.findViewById(R.id.tv_name);
                holder.descriptionView = convertView.findViewById(R.id.tv_desc);
                holder.radioButton = convertView.findViewById(R.id.rb_select);
                holder.checkBox = convertView.findViewById(R.id.cb_select);
                holder.iconView = convertView.findViewById(R.id.iv_icon);
                convertView.setTag(holder);
            }

            Item item = this.items.get(position);
            if (item == null) {
                // Objects.requireNonNull throws a NullPointerException here, so a null entry fails
                // before any field is read.
                Objects.requireNonNull(item);
            }

            if (this.iconSetter != null) {
                this.iconSetter.bindIcon(holder.iconView, item, position);
                holder.iconView.setVisibility(View.VISIBLE);
            } else {
                holder.iconView.setVisibility(View.GONE);
            }

            holder.titleView.setText(item.title);
            String description = null;
            if (!TextUtils.isEmpty(description)) {
                holder.descriptionView.setText(description);
                holder.descriptionView.setVisibility(View.VISIBLE);
            } else {
                holder.descriptionView.setVisibility(View.GONE);
            }

            // Visibility is set in every mode because a recycled row may still show the controls
            // from its earlier binding.
            if (this.choiceMode == ChoiceMode.OnlyList) {
                holder.radioButton.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.GONE);
            } else if (this.choiceMode == ChoiceMode.SingleChoice) {
                holder.radioButton.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.GONE);
                holder.radioButton.setChecked(item.checked);
            } else if (this.choiceMode == ChoiceMode.MultipleChoice) {
                holder.radioButton.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(item.checked);
            }

            return convertView;
        }
    }

    public enum ChoiceMode {
        OnlyList,
        SingleChoice,
        MultipleChoice
    }

    /**
     * title is shown as the row text; checked drives the radio button or checkbox in the choice
     * modes.
     */
    public static class Item {
        public CharSequence title;
        public boolean checked;
        public Item() {
        }

        public Item(int id, CharSequence title) {
            this.title = title;
        }
    }

    /**
     * Chooses between the normal and big dimension for the title area height when an image or
     * custom title is shown.
     */
    public enum TitleSize {
        NORMAL,
        BIG
    }

    /**
     * Fields are public and may be set directly or through the chained setters; create() reads
     * them once, when it builds the dialog.
     */
    public static class Builder {
        public Context context;
        public CharSequence title = null;
        public TitleSize titleSize = TitleSize.NORMAL;
        public int messageRes = 0;
        public CharSequence message = null;
        public List<Item> items;
        public ItemIconSetter iconSetter;
        public CharSequence positiveText = null;
        public DialogInterface.OnClickListener positiveListener;
        public CharSequence negativeText = null;
        public DialogInterface.OnClickListener negativeListener;
        public DialogInterface.OnClickListener neutralListener;
        /**
         * A nonzero value is inflated into the title area and counts as an image title.
         */
        public int customLayoutRes;
        public CustomViewCallback customViewCallback;
        /**
         * Only 0 shows the title area; any other value hides it.
         */
        public int titleVisibility = 0;
        public Drawable icon;
        public int titleBackground;
        public Drawable titleImage;
        public boolean titleSingleLine;
        public View customView;

        /**
         * Set by create() when it builds a list.
         */
        public ItemAdapter adapter;

        public Builder setNegativeButton(int textResId, DialogInterface.OnClickListener listener) {
            // getString needs a non-null context, and the text is resolved at the moment this
            // setter is called.
            this.negativeText = this.context.getString(textResId);
            this.negativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textResId, DialogInterface.OnClickListener listener) {
            this.positiveText = this.context.getString(textResId);
            this.positiveListener = listener;
            return this;
        }

        public Builder setTitle(int titleResId) {
            this.title = this.context.getString(titleResId);
            return this;
        }

        public Builder(Context context) {
            this.context = context;
            // The theme attribute is resolved together with the th_primary colour passed as the
            // fallback argument.
            this.titleBackground = AttrResolver.resolveResourceId(context, R.attr.colorThDialogTitleBgPrimary, R.color.th_primary);
        }

        /**
         * Button texts go to the AlertDialog.Builder first. The dialog is then created before the
         * content, so ItemClickListener can be given it, and the content is installed last.
         */
        public AlertDialog create() {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this.context);
            if (this.positiveText != null) {
                alertBuilder.setPositiveButton(this.positiveText, this.positiveListener);
            }

            if (this.negativeText != null) {
                alertBuilder.setNegativeButton(this.negativeText, this.negativeListener);
            }

            boolean showTitle = this.titleVisibility == 0;
            AlertDialog dialog = alertBuilder.create();
            ListView listView = null;
            View contentView = View.inflate(this.context, R.layout.th_alert_dialog, null);
            FrameLayout titleArea = contentView.findViewById(R.id.v_title_area);
            boolean hasTitleImage;
            if (showTitle) {
                hasTitleImage = false;
                if (this.customLayoutRes != 0) {
                    hasTitleImage = true;
                    // With a non-null root, inflate attaches the layout and returns the root, so
                    // onCustomView receives titleArea rather than the inflated child.
                    View customTitleView = LayoutInflater.from(this.context).inflate(this.customLayoutRes, titleArea);
                    if (this.customViewCallback != null) {
                        this.customViewCallback.onCustomView(customTitleView);
                    }
                }

                if (this.titleImage != null) {
                    hasTitleImage = true;
                    ImageView imageTitleView = contentView.findViewById(R.id.iv_image_title);
                    imageTitleView.setVisibility(ImageView.VISIBLE);
                    imageTitleView.setImageDrawable(this.titleImage);
                    // An AnimationDrawable does not play until started, so animated title images
                    // are started here.
                    if (this.titleImage instanceof AnimationDrawable) {
                        ((AnimationDrawable) this.titleImage).start();
                    }
                }

                // Height comes from a dimension picked by titleSize; the title background colour
                // is only applied in this image-title case.
                if (hasTitleImage) {
                    ViewGroup.LayoutParams layoutParams;
                    if (this.titleSize == TitleSize.BIG) {
                        layoutParams = titleArea.getLayoutParams();
                        layoutParams.height = this.context.getResources().getDimensionPixelSize(R.dimen.th_image_title_area_big_height);
                        titleArea.setLayoutParams(layoutParams);
                    } else if (this.titleSize == TitleSize.NORMAL) {
                        layoutParams = titleArea.getLayoutParams();
                        layoutParams.height = this.context.getResources().getDimensionPixelSize(R.dimen.th_image_title_area_normal_height);
                        titleArea.setLayoutParams(layoutParams);
                    }

                    titleArea.setBackgroundResource(this.titleBackground);
                }

                ImageView titleIconView;
                TextView titleView;
                View unusedTitleGroup;
                // The layout has two title/icon groups: the _2 views sit with the image title and
                // the plain ones sit without it. The unused group is hidden.
                if (hasTitleImage) {
                    titleIconView = contentView.findViewById(R.id.iv_title_icon_2);
                    titleView = contentView.findViewById(R.id.tv_title_2);
                    unusedTitleGroup = contentView.findViewById(R.id.v_title_and_icon_1);
                } else {
                    titleIconView = contentView.findViewById(R.id.iv_title_icon);
                    titleView = contentView.findViewById(R.id.tv_title);
                    unusedTitleGroup = contentView.findViewById(R.id.v_title_and_icon_2);
                }

                unusedTitleGroup.setVisibility(ImageView.GONE);
                if (this.title != null) {
                    titleView.setText(this.title);
                    titleView.setVisibility(TextView.VISIBLE);
                } else {
                    titleView.setVisibility(TextView.GONE);
                }

                if (this.icon != null) {
                    titleIconView.setImageDrawable(this.icon);
                    titleIconView.setVisibility(ImageView.VISIBLE);
                } else {
                    titleIconView.setVisibility(ImageView.GONE);
                }

                if (this.titleSingleLine) {
                    titleView.setSingleLine(true);
                    // Middle ellipsizing keeps both the start and the end of a long single-line
                    // title visible.
                    titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                }
            } else {
                titleArea.setVisibility(FrameLayout.GONE);
                // With the title hidden, the plain message view is used, as if there were no image
                // title.
                hasTitleImage = false;
            }

            TextView messageView;
            View otherMessageView;
            // The message view is picked to match the title variant chosen above, and the other
            // one is hidden.
            if (hasTitleImage) {
                messageView = contentView.findViewById(R.id.tv_message_2);
                otherMessageView = contentView.findViewById(R.id.tv_message);
            } else {
                messageView = contentView.findViewById(R.id.tv_message);
                otherMessageView = contentView.findViewById(R.id.tv_message_2);
            }

            otherMessageView.setVisibility(TextView.GONE);
            messageView.setVisibility(TextView.VISIBLE);
            // Precedence is messageRes, then message, then customView, then items. For example, if
            // both message and items are set, only the message shows and no list is built.
            if (this.messageRes > 0) {
                messageView.setText(this.messageRes);
            } else if (this.message != null) {
                messageView.setText(this.message);
            } else {
                List<Item> items;
                if (this.customView != null) {
                    messageView.setVisibility(TextView.GONE);
                    LinearLayout contentLayout = contentView.findViewById(R.id.ll_content);
                    // Existing children of ll_content are removed so that customView is its only
                    // child.
                    contentLayout.removeAllViews();
                    contentLayout.addView(this.customView);
                } else {
                    items = this.items;
                    messageView.setVisibility(TextView.GONE);
                    if (items != null) {
                        listView = contentView.findViewById(R.id.lv_list);
                        listView.setVisibility(ListView.VISIBLE);
                        // Rows always use OnlyList, so they show no radio button or checkbox; the
                        // adapter is also kept in the builder's adapter field.
                        listView.setAdapter(this.adapter = new ItemAdapter(this.items, ChoiceMode.OnlyList, this.iconSetter));
                        listView.setOnItemClickListener(new ItemClickListener(this, dialog));
                    }
                }
            }

            if (listView != null) {
                // A zero divider height removes the lines between rows.
                listView.setDividerHeight(0);
            }

            // Install contentView as the dialog's custom view without spacing.
            dialog.setView(contentView, 0, 0, 0, 0);
            return dialog;
        }

        public interface CustomViewCallback {
            void onCustomView(View view);
        }
    }
}
