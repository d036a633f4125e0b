/*
 * Builds the dialog shown when a list query is rejected by the query qualifier, using the
 * `QueryQualifierException` it receives. `buildHtml` turns the exception's hints into text and
 * adds an editable filter panel seeded with the list's filters. Editing the filters sets
 * `filterModified` and enables confirm. One constructor reruns a list panel and the other saves a
 * list. Both confirm handlers copy edited filters back through `updateFilters` and use
 * `needQQAgain` to decide whether the query must be qualified again. `type` must be set before the
 * button params and `buildHtml`, since the icon, rights and title are all derived from it.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.forms.builder.FormsBuilder;
import com.calretro.pacs.evo.client.list.gui.box.contextmenu.ColidListFilterPanelContextMenu;
import com.calretro.pacs.evo.client.list.gui.tab.WorklistPanel;
import com.calretro.pacs.evo.client.list.gui.tab.list.SaveListBox;
import com.calretro.pacs.evo.client.list.gui.top.ListModifiedHandler;
import com.calretro.pacs.evo.client.list.gui.top.filter.FilterPanel;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainColId;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainWorklist;
import com.calretro.pacs.modules.gwt.descriptors.domain.FilterElem;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ColIdElem;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.list.params.ListParams;
import com.calretro.pacs.modules.gwt.descriptors.list.params.WorkListParams;
import com.calretro.pacs.modules.gwt.exception.QueryQualifierException;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.calretro.pacs.modules.gwt.session.user.Group;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QueryQualifierPopup extends BasePopup {
	/**
	 * The exception type decides whether the user may run the slow query, which icon confirm
	 * shows, and the title message.
	 */
	protected QueryQualifierException.Type type;
	protected FilterPanel filterPanel;
	/**
	 * Reset by `buildHtml` and set by the filter panel's change handler; read by `updateFilters`
	 * and `needQQAgain`.
	 */
	protected boolean filterModified;

	private boolean hasRunSlowQueryRight() {
		// True only for the two HASRIGHT types; the constants are compared first, so a null type
		// yields false.
		return QueryQualifierException.Type.ACTION_HASRIGHT.equals(type) || QueryQualifierException.Type.LONGTERM_HASRIGHT.equals(type);
	}

	private ImageButtonType getImageButtonType() {
		// CONFIRM when the query may run as is; RESTART when it has to be qualified again.
		return hasRunSlowQueryRight() ? ImageButtonType.CONFIRM : ImageButtonType.RESTART;
	}

	private void buildHtml(QueryQualifierException exception, ListElem listElem) {
		filterModified = false;
		List<String> unfilteredIndexedColids = exception.getUnfilteredIndexedColids();
		Map<String,String> filteredColidJoinedHints = exception.getFilteredColidJoinedHints();
		StringBuilder sb = new StringBuilder();
		// Domain lookup used to turn each column id into its field name and internal flag.
		DomainColId domainColId = new DomainColId().getFromDomain();

		// generate HTML for filtered column messages
		Set<String> contextMenuColIdSet = new HashSet<>();
		String filteredHintTitle = null;
		String filteredHintDetails = null;
		if (filteredColidJoinedHints != null  &&  filteredColidJoinedHints.size() > 0) {
			filteredHintTitle = Messages.INSTANCE.QQ_CONSIDER_FOLLOWING();
			for (Map.Entry<String,String> entry : filteredColidJoinedHints.entrySet()) {
				ColIdElem colIdElem = (ColIdElem) domainColId.getElem(entry.getKey());
				// Unknown and internal columns are both skipped, but only unknown ones are logged.
				if (colIdElem == null || colIdElem.isInternal()) {
					if (colIdElem == null) {
						Debug.console("ColId " + entry.getKey() + " is missing from Domain! Hint "+entry.getKey()+":" +entry.getValue()+ " will be ignored!");
					}
					continue;
				}
				contextMenuColIdSet.add(entry.getKey());
				// Each hint renders as a bold field name, the hint text, then a blank line.
				sb.append("<B>" +colIdElem.getFieldName()+ "</B><BR>");
				sb.append(entry.getValue()+ "<BR>");
				sb.append("<BR>");
			}
			// If every entry was skipped, the title is still set but the details are an empty
			// string.
			filteredHintDetails = sb.toString();
		}

		// generate HTML for unfiltered column messages
		String unfilteredHintTitle = null;
		String unfilteredHintDetails = null;
		// A fresh builder, so the unfiltered text does not repeat the filtered hints.
		sb = new StringBuilder();
		List<String> fieldNameList = new ArrayList<>();
		if (unfilteredIndexedColids != null  &&  unfilteredIndexedColids.size() > 0) {
			unfilteredHintTitle = Messages.INSTANCE.QQ_CONSIDER_ADDING();
			String fieldTextSeparator = ", ";
			for (String colId : unfilteredIndexedColids) {
				ColIdElem colIdElem = (ColIdElem) domainColId.getElem(colId);
				// Internal columns fall through both branches and are skipped silently; only
				// unknown ones are logged before `continue`.
				if (colIdElem == null || colIdElem.isInternal()) {
					if (colIdElem == null) {
						Debug.console("ColId " + colId + " is missing from Domain! It will be ignored in the unfiltered indexed field list!");
						continue;
					}
				} else {
					contextMenuColIdSet.add(colId);
					fieldNameList.add(colIdElem.getFieldName());
				}
			}
			// Case-insensitive sort, so "age", "Name" and "zip" list in that order, whatever their
			// case.
			Collections.sort(fieldNameList,String.CASE_INSENSITIVE_ORDER);
			for (String fieldName : fieldNameList) {
				sb.append(fieldName+fieldTextSeparator);
			}
			// drop the trailing separator, if any field was added
			if (!fieldNameList.isEmpty()) {
				// Removes the trailing ", ": "Age, Name, " becomes "Age, Name".
				sb.setLength(sb.length() - fieldTextSeparator.length());
			}
			// With no usable fields the details are just a line break.
			sb.append("<BR>");
			unfilteredHintDetails = sb.toString();
		}

		// build the FilterPanel
		filterPanel = new FilterPanel(null, false);
		filterPanel.setLayout("pacsStudy");
		if (listElem.getFilters() != null) {
			for (FilterElem elem : listElem.getFilters()) {
				contextMenuColIdSet.add(elem.getColId());
				filterPanel.addFilter(elem, false);
			}
		}

		List<String> contextMenuColIdList = new ArrayList<>();
		contextMenuColIdList.addAll(contextMenuColIdSet);
		// The context menu offers the collected column ids, letting the user add filters on the
		// suggested fields.
		ColidListFilterPanelContextMenu contextMenu = new ColidListFilterPanelContextMenu(filterPanel, contextMenuColIdList, true);
		filterPanel.setContextMenu(contextMenu);
		filterPanel.setReadOnly(false);
		filterPanel.addStyleName("QQFilterPanel");
		filterPanel.setListModifiedHandler(new ListModifiedHandler() {

			@Override
			public void onModified() {
                // After an edit the query will be qualified again, so confirm switches to the
                // RESTART icon and is enabled even for users without the right.
                if (confirmButton instanceof ImageButton) {
					ImageButton ib = (ImageButton) confirmButton;
					ib.setIcon(ImageButtonType.RESTART);
				}
				confirmButton.setEnabled(true);
				filterModified = true;
			}
		});;

		// build the dialog
		HTML titleMessage = new HTML(getTitleMessage());
		titleMessage.setStyleName("QQLargeText");
		Label pleaseNote = new Label(Messages.INSTANCE.QQ_PLEASE_NOTE());
		// When the exception has no hints the titles are null and their labels stay empty.
		Label filteredHintTitleLabel = new Label(filteredHintTitle);
		HTML filteredHintDetailsLabel = new HTML(filteredHintDetails);
		filteredHintDetailsLabel.setStyleName("QQDetails");
		Label unfilteredHintTitleLabel = new Label(unfilteredHintTitle);
		HTML unfilteredHintDetailsLabel = new HTML(unfilteredHintDetails);
		unfilteredHintDetailsLabel.setStyleName("QQDetails");
		HTML linebreak = new HTML("<BR/>");
		Label editFilterLabel = new Label(Messages.INSTANCE.QQ_BAD_QUERY_MESSAGE_EDIT_FILTERPANEL());
		editFilterLabel.setStyleName("QQLargeText");
		Label continueLabel = new Label(Messages.INSTANCE.QQ_BAD_QUERY_MESSAGE_CONTINUE());
		continueLabel.setStyleName("QQLargeText");
		Label noteQQagainLabel = new Label(Messages.INSTANCE.QQ_BAD_QUERY_MESSAGE_QQAGAIN());

		add(
				FormsBuilder.Form()
				.add(
						FormsBuilder.FormGroup()
						.add(titleMessage)
						.add(pleaseNote)
						.add(filterPanel)
						.add(filteredHintTitleLabel)
						.add(filteredHintDetailsLabel)
						.add(unfilteredHintTitleLabel)
						.add(unfilteredHintDetailsLabel)
						.add(linebreak)
						.add(editFilterLabel)
						.add(continueLabel)
						.add(noteQQagainLabel)
						.build()
						)
						.build()
				);
	}

	private void updateFilters(BasePanel listPanel, ListElem listElem) {
		// Unedited filters are left alone, so the list keeps its original filters.
		if (filterModified) {
			listElem.getFilters().clear();	//clear before adding, otherweise duplicate filters saved
			for (FilterElem filter : filterPanel.getFilters()) {
				listElem.getFilters().add(filter);
			}
			// The save variant may pass a null panel; then only the list element is updated.
			if (listPanel != null) {
				listPanel.getFilterPanel().clear();   //clear before adding, otherwise duplicate filters added.
				for (FilterElem filter : filterPanel.getFilters()) {
					listPanel.getFilterPanel().addFilter(filter, false);
				}
			}
		}
	}

	private boolean needQQAgain() {
		// Qualification is skipped only when the user has the right and kept the filters
		// unchanged. A user with the right who edits gets true, and a user without the right
		// always gets true.
		return !hasRunSlowQueryRight()  ||  filterModified;
	}

	/**
	 * Variant used when a list panel's refresh was rejected; both buttons end by refreshing that
	 * panel.
	 */
	public QueryQualifierPopup(QueryQualifierException exception, final BasePanel listpanel, final ListElem listelem, final boolean changeLayout) {
		this.type = exception.getType();
		this.confirmButtonParams = new Notification.ButtonParams(getImageButtonType(), Messages.INSTANCE.BUTTON_CONFIRM(),
				new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				updateFilters(listpanel,listelem);
				// PASSED lets the query run as is; NEEDED sends the edited or unauthorised query
				// through qualification again.
				ListParams.QueryQualifierStatus qqStatus = ListParams.QueryQualifierStatus.PASSED;
				if (needQQAgain()) {
					qqStatus = ListParams.QueryQualifierStatus.NEEDED;
				}
				((WorkListParams) listpanel.getListParams()).setQueryQualifierStatus(qqStatus);
				listpanel.refreshList(listelem, changeLayout);
			}
		}
				);
		// Cancel still refreshes the list, marked NOT_PASSED.
		this.cancelButtonParams = new Notification.ButtonParams(ImageButtonType.CANCEL, Messages.INSTANCE.BUTTON_CANCEL(),
				new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				((WorkListParams) listpanel.getListParams()).setQueryQualifierStatus(ListParams.QueryQualifierStatus.NOT_PASSED);
				listpanel.refreshList(listelem, changeLayout);
			}
		}
				);
		// Runs last, after `type` and the button params are set, because the title and confirm
		// state depend on them.
		buildHtml(exception, listelem);
	}

	/**
	 * Variant used when saving a list was rejected; confirm retries the save through `saveList`.
	 */
	public QueryQualifierPopup(QueryQualifierException exception, final App app, final ImageButton saveBtn, final SaveListBox list, final String name, final String userName, final ListElem listelem) {
		this.type = exception.getType();
		this.confirmButtonParams = new Notification.ButtonParams(getImageButtonType(), Messages.INSTANCE.BUTTON_CONFIRM(),
				new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// The active panel may be absent, so the refresh below is guarded.
				BasePanel listpanel = WorklistPanel.getActBasePanel();
				updateFilters(listpanel,listelem);
				// The active panel is refreshed with PASSED, while the save request below carries
				// `needQQAgain` on its own.
				if(listpanel != null) {
					ListParams.QueryQualifierStatus qqStatus = ListParams.QueryQualifierStatus.PASSED;
					((WorkListParams) listpanel.getListParams()).setQueryQualifierStatus(qqStatus);
					listpanel.refreshList(listelem, true);
				}
				RPC.LIST_SERVICE.saveList(ListType.WORKLIST, name, userName, listelem, null, needQQAgain(), new AsyncCallback<String> (){
					@Override
					public void onSuccess(String result) {
						saveBtn.setAjaxState(Button.AjaxState.SUCCESS);
						// Collects the names the user may save under: each group id prefixed with
						// "#" (group 7 becomes "#7") plus the user's own id.
						final List<String> userGroupIds = new ArrayList<String>();
						for(Group group : app.getSession().getUser().getGroups()) {
							userGroupIds.add("#" + group.getId());
						}
						userGroupIds.add(app.getSession().getUser().getUserId());
						// The local domain, save list and active name are updated only when the
						// list was saved under one of those names.
						if(userGroupIds.contains(userName)) {
							String fqn = ListElem.composeFQN(ListElem.getUserNameType(userName), ListElem.trimUserPrefix(userName), name);
							DomainWorklist.addDomainElem(fqn, listelem);
							list.fillFromDomain();
							WorklistPanel.getWorklistPanel().setActSavedWithNewName(fqn);
						}
						// The worklist header is closed after any successful save.
						WorklistPanel.getWorklistPanel().getWorklistHeader().close();
					}

					@Override
					public void onFailure(Throwable caught) {
						saveBtn.setAjaxState(Button.AjaxState.FAILURE);
						// A new qualifier rejection opens another popup with the same save
						// arguments; other errors are only reported.
						if(caught instanceof QueryQualifierException) {
							QueryQualifierPopup popup = new QueryQualifierPopup((QueryQualifierException)caught, App.getInstance(), saveBtn, list, name, userName, listelem);
							NotificationManager.notify(new Notification(popup));
						} else {
							NotificationManager.exception(caught);
						}
					}
				});
			}
		}
				);
		this.cancelButtonParams = new Notification.ButtonParams(ImageButtonType.CANCEL, Messages.INSTANCE.BUTTON_CANCEL(),
				new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Cancel only marks the save as failed and does no refresh.
				saveBtn.setAjaxState(Button.AjaxState.FAILURE);
			}
		}
				);
		buildHtml(exception, listelem);
	}
	@Override
	public void init() {
		// Content is built in the constructor, so loading reports success at once.
		callbackSuccess(true);
	}
	@Override
	public String getTitleText() {
		return "Query Qualifier";
	}

	@Override
	public void setConfirmButton(Button confirm) {
		super.setConfirmButton(confirm);
		// Without the right, confirm starts disabled and is enabled only by a filter edit.
		confirm.setEnabled(hasRunSlowQueryRight());
	}

	private String getTitleMessage() {
		// Maps each of the four exception types to its message; any other type gets a fixed
		// fallback text.
		switch (type) {
		case ACTION_HASRIGHT:
			return Messages.INSTANCE.QQ_BAD_QUERY_ACTION_MESSAGE_HASRIGHT();
		case ACTION_NORIGHT:
			return Messages.INSTANCE.QQ_BAD_QUERY_ACTION_MESSAGE_NORIGHT();
		case LONGTERM_HASRIGHT:
			return Messages.INSTANCE.QQ_BAD_QUERY_LONGTERM_MESSAGE_HASRIGHT();
		case LONGTERM_NORIGHT:
			return Messages.INSTANCE.QQ_BAD_QUERY_LONGTERM_MESSAGE_NORIGHT();
		default:
			return "Unexpected Query Qualifier type!";
		}
	}
}
