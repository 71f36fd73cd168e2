package app.activity;

/**
 * A queued action of a BaseActivity, run when it resumes unless it is finishing by then.
 */
public class PendingStartAction implements Runnable {
    public final BaseActivity activity;
    public final Runnable action;

    public PendingStartAction(BaseActivity activity, Runnable action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void run() {
        // A screen that is finishing by resume time drops the action instead of running it.
        if (!activity.isFinishing()) {
            action.run();
        }
    }
}
