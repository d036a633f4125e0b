/*
 * Shows the details of one log entry under its table row. The constructor builds a fixed form of
 * key and value labels once. initContent wraps that form in a base panel and requests the log
 * details for the parent row's id. The response then fills the labels in place. Readiness is
 * signalled on attachment, independent of the request.
 */
package com.calretro.pacs.evo.client.list.gui.box.prelude;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.forms.KeyValuePair;
import com.calretro.pacs.evo.client.forms.builder.FormsBuilder;
import com.calretro.pacs.evo.client.forms.builder.GroupBuilder;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.shared.LogDetail;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainColId;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.date.EPTypeSharedDATE2;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

public class LogsListDetailPanel extends RowDetailPanel {

	private FlowPanel base;

	private final App app;
	private Widget widget;

	/**
	 * Created empty and kept as fields so the asynchronous response can set their text after the
	 * form is already shown.
	 */
	private Label dateLabel = new Label();
	private Label levelLabel =  new Label();
	private Label useridLabel =  new Label();
	private Label infoLabel =  new Label();
	private Label actionLabel =  new Label();
	private Label patientLabel =  new Label();
	private Label hostLabel =  new Label();
	
	public LogsListDetailPanel(App app) {
		super(app.getBrowserInfo());

		addStyleName("Logs");

		this.app = app;
		// Three groups laid out horizontally: date, level and peer device; then a bordered group
		// with user id and information; then action and patient.
		widget = FormsBuilder.Form()
				.add(FormsBuilder.FormGroup()
						.setHorizontal(true)
						.add(FormsBuilder.FormGroup()
								.add(new KeyValuePair("Event Date/Time", dateLabel))
								.add(new KeyValuePair("Level", levelLabel))
								.add(new KeyValuePair("Peer Device", hostLabel))
								.build()
								)
								.add(((GroupBuilder) FormsBuilder.FormGroup()
										.addStyleName("bordered"))
										.add(new KeyValuePair("User ID", useridLabel))
										.add(new KeyValuePair("Information", infoLabel))
										.build()
										)
										.add(FormsBuilder.FormGroup()
												.add(new KeyValuePair("Action", actionLabel))
												.add(new KeyValuePair("Patient", patientLabel))
														.build())
														.build())
														.build();


		setReadyForInitialization(true);
	}

	@Override
	protected Widget initContent() {
		base = new FlowPanel();

		base.setStyleName("RowDetailBase");

		RPC.LIST_SERVICE.getLogDetails(getParentRow().getID(), new AsyncCallback<LogDetail>() {

			@Override
			public void onSuccess(LogDetail result) {

				// The date is formatted with the shared type of the DATE column, which this cast
				// requires to be the DATE2 date type.
				EPTypeSharedDATE2 dateType = (EPTypeSharedDATE2) DomainColId.getDomainElem("DATE").getSharedType();
				dateLabel.setText(dateType.displayText(result.getDate()));
				levelLabel.setText(result.getLevel());
				useridLabel.setText(result.getUserid());
				infoLabel.setText(result.getInfo());
				actionLabel.setText(result.getAction());
				patientLabel.setText(result.getPatient());
				hostLabel.setText(result.getHost());
			}

			@Override
			public void onFailure(Throwable caught) {
				NotificationManager.exception(caught);
			}
		});

		// The same form instance built in the constructor is added here, so it shows whatever the
		// callback writes into its labels.
		base.add(widget);

		// Marked ready as soon as the panel is attached, which can be before the labels are
		// filled.
		base.addAttachHandler(new AttachEvent.Handler() {
			public void onAttachOrDetach(AttachEvent event) {
				if(event.isAttached()){
					setContentReady(true);
				}
			}
		});

		return base;
	}

	@Override
	protected void maximizeContent() {

	}

	@Override
	protected void maximizeContent(int h) {

	}

	@Override
	public boolean containsMultiple() {
		return false;
	}

	public void open() {
		open(false, null);
	}

}
