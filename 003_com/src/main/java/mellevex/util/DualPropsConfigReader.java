/*
 * Merges two property files into one lookup where the first file wins. getProperty returns the
 * first reader's value when it has one. getProperties copies the second file before the first, so
 * the first overwrites. Both first call checkAndLoad, which asks the readers to reload at most
 * once per checkTimeout milliseconds.
 */
package mellevex.util;

public final class DualPropsConfigReader {
	private final IMPropsConfigReader m_content[] = new IMPropsConfigReader[2];
	private final int m_checkTimeout;
	private long lastCheck = 0L;
	public DualPropsConfigReader(String configFileName, String configFileName2){
      this(configFileName, configFileName2, 0);
	}

	public DualPropsConfigReader(String configFileName, String configFileName2, int checkTimeout){
		 m_content[0] = new IMPropsConfigReader(configFileName);
		 m_content[1] = new IMPropsConfigReader(configFileName2);
		 m_checkTimeout = checkTimeout;
   }
   
   	public synchronized int checkAndLoad(){
   		int res = 2;
		// Within the timeout no reader is asked and 2 is returned; with a timeout of 0 every call
		// checks.
		if (System.currentTimeMillis() < (lastCheck + m_checkTimeout)) {
			return res;
		}
		lastCheck = System.currentTimeMillis();
		for (IMPropsConfigReader impcr : m_content){
			int r = impcr.checkAndLoad();
			// The merged result is 0 if any reader gave 0, else 1 if any gave 1, else 2.
			if (r == 0) {
				res = 0;
			}else if ((r == 1) && (res != 0)){
				res = 1;
			}
   		}
   		return res;
	}

	public String getProperty(String propName, String defValue){
		checkAndLoad();
		for (IMPropsConfigReader impcr : m_content){
			String result = ((IMPropsConfiguration)impcr.getConfiguration()).getProperties().getProperty(propName);
			if (result != null) { 
				return result;
			}
		}
		return defValue;
	}

	public IMProperties getProperties(){
		checkAndLoad();
		IMProperties result = new IMProperties();
		int i = m_content.length;
		while(i > 0) {
			result.putAll(((IMPropsConfiguration)m_content[--i].getConfiguration()).getProperties());
		}
		return result;
   }
}
