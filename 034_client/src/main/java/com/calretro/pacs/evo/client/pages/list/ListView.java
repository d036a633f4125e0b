/*
 * Builds the list page for a place by choosing a panel from the place's list type, and gives the
 * presenter that page's base panel. Logs and the named archive, user, group, folder and other
 * lists each get a fresh ListBasePanel. Every other type is shown in the shared WorklistPanel,
 * either as a folder worklist or as one built from the place. getBasePanel returns the stored
 * panel, or for WORKLIST asks WorklistPanel for its active one.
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

public class ListView extends ResizeLayoutPanel implements ListPresenter.ListDisplay {
	
	/**
	 * Set only in the ListBasePanel branches and left null in the worklist branch, which is why
	 * getBasePanel needs its fallback.
	 */
	private BasePanel basePanel = null;
	private ListType listType;

	public ListView(App app, ListPlace place) {
		// Each stylesheet is injected before any panel is built, so widgets render with their
		// styles in place.
		Resources.INSTANCE.cssList().ensureInjected();
		Resources.INSTANCE.cssPatientFolder().ensureInjected();
		Resources.INSTANCE.cssTopBar().ensureInjected();
		Resources.INSTANCE.cssWhoomPopup().ensureInjected();
		com.calretro.pacs.modules.gwt.nyui.client.resources.Resources.INSTANCE.cssForm().ensureInjected();
		
		
		final ListParams listParams = ListParams.getListParamsForType(place.getType());

		listType = place.getType();
		switch (place.getType()) {
			case LOGS:

				// Log filters become read-only when the session lacks the SeeLog right.
				place.setReadonlyFilters(!app.getSession().getRights().hasRight(PacsRight.SeeLog));
				setWidget(basePanel = new ListBasePanel(app, listParams, listParams.getLayout(), BasePanel.EmbedMode.NONE, place));
				break;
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
				setWidget(basePanel = new ListBasePanel(app, listParams, listParams.getLayout(), BasePanel.EmbedMode.NONE, place));
				break;
			default:
				if (place.getOperatingMode().equals(ListPlace.OperatingMode.FOLDER)) {
					// A folder worklist is described by a ListElem marked as a folder view and
					// naming the folder's user and name.
					ListElem le = new ListElem();
					le.setFolderView(true);
					le.setFolderUser(place.getUser());
					le.setFolderName(place.getName());

					WorklistPanel wp = WorklistPanel.getWorklistPanel();
					setWidget(wp);
					wp.addWorklist(le, -1, true);
				}
				else {
					setWidget(WorklistPanel.getWorklistPanel(place));
				}
		}
	}

	@Override
	public BasePanel getBasePanel() {
		if (basePanel != null) {
			return basePanel;
		}
		else if (ListType.WORKLIST.equals(listType)) {
			return WorklistPanel.getActBasePanel();
		}
		else {
			return null;
		}
	}
}
