/*
 * Abstract base that takes its presenter type from BaseThemedActivity and overrides onStop only to
 * call the parent, adding no behavior of its own.
 */
package app.ui.base;

import mvp.presenter.Presenter;
import d.i.a.market.ui.BaseThemedActivity;

@SuppressWarnings("unused")
public abstract class StoppableBaseFragment<P extends Presenter> extends BaseThemedActivity<P> {
    @SuppressWarnings("EmptyMethod")
    @Override
    public void onStop() {
        super.onStop();
    }
}
