/*
 * An activity that serves progress dialogs. hasListener reports whether the task registered under
 * a tag is still running. getListener returns the listener a subclass stored in providers under
 * that tag.
 */
package d.i.a.market.ui;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import app.ui.dialog.ProgressDialogFragment;
import d.i.a.task.TaskRegistry;
import d.i.a.task.TaskStatus;

public abstract class ProviderActivity extends ThemedActivity implements ProgressDialogFragment.ListenerProvider {

    public Map<String, ProgressDialogFragment.DialogListener> providers = new HashMap<String, ProgressDialogFragment.DialogListener>();

    public ProviderActivity() {
        super();
    }

    @Override
    public boolean hasListener(String tag) {
        TaskStatus status = null;
        // The registry holds weak references, so a tag that was never registered, or whose task
        // object has been garbage collected, counts as not running.
        WeakReference<TaskStatus> w = TaskRegistry.getInstance().registry.get(tag);
        if (w != null && w.get() != null) {
            status = w.get();
        }

        if (status != null && status.isRunning()) {
            return true;
        }
        return false;
    }

    @Override
    public ProgressDialogFragment.DialogListener getListener(String tag) {
        // Returns null when nothing is stored under the tag.
        return providers.get(tag);
    }
}
