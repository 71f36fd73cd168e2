package app.purchase.ui;

import android.content.Context;

import app.logs.KeyValue;
import mvp.view.BaseView;

import java.io.File;
import java.util.List;

/**
 * Screen contract for showing purchases and files, with loading, progress and error states pushed
 * in.
 */
public interface FeedbackView extends BaseView {

    void showPurchases(List<KeyValue> items, int selectedPosition);

    void setLoading(boolean setLoading);

    void hideProgress();

    void showFiles(List<File> files);

    Context getContext();

    void showError(String message);
}
