/*
 * Shows a notification widget for merging one order's field values into a study. `init` loads the
 * merge data asynchronously and builds a table with one row per field: the order value, the study
 * value when it differs, and an optional free-edit cell. A click on a cell makes it the chosen
 * source for its row. On confirm, `collectChanges` turns the chosen cells back into
 * `QCMergeChanges` and sends them with `doQCMerge`. `setNotificationCallback` must run before the
 * load succeeds, because the success path reports back through the stored callback.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.evo.client.ListServiceAsync;
import com.calretro.pacs.evo.client.eptypes.EPType;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.NotificationActionWidget;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.shared.resources.Resources;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainColId;
import com.calretro.pacs.modules.gwt.descriptors.list.QCMergeChanges;
import com.calretro.pacs.modules.gwt.descriptors.list.QCMergeData;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.statusbar.StatusBar;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.core.client.Callback;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTMLTable;
import com.google.gwt.user.client.ui.Label;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QCMergeWidget extends FlowPanel implements NotificationActionWidget {
	/**
	 * Marks the chosen source cell of each row; the default selection, the click handler and
	 * `collectChanges` all read the choice from this class name.
	 */
	final String SELECTED_STYLE_NAME = "Selected";
	FlexTable data;
	private String titleText = "";
	private boolean loadCompleted = false;
	Callback<Notification, Throwable> callback;
	private Notification notf;
	private Notification.ButtonParams confirmButtonParams;
	private Notification.ButtonParams cancelButtonParams;
	private BasePanel basePanel;
	private String studyUid;
	private String orderUid;
	private QCMergeData mergeData;
	/**
	 * Maps each table row index (1-based, since row 0 is the header) to its field type, so
	 * `collectChanges` can read the edit value of the row's free cell.
	 */
	private Map<Integer, EPType> rowTypes = new HashMap<Integer, EPType>();
	private final ListServiceAsync listService;
	protected List<Button> additionalButtons;

	@Override
	public void setAdditionalButtons(List<Button> additionalButtons) {
		this.additionalButtons = additionalButtons;
	}

	/**
	 * Only stores the identifiers and panel; nothing is loaded until `init` is called.
	 */
	public QCMergeWidget(final ListServiceAsync listService, final String studyUID, final String orderUID, BasePanel basePanel) {
		Resources.INSTANCE.cssNotificationWidgets().ensureInjected();
		this.listService = listService;
		setStyleName("QCMergePanel");
		this.basePanel = basePanel;
		this.studyUid = studyUID;
		this.orderUid = orderUID;
	}

	@Override
	public void init() {
		// Everything the widget shows and the button params are built only in this success
		// callback, so they stay null until the load finishes.
		listService.getQCMergeData(studyUid, orderUid, new AsyncCallback<QCMergeData>() {
			@Override
			public void onSuccess(QCMergeData result) {
				mergeData = result;
				data = new FlexTable();
				data.setWidget(0, 0, new Label(Messages.INSTANCE.GENERIC_FIELD()));
				data.setWidget(0, 1, new Label(Messages.INSTANCE.QC_CONFIRM_ORDER_VALUE()));
				data.setWidget(0, 2, new Label(Messages.INSTANCE.QC_CONFIRM_STUDY_VALUE()));
                if (result.isShowFree())
					data.setWidget(0, 3, new Label(Messages.INSTANCE.QC_CONFIRM_NEW_VALUE()));
				int rowIndex = 1;
				// Rows follow the study data's field order, while `collectChanges` maps row i to
				// entry i-1 of the order data's field order, so the two orders are expected to
				// match.
				for (String colId : result.getStudyData().getColIdOrder().getFieldOrder()) {
					// Set inside the loop, so the title stays empty when the field order has no
					// entries.
					titleText = "Merge";
					final EPType type = EPType.getTypeFor(colId);
					rowTypes.put(rowIndex, type);
					String studyData = result.getStudyData().getValueForField(0, colId);
					String orderData = result.getOrderData().getValueForField(0, colId);
					data.setWidget(rowIndex, 0, new Label(DomainColId.getFieldName(colId)));
					data.setWidget(rowIndex, 1, new Label(type.getSharedType().displayTextNVL(orderData)));
					// `orderData` is dereferenced, so order values must be non-null; the study
					// cell exists only when the two values differ.
					if (!orderData.equals(studyData))
						data.setWidget(rowIndex, 2, new Label(type.getSharedType().displayTextNVL(studyData)));
					// Equal values put one order cell across two columns. FlexTable cell indices
					// count cells, not columns, so the next cell is still index 2: for "A"/"A" the
					// edit cell is index 2, and for "A"/"B" it is index 3.
					data.getFlexCellFormatter().setColSpan(rowIndex, 1, orderData.equals(studyData) ? 2 : 1);
                    if (result.isShowFree())
						data.setWidget(rowIndex, !orderData.equals(studyData) ? 3 : 2, type.getEditWidget(""));
					// Preselects the study cell (index 2) only when the field is flagged
					// study-default and the values differ, otherwise the order cell (index 1). The
					// Boolean map lookup is unboxed, so every field needs an entry.
					data.getFlexCellFormatter().setStyleName(rowIndex, result.getStudyDefaultField().get(colId)&&!orderData.equals(studyData) ? 2 : 1, SELECTED_STYLE_NAME);
					++rowIndex;
				}
				data.addClickHandler(new ClickHandler() {
					@Override
					public void onClick(ClickEvent event) {
						HTMLTable.Cell cell = data.getCellForEvent(event);
						if (cell == null)
							return;
						int row = cell.getRowIndex();
						int index = cell.getCellIndex();
						// Ignores clicks outside cells, on the header row, on the field-name
						// column, and on an already selected cell.
						if (row == 0 || index == 0 || cell.getElement().getClassName().contains(SELECTED_STYLE_NAME))
							return;
						// Clears every value cell of the row before selecting the clicked one,
						// keeping a single selected cell per row.
						for (int i = 1; i < data.getCellCount(row); i++)
							data.getCellFormatter().removeStyleName(row, i, SELECTED_STYLE_NAME);
						data.getCellFormatter().addStyleName(row, index, SELECTED_STYLE_NAME);
					}
				});
				add(data);
				confirmButtonParams = new Notification.ButtonParams(ImageButtonType.CONFIRM, Messages.INSTANCE.ALT_TEXT_APPLY_MERGE(), new ClickHandler() {
					@Override
					public void onClick(ClickEvent event) {
						// Reads the current selection at click time, not at load time.
						QCMergeChanges changes = collectChanges();
						listService.doQCMerge(studyUid, orderUid, changes, new AsyncCallback<Void>() {
							@Override
							public void onSuccess(Void _result) {
								// Only a successful merge tells the base panel its list changed; a
								// failure only shows the exception.
								basePanel.listModified();
							}

							@Override
							public void onFailure(Throwable caught) {
								NotificationManager.exception(caught);
							}
						});
					}
				});
				cancelButtonParams = new Notification.ButtonParams(ImageButtonType.CANCEL, Messages.INSTANCE.BUTTON_CANCEL(), null);
				// The flag is set before the callback runs, so the notification already sees the
				// widget as loaded.
				loadCompleted = true;
				callback.onSuccess(notf);
			}

			@Override
			public void onFailure(Throwable caught) {
				// On failure `loadCompleted` stays false and the notification callback is never
				// invoked.
				NotificationManager.exception(caught);
			}
		});
	}

	/**
	 * Builds one entry per selected cell and derives the source from the cell index and the row
	 * layout. A row with a spanned order cell maps 1 to ORDER and 2 to NEW; any other row maps 1
	 * to ORDER, 2 to STUDY and 3 to NEW. For "A"/"B" with cell 2 selected, the field gets STUDY
	 * with an empty value.
	 */
	private QCMergeChanges collectChanges() {
		QCMergeChanges result = new QCMergeChanges();
		for (int i = 1; i < data.getRowCount(); ++i) {
			boolean sameValue = true;
			String colId = mergeData.getOrderData().getColIdOrder().getFieldOrder().get(i - 1);
			// A span below 2 is how a row with differing values is recognised, since no separate
			// flag is kept.
			if (data.getFlexCellFormatter().getColSpan(i, 1) < 2)
				sameValue = false;
			for (int j = 1; j < data.getCellCount(i); ++j) {
				if (data.getCellFormatter().getStyleName(i, j).contains(SELECTED_STYLE_NAME)) {
					QCMergeChanges.FieldSource source = sameValue ? (j == 1 ? QCMergeChanges.FieldSource.ORDER : QCMergeChanges.FieldSource.NEW) : (j == 1 ? QCMergeChanges.FieldSource.ORDER : (j == 2 ? QCMergeChanges.FieldSource.STUDY : QCMergeChanges.FieldSource.NEW));
					String value = "";
					switch (source) {
						// Only NEW carries a value, taken from the row type's edit widget; ORDER
						// and STUDY send an empty string and name only the source.
						case NEW: value = rowTypes.get(i).getEditValue(); break;
					}
					result.addValue(colId, new QCMergeChanges.QCFieldData(value, source));
				}
			}
		}
		return result;
	}

	@Override
	public boolean isLoadCompleted() {
		return loadCompleted;
	}

	@Override
	public void setNotificationCallback(Callback<Notification, Throwable> callback, Notification notf) {
		this.callback = callback;
		this.notf = notf;
	}

	@Override
	public String getTitleText() {
		return titleText;
	}
	@Override
	public Notification.ButtonParams getConfirmButtonParams() {
		return confirmButtonParams;
	}
	@Override
	public Notification.ButtonParams getCancelButtonParams() {
		return cancelButtonParams;
	}
	@Override
	public HandlerRegistration addCloseHandler(CloseHandler<Boolean> handler) {
		return addHandler(handler, CloseEvent.getType());
	}
	@Override
	public void onShow() {
	}

	@Override
	public void setConfirmButton(Button confirm) {
		// The confirm button is enabled as soon as it is attached, with no check on the selection.
		confirm.setEnabled(true);
	}
	@Override
	public void setCancelButton(Button cancel) {
	}

	@Override
	public List<Notification.ButtonParams> getAdditionalButtons() {
		return null;
	}

	@Override
	public void setStatusBar(StatusBar statusBar) {
	}
}
