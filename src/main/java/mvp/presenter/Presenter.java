package mvp.presenter;

import mvp.view.BaseView;

/**
 * A screen's presenter as its MvpActivity drives it: bound to the view on create, loaded, unbound
 * on destroy. The screens' presenter contracts extend it.
 */
public interface Presenter {
    /**
     * Called in onCreate; the view stays bound until unbindView in onDestroy.
     */
    void bindView(BaseView view);

    void unbindView();

    void load();
}
