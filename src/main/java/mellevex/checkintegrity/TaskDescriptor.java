package mellevex.checkintegrity;

import mellevex.exception.IMException;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Properties;

/**
 * A Task Descriptor describes what tasks to execute for a reference of a given type.
 */
class TaskDescriptor extends MacroHandler
{
    private static final long serialVersionUID = 1918691331470982094L;
    
    /** The type of references */
    String m_referenceType;
    
    /** Reference, can be a pattern */
    String m_reference;

    /** Rules for this task descriptor */
    TaskDescriptorRule[] m_rules;
    
    
    /**
     * Public constructor
     *
     * @param referenceType The type of references
     * @param reference A reference; macros may be used
     * @param rules The list of rules. May be null to indicate no rules
     */
    public TaskDescriptor(String referenceType, String reference, TaskDescriptorRule[] rules)
    {
        m_referenceType = referenceType;
        m_reference = reference;
        m_rules = rules;
    }
    
    public String getReferenceType()
    {
        return m_referenceType;
    }
    
    public String getReference()
    {
        return m_reference;
    }
    
    
    /**
     * Check whether reference string matches the reference type and reference.
     *
     * @param referenceType The reference type to compare with
     * @param reference The reference string
     * @return The macro values if matching and null otherwise
     */
    Properties isReferenceMatching(String referenceType, String reference)
    {
        if (!m_referenceType.equals(referenceType))
            return null;
        
        Properties macroValues = new Properties();

        // An exact match returns empty macro values; otherwise the reference is treated as a
        // pattern that fills in the macro values.
        if (m_reference.equals(reference))
            return macroValues;
        
        if (isMatching(m_reference, reference, macroValues))
            return macroValues;
        
        return null;
    }
    
    
    /**
     * Collect tasks for this object to be executed locally.
     *
     * @param debug Debug output
     * @param peer The peer ID
     * @param targetDevice The target device
     * @param tasks A collection receiving the tasks
     * @throws IOException
     * @throws IMException
     */
    boolean collectLocalTasks(Writer debug, String peer, String targetDevice, Collection<Task> tasks)
                        throws IOException, IMException
    {
        debug.write("Collect Local Tasks for " + m_reference + " on "
                    + m_referenceType + " [Peer: " + peer + "; Target Device: "
                    + targetDevice + "]\n");

        if (m_rules == null) {
            debug.write("No rules specified\n");
            return false;
        }
        
        boolean bReturn = false;
        
        for (int i = 0; i < m_rules.length; i++) { 
            // The rule call comes before the OR so every rule is run even once one has returned
            // true.
            bReturn = m_rules[i].collectTasks(debug, peer, targetDevice, tasks) || bReturn;
        }
        
        return bReturn;
    }

    
    /**
     * Test whether object data is available for redirection to a remote device.
     *
     * @param debug Writer where messages will be written
     * @param targetDevice The target device
     * @return true if data redirection is necessary and data is available
     * @throws IOException
     * @throws IMException
     */
     boolean needCollectRemoteTasks(Writer debug, String targetDevice)
                        throws IOException, IMException
    {
        debug.write("Need Collect Remote Tasks for " + m_reference + " on "
                    + m_referenceType + " [Target Device: " + targetDevice + "]\n");

        if (m_rules == null) {
            debug.write("No rules specified\n");
            return false;
        }
        
        boolean bReturn = false;
        
        for (int i = 0; i < m_rules.length; i++) { 
            // The rule call comes before the OR so every rule writes its debug output, not just
            // the ones before the first true.
            bReturn = m_rules[i].needRedirect(debug, targetDevice) || bReturn;
        }
     
        return bReturn;
     }
     
     
     /**
      * Substitute macros in the task descriptor by actual data.
      *
      * @param macroValues A key/value list providing the substitutions
      * @return The task descriptor with macros replaced by values
      */
     TaskDescriptor createTaskDescriptor(Properties macroValues)
     {
         // Unlike the collect methods, this assumes m_rules is not null and would throw on a
         // descriptor built without rules.
         TaskDescriptorRule[] newRules = new TaskDescriptorRule[m_rules.length];
         
         for (int i = 0; i < m_rules.length; i++)
             newRules[i] = m_rules[i].createTaskDescriptorRule(macroValues);
         
         String newReference = replaceMacros(m_reference, macroValues); 
         
         // Returns null when the reference macros cannot be replaced, even though the rules have
         // already been copied.
         if (newReference == null)
            return null;
         
         return new TaskDescriptor(m_referenceType, newReference, newRules);
     }
}
