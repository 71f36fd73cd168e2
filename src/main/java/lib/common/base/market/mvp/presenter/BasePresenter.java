package lib.common.base.market.mvp.presenter;

import mvp.presenter.Presenter;
import mvp.view.BaseView;

/**
 * Holds the bound view, null while none is bound; attachView and detachView are the hooks that
 * subclasses override.
 */
public abstract class BasePresenter<V extends BaseView> implements Presenter {
    public V view;

    @SuppressWarnings("unchecked")
    @Override
    public final void bindView(BaseView view) {
        // Unchecked cast: a view of the wrong type fails only where it is used as V, not here.
        this.view = (V) view;
        attachView(this.view);
    }

    @Override
    public final void unbindView() {
        // detachView runs while view is still set, so subclasses can still reach the view there.
        detachView();
        view = null;
    }

    public void attachView(V view) {
    }

    public void detachView() {
    }

    @Override
    public void load() {
    }
}
