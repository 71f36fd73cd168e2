/*
 * Keeps one process-wide map from task id to a weak reference to that task's TaskStatus. The map
 * is created on the first getInstance call using double-checked locking.
 */
package d.i.a.task;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class TaskRegistry {

    public static TaskRegistry instance;
    /**
     * BaseAsyncTask puts an entry here in onPreExecute and removes it in onPostExecute, both of
     * which AsyncTask runs on the main thread.
     */
    public Map<String, WeakReference<TaskStatus>> registry;

    public TaskRegistry() {
        this.registry = new HashMap<>();
    }

    public static TaskRegistry getInstance() {
        if (instance == null) {
            synchronized (TaskRegistry.class) {
                if (instance == null) {
                    instance = new TaskRegistry();
                }
            }
        }
        return instance;
    }
}
