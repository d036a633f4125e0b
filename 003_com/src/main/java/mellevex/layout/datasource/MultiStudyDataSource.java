/*
 * Presents several studies as one layout source by building one SingleStudyDataSource per study
 * UID and loading each through a DcmLDSEntry at construction. Per-study values are looked up in a
 * map keyed by study UID. Editability and the order and shortcut flags all come from the first
 * study in the array. Only STAT is computed across all studies; any other field gives null unless
 * it is a system field. Repeat count and pointer are always zero.
 */
package mellevex.layout.datasource;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.layout.datasource.pointer.SourcePointer;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class MultiStudyDataSource extends LayoutDataSource implements Serializable, StudyDataSource {

    private static final long serialVersionUID = 1L;
    private String[] m_studies;
    private Map<String, SingleStudyDataSource> m_ssdsMap = new HashMap<String, SingleStudyDataSource>();
    private Properties m_extraPars;
    private final Session m_session;

    /**
     * The editor name passed in depends on whether bOrder classifies the study as an order. A load
     * failure is only printed, and the source is still put in the map. A duplicate UID replaces
     * its map entry but stays twice in m_studies, so getAllValues queries it twice.
     */
    public MultiStudyDataSource(Properties extraPars, String[] studies, Session session) {
        m_session = session;
        m_studies = studies;
        m_extraPars = extraPars;
        for (String study : m_studies) {
            SingleStudyDataSource ssds = new SingleStudyDataSource(
                    SingleStudyDataSource.bOrder(study) ? "pacsStudyEdit.Order" : "pacsStudyEdit");

            DcmLDSEntry entry = new DcmLDSEntry(ssds);
            ssds.setEntry(session, entry);
            try {
                entry.initFromExisting(session, study);
            } catch (Exception e) {
                e.printStackTrace();
            }
            m_ssdsMap.put(study, ssds);
        }
    }

    @Override
    public String getValue_(Session session, FieldPointer field) {
        // STAT is the highest status across all studies, starting from -80. For example, studies
        // with 40 and 80 give "80", and an empty study array gives "-80". A null or non-numeric
        // value throws NumberFormatException.
        if ("STAT".equals(field.m_sfieldID)) {
            int res = -80;
            for (String value : getAllValues(session, field)) {
                res = Math.max(res, Integer.parseInt(value));
            }
            return "" + res;
        } else
            return null;
    }

    public String getValue(Session session, String study, FieldPointer field) {
        // A UID not given to the constructor finds no map entry and causes a NullPointerException.
        return m_ssdsMap.get(study).getValue(session, field);
    }

    /**
     * Values follow the order of the study array, and nulls are kept, one entry per array element.
     */
    public List<String> getAllValues(Session session, FieldPointer field) {
        List<String> result = new Vector<String>();
        for (String study : m_studies) {
            result.add(getValue(session, study, field));
        }
        return result;
    }

    @Override
    public String getFormInputName(Session session, FieldPointer field) {
        // The bare field ID is used as the input name, with no study or table prefix.
        return field.m_sfieldID;
    }

    @Override
    public int getRepeatCount(Session session, SourcePointer repeatType) {
        return 0;
    }

    @Override
    public int getRepeatPointer(SourcePointer repeatType) {
        return 0;
    }

    @Override
    public boolean isEditable(Session session, FieldPointer field) {
        // This and the flag methods below need at least one study; an empty array throws
        // ArrayIndexOutOfBoundsException.
        return m_ssdsMap.get(m_studies[0]).isEditable(session, field);
    }

    @Override
    public boolean isEditable(Session session, SourcePointer field) {
        return m_ssdsMap.get(m_studies[0]).isEditable(session, field);
    }

    @Override
    public void setRepeatPointer(Session session, SourcePointer repeatType, int pointer) {
        throw new RuntimeException("Unimplemented method.");
    }

    @Override
    public boolean isOrder() {
        return m_ssdsMap.get(m_studies[0]).isOrder();
    }

    @Override
    public boolean isOrderEdit() {
        return m_ssdsMap.get(m_studies[0]).isOrderEdit();
    }

    @Override
    public boolean isOrderCreation() {
        return m_ssdsMap.get(m_studies[0]).isOrderCreation();
    }

    @Override
    public boolean isShortcut() {
        return m_ssdsMap.get(m_studies[0]).isShortcut();
    }

    @Override
    public boolean isSanitizedShortcut() {
        return m_ssdsMap.get(m_studies[0]).isSanitizedShortcut();
    }

    @Override
    public Properties getExtraPars() {
        return m_extraPars;
    }

    public Session getSession() {
        return m_session;
    }

    /**
     * Uses the session captured at construction instead of one supplied by the caller.
     */
    public String getValue(String study, FieldPointer field) {
        return getValue(m_session, study, field);
    }

}
