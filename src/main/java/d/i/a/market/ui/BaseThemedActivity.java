/*
 * An MVP activity base that fetches the SparseCache instance before the parent's creation runs.
 */
package d.i.a.market.ui;

import android.os.Bundle;

import mvp.presenter.Presenter;
import mvp.view.MvpActivity;
import d.i.a.task.SparseCache;

import java.util.Objects;

public abstract class BaseThemedActivity<P extends Presenter> extends MvpActivity<P> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getInstance runs before super.onCreate. requireNonNull throws NullPointerException if it
        // returns null.
        Objects.requireNonNull(SparseCache.getInstance());
        super.onCreate(savedInstanceState);
    }
}
