package mvp.view;

import android.content.Context;
import android.os.Bundle;

import d.i.a.market.ui.ProviderActivity;
import lib.common.base.ui.mvp.annotation.BindPresenter;
import mvp.presenter.Presenter;

/**
 * Creates the presenter that the subclass's BindPresenter annotation names, binds itself to it as
 * its view and loads it; unbinds it on destroy. A screen without the annotation has no presenter.
 */
public abstract class MvpActivity<P extends Presenter> extends ProviderActivity implements BaseView {
    public P presenter;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up on the runtime class, the concrete screen.
        BindPresenter binding = getClass().getAnnotation(BindPresenter.class);
        if (binding != null) {
            try {
                // The presenter class needs a no-argument constructor. Without one, or if the
                // constructor throws, onCreate fails with IllegalStateException.
                presenter = (P) binding.value().getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create the presenter of " + getClass().getName(), e);
            }
            // Bound before onStart calls load, so the presenter already has its view when it
            // loads.
            presenter.bindView(this);
        }
    }

    /**
     * Loads each time the screen comes to the front, once the subclass's onCreate has set up the
     * views that the presenter fills.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.load();
        }
    }

    @Override
    public void onDestroy() {
        // Unbound first, while the activity is still whole.
        if (presenter != null) {
            presenter.unbindView();
        }
        super.onDestroy();
    }

    public P getPresenter() {
        return presenter;
    }

    @Override
    public Context getContext() {
        return this;
    }
}
