package mellevex.taskd.visitors;

import mellevex.taskd.TaskObject;

/**
 * An operation run on each running task (Taskd.visitRunningTasks).
 */
public interface TaskVisitor {
    void visitTask(TaskObject task);
}
