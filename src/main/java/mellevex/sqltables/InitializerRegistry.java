package mellevex.sqltables;

import java.util.HashMap;

/**
 * The <code>InitializerRegistry</code> class creates the column initializer hooks
 * and keeps the batchable ones for reuse.
 */

class InitializerRegistry
{
    HashMap<String, ColumnInitializer> m_registry = new HashMap<String, ColumnInitializer>();

    /**
     * Scans the {@code m_registry} if the hook was used before; create otherwise
     * and return the result.
     * @param initializerName the class name of the hook
     * @return null if the object could not be created, the object otherwise
     */
    public ColumnInitializer getInitializer(String initializerName)
    {
        // Only batchable hooks are cached, so non batchable ones get a new instance on every call
        // and are never shared between columns.
        ColumnInitializer initializer = m_registry.get(initializerName);
        if (initializer == null)
        {   // not yet initialized.
            try
            {
                // Requires a public no argument constructor; a class that is not a
                // ColumnInitializer throws ClassCastException, which is not caught here.
                initializer = (ColumnInitializer) Class.forName(initializerName).newInstance();
            }
            catch (InstantiationException e)
            {
                System.err.println("Could not create conversion hook " + initializerName + ": " + e.getMessage());
                return null;
            }
            catch (IllegalAccessException e)
            {
                System.err.println("Could not create conversion hook for " + initializerName + ": " + e.getMessage());
                return null;
            }
            catch (ClassNotFoundException e)
            {
                System.err.println("Could not find conversion hook " + initializerName + ": " + e.getMessage());
                return null;
            }
            // Caching under the class name gives every column using the same batchable hook one
            // shared instance.
            if (initializer.isBatchable())
                m_registry.put(initializerName, initializer);
        }
        return initializer;
    }
}
