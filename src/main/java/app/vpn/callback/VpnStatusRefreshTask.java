/*
 * A runnable that VpnStateReporter posts with a delay; when it runs, it asks the presenter to
 * refresh its status.
 */
package app.vpn.callback;

public final class VpnStatusRefreshTask implements Runnable {
    public final VpnStateReporter reporter;

    public VpnStatusRefreshTask(VpnStateReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public final void run() {
        this.reporter.presenter.refreshStatus();
    }
}
