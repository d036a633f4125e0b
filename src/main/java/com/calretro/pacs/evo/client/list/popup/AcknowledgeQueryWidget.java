/*
 * Presents a fixed confidentiality agreement in a popup and, once the user confirms, records an
 * acknowledgement for the current outside-scope search with the server. The owner calls
 * loadCompleted with the list panel, which installs the confirm handler. That handler reads the
 * filter panel's current values, builds an AcknowledgementKey from them and sends it through the
 * list service. On success the key is stored on the panel's WorkListParams, the list is refreshed
 * and the notification notf is cleared; on failure the error goes to NotificationManager.
 */
package com.calretro.pacs.evo.client.list.popup;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.list.gui.BasePanel;
import com.calretro.pacs.evo.client.list.gui.BasePopup;
import com.calretro.pacs.evo.client.list.gui.OutsideScopeSearchValues;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.shared.resources.Resources;
import com.calretro.pacs.modules.gwt.descriptors.list.AcknowledgementKey;
import com.calretro.pacs.modules.gwt.descriptors.list.params.WorkListParams;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.HTML;

public class AcknowledgeQueryWidget extends BasePopup {

	@Override
	public String getTitleText() {
		return "YOU AGREE TO DO THE FOLLOWING:";
	}

	public AcknowledgeQueryWidget() {
		// Injects the notification-widget stylesheet so the "AcknowledgeQueryWidget" and "Text"
		// style names set below have rules behind them; repeated calls do not inject it again.
		Resources.INSTANCE.cssNotificationWidgets().ensureInjected();

		HTML text;
		// The text is set as HTML, so the browser collapses its newline characters into spaces
		// unless the "Text" style changes white-space handling.
		this.add(text = new HTML("YOU AGREE TO DO THE FOLLOWING:\n" + "\n"
				+ "Use appropriate safeguards to prevent the use or disclosure of patient information other than as permitted pursuant to this agreement or applicable federal and state law;\n"
				+ "Use appropriate safeguards to prevent the unauthorized use or disclosure of your user name or user identification (password);\n"
				+ "Ensure that your employees or other agents who you authorize to access our web portal and who access protected health information comply with the provisions of this agreement and all applicable federal and state law including, but not limited to, the Standards for Privacy of Individually Identifiable Health Information and the Security Standards (collectively, the \"HIPAA Regulations\") at 45 C.F.R. Parts 160, 162 and 164 under the Health Insurance Portability and Accountability Act of 1996 (\"HIPAA\") and the Health Information Technology for Economic and Clinical Health Act (the \"HITECH Act\"), Title XIII of the American Recovery and Reinvestment Act of 2009 (Pub. L. 111-5);\n"
				+ "Immediately report to us, any use or disclosure of Protected Health Information, as defined by the HIPAA Regulations, which are not permitted by this agreement or applicable federal and state law;\n"
				+ "Make available to your patients Protected Health Information as required by applicable federal and state law;\n"
				+ "Allow access to our web portal ONLY to personnel who have an essential need for access and require access user names and identification unique to each individual. You are responsible and accountable for all entries and all retrievals accessed under your user name and password;\n"
				+ "Require each of your employees and relevant agents to read this User Confidentiality Agreement and execute a copy for your records;\n"
				+ "Notify us when any authorized user of our web portal is no longer in your employ;\n"
				+ "Not to access or request any information as to which you have no responsibility;\n"
				+ "Not leave a secured computer application open to the web portal unattended while signed on.\n" + "\n"
				+ "We reserve the right to terminate this agreement and your use of the web portal upon making a determination in our sole discretion that there has been a violation or breach of any of the terms of this agreement.\n"
				+ "Version: 08-05-2013"));
		this.setStyleName("AcknowledgeQueryWidget");
		text.setStyleName("Text");
	}

	@Override
	public void init() {

	}

	public void resetToLoading() {
		// Puts the popup back into its loading state; loadCompleted re-installs the confirm
		// handler and re-enables the confirm button afterwards.
		this.loadCompleted = false;

	}

	public void loadCompleted(final BasePanel basePanel) {

		// The filter values are read when the user clicks, not when loadCompleted runs, so the key
		// reflects the filters as they are at confirmation time.
		getConfirmButtonParams().handler = new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {

				OutsideScopeSearchValues outsideScopeSearchValues = new OutsideScopeSearchValues(
						basePanel.getTopPanel().getFilterPanel().getFilterDataList());

				// The key pairs the Pn and Pdob filter values with the matching display values
				// shown to the user.
				final AcknowledgementKey key = new AcknowledgementKey(outsideScopeSearchValues.getPnFilterValue(),
						outsideScopeSearchValues.getPdobFilterValue(), outsideScopeSearchValues.getPnDisplayValue(), outsideScopeSearchValues
								.getPdobDisplayValue());

				RPC.LIST_SERVICE.acknowledgeQuery(key, new AsyncCallback<Void>() {

					@Override
					public void onSuccess(Void result) {
						((WorkListParams) basePanel.getListParams()).setOutsideScopeSearchAcknowledged(key);

						// The key is stored on the params before the refresh, so a refresh that
						// reads the params sees the acknowledgement.
						basePanel.refreshList(null, false);

						NotificationManager.clearNotification(notf);
					}

					@Override
					public void onFailure(Throwable caught) {
						// On failure nothing is stored on the params, the list is not refreshed
						// and notf is left in place.
						NotificationManager.exception(caught);
					}
				});
			}
		};

		// The confirm button is enabled only after its handler has been installed.
		callbackSuccess(true);
		confirmButton.setEnabled(true);
	}

}
