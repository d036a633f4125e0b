/*
 * Combines two property files, and the first one takes precedence. getProperty asks the first
 * reader and then the second. getProperties copies the second file and then the first, so the
 * first file's values overwrite. Both reads run checkAndLoad on both readers first.
 */
package mellevex.util;

public final class DualPropsConfigReader {
  private final IMPropsConfigReader[] m_content = new IMPropsConfigReader[2];


  public DualPropsConfigReader(String configFileName, String configFileName2) {
    m_content[0] = new IMPropsConfigReader(configFileName);
    m_content[1] = new IMPropsConfigReader(configFileName2);
  }


  public int checkAndLoad() {
    // 0 from any reader wins over 1, which wins over 2
    int res = 2;
    for (IMPropsConfigReader impcr : m_content) {
      int r = impcr.checkAndLoad();
      if (r == 0)
        res = 0;
      else if (r == 1 && res != 0)
        res = 1;
    }
    return res;
  }


  public String getProperty(String propName, String defValue) {
    checkAndLoad();
    for (IMPropsConfigReader impcr : m_content) {

      String result = ((IMPropsConfiguration)impcr.getConfiguration()).getProperties().getProperty(propName);

      if (result != null)
        return result;
    }

    return defValue;
  }


  public IMProperties getProperties() {
    checkAndLoad();

    IMProperties result = new IMProperties();

    // Counting down adds index 1 before index 0, so the first file wins on duplicate keys.
    for (int i = m_content.length; i > 0;) {

      result.putAll(((IMPropsConfiguration)m_content[--i].getConfiguration()).getProperties());

    }

    return result;
  }

}
