package app.purchase.ui;

import android.util.Pair;

import app.logs.KeyValue;
import mvp.presenter.Presenter;

import java.io.File;

/**
 * Presenter-side callbacks for the purchase screen, covering the purchase, verification, restore,
 * delete and export results.
 */
public interface PurchaseCallback extends Presenter {

    void showMessage(String message);

    void saveCredentials(String publicKey, String merchantId);

    void onPurchase(KeyValue val);

    void onVerified(String orderId, String sign, boolean isPurchased);

    void onFileDeleted(File file);

    void onRestored(String message);

    Pair<String, String> getKeyPair();

    void onFileExported(File file);
}
