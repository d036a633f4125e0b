/*
 * Read-only source that steps through a list of study UIDs and holds one database row for the
 * current study. setRepeatPointer on the "study" source queries the study table by STYIUID and
 * places the cursor on the result's first row. getValue_ then reads columns from that row, using
 * the broker to map each field ID to its database column. Because the constructor moves to
 * position 0, the first study is loaded at once when the list is non-empty. showReport decides
 * report visibility from the status and the report right.
 */
package mellevex.layout.datasource;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.layout.datasource.pointer.SourcePointer;
import mellevex.types.IMType;
import mellevex.util.Helper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class NotifyDataSource extends LayoutDataSource {

    public final static String USER = "user";

    private List<String> m_lstudies;
    private final String m_slist;
    private final String m_slistDisp;
    private int m_istudyPointer;
    private ResultSet m_studyRS;
    private final boolean hasReportRight;

    /**
     * A null list becomes empty. The pointer starts at -1 so that the move to 0 below is not
     * skipped by the same-position check. With an empty list the pointer stays -1 and no row is
     * loaded.
     */
    public NotifyDataSource(Session session, String list, String listDisp, List<String> studies, boolean hasReportRight) {
        if (studies != null)
            m_lstudies = studies;
        else
            m_lstudies = new ArrayList<String>();
        m_slist = list;
        m_slistDisp = listDisp;
        m_istudyPointer = -1;
        this.hasReportRight = hasReportRight;
        setRepeatPointer(session, new SourcePointer("study"), 0);
    }

    public String getList() {
        return m_slist;
    }

    public String getListDisp() {
        return m_slistDisp;
    }

    @Override
    public String getFormInputName(Session session, FieldPointer field) {
        return null;
    }

    @Override
    public int getRepeatCount(Session session, SourcePointer repeatType) {
        if ("study".equals(repeatType.m_stable)) {
            return m_lstudies.size();
        }
        // Any repeat source other than "study" reports -1.
        return -1;
    }

    @Override
    public int getRepeatPointer(SourcePointer repeatType) {
        // Returns the study pointer whatever repeatType is passed.
        return m_istudyPointer;
    }

    @Override
    public void setRepeatPointer(Session session, SourcePointer repeatType, int pointer) {
        if ("study".equals(repeatType.m_stable)) {
            // Positions that are unchanged, negative or past the end are ignored without error.
            // For example, with 3 studies, pointer 3 leaves the previous row current.
            if (m_istudyPointer == pointer || pointer < 0 || pointer > m_lstudies.size() - 1)
                return;
            // The pointer is updated before the query runs, so if the query fails, the pointer
            // names the new study while m_studyRS still refers to the closed previous result set.
            m_istudyPointer = pointer;
            if (m_studyRS != null) {
                try {
                    m_studyRS.close();
                } catch (SQLException e) {
                    // dont care if that fails
                }
            }
            try {
                PreparedStatement st = IMEnv.getDB().prepareStatement(
                        "Select * from " + IMEnvBase.getEnv("STUDYTBL") + " where STYIUID=?");
                st.setString(1, m_lstudies.get(pointer));
                m_studyRS = st.executeQuery();
                // Moves onto the first matching row so that getValue_ can read columns without
                // stepping the cursor.
                m_studyRS.next();
            } catch (SQLException e) {
                Helper.ERRORLOG("NotifyDataSource.setRepeatPointer", Helper.throwable2String(e));
            }
        }
    }

    @Override
    public String getValue_(Session session, FieldPointer field) {
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        // Only fields of the "study" source are answered; the field ID is mapped to its database
        // column name before it is read from the current row.
        if ("study".equals(field.m_source.m_stable)) {
            try {
                return IMType.getValueFromRS(m_studyRS, tb.getDbName(field.m_sfieldID));
            } catch (SQLException e) {
                Helper.ERRORLOG("NotifyDataSource.setRepeatPointer", Helper.throwable2String(e));
                return null;
            }
        }
        return null;
    }

    @Override
    public boolean isEditable(Session session, FieldPointer field) {
        return false;
    }

    @Override
    public boolean isEditable(Session session, SourcePointer src) {
        return false;
    }

    /**
     * Can the report be shown
     */
    public boolean showReport(Session session) {
        // The status comes from STAT. Status 80 or higher shows the report to everyone, and any
        // positive status shows it to holders of the report right. For example, 50 shows it only
        // with the right, and 0 never does. A null or non-numeric STAT throws.
        int status = Integer.parseInt(getValue(session, new FieldPointer("study", "STAT")));
        return status >= 80 || (hasReportRight && status > 0);
    }

}
