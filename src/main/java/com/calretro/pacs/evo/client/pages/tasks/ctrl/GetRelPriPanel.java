/*
 * Builds the popup body for changing the relative priority of a set of jobs. It has an integer
 * field limited to -9999..9999 and prefilled with the given value, plus confirm and cancel
 * buttons. Confirm sends all the given jobs, the new value and the server id in a single
 * changeRelPriJob call, and shows waiting, success or failure on the button. The popup is hidden
 * only after a successful reply, while cancel hides it at once.
 */
package com.calretro.pacs.evo.client.pages.tasks.ctrl;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.list.gui.useraccounts.IntegerWidget;
import com.calretro.pacs.modules.gwt.descriptors.taskd.Job;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;

import java.util.List;

public class GetRelPriPanel extends HorizontalPanel
{
	public IntegerWidget m_relpri;
	private ImageButton m_confirmButton; 
	private ImageButton m_cancelButton;
	private PopupPanel m_popup;
	private String m_serverID;
	
  public GetRelPriPanel(final PopupPanel parent, final List<Job> jobs, int actrelpri, final String serverID)
	{
  	m_popup = parent;
  	m_serverID = serverID;
		
  	setStyleName("GetRelPri");
  	setVerticalAlignment(ALIGN_MIDDLE);
  	
  	
  	Label text = new Label("New relative priority ");
  	text.setStyleName("label");
  	add(text);
  	m_relpri = new IntegerWidget();
  	m_relpri.setConstraints(-9999, 9999);
  	m_relpri.setValue(actrelpri);
  	add(m_relpri);

  	m_relpri.setFocus();
  	
  	m_confirmButton = new ImageButton(ImageButtonType.CONFIRM, Messages.INSTANCE.BUTTON_CONFIRM());
  	m_confirmButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) 
			{
				Integer newVal = m_relpri.getValue(); 
				// An empty field sends nothing and leaves the popup open.
				if (null != newVal)
				{
					int newValInt = newVal;
					
					m_confirmButton.setAjaxState(Button.AjaxState.WAITING);
				
					RPC.TASKMONITOR_SERVICE.changeRelPriJob(jobs, newValInt, m_serverID, new AsyncCallback<Boolean>() {
						
						@Override
						public void onFailure(Throwable caught) 
						{
							// On failure the popup stays open, so the user can change the value
							// and confirm again.
							m_confirmButton.setAjaxState(Button.AjaxState.FAILURE);
						}
						
						@Override
						public void onSuccess(Boolean result) 
						{
							m_confirmButton.setAjaxState(Button.AjaxState.SUCCESS);
							
							// Hidden only after the server replies, so the success state is set
							// just before the popup closes.
							m_popup.hide();
						}
					});
				}
			}
		});
  	add(m_confirmButton);
  	
  	m_cancelButton = new ImageButton(ImageButtonType.CANCEL, Messages.INSTANCE.BUTTON_CANCEL());
  	m_cancelButton.addClickHandler(new ClickHandler() 
  	{
			
			@Override
			public void onClick(ClickEvent event) 
			{
				m_popup.hide();
			}
		});
  	add(m_cancelButton);  	
	}
	
}
