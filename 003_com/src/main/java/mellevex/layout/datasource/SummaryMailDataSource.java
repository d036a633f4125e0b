/*
 * Supplies four fixed values to a layout: url, userid, username and listname, all given to the
 * constructor. It has no repeats and nothing is editable.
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

  public SummaryMailDataSource(String url, String userid, String userName, String listName) {
    m_url = url;
    m_userid = userid;
    m_userName = userName;
    m_listName = listName;

  }

  @Override
  public String getValue_(Session session, FieldPointer field) {
    // Field IDs match case-sensitively, and any other ID yields null.
    if ("url".equals(field.m_sfieldID)) {
      return m_url;
    } else if ("userid".equals(field.m_sfieldID)) {
      return m_userid;
    } else if ("username".equals(field.m_sfieldID)) {
      return m_userName;
    } else if ("listname".equals(field.m_sfieldID)) {
      return m_listName;
    }
    return null;
  }

  /**
   * Zero repeats, and setRepeatPointer ignores its input, so repeat sections render nothing.
   */
  @Override
  public int getRepeatCount(Session session, SourcePointer repeatType) {
    return 0;
  }

  @Override
  public int getRepeatPointer(SourcePointer repeatType) {
    return 0;
  }

  @Override
  public void setRepeatPointer(Session session, SourcePointer repeatType, int pointer) {
  }

  /**
   * No form input names are given because no field here is editable.
   */
  @Override
  public String getFormInputName(Session session, FieldPointer field) {
    return null;
  }

  @Override
  public boolean isEditable(Session session, FieldPointer field) {
    return false;
  }

  @Override
  public boolean isEditable(Session session, SourcePointer field) {
    return false;
  }
}
