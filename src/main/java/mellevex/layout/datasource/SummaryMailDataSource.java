/*
 * Read-only data source for summary mail layouts that serves four values fixed at construction:
 * fields "url", "userid", "username" and "listname" map to them, and any other field yields null.
 * It has no repeating groups, no form input names and no editable fields, so a layout can only
 * display these values.
 */
package mellevex.layout.datasource;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.layout.datasource.pointer.SourcePointer;

public class SummaryMailDataSource extends LayoutDataSource {
    private String m_url;
    private String m_userid;
    private String m_userName;
    private String m_listName;

    public SummaryMailDataSource(Session session, String url, String userid, String userName, String listName) {
        super(session);
        m_url = url;
        m_userid = userid;
        m_userName = userName;
        m_listName = listName;
    }

    @Override
    public String getValue_(FieldPointer field) {
        // Matching uses the field ID alone and is case-sensitive, so "userName" yields null; the
        // field's source is not checked.
        if("url".equals(field.m_sfieldID))
            return m_url;
        else if("userid".equals(field.m_sfieldID))
            return m_userid;
        else if("username".equals(field.m_sfieldID))
            return m_userName;
        else if("listname".equals(field.m_sfieldID))
            return m_listName;
        else
            return null;
    }

    @Override
    public int getRepeatCount(SourcePointer repeatType) {
        // No repeating groups: count and pointer are always 0, and setting the pointer does
        // nothing.
        return 0;
    }

    @Override
    public int getRepeatPointer(SourcePointer repeatType) {
        return 0; 
    }

    @Override
    public void setRepeatPointer(SourcePointer repeatType, int i) {
    }

    @Override
    public String getFormInputName(Session session, FieldPointer field) {
        return null;
    }

    @Override
    public boolean isEditable(Session session, FieldPointer field) {
        return false;
    }

    @Override
    public boolean isEditable(SourcePointer field) {
        return false;
    }
}
