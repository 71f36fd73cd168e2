/*
 * Clickable span covering a dialog's whole link text. A click reports the params' linkValue to the
 * fragment's listener, and drawing tints the text with a color looked up from the theme.
 */
package app.ui.dialog;

import android.content.Context;
import android.text.Selection;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

import d.i.a.market.AttrResolver;
import vpn.flatvpn.proxy.unblock.free.R;

public class DialogLinkSpan extends ClickableSpan {
    public final SpannableString text;
    public final ProgressDialogFragment fragment;

    public DialogLinkSpan(ProgressDialogFragment fragment, SpannableString spannableString) {
        this.fragment = fragment;
        this.text = spannableString;
    }

    @Override
    public void onClick(View view) {
        if (fragment.listener != null) {
            fragment.listener.onLinkClicked(fragment, fragment.params.linkValue);
        }
        // Moves the selection to offset 0 so the link text is not left highlighted after the
        // click.
        Selection.setSelection(this.text, 0);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        Context context = fragment.getContext();
        // The color is looked up again on every draw from the fragment's current context, with
        // colorThSecondary and th_clickable_span passed to AttrResolver.
        ds.setColor(ContextCompat.getColor(context, AttrResolver.resolveResourceId(context, R.attr.colorThSecondary, R.color.th_clickable_span)));
    }
}
