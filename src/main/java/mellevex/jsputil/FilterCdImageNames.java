/*
 * Filters media session names and, as a side effect, deletes export sessions whose entries are
 * older than a configured number of hours. A name passes only when the base filter accepts it and
 * its file is not older than that limit. An expired entry is always rejected, whether or not its
 * deletion succeeds.
 */
package mellevex.jsputil;

import mellevex.dicom.DicomMediaSession;
import mellevex.imsession.IMEnvBase;
import mellevex.util.DualPropsConfigReader;
import mellevex.util.FilterNames;
import mellevex.util.Helper;
import mellevex.util.Syslog;

import java.io.File;
import java.io.IOException;

/**
 * Special case class providing an accept method that
 * filters cd Image names representing CD Images that are too old
 * to be of any further use.
 */
public class FilterCdImageNames extends FilterNames
{
    /**
     * Age limit in hours. It is read from expiredhours, with a default of 24 when the key is
     * absent, and stays 1000 when the value cannot be parsed.
     */
    private int m_expired;

    public FilterCdImageNames()
    {
        super("mediasession_", 1);
        DualPropsConfigReader cdCfg =
              new DualPropsConfigReader(IMEnvBase.getEnv("CONF") + "/cdburn.conf",
                                        IMEnvBase.getEnv("CASES_HOME") + "/cfg/cdburn.conf");
        String expiredStr = cdCfg.getProperty("expiredhours", "24");
        m_expired = 1000;
        try
        {
            m_expired = Integer.parseInt(expiredStr);
        }
        catch (NumberFormatException e)
        {
            Helper.ERRORLOG("Can't parse expiredhours value:" + expiredStr);
        }
        Syslog.debugLog("ISOexpired:" + m_expired);
    }

    public boolean accept(File dir, String name)
    {
        if (!super.accept(dir, name))
            return false;

        int prefixLength = "mediasession_".length();
        File file = new File(dir, name);
        long fDate = file.lastModified();
        long cDate = System.currentTimeMillis();
        long age = cDate - fDate;
        // 1000L makes the product long, so a large hour count cannot overflow int. The default of
        // 24 gives 86,400,000 ms.
        if (age > m_expired * 1000L * 60 * 60)
        {
            // The session id is the name after the "mediasession_" prefix, for example "abc" from
            // "mediasession_abc".
            String id = name.substring(prefixLength, name.length());
            // Call the DicomMediaSession
            // to erase files from the file system
            DicomMediaSession dms = new DicomMediaSession(id);
            if (dms.doesSessionExist())
            {
                try
                {
                    // A failed deletion is logged, and the entry is still rejected below.
                    dms.delete("system");
                }
                catch (IOException ioEx)
                {
                    Helper.ERRORLOG("DicomMediaSession", "Deleting media export session " + id + "failed");
                }
            }
            return false;
        }
        else
            return true;
    }
}
