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
}
