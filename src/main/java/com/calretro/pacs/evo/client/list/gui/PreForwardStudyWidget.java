/*
 * Warns before a forward that some selected items will not be forwarded. It lists orders, and
 * items that reside on multiple mounts, in two tables and offers to go on with the rest. The
 * constructor builds all the content from the lists it is given, and init does nothing. Loading is
 * finished from outside by calling loadCompleted, which sets the confirm parameters and the
 * confirm button state. Continuing opens a new critical notification that holds a
 * ForwardStudyWidget for the good items only.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.eptypes.Batchable;
import com.calretro.pacs.evo.client.eptypes.EPType;
import com.calretro.pacs.evo.client.notificationcenter.Icon;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.NotificationActionWidget;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.shared.resources.Resources;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainColId;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;

import java.util.ArrayList;
import java.util.List;

public class PreForwardStudyWidget extends BasePopup implements NotificationActionWidget {

	private String titleText = Messages.INSTANCE.EXCEPTION_CASES_FORWARD_UNFORWARDABLE_PLURAL();
	
	private List<String> m_goodOnes;
	private App app;
	
	
	public PreForwardStudyWidget(App app,ArrayList<Batchable> orders, List<String> goodOnes, ArrayList<Batchable> multiples) {
		m_goodOnes = goodOnes;
		{
			Resources.INSTANCE.cssNotificationWidgets().ensureInjected();
			this.app = app;
			setStyleName("ForwardStudyPanel");
			// The five column ids shown in both tables, in this order; their header labels come
			// from DomainColId.getFieldName.
			String[] colids = {"PANM",  "MODY",  "STAT",  "DATE",  "ACCN"}; 
			
			// Each table is added only when its list is non-empty. It has a header in row 0 and
			// item i in row i + 1, and missing values show as "-".
			if (orders.size() > 0) {
				
				Label l = new Label (Messages.INSTANCE.tabOrders());
				l.setStyleName("Label");
 
				add(l);
				
				Grid g = new Grid (orders.size()+1,colids.length);

				for (int j = 0; j < colids.length; j++) {
					g.setWidget (0, j, new Label (DomainColId.getFieldName(colids[j])));
				}
				
				for (int i = 0; i < orders.size(); i++) {
					
					Batchable row = orders.get(i);
					for (int j = 0; j < colids.length; j++) {
						String val = getColIdValueFormatted(colids[j],row);
						if (val == null) val = "-";
						g.setWidget (i+1, j, new Label (val));
					}
				}
				
				add(g);
			}
			if (multiples.size() > 0) {
				Label l = new Label (Messages.INSTANCE.CASES_FORWARD_RESIDES_MULTIPLE_MOUNTS());				
				l.setStyleName("Label");
				add(l);
				
				Grid g = new Grid (multiples.size()+1,colids.length);
				for (int j = 0; j < colids.length; j++) {
					g.setWidget (0, j, new Label (DomainColId.getFieldName(colids[j])));
				}
				for (int i = 0; i < multiples.size(); i++) {
					
					Batchable row = multiples.get(i);
					for (int j = 0; j < colids.length; j++) {
						String val = getColIdValueFormatted(colids[j],row);
						if (val == null) val = "-";
						g.setWidget (i+1, j, new Label (val));

					}
				}
				
				add(g);
			}
		}
	}

	@Override
	public void init() {
		
	}

	
	/**
	 * Returns null for a missing value. Otherwise, when EPType has a type for the column, that
	 * type's shared displayText turns the raw value into display text; if not, the raw value is
	 * returned.
	 */
	public String getColIdValueFormatted(String colId,Batchable row) {
		String val = row.getValue(colId);
		if (val == null) return null;
		EPType type = EPType.getTypeFor(colId);
		if (type != null) {
			val = type.getSharedType().displayText(val);			
		}
		return val;
	}

	/**
	 * Only clears the flag; any button parameters from an earlier loadCompleted call stay in
	 * place.
	 */
	public void resetToLoading() {
		loadCompleted = false;
	}

	/**
	 * confirmButton has to be set before this is called, since both branches use it. With no good
	 * items, no confirm parameters are created and the button is disabled.
	 */
	public void loadCompleted() {
		if (m_goodOnes.size() > 0) {
			confirmButtonParams = new Notification.ButtonParams(ImageButtonType.CONFIRM,
					Messages.INSTANCE.BUTTON_SKIP_THEM(),
		            new ClickHandler() {
		                @Override
		                public void onClick(ClickEvent event) {
		                	
		                    Notification notf = new Notification(
		                    		Messages.INSTANCE.BUTTON_FORWARD(),
	                        Notification.Urgency.CRITICAL,
	                        Icon.QUESTION);
		                    notf.setWidget(new ForwardStudyWidget(app,m_goodOnes,null));
		                    NotificationManager.notify(notf);

		                }
		            });
			// callbackSuccess runs before the button state is set.
			callbackSuccess(true);
			confirmButton.setEnabled(true);
		} else {
			callbackSuccess(true);
			confirmButton.setEnabled(false);
		}
	}
	
	@Override
	public String getTitleText() {
		return titleText;
	}

}
