/*
 * Builds the log-level choices once, at class load, from OperLogEntry.LEVEL. OBJECT and SERIES are
 * left out and the names are sorted case-insensitively; enumValues returns this shared array.
 */
package mellevex.types.enumeration;

import mellevex.util.Helper;
import mellevex.util.OperLogEntry;

/**
 * Log level
 * 
 */
public final class IMTypell extends IMTypeEnum {
    static String[] m_allLevels;
    static {
    	try {
    		OperLogEntry.LEVEL[] levels = OperLogEntry.LEVEL.values();
    		// Leave out the "Object" and "Series" levels

    		m_allLevels = new String[levels.length - 2];
    		int j = 0;
    		for (int i=0; i < levels.length; i++) {
    			if (!OperLogEntry.LEVEL.OBJECT.equals(levels[i]) && !OperLogEntry.LEVEL.SERIES.equals(levels[i])) {
    				m_allLevels[j++] = levels[i].getName();
    			}
    		}
    		m_allLevels = Helper.sortCaseInSensitive(m_allLevels);
    	} catch (Exception e) {
    		e.printStackTrace();
    		throw e;
    	}
    }
    
	public String[] enumValues() {
		return m_allLevels;
	}
}
