/*
 * Upgrade screen built on UpgradeContext and bound to LicenseUpgradePresenter. The start helper
 * puts a media string into the intent. onCreate reads it back before the base class is created, so
 * getLicenseMedia can return it, and then styles the status bar and title bar. Two nested dialog
 * fragments support the flow. One reports a payment failure and offers a contact action. The other
 * collects an email address: its action button stays disabled until the text matches an email
 * pattern, and the field can be filled from an account picker result.
 */
package vpn.xnetwork.main.ui.activity;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.welvelix.common.ui.view.TitleBar;

import app.ui.dialog.AlertDialogFragment;
import lib.common.license.ui.activity.UpgradeContext;
import lib.common.base.ui.mvp.annotation.BindPresenter;

import com.welvelix.license.ui.presenter.LicenseUpgradePresenter;

import app.network.server.LicenseChecker;
import app.ui.listener.ChooseAccountClickListener;
import app.ui.listener.ContactPaymentClickListener;
import app.ui.listener.ContactUsClickListener;
import app.ui.listener.DismissDialogClickListener;

import vpn.flatvpn.proxy.unblock.free.R;

@BindPresenter(LicenseUpgradePresenter.class)
public class AppLicenseUpgradeActivity extends UpgradeContext {

    /**
     * Stays null when the activity starts without the extra. getLicenseMedia returns it as is.
     */
    public String licenseMedia;

    public static void start(Activity activity, String licenseMedia) {
        Intent intent = new Intent(activity, AppLicenseUpgradeActivity.class);
        // This key must match the one read in onCreate.
        intent.putExtra("license://media", licenseMedia);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            // Read before super.onCreate, so the field is already set if the base class calls
            // getLicenseMedia during its own creation.
            licenseMedia = intent.getStringExtra("license://media");
        }
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        int statusBarColor = ContextCompat.getColor(this, vpn.flatvpn.proxy.unblock.free.R.color.th_primary);
        window.setStatusBarColor(statusBarColor);

        TitleBar titleBar = findViewById(vpn.flatvpn.proxy.unblock.free.R.id.title_bar);
        TitleBar.Configure titleBarConfigure = titleBar.getConfigure();
        // Makes the title background transparent and its buttons white. Both settings take effect
        // when build is called.
        titleBar.titleBackgroundColor = ContextCompat.getColor(this, vpn.flatvpn.proxy.unblock.free.R.color.transparent);
        titleBarConfigure.setButtonColorRes(vpn.flatvpn.proxy.unblock.free.R.color.white);
        titleBarConfigure.build();
    }

    @Override
    public int getLogoResId() {
        return vpn.flatvpn.proxy.unblock.free.R.mipmap.ic_launcher;
    }

    @Override
    public String getLicenseMedia() {
        return licenseMedia;
    }

    @Override
    public boolean isPlayServicesAvailable() {
        return LicenseChecker.isProUser(this);
    }

    @Override
    public void showPaymentFailedDialog(String message) {
        PaymentFailedDialogFragment fragment = new PaymentFailedDialogFragment();
        // Not cancelable, so back presses and taps outside cannot close it; only its own buttons
        // can.
        fragment.setCancelable(false);
        fragment.showInHost(this, "PaymentFailedDialogFragment");
    }

    public static class PaymentFailedDialogFragment extends AlertDialogFragment<AppLicenseUpgradeActivity> {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Context context = getContext();
            // Inflated with no parent because the dialog builder takes this view as its whole
            // custom content.
            View view = View.inflate(context, vpn.flatvpn.proxy.unblock.free.R.layout.dialog_common, null);
            TextView titleView = view.findViewById(vpn.flatvpn.proxy.unblock.free.R.id.tv_title);
            TextView msgView = view.findViewById(vpn.flatvpn.proxy.unblock.free.R.id.tv_msg);
            Button actionButton = view.findViewById(vpn.flatvpn.proxy.unblock.free.R.id.btn_action);
            View closeButton = view.findViewById(vpn.flatvpn.proxy.unblock.free.R.id.btn_close);

            titleView.setText(vpn.flatvpn.proxy.unblock.free.R.string.dialog_title_payment_failed);
            msgView.setText(vpn.flatvpn.proxy.unblock.free.R.string.dialog_msg_payment_failed);
            closeButton.setVisibility(View.VISIBLE);

            actionButton.setText(vpn.flatvpn.proxy.unblock.free.R.string.contact_us);
            actionButton.setOnClickListener(new ContactUsClickListener(this));

            closeButton.setOnClickListener(new DismissDialogClickListener(this));

            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(context);
            // The builder's title is hidden because the inflated layout has its own title text.
            builder.titleVisibility = View.GONE;
            builder.customView = view;
            return builder.create();
        }
    }

    public static class ContactPaymentFailedDialogFragment extends AlertDialogFragment<AppLicenseUpgradeActivity> {

        public Handler handler;
        public EditText emailEditText;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            handler = new Handler();
            Context context = getContext();
            View view = View.inflate(context, vpn.flatvpn.proxy.unblock.free.R.layout.dialog_contact_payment_failed, null);
            TextView titleView = view.findViewById(vpn.flatvpn.proxy.unblock.free.R.id.tv_title);
            TextView msgView = view.findViewById(vpn.flatvpn.proxy.unblock.free.R.id.tv_msg);
            emailEditText = view.findViewById(vpn.flatvpn.proxy.unblock.free.R.id.et_email);
            TextView googleAccountView = view.findViewById(vpn.flatvpn.proxy.unblock.free.R.id.tv_use_google_account);
            Button actionButton = view.findViewById(vpn.flatvpn.proxy.unblock.free.R.id.btn_action);
            // Starts disabled. Only the text watcher below turns it on.
            actionButton.setEnabled(false);

            titleView.setText(vpn.flatvpn.proxy.unblock.free.R.string.contact_us);
            msgView.setText(vpn.flatvpn.proxy.unblock.free.R.string.dialog_msg_payment_failed);

            // action is enabled only for a valid email address
            emailEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // matches() requires the whole text to be an email address, so any extra
                    // character before or after it keeps the button disabled.
                    actionButton.setEnabled(Patterns.EMAIL_ADDRESS.matcher(editable).matches());
                }
            });

            // Stays false below API 26, where Play Services are not checked.
            boolean has = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                has = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getContext()) == ConnectionResult.SUCCESS;
            }

            googleAccountView.setVisibility(has ? View.VISIBLE : View.GONE);
            googleAccountView.setVisibility(View.GONE);
            // The listener is attached whatever the view's visibility is.
            googleAccountView.setOnClickListener(new ChooseAccountClickListener(this));

            actionButton.setOnClickListener(new ContactPaymentClickListener(this));

            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getContext());
            builder.titleVisibility = View.GONE;
            builder.customView = view;
            return builder.create();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only an OK result for request code 27 fills the field. The returned account name
            // replaces any typed text, and setText makes the watcher check the button state again.
            if (requestCode == 27 && resultCode == Activity.RESULT_OK) {
                String result = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                emailEditText.setText(result);
            }
        }
    }
}
