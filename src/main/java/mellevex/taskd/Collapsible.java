package mellevex.taskd;

import java.util.Properties;

/**
 * A task whose waiting instances with the same duplicate key collapse into one.
 *
 * @see IMScript#getDuplicateID(String[])
 */
public interface Collapsible
{
    /**
     * @param args the parsed arguments of the task
     * @return the duplicate key and priority of this task instance
     */
    TaskDuplicate getDuplicateID(Properties args);

    /**
     * The arguments the remaining task runs with after another instance collapsed into it.
     *
     * @param argRemains the arguments of the task that stays
     * @param argDies the arguments of the task that is dropped
     * @return the new arguments, or null to keep those of the remaining task
     */
    default String[] getCollapsedArguments(String[] argRemains, String[] argDies)
    {
        return null;
    }

    /**
     * Whether the work files of a task dropped by a collapse are to be cleaned up.
     */
    default boolean shouldCleanupOnCollapse(String[] args)
    {
        return true;
    }
}
