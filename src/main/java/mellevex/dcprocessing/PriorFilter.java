/*
 * Pairs a pattern with the IMType chosen for a column id and VR, and tests a prior's value against
 * that pattern. Before the type's own matching runs, Helper.replace puts the study value in place
 * of $$, so one pattern can compare a study with a prior.
 */
package mellevex.dcprocessing;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.types.IMType;
import mellevex.util.Helper;

class PriorFilter
{
    IMType m_type;
    String m_pattern;

    PriorFilter(String colid, String vr, String pattern)
    {
        m_type = IMType.getTypeFor(colid, vr);
        m_pattern = pattern;
    }


    String getDescription()
    {
        return "Filter type: " + m_type.getClass().getName() + " Pattern: ["+ m_pattern + "]";
    }

    boolean isMatching(Session session, String studyValue, String priorValue, StringBuilder debug)
    {
        String curPattern = Helper.replace(m_pattern, "$$", studyValue);
        boolean breturn = m_type.isMatching(session, curPattern, priorValue, false);
        if (debug != null)
            debug.append("    Filter pattern: ["+curPattern+"]  Prior value: [" + priorValue + "]  isMatching: " + breturn + "\n");
        return breturn;
    }

}
