/*
 * Lets TaskRegistry entries report whether their task is still running without exposing the task's
 * type.
 */
package d.i.a.task;

public interface TaskStatus {

    boolean isRunning();
}
