/*
 * Chooses the panel shown for a list place. Administrative and other-list types reuse a
 * ListBasePanel kept in a static map keyed by list type. Every remaining type is delegated to the
 * shared WorklistPanel, either as a folder worklist or for the place directly. Stylesheets are
 * injected first, so the panels render styled.
 */
package com.calretro.pacs.evo.client.pages.list;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.place.ListPlace;
import com.calretro.pacs.evo.client.list.gui.BasePanel;
import com.calretro.pacs.evo.client.list.gui.ListBasePanel;
import com.calretro.pacs.evo.client.list.gui.tab.WorklistPanel;
import com.calretro.pacs.evo.shared.resources.Resources;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.list.params.ListParams;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.google.gwt.user.client.ui.ResizeLayoutPanel;

import java.util.HashMap;
import java.util.Map;

public class ListView extends ResizeLayoutPanel implements ListPresenter.ListDisplay {

  private BasePanel basePanel = null;
  private ListType listType;

  public ListView(final App app, ListPlace place) {
    Resources.INSTANCE.cssList().ensureInjected();
    Resources.INSTANCE.cssPatientFolder().ensureInjected();
    Resources.INSTANCE.cssTopBar().ensureInjected();
    Resources.INSTANCE.cssWhoomPopup().ensureInjected();
    com.calretro.pacs.modules.gwt.nyui.client.resources.Resources.INSTANCE.cssForm().ensureInjected();

    ListParams listParams = ListParams.getListParamsForType(place.getType());
    listType = place.getType();
    
    // LOGS has no break, so after setting its filter mode it falls through and gets a cached base
    // panel like the cases below it.
    switch (place.getType()) {
    case LOGS:
      // Users without the SeeLog right get read-only filters on the log list.
      if (!app.getSession().getRights().hasRight(PacsRight.SeeLog)) {
        place.setReadonlyFilters(true);
      } else {
        place.setReadonlyFilters(false);
      }
    case CORRECTIONS_EXPIRED:
    case OTHERLISTS_WORKLIST:
    case OTHERLISTS_ARCHIVE:
    case OTHERLISTS_CORRECTIONS_EXPIRED:
    case OTHERLISTS_FOLDERS:
    case OTHERLISTS_GROUPORDERS:
    case OTHERLISTS_GROUPS:
    case OTHERLISTS_LOGS:
    case OTHERLISTS_MCS:
    case OTHERLISTS_NUKEDSTUDIES:
    case OTHERLISTS_USERS:
    case FOLDERS:
    case DOCTYPES:
    case GROUPORDERS:
    case GROUPS:
    case USERS:
    case ARCHIVE:
    case MCS:
    case NUKEDSTUDIES:
      // A cached panel is shown again as is, so it keeps its state across visits. Only the first
      // visit to a type builds a new ListBasePanel from that visit's place.
      BasePanel basePanel = m_basepanels.get(place.getType());
      if (basePanel == null) {
        basePanel = new ListBasePanel(app, listParams, listParams.getLayout(), BasePanel.EmbedMode.NONE, place);
        m_basepanels.put(place.getType(), basePanel);
      }
      setWidget(basePanel);
      break;
    default:
      // Folder mode opens a folder worklist for the place's user and folder name on the shared
      // worklist panel.
      if (place.getOperatingMode().equals(ListPlace.OperatingMode.FOLDER)) {
        ListElem le = new ListElem();
        le.setFolderView(true);
        le.setFolderUser(place.getUser());
        le.setFolderName(place.getName());
        WorklistPanel wp = WorklistPanel.getWorklistPanel();
        setWidget(wp);
        wp.addWorklist(le, -1, true);
      } else {
        setWidget(WorklistPanel.getWorklistPanel(place));
      }
      break;
    }
  }

  // BasePanel instances are cached per list type.
  private static Map<ListType, BasePanel> m_basepanels = new HashMap<ListType, BasePanel>();
  
  /**
   * For WORKLIST, it falls back to the worklist's currently active base panel. Any other type
   * without a stored panel yields null.
   */
  public BasePanel getBasePanel(){
    if(basePanel != null){
      return basePanel;
    }
    else if(ListType.WORKLIST.equals(listType)){
      return WorklistPanel.getActBasePanel();
    }
    
    return null;
  }
}
