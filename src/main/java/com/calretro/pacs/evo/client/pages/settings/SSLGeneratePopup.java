/*
 * Collects the subject fields of an SSL certificate request in a popup form and hands them to the
 * server, which returns a filename that is then downloaded. The server supplies default values
 * when init runs, and an init failure sets the confirm button to its failure state. loadCompleted
 * installs the confirm handler and enables both buttons. On confirm, validate checks every field
 * before generateSSLrequest is called, and the popup closes only once a filename comes back.
 */
package com.calretro.pacs.evo.client.pages.settings;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.forms.Form;
import com.calretro.pacs.evo.client.forms.Group;
import com.calretro.pacs.evo.client.forms.KeyValuePair;
import com.calretro.pacs.evo.client.forms.ValueWidget;
import com.calretro.pacs.evo.client.list.gui.BasePopup;
import com.calretro.pacs.evo.client.list.gui.useraccounts.TextWidget;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.descriptors.settings.SSLGenerateData;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.bubble.ErrorBubblePopup;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;

import java.util.List;
import java.util.Map;

/**
 * Each field widget is kept as a field so that init, validate and the confirm handler all read and
 * write the same instances.
 */
public class SSLGeneratePopup extends BasePopup{
	private Group groupWidgets = new Group();
	private TextWidget country = new TextWidget();
	private TextWidget state = new TextWidget();
	private TextWidget city = new TextWidget();
	private TextWidget company = new TextWidget();
	private TextWidget organization = new TextWidget();
	private TextWidget commonname = new TextWidget();
	

	@Override
	public String getTitleText() {
		return Messages.INSTANCE.MELVILOR_DICOMSRV_GENERATE_SSL_REQUEST();
	}

	public SSLGeneratePopup() {
		Form form = new Form();
		form.add(groupWidgets);
		country.setMandatory(true);
		// Limits typing to two characters; validate separately rejects a single character, so a
		// non-empty country is exactly two.
		country.setMaxLength(2);
		state.setMandatory(true);
		city.setMandatory(true);
		company.setMandatory(true);
		organization.setMandatory(true);
		commonname.setMandatory(true);
		
		// The keys "0" to "5" only name the rows; validate reaches the widgets through
		// groupWidgets.getWidgets().
		groupWidgets.add("0", new KeyValuePair(Messages.INSTANCE.MELVILOR_DICOMSRV_SSL_COUNTRY(), country));
		groupWidgets.add("1", new KeyValuePair(Messages.INSTANCE.MELVILOR_DICOMSRV_SSL_STATE(), state));
		groupWidgets.add("2", new KeyValuePair(Messages.INSTANCE.MELVILOR_DICOMSRV_SSL_CITY(), city));
		groupWidgets.add("3", new KeyValuePair(Messages.INSTANCE.MELVILOR_DICOMSRV_SSL_COMPANY(), company));
		groupWidgets.add("4", new KeyValuePair(Messages.INSTANCE.MELVILOR_DICOMSRV_SSL_ORGANIZATION(), organization));
		groupWidgets.add("5", new KeyValuePair(Messages.INSTANCE.MELVILOR_DICOMSRV_SSL_COMMONNAME(), commonname));
		
		add(form);
		
	}
	
	@Override
	public void init() {
		RPC.GENERAL_SERVICE.getSSLrequestDefaults(new AsyncCallback<SSLGenerateData>() {
			@Override
			public void onSuccess(SSLGenerateData data) {
				// A null result leaves every field empty and shows an error, so the user must fill
				// all six mandatory fields by hand.
				if (data == null) {
					NotificationManager.error("Filename is null!");
				} else
				{
					country.setValue(data.getCountry());
					state.setValue(data.getState());
					city.setValue(data.getCity());
					company.setValue(data.getCompany());
					organization.setValue(data.getOrganization());
					commonname.setValue(data.getCommonname());
				}
			}
			@Override
			public void onFailure(Throwable caught) {
				NotificationManager.exception(caught);
				confirmButton.setAjaxState(Button.AjaxState.FAILURE);
			}
		});
	}
	
	public void resetToLoading() {
		loadCompleted = false;
	}

	public void loadCompleted() {
		// Auto-close is turned off so the popup stays open after a validation or server failure
		// and closes only through close() on success.
		getConfirmButtonParams().autoClose=false;
		getConfirmButtonParams().handler = new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				if (validate())
				{
					SSLGenerateData data = new SSLGenerateData();
					data.setCountry(country.getValue());
					data.setState(state.getValue());
					data.setCity(city.getValue());
					data.setCompany(company.getValue());
					data.setOrganization(organization.getValue());
					data.setCommonname(commonname.getValue());

					RPC.GENERAL_SERVICE.generateSSLrequest(data,new AsyncCallback<String>() {
						@Override
						public void onSuccess(String fname) {
							if (fname != null) {
								// Downloads the request file in a hidden frame, so the current
								// page is not navigated away.
								App.getInstance().showUrlInHiddenFrame("/cases/getsslreq.jsp?cFile="+fname);
								close();
							}
							else
							{
								NotificationManager.error("Filename is null!");
							}
						}

						@Override
						public void onFailure(Throwable caught) {
							NotificationManager.exception(caught);
							confirmButton.setAjaxState(Button.AjaxState.FAILURE);
						}
					});
				}
				else
				{
					// Invalid input sets the button to its failure state without any server call,
					// leaving the user's entries in place.
					confirmButton.setAjaxState(Button.AjaxState.FAILURE);
				}
			}
		};
		// The handler must be in place before the buttons are enabled, or a click could reach the
		// default handler.
		callbackSuccess(true);
		this.cancelButton.setEnabled(true);
		this.confirmButton.setEnabled(true);
	}
	
	/**
	 * Shows an error bubble and a flash on every invalid widget, but scrolls only to the first one
	 * found, tracked by hasError; returns true only when nothing failed.
	 */
	public boolean validate(){
		boolean hasError = false;
		for(Map.Entry<String, Widget> widgets : groupWidgets.getWidgets()) {
			if(widgets.getValue() instanceof ValueWidget) {
				ValueWidget<?> widget = (ValueWidget<?>)widgets.getValue();
				List<String> widgetResult = widget.validate();
				if (!widgetResult.isEmpty()) {
					if (!hasError) {
						hasError = true;
						// scroll!
						widget.getElement().scrollIntoView();
					}
					ErrorBubblePopup tbp = new ErrorBubblePopup(widgetResult);
					tbp.showRelativeToElement(widget.getElement(), "Right", null);
					widget.flash();
				}
			}
		}
		// An empty or null country is skipped here; only a one-letter value such as "D" fails this
		// check and gets the two-letter message.
		if ((country.getValue()!=null) && !country.getValue().isEmpty() && ((country.getValue()).length() < 2))
		{
			if (!hasError) {
				hasError = true;
				country.getElement().scrollIntoView();
			}
			ErrorBubblePopup tbp = new ErrorBubblePopup(Messages.INSTANCE.MELVILOR_DICOMSRV_SSL_COUNTRY_TWO_LETTERS());
			tbp.showRelativeToElement(country.getElement(), "Right", null);
			country.flash();
		} 
		return !hasError;
	}
}
