/*
 * Renders one list row, either a data row or the header row, in two forms: a static HTML strip
 * built by walking the JTopBox layout tree into cellPanel, and an edit-mode BoxLayoutPanel of
 * absolutely placed DataCell widgets that is shown only while edit mode is on. After the first
 * attach, addCellhandlerStuff finds the rendered "Field" elements, wraps each in a CellProxy,
 * wires drag, click, context-menu and long-touch handlers, and indexes the proxies in m_cells by
 * colid and element id. Values live in rowData at the positions given by FieldOrder; setColIdValue
 * writes there and pushes the value into whichever cell set is active, flashing changed cells. It
 * also implements Batchable for checkbox selection, shows lock state in the WLBL column, applies
 * conditional row colours and hosts an optional row detail panel.
 */
package com.calretro.pacs.evo.client.list.gui.box;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.ListServiceAsync;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.eptypes.Batchable;
import com.calretro.pacs.evo.client.eptypes.EPType;
import com.calretro.pacs.evo.client.eptypes.EPTypewlac;
import com.calretro.pacs.evo.client.list.ColumnsWalker;
import com.calretro.pacs.evo.client.list.EPLiteLayouter;
import com.calretro.pacs.evo.client.list.ListActionFactory;
import com.calretro.pacs.evo.client.list.ListOper;
import com.calretro.pacs.evo.client.list.gui.BasePanel;
import com.calretro.pacs.evo.client.list.gui.CellProxy;
import com.calretro.pacs.evo.client.list.gui.NewColidAvailableHandler;
import com.calretro.pacs.evo.client.list.gui.TableWindow;
import com.calretro.pacs.evo.client.list.gui.box.contextmenu.CondList;
import com.calretro.pacs.evo.client.list.gui.box.contextmenu.ContextMenuCP;
import com.calretro.pacs.evo.client.list.gui.box.jsonStruct.JBox;
import com.calretro.pacs.evo.client.list.gui.box.jsonStruct.JCell;
import com.calretro.pacs.evo.client.list.gui.box.jsonStruct.JCol;
import com.calretro.pacs.evo.client.list.gui.box.jsonStruct.JRow;
import com.calretro.pacs.evo.client.list.gui.box.jsonStruct.JTopBox;
import com.calretro.pacs.evo.client.list.gui.box.prelude.RowDetailPanel;
import com.calretro.pacs.evo.client.list.gui.draganddrop.DragCellData;
import com.calretro.pacs.evo.client.list.gui.draganddrop.SyntheticDragCellData;
import com.calretro.pacs.evo.client.list.gui.top.filter.FilterPanel;
import com.calretro.pacs.modules.gwt.animator.client.Animator;
import com.calretro.pacs.modules.gwt.datastructure.coord.Coord;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.akac.LockState;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainColId;
import com.calretro.pacs.modules.gwt.descriptors.domain.FilterElem;
import com.calretro.pacs.modules.gwt.descriptors.list.FieldOrder;
import com.calretro.pacs.modules.gwt.descriptors.list.ListAction;
import com.calretro.pacs.modules.gwt.descriptors.list.params.ListParams;
import com.calretro.pacs.modules.gwt.helper.PNformatter;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.bubble.ConfirmationBubblePopup;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonFourStateToggle;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonToggle;
import com.calretro.pacs.modules.gwt.nyui.client.contextmenu.ContextTypeBase;
import com.calretro.pacs.modules.gwt.nyui.client.draganddrop.LatestDragData;
import com.calretro.pacs.modules.gwt.nyui.client.image.CssImage;
import com.calretro.pacs.modules.gwt.nyui.client.textbox.EPEditCallback;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.calretro.pacs.modules.gwt.session.BrowserInfo;
import com.calretro.pacs.modules.gwt.session.Client;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.ContextMenuEvent;
import com.google.gwt.event.dom.client.ContextMenuHandler;
import com.google.gwt.event.dom.client.DragStartEvent;
import com.google.gwt.event.dom.client.DragStartHandler;
import com.google.gwt.event.dom.client.HasMouseOutHandlers;
import com.google.gwt.event.dom.client.HasMouseOverHandlers;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.event.dom.client.TouchCancelEvent;
import com.google.gwt.event.dom.client.TouchCancelHandler;
import com.google.gwt.event.dom.client.TouchEndEvent;
import com.google.gwt.event.dom.client.TouchEndHandler;
import com.google.gwt.event.dom.client.TouchMoveEvent;
import com.google.gwt.event.dom.client.TouchMoveHandler;
import com.google.gwt.event.dom.client.TouchStartEvent;
import com.google.gwt.event.dom.client.TouchStartHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TableRow extends Composite implements Batchable {
	/**
	 * A FlowPanel that exposes mouse-over and mouse-out DOM handlers; it is used as dp, the row
	 * strip returned by getMouseOverTarget.
	 */
	private class MouseAwareFlowPanel extends FlowPanel implements HasMouseOverHandlers, HasMouseOutHandlers {
		@Override
		public HandlerRegistration addMouseOverHandler(MouseOverHandler handler) {
			return addDomHandler(handler, MouseOverEvent.getType());
		}

		public HandlerRegistration addMouseOutHandler(MouseOutHandler handler) {
			return addDomHandler(handler, MouseOutEvent.getType());
		}
	}

	/**
	 * Passed as the flag argument to the Debug.console calls in setColIdValue, setLockState and
	 * updateRow.
	 */
	private final boolean DEBUG = false;
	private TableWindow tableWindow;
	private BasePanel basePanel;
	private FieldOrder fields;
	private List<String> rowData;
	/**
	 * Holds the static rendering; createCells replaces its inner HTML wholesale, so any CellProxy
	 * built on the old elements must be rebuilt afterwards.
	 */
	private HTMLPanel cellPanel = new HTMLPanel("");
	/**
	 * Holds only DataCell widgets; setDropable, reOrderCells, getCell, refreshCellFormat and
	 * setColIdValue cast every child to DataCell.
	 */
	private BoxLayoutPanel editCellPanel = new BoxLayoutPanel();
	/**
	 * Layout tree of the row; getFirst() is the box walked when building cells, and its width and
	 * height size the edit panel and the right side.
	 */
	private JTopBox fieldIndex;
	private CssImage rowOpenHandle;
	private ImageButtonToggle checkbox;
	private FlowPanel rowRightSide;
	private FlowPanel container;
	private RowDetailPanel detailPanel;
	private MouseAwareFlowPanel dp;
	private ConfirmationBubblePopup cbp;
	private ListOper listOper;
	/**
	 * Maps colid to a map from DOM element id to CellProxy, so one colid can own several rendered
	 * cells; empty until addCellhandlerStuff runs, and the attach handler uses that emptiness as
	 * its first-attach test.
	 */
	private Map<String, Map<String, CellProxy>> m_cells = new HashMap<String, Map<String, CellProxy>>();
	/**
	 * Colids of action buttons that, like context-menu cells, get drag and context-menu handling.
	 */
	private final List<String> DRAGGABLE_BUTTONS = ListAction.getDraggableActions();

	private int rowHeight;
	private boolean isHeader;
	private boolean isVisible = true;
	private boolean isEditMode = false;
	private String rowID;
	private boolean isDetailOpened = false;
	private String condColor = null;
	private String displayPrimaryName = "";
	private String displaySecondaryName = "";
	private HandlerRegistration mouseClickHandlerRegistration;
	private boolean disabled = false;

	public String getRowID() {
		return this.rowID;
	}

	public void setDisplayName(String primary, String secondary) {
		this.displayPrimaryName = primary;
		this.displaySecondaryName = secondary;
	}



	/**
	 * Starts as UNKNOWN so the first real state passed to setLockState differs and is shown; later
	 * calls with an equal state do nothing.
	 */
	private LockState lockState = new LockState(LockState.State.UNKNOWN, null, null);
	private final ListServiceAsync listService = RPC.LIST_SERVICE;

	private Timer longTouchTimer;
	/**
	 * Client coordinates of the last touch start on any cell; shared by every cell's long-touch
	 * timer, which reads them when it fires.
	 */
	protected int touchPointY;
	protected int touchPointX;
	protected boolean longTouchHappened;
	/**
	 * Key passed to the app-wide box in unRegister to stop lock-state updates for this row.
	 */
	protected String lockStateUpdateHandle;
	/**
	 * Static, so shared by all rows: animateCells sets these and insertDataCell reads them as the
	 * start size of the new DataCell; both are 0 when no drop cell is given.
	 */
	static int newWidth;
	static int newHeight;

	/**
	 * Get a Widget which signals the particular search returned empty resultset
	 */
	public static Widget getEmptyResultRow() {
		// Height and line height are both one box height, so the message sits vertically centred
		// in a single row's space.
		FlowPanel fp = new FlowPanel();
		fp.setStyleName("epserv-TableRowEmptyResult");
		fp.setHeight(DataBox.getBoxHeight() + "px");
		fp.getElement().getStyle().setLineHeight(DataBox.getBoxHeight(), Style.Unit.PX);
		fp.add(new Label(Messages.INSTANCE.EPSERV_TABLEROW_EMPTY_RESULT()));
		return fp;
	}

	/**
	 * Get a Widget which signals the result is suspended by the query qualifier
	 */
	public static Widget getQueryQualifierForbidRow(int width) {

		// Same look as the empty-result row plus an explicit pixel width; the message text is a
		// fixed English string rather than a Messages entry.
		FlowPanel fp = new FlowPanel();
		fp.setStyleName("epserv-TableRowEmptyResult");
		fp.setHeight(DataBox.getBoxHeight() + "px");
		fp.setWidth(width + "px");
		fp.getElement().getStyle().setLineHeight(DataBox.getBoxHeight(), Style.Unit.PX);
		fp.add(new Label("Result is suspended by query qualifier!"));
		return fp;
	}

	public TableRow(TableWindow tableWindow, FieldOrder fields, JTopBox fieldIndex, List<String> rowData, RowDetailPanel rowDetail, boolean animateMore, boolean isHeader, boolean isEditMode) {
		this.isEditMode = isEditMode;
		this.tableWindow = tableWindow;
		this.basePanel = tableWindow.getBasePanel();

		this.fields = fields;
		this.fieldIndex = fieldIndex;
		this.isHeader = isHeader;
		// The ListOper gets rowData before null is replaced below, so it sees the list exactly as
		// the caller passed it.
		this.setListOper(basePanel.getListOper());
		getListOper().setRowData(rowData, fields);
		// A null row is replaced by one empty string per field so FieldOrder index lookups stay in
		// range; with 5 fields rowData becomes five "" entries.
		if (rowData == null) {
			rowData = new ArrayList<String>();
			for (int i = 0; i < fields.size(); i++)
				rowData.add("");
		}

		this.rowData = rowData;
		container = new FlowPanel();

		ListParams listParams = this.basePanel.getListParams();
		rowHeight = DataBox.getBoxHeight();

		// dp must exist before createCells, because createCells colours dp through setRowColor and
		// setTableRowCondColor.
		dp = new MouseAwareFlowPanel();
		dp.setStyleName("RowWrapper");
		createCells(fieldIndex.getFirst(), isHeader ? CellArea.HEADER : CellArea.DATA);
		container.addStyleName(isHeader ? "epserv-worklist-tablerow-container-header" : "epserv-worklist-tablerow-container");
		Animator.addTransitionProperty(container, Arrays.asList(new Animator.Transition(Animator.CssProperty.MARGIN, new Animator.TransitionTiming()), new Animator.Transition(Animator.CssProperty.FILTER, new Animator.TransitionTiming()), new Animator.Transition(Animator.CssProperty.WEBKITFILTER, new Animator.TransitionTiming())));
		
		rowRightSide = new FlowPanel();
		rowRightSide.setStyleName("RowRightSide");
		if (isHeader) {
			// The header uses a four-state checkbox registered with the base panel, and registers
			// itself with the whoom popup as the header row; setHeaderCheckboxState relies on this
			// type.
			checkbox = new ImageButtonFourStateToggle(ImageButtonType.TOGGLE_FOUR_STATE_CHECKBOX,"");
			this.basePanel.addHeaderCheckboxHandler((ImageButtonFourStateToggle) checkbox);
			this.tableWindow.getBasePanel().getWhoomPopup().setHeaderRow(this);
		} else {
			checkbox = new ImageButtonToggle(ImageButtonType.TOGGLE_CHECKBOX,"");
		}
		rowOpenHandle = new CssImage();
		rowRightSide.add(rowOpenHandle);
		
		// Read after setRowData above, so the id and display names belong to this row's data.
		rowID = getListOper().getRowId();
		displayPrimaryName = this.getListOper().getPrimaryDisplayName();
		displaySecondaryName = this.getListOper().getSecondaryDisplayName();
		cellPanel.setStyleName("epserv-TableRow");
		
		dp.add(checkbox);
		dp.add(cellPanel);
		dp.add(editCellPanel);
		// The edit panel starts hidden even when isEditMode is true; only setEditMode shows it and
		// fills it with cells.
		editCellPanel.setVisible(false);
		dp.add(rowRightSide);

		container.add(dp);

		// container becomes the composite's root; dp is its child 0, and setRowDetail later adds
		// the detail panel or a placeholder as child 1.
		initWidget(container);

		setEditCellPanelSize();
		setIconContainerSize();
		recalculateSideSize();
		// Must run before the click wiring below, which checks detailPanel to decide whether the
		// row toggles a detail view.
		setRowDetail(rowDetail);
		// No checkbox is shown when the list has no selection or in purge preview; otherwise it is
		// 28 by 28 px and data rows register with the whoom popup.
		if (listParams.getSelectionType().equals(ListParams.SelectionType.NONE) || BasePanel.EmbedMode.PURGEPREVIEW.equals(this.basePanel.getEmbedMode())) {
			checkbox.getElement().getStyle().setDisplay(Style.Display.NONE);
		} else {
			checkbox.setPixelSize(28, 28);
			if(!isHeader){
				checkbox.getElement().getStyle().setMarginTop(0, Style.Unit.PX);
				checkbox.setEnabled(true);
				this.tableWindow.getBasePanel().getWhoomPopup().addHandlers(this);
			}
		}
		// With expandable rows the header keeps an invisible handle so its right side lines up
		// with data rows, and data rows keep a visible one; without expandable rows the handle is
		// removed.
		if (listParams.isRowsExpandable())
			if (isHeader)
				rowOpenHandle.getElement().getStyle().setVisibility(Style.Visibility.HIDDEN);
			else {
			} else
			rowRightSide.remove(rowOpenHandle);

		// A left click, or any click on an iDevice, toggles the detail through the table window;
		// an earlier registration is removed first so a row never holds two toggle handlers.
		if (!isHeader && detailPanel != null) {
			if (mouseClickHandlerRegistration != null)
				mouseClickHandlerRegistration.removeHandler();
			ClickHandler mouseClickHandler = new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					if (event.getNativeButton() == Event.BUTTON_LEFT || App.getInstance().getBrowserInfo().isiDevice()) {
						if (isDetailOpened)
							tableWindow.closeRowDetail(TableRow.this);
						else
							tableWindow.openRowDetail(TableRow.this);
					}
				}
			};
			mouseClickHandlerRegistration = dp.addDomHandler(mouseClickHandler, ClickEvent.getType());
		}

		// Cell handlers are wired on attach only while m_cells is empty, so re-attaching does not
		// add duplicate handlers; a row whose HTML has no Field elements stays empty and is
		// rescanned on every attach.
		this.addAttachHandler(new AttachEvent.Handler() {
			public void onAttachOrDetach(AttachEvent event) {
				if (event.isAttached() && m_cells.isEmpty()) {
					addCellhandlerStuff();
				}

			}
		});
	}

	/**
	 * Only the header holds the four-state checkbox, so the cast is guarded by isHeader and data
	 * rows ignore the call.
	 */
	public void setHeaderCheckboxState(ImageButtonFourStateToggle.State newState) {
		if (isHeader) {
			((ImageButtonFourStateToggle) checkbox).setState(newState);
		}
	}
	/**
	 * Appends an empty value so rowData keeps one entry per field after a column is added to the
	 * header.
	 */
	public void addHeaderField() {
		rowData.add("");
	}

	/**
	 * The container keeps dp at index 0 and at most one detail widget at index 1; an existing
	 * second child is replaced. Without a panel an empty placeholder styled "Empty" is used, while
	 * detailPanel stays null, so hasRowDetail is false and openDetail does nothing.
	 */
	public void setRowDetail(RowDetailPanel rowDetailPanel) {
		this.detailPanel = rowDetailPanel;
		if (detailPanel == null) {
			RowDetailPanel dummy = new RowDetailPanel(App.getInstance().getBrowserInfo()) {
				@Override
				protected Widget initContent() {
					return null;
				}

				@Override
				public boolean containsMultiple() {
					return false;
				}

				@Override
				public void open() {
				}

				@Override
				protected void maximizeContent(int height) {
				}

				@Override
				protected void maximizeContent() {
				}

				@Override
				public boolean isReadyForInitialization() {
					return true;
				}
			};
			dummy.addStyleName("Empty");
			if (container.getWidgetCount() == 2) {
				container.remove(1);
			}
			container.add(dummy);
		} else {
			detailPanel.setParentRow(this);
			onRowDetailContentChanged();
			if (container.getWidgetCount() == 2) {
				container.remove(1);
			}
			container.add(detailPanel);
		}
	}

	/**
	 * Requires a non-null detailPanel; the handle gets the "priors" style when the detail holds
	 * several entries, and keeps its style while the panel is not ready for initialization.
	 */
	public void onRowDetailContentChanged() {
		if (detailPanel.isReadyForInitialization())
			if (detailPanel.containsMultiple())
				rowOpenHandle.setStyleName("epserv-worklist-rowopenhandle priors");
			else
				rowOpenHandle.setStyleName("epserv-worklist-rowopenhandle");
	}

	private void setIconContainerSize() {
	}

	/**
	 * Width is one row height, widened when the stacked side widgets are taller than the layout;
	 * with rowHeight 30, one widget and layout height 20, diff is -10 and the width is 30 - (-10)
	 * = 40 px, while a layout height of 60 gives 30 px and no widgets give 0.
	 */
	public void recalculateSideSize() {
		int diff = fieldIndex.getHeight() - rowHeight * rowRightSide.getWidgetCount();
		rowRightSide.setWidth((rowRightSide.getWidgetCount() == 0 ? 0 : rowHeight - (diff < 0 ? diff : 0)) + "px");
	}

	public Coord getMainPanelOffset() {
		return new Coord(editCellPanel.getElement().getClientWidth(), editCellPanel.getElement().getClientHeight());
	}

	/**
	 * Offsets mean nothing for a detached widget, so zero is returned instead.
	 */
	public Coord getDockOffset() {
		if (dp.isAttached()) return new Coord(dp.getOffsetWidth(), dp.getOffsetHeight());
		return new Coord(0, 0);
	}

	public Coord getRowOffset() {
		if (isAttached()) return new Coord(getOffsetWidth(), getOffsetHeight());
		return new Coord(0, 0);
	}

	/**
	 * Rebuilds m_cells from the current DOM, so proxies for elements replaced by createCells drop
	 * out; reCreateCells and the first attach call it.
	 */
	private void addCellhandlerStuff() {
		m_cells = new HashMap<String, Map<String, CellProxy>>();
		com.google.gwt.dom.client.Element[] cellElems = getElementsByClassName(this.getElement(), "Field");
		BrowserInfo bi = App.getInstance().getBrowserInfo();
		for (int i = 0; i < cellElems.length; i++) {
			final CellProxy cp = new CellProxy(cellElems[i], isHeader ? CellArea.HEADER : CellArea.DATA, this);
			// The id is unique per row and position, for example hash + "-cell0"; it is read back
			// through cp.getElement() as the inner map key below.
			cellElems[i].setId(this.hashCode() + "-cell" + i);
			// Dragging is enabled only outside the APP client type and off iDevices, and only for
			// context-menu cells or draggable buttons; on drag start the target element becomes
			// the drag image at offset 10,10 and LatestDragData records the cell for drop targets.
			if (!bi.getEradClient().getType().equals(Client.ClientType.APP) && !bi.isiDevice() && (cp.isContextMenuEnabled() || (cp.isButton() && this.DRAGGABLE_BUTTONS.contains(cp.getColid())))) {
				cp.setDraggable("true");
				cp.addDragStartHandler(new DragStartHandler() {
					public void onDragStart(DragStartEvent event) {
						event.setData("Text", "");

						com.google.gwt.dom.client.Element element = com.google.gwt.dom.client.Element.as(event.getNativeEvent().getEventTarget());
						event.getDataTransfer().setDragImage(element, 10, 10);

						LatestDragData.set(new SyntheticDragCellData(cp));
					}
				});
			}

			// Data-row buttons run the ListOper handler for the action named by their colid; when
			// the cell defines a confirmation, the click goes to a confirmation bubble that is
			// given that handler.
			if (!this.isHeader && cp.isButton()) {
				final ClickHandler typeClickHandler = this.listOper.getHandler(ListActionFactory.get(cp.getColid()), this);
				if (cp.getConfirmation() != null) {
					final ConfirmationBubblePopup confPopup = new ConfirmationBubblePopup(cp.getConfirmation(), cp.getButtonElement());
					cp.addClickHandler(new ClickHandler() {
						@Override
						public void onClick(ClickEvent event) {
							confPopup.start(event, typeClickHandler);
						}
					});
				} else {
					cp.addClickHandler(typeClickHandler);
				}
			}
			// A header click toggles filtering on the column: existing filters on the colid are
			// removed, otherwise the cell is recorded as the latest drag and dropped into the
			// filter panel as if dragged there.
			if (this.isHeader && !cp.isButton()) {
				final FilterPanel filterPanel = this.tableWindow.getBasePanel().getFilterPanel();
				cp.addClickHandler(new ClickHandler() {

					@Override
					public void onClick(ClickEvent event) {
						if (filterPanel.hasFilter(cp.getColid())) {
							filterPanel.removeFilters(cp.getColid());
						} else {

							LatestDragData.set(new SyntheticDragCellData(cp));

							filterPanel.dropField(null);

						}
					}
				});

			}
			// Outside embedded mode a right click or a touch held for 500 ms opens the same
			// context menu; the default browser menu is suppressed and propagation stopped so
			// parent handlers do not react.
			if (!this.basePanel.isEmbedded() && (cp.isContextMenuEnabled() || (cp.isButton() && this.DRAGGABLE_BUTTONS.contains(cp.getColid())))) {
				cp.addContextMenuHandler(new ContextMenuHandler() {
					public void onContextMenu(ContextMenuEvent event) {
						event.stopPropagation();
						event.preventDefault();
						createContextMenu(cp, event.getNativeEvent().getClientX(), event.getNativeEvent().getClientY());
					}
				});
				// Each cell gets its own timer so a long touch opens the menu of the touched cell
				final Timer cellLongTouchTimer = new Timer() {
					@Override
					public void run() {
						createContextMenu(cp, touchPointX, touchPointY);
					}
				};
				longTouchTimer = cellLongTouchTimer;
				cp.addTouchStartHandler(new TouchStartHandler() {
					public void onTouchStart(TouchStartEvent event) {
						event.stopPropagation();
						// Only the first touch point is used for placing the menu.
						touchPointX = event.getNativeEvent().getTouches().get(0).getClientX();
						touchPointY = event.getNativeEvent().getTouches().get(0).getClientY();
						cellLongTouchTimer.schedule(500);
					}
				});
				cp.addTouchEndHandler(new TouchEndHandler() {
					public void onTouchEnd(TouchEndEvent event) {
						// When the timer is no longer running it has already fired and shown the
						// menu, so the touch end is kept from bubbling to row handlers such as the
						// detail toggle.
						if (!cellLongTouchTimer.isRunning()) {
							event.stopPropagation();
						}
						cellLongTouchTimer.cancel();
					}
				});
				// Cancelling on touch cancel and move means a scroll or interrupted gesture never
				// opens the menu.
				cp.addTouchCancelHandler(new TouchCancelHandler() {
					public void onTouchCancel(TouchCancelEvent event) {
						cellLongTouchTimer.cancel();
					}
				});
				cp.addTouchMoveHandler(new TouchMoveHandler() {
					public void onTouchMove(TouchMoveEvent event) {
						cellLongTouchTimer.cancel();
					}
				});

			}
			// Cells are grouped by colid; if the element is null its key is "UNKNOWN", so such
			// cells of one colid overwrite each other.
			Map<String, CellProxy> colidCells = m_cells.get(cp.getColid());
			if (colidCells == null) {
				colidCells = new HashMap<String, CellProxy>();
				m_cells.put(cp.getColid(), colidCells);
			}
			com.google.gwt.dom.client.Element el = cp.getElement();
			String id = "UNKNOWN";
			if (el != null) {
				id = el.getId();
			}
			colidCells.put(id, cp);
		}
	}

	/**
	 * Builds three fixed entries (filter on value, add sort, copy to clipboard) and shows the menu
	 * at the given client coordinates inside the base panel.
	 */
	private void createContextMenu(CellProxy cp, int x, int y) {
		List<ContextTypeBase<ContextMenuCP>> items = new ArrayList<ContextTypeBase<ContextMenuCP>>();

		items.add(new ContextTypeBase<ContextMenuCP>() {
			public String getLocalName() {
				return "Filter on this value";
			}



			@Override
			public Scheduler.ScheduledCommand getCommand(final ContextMenuCP menu) {
				return new Scheduler.ScheduledCommand() {
					@Override
					public void execute() {
						// On the header there is no cell value, so the filter element gets null
						// and the flags passed to addFilter are inverted relative to data rows.
						String filterValue = isHeader ? null : menu.getCell().getOrigValue();
						
						menu.getBasePanel().getTopPanel().getFilterPanel().addFilter(new FilterElem(menu.getCell().getColid(), filterValue), !isHeader, isHeader, true);
						menu.hide();
					}
				};
			}
		});
		items.add(new ContextTypeBase<ContextMenuCP>() {
			public String getLocalName() {
				return "Add sort on this field";
			}
			@Override
			public Scheduler.ScheduledCommand getCommand(final ContextMenuCP menu) {
				return new Scheduler.ScheduledCommand() {
					@Override
					public void execute() {
						menu.getBasePanel().getTopPanel().getSortPanel().addSort(menu.getCell().getColid(), true);
						menu.hide();
					}
				};
			}
		});
		items.add(new ContextTypeBase<ContextMenuCP>() {
			public String getLocalName() {
				return "Copy to clipboard";
			}
			@Override
			public Scheduler.ScheduledCommand getCommand(final ContextMenuCP menu) {
				return new Scheduler.ScheduledCommand() {
					@Override
					public void execute() {
						menu.getCell().copyToClipboard();
						menu.hide();
					}
				};
			}
		});
		if (items != null && items.size() > 0) {
			ContextMenuCP contextMenu = new ContextMenuCP(this.basePanel, items, cp, 200);
			if (contextMenu != null) {
				contextMenu.setPos(x, y);
				contextMenu.showInBox(this.basePanel);
			}
		}
	}

	/**
	 * createCells replaces the elements the old proxies wrapped, so handlers are rewired right
	 * away instead of waiting for an attach event.
	 */
	public void reCreateCells() {
		if (fieldIndex != null) {
			createCells(fieldIndex.getFirst(), isHeader ? CellArea.HEADER : CellArea.DATA);
			addCellhandlerStuff();
		}
	}

	/**
	 * Colours dp first, then lets EPLiteLayouter walk the layout tree and write HTML into a
	 * buffer; the header passes null data, so its cells are rendered without row values.
	 */
	private void createCells(JBox box, CellArea area) {
		this.setRowColor();
		this.setTableRowCondColor();
		
		StringBuffer buff = new StringBuffer();
		EPLiteLayouter epLiteLayouter = new EPLiteLayouter(buff, !isHeader ? rowData : null, this.fields);

		// Purge preview renders rows without action buttons.
		if(BasePanel.EmbedMode.PURGEPREVIEW.equals(this.basePanel.getEmbedMode())){
			epLiteLayouter.setHideButtons(true);
		}
		new ColumnsWalker(box).walk(epLiteLayouter);

		cellPanel.clear();
		cellPanel.getElement().setInnerHTML(buff.toString());
	}

	/**
	 * Recursively walks the layout tree: JRow and JCol recurse into their children, and each JCell
	 * becomes a DataCell placed at its layout coordinates in the edit panel.
	 */
	private void createCellsForEditMode(JBox box, boolean animateMore, CellArea area) {
		if (box instanceof JCell) {
			JCell jCell = (JCell) box;
			
			final String colId = jCell.getColId();
			// Don't create DataCell, if undefined domain.
			if (DomainColId.getDomainElem(colId) == null){
				jCell.drop();
			}
			else{
				String value = getFieldData(colId);
				// The lock column is shown blank while editing.
				if("WLBL".equals(colId)){
					value = "";
				}
				final DataCell cell = new DataCell(this.basePanel, jCell, colId, value, jCell.getWidth(), jCell.getStyle(), 0, 0, animateMore, area, this);
				// Header edit cells toggle filtering on click the same way header CellProxies do
				// in addCellhandlerStuff.
				if (this.isHeader) {
					final FilterPanel filterPanel = this.tableWindow.getBasePanel().getFilterPanel();
					cell.addDomHandler(new ClickHandler() {

						@Override
						public void onClick(ClickEvent event) {
							if (filterPanel.hasFilter(colId)) {
								filterPanel.removeFilters(colId);
							} else {
								LatestDragData.set(new DragCellData(cell));
								filterPanel.dropField(null);

							}
						}
					}, ClickEvent.getType());

				}
				editCellPanel.add(cell);
				editCellPanel.setWidgetLeftWidth(cell, jCell.getLeftX(), Style.Unit.PX, jCell.getLeftX() + jCell.getWidth(), Style.Unit.PX);
				editCellPanel.setWidgetTopHeight(cell, jCell.getTopY(), Style.Unit.PX, jCell.getTopY() + jCell.getHeight(), Style.Unit.PX);
				editCellPanel.forceLayout();
			}
		} else if (box instanceof JRow)
			for (JBox jBoxElem : ((JRow) box).getjBoxList())
				createCellsForEditMode(jBoxElem, animateMore, area);
		else if (box instanceof JCol)
			for (JBox jBoxElem : ((JCol) box).getjBoxList())
				createCellsForEditMode(jBoxElem, animateMore, area);
	}

	/**
	 * Returns null when the colid is unknown to FieldOrder or its index lies beyond rowData.
	 */
	public String getFieldData(String colId) {
		int index = fields.getIndex(colId);
		if ((index >= 0) && (index < rowData.size())) {
			return rowData.get(index);
		} else
			return null;
	}

	/**
	 * Applies the mode and visibility flags; an open detail is closed first, and edit cells are
	 * built lazily, only once (while the panel is empty), only when attached and only for visible
	 * rows or the header.
	 */
	public void setEditMode(boolean editMode, boolean visible) {
		this.isEditMode = editMode;
		// Calls this class's setVisible, which only stores the flag; actual hiding is done by the
		// "hidden" style applied at the end of this method.
		this.setVisible(visible);
		checkbox.setEnabled(!isEditMode);

		cellPanel.setVisible(!isEditMode);
		editCellPanel.setVisible(isEditMode && (isVisible || isHeader));
		if (isDetailOpened)
			closeDetail();

		if (isEditMode) {
			addStyleName("edit");
			if ((isVisible || isHeader) && editCellPanel.getWidgetCount() == 0 && editCellPanel.isAttached())
				createCellsForEditMode(fieldIndex.getFirst(), false, isHeader ? CellArea.HEADER : CellArea.DATA);
		} else
			removeStyleName("edit");
		if (isVisible)
			removeStyleName("hidden");
		else
			addStyleName("hidden");

	}

	public void setUpRowRefresh() {
		listOper.registerRowRefresh(this);

	}

	/**
	 * Removes the widget of the dropped JCell and repositions the rest from their updated layout
	 * boxes; i is decremented after removal so the widget that slides into slot i is not skipped.
	 */
	public void reOrderCells(JCell dropJCell, boolean resize) {
		// The cells are not recreated on the edit fields, instead their order is changed
		if (isEditMode) {
			for (int i = 0; i < editCellPanel.getWidgetCount(); i++) {
				final DataCell cell = (DataCell) editCellPanel.getWidget(i);
				JCell jCell = (JCell) cell.getJBox();
				if (dropJCell == jCell) {
					editCellPanel.remove(cell);
					i--;
				} else {
					if (resize)
						cell.setNewSize(jCell.getWidth() - 14, jCell.getHeight() - 4);

					editCellPanel.setWidgetLeftWidth(cell, jCell.getLeftX(), Style.Unit.PX, jCell.getWidth(), Style.Unit.PX);
					editCellPanel.setWidgetTopHeight(cell, jCell.getTopY(), Style.Unit.PX, jCell.getHeight(), Style.Unit.PX);
				}
			}
		}
		setEditCellPanelSize();
		setIconContainerSize();
		recalculateSideSize();
	}

	/**
	 * The panel is 4 px wider and taller than the layout box on each axis.
	 */
	private void setEditCellPanelSize() {
		editCellPanel.setPixelSize(fieldIndex.getWidth() + 4, fieldIndex.getHeight() + 4);
	}

	/**
	 * Sets the shared start size for insertDataCell (0 when no drop cell), and passes the drop
	 * cell on only when it is not alone in its layout row.
	 */
	public void animateCells(JCell addJCell, DataCell oldCell, boolean prev, JCell dropCell) {
		int oldIndex = editCellPanel.getWidgetIndex(oldCell);
		newWidth = (dropCell == null) ? 0 : addJCell.getWidth();
		newHeight = (dropCell == null) ? 0 : addJCell.getHeight();

		JCell tempDropCell = (dropCell != null && !dropCell.isOnlyCellInRow()) ? dropCell : null;

		tableWindow.animateCells(editCellPanel, addJCell, oldIndex, prev, rowData, tempDropCell);
	}

	/**
	 * Data defaults to " - "; an unloaded column shows "...", and a colid whose index is out of
	 * range, such as -1, throws IndexOutOfBoundsException and keeps " - ". Only visible rows get a
	 * widget.
	 */
	public void insertDataCell(JCell addJCell, int oldIndex, boolean prev) {
		String colId = addJCell.getColId();
		String data = " - ";
		try {
			if (isEditMode && ("WLBL".equals(colId))) {
				data = "";
			} else {
				data = addJCell.isDataLoaded() ? rowData.get(fields.getIndex(colId)) : "...";
			}
		} catch (IndexOutOfBoundsException e) {
		}
		if (isVisible) {
			final DataCell cell = new DataCell(this.basePanel, addJCell, colId, data, addJCell.getWidth(), addJCell.getStyle(), newWidth, newHeight, true, isHeader ? CellArea.HEADER : CellArea.DATA, this);
			editCellPanel.insertDataCell(cell, addJCell, oldIndex, prev);
		}

	}

	/**
	 * Null-safe lookup: any null input, an unknown colid or an index past rowData's end gives
	 * null.
	 */
	public String getColIdValue(String colId) {
		if (colId == null || rowData == null || fields == null) return null;
		int i = fields.getIndex(colId);
		if (i < 0 || i >= rowData.size()) return null;
		return rowData.get(i);
	}

	/**
	 * Raw value passed through the column's shared EPType display formatting; colids without a
	 * type return the raw value.
	 */
	public String getColIdValueFormatted(String colId) {
		String val = this.getColIdValue(colId);
		if (val == null) {
			return null;
		}
		
		EPType type = EPType.getTypeFor(colId);
		if (type != null) {
			val = type.getSharedType().displayText(val);
		}
		return val;
	}

	@Override
	public void getValueAsync(final String colId, final GetColidValueHandler handler) {
		if (handler == null || colId == null) return;
		if (rowData == null || fields == null || fields.getIndex(colId) < 0) {
			tableWindow.addNewHiddenColumn(colId, new NewColidAvailableHandler() {
				@Override
				public void onNewColidAvailable() {
					handler.onColidValueAvailable(getColIdValue(colId));
				}

			});
			return;
		}

		handler.onColidValueAvailable(getColIdValue(colId));
	}

	/**
	 * Opening is refused in edit mode and while disabled; closeDetail acts only when a panel
	 * exists and is open.
	 */
	public void openDetail() {
		if (detailPanel != null && !isEditMode && !disabled) {
			detailPanel.open();
			isDetailOpened = true;
		}
	}

	public void closeDetail() {
		if (detailPanel != null && isDetailOpened) {
			detailPanel.close();
			isDetailOpened = false;
		}
	}

	/**
	 * A colid missing from FieldOrder gives null; any other colid must have an index within
	 * rowData, since the list is indexed without a range check.
	 */
	@Override
	public String getValue(String colId) {
		if (fields.getIndex(colId) == -1) return null;
		return rowData.get(fields.getIndex(colId));

	}

	/**
	 * Cells of one colid sit in a HashMap, so "first" is whichever key iteration yields first, not
	 * the leftmost rendered cell.
	 */
	public CellProxy getFirstCell(String colId) {
		if (colId == null) return null;
		Map<String, CellProxy> colidCells = m_cells.get(colId);
		if (colidCells == null || colidCells.isEmpty()) return null;

		Iterator<String> iter = colidCells.keySet().iterator();
		if (iter.hasNext()) {
			String key = iter.next();
			return colidCells.get(key);
		}
		return null;
	}

	public Map<String, CellProxy> getAllCells(String colId) {
		if (colId == null) return null;
		return m_cells.get(colId);
	}

	/**
	 * elementId is the DOM id assigned in addCellhandlerStuff.
	 */
	public CellProxy getCell(String colId, String elementId) {
		if (colId == null || elementId == null) return null;
		Map<String, CellProxy> colidCells = m_cells.get(colId);
		if (colidCells == null || colidCells.isEmpty()) return null;

		return colidCells.get(elementId);
	}

	/**
	 * Edit, cancel and query act on the first proxy of the colid only, and do nothing when it has
	 * none.
	 */
	public void editCell(String colId, boolean editModeEnabled, EPEditCallback<String> cb) {
		CellProxy cp = getFirstCell(colId);
		if (cp != null) cp.editCell(editModeEnabled, cb);
	}

	public void cancelEditCell(String colId) {
		CellProxy cp = getFirstCell(colId);
		if (cp != null) cp.cancelEdit();
	}

	public boolean isCellInEditMode(String colId) {
		CellProxy cp = getFirstCell(colId);
		if (cp != null) return cp.isEditMode();
		return false;
	}

	public void setDropable(boolean dropable) {
		if (this.editCellPanel != null) {
			for (int i = 0; i < this.editCellPanel.getWidgetCount(); i++) {
				((DataCell) this.editCellPanel.getWidget(i)).setDropable(dropable);
			}
		}
	}

	/**
	 * Overrides Widget's visibility accessors to read and store a flag only; the DOM is untouched
	 * until setEditMode applies or clears the "hidden" style.
	 */
	public boolean isVisible() {
		return isVisible;
	}

	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}

	public RowDetailPanel getDetailPanel() {
		return detailPanel;
	}

	public TableWindow getTableWindow() {
		return tableWindow;
	}


	@Override
	public Batchable.Type getBatchType() {
		return ListOper.getBatchableTypeForListType(this.basePanel.getListType());
	}


	@Override
	public String getID() {
		return rowID;
	}


	@Override
	public String getObjDisplayName(boolean plural) {
		//row.getObjDisplayName Not Implemented Yet
		return null;
	}


	@Override
	public void clearSelection() {
		checkbox.setDown(false);
		removeStyleName("selected");		
	}


	@Override
	public Widget getBatchAnchorWidget() {
		return checkbox;
	}


	@Override
	public Coord getBatchAnchorOffset() {
		return new Coord(-14, -12);
	}
	@Override
	public HandlerRegistration addMouseOverHandler(MouseOverHandler handler) {
		return addDomHandler(handler, MouseOverEvent.getType());
	}

	@Override
	public ImageButtonToggle getBatchCheckBox() {
		return checkbox;
	}

	public void setColIdValue(String colId, String value) {
		this.setColIdValue(colId, value, false);
	}
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void setColIdValue(String colId, String value, boolean newAddition) {
		if (colId != null) {
			weloveyouhack: {
				String colidValue = this.getColIdValue(colId);
				if (colidValue == null && !newAddition) {
					Debug.console("Updating ColID : value was null, and not new addition", DEBUG);
					break weloveyouhack;
				}
				if (colidValue!=null && colidValue.equals(value) && !newAddition) {
					Debug.console(("Updating ColID : " + colId + " is already has the value '" + value + "'"), DEBUG);
					break weloveyouhack;
				}
				if (fields.getIndex(colId) < 0) {
					Debug.console(("Updating ColID : " + colId + " is missing from this row."), DEBUG);
					break weloveyouhack;
				}

				Debug.console(("Updating ColID : " + colId + " / setting value: " + value), DEBUG);
				rowData.set(fields.getIndex(colId), value);
				Debug.console(("RowData size : " + rowData.size()), DEBUG);
				Debug.console(("colId : " + colId + " / value: " + value), DEBUG);

				if (isEditMode) {
					// Positions are bounded by both rowData's size and the panel's widget count,
					// and each matching cell is updated.
					for (int i = 0; i < rowData.size(); i++) {
						if (i < editCellPanel.getWidgetCount()) {
							final DataCell cell = (DataCell) editCellPanel.getWidget(i);
							if (cell != null && colId.equals(cell.getColId())) {
								if (cell.setCellValue(value))
									bomp(cell);
								cell.disableActionButton(); // Finish edit cell if it is in edit mode
							}
						}
					}
				} else {
					Map<String, CellProxy> colidCells = m_cells.get(colId);
					if (colidCells != null) {
						Iterator iter = colidCells.keySet().iterator();
						while (iter.hasNext()) {
							String key = (String) iter.next();
							CellProxy cp = colidCells.get(key);
							Debug.console(("Getting cell, cell is not null : " + (cp != null)), DEBUG);
							if (cp != null && cp.setCellValue(value)) {
								bomp(cp);
							}
						}
					}
				} // End else
			} // End weloveyouhack:
		}
	} // End method

	/**
	 * Searches the edit panel only, returning the first DataCell with the colid, so outside edit
	 * mode with an empty panel it returns null.
	 */
	public DataCell getCell(String colId) {
		if (colId == null) {
			return null;
		}

		for (int i = 0; i < editCellPanel.getWidgetCount(); i++) {
			final DataCell cell = (DataCell) editCellPanel.getWidget(i);
			if (colId.equals(cell.getColId())) {
				return cell;
			}
		}

		return null;
	}

	/**
	 * Adds the "Bomp" style and removes it 1000 ms later; each call schedules its own timer, so an
	 * earlier timer can clear the style of a later flash.
	 */
	private void bomp(final Widget cell) {
		cell.addStyleName("Bomp");
		Timer removeTimer = new Timer() {

			@Override
			public void run() {
				cell.removeStyleName("Bomp");

			}
		};
		removeTimer.schedule(1000);
	}

	public boolean isHeader() {
		return isHeader;
	}
	/**
	 * Reads the element's bgcolor property directly through JSNI.
	 */
	public static native String getBgColor(com.google.gwt.dom.client.Element element)/*-{

		return element.bgcolor;
		
		}-*/;

	/**
	 * Ignored in edit mode. Only a changed state (null-aware) is stored and shown in the WLBL
	 * column: the locker's name when locked by the system or another user, "~" when locked by you,
	 * "-" when not locked, and "" for other or null states. With skipUnknown set, such a state is
	 * stored but the method returns before touching WLBL or the row colour.
	 */
	public void setLockState(LockState lockState, boolean skipUnknown) {
		if (isEditMode)
			return;

		if ((null == this.lockState && null != lockState) || (null != this.lockState && !this.lockState.equals(lockState))) {
			LockState.State ls = (null != lockState) ? lockState.getState() : LockState.State.UNKNOWN;
			this.lockState = lockState;

			switch (ls) {
				case LOCKED_BY_SYSTEM:
				case LOCKED_BY_OTHER:
					Debug.console(getID() + " - LockState: " + this.lockState.getLockerID() + " " + this.lockState.getLockerFullName() + " " + ls.toString(), DEBUG);
					setColIdValue("WLBL", EPTypewlac.getLockerName(lockState));
					break;
	
				case LOCKED_BY_YOU:
					setColIdValue("WLBL", "~");
					break;
	
				case NOT_LOCKED:
					setColIdValue("WLBL", "-");
					break;
	
				default:
					if(skipUnknown){
						return;
					}
					setColIdValue("WLBL", "");
					break;
			}
		}
		this.setTableRowCondColor();
	}


	@Override
	public void setSelection() {
		addStyleName("selected");
		checkbox.setDown(true);
	}


	@Override
	public Coord getRelativePosition(Widget widget) {
		return new Coord(this.getAbsoluteLeft() - widget.getAbsoluteLeft(), this.getAbsoluteTop() - widget.getAbsoluteTop());
	}


	@Override
	public String getPrimaryDisplayName() {
		return this.displayPrimaryName;
	}


	@Override
	public String getSecondaryDisplayName() {
		return this.displaySecondaryName;
	}


	@Override
	public Widget getBaseWidget() {
		return this;
	}

	/**
	 * A null box refreshes the format of every edit cell; otherwise only the cell built from that
	 * box is refreshed and the loop stops there.
	 */
	public void refreshCellFormat(JBox box) {
		this.setRowColor();
		this.setTableRowCondColor();

		for (int i = 0; i < this.editCellPanel.getWidgetCount(); i++) {
			DataCell cell = (DataCell) this.editCellPanel.getWidget(i);
			if(box==null || cell.getJBox() == box){
				cell.refreshCellFormat();
				cell.formatCell(cell.getElement().getStyle(), false);
				if(cell.getJBox() == box){
					return;
				}
			}

		}
	}

	public void setRowColor() {
		if (basePanel.getBackgroundColor() != null) {
			dp.getElement().getStyle().setBackgroundColor(basePanel.getBackgroundColor());
		} else {
			dp.getElement().getStyle().clearBackgroundColor();
		}

	}

	/**
	 * The header never gets a conditional colour; for data rows condColor is reset and recomputed
	 * from the CondList each time, falling back to the base panel colour when no condition
	 * matches.
	 */
	public void setTableRowCondColor() {
		if (isHeader){
			return;
		}
		final CondList condList = basePanel.getCondList();
		this.setCondColor(null);
		if (condList != null) {
			String color = condList.getCondColor(this);
			if (color != null) {
				this.setCondColor(color);
			}
		}

		if (this.getCondColor() != null) {
			dp.getElement().getStyle().setBackgroundColor(this.getCondColor());
		} else {
			setRowColor();
		}

	}

	public boolean hasRowDetail() {
		return detailPanel != null;
	}

	public String getCondColor() {
		return condColor;
	}

	public void setCondColor(String condColor) {
		this.condColor = condColor;
	}

	public ListOper getListOper() {
		return listOper;
	}

	public void setListOper(ListOper listOper) {
		this.listOper = listOper;
	}

	public void updateRow(List<String> newRowData) {
		updateRow(newRowData, this.fields);
	}

	/**
	 * newRowData is read by position k with its colid taken from colIdOrder at k, so colIdOrder
	 * must be at least as long. WLBL is skipped so fresh data never overwrites the lock marker,
	 * and every value goes through setColIdValue, so unchanged values are skipped and changed
	 * cells flash.
	 */
	public void updateRow(List<String> newRowData, FieldOrder colIdOrder) {
		Debug.console("Updating row " + this.getID(), DEBUG);

		for (int k = 0; k < newRowData.size(); k++) {
			if (!"WLBL".equals(colIdOrder.getFieldOrder().get(k))){
					setColIdValue((String) colIdOrder.getFieldOrder().get(k), newRowData.get(k));
			}

		}
		this.setTableRowCondColor();
	}

	/**
	 * Collects rootElem and its descendants whose space-separated class list contains className,
	 * in document order; the !!-[1,] expression picks between a recursive walk over children and a
	 * loop over rootElem.all.
	 */
	public native com.google.gwt.dom.client.Element[] getElementsByClassName(com.google.gwt.dom.client.Element rootElem,
			String className)/*-{
								var elements = [];
								var flag = true;        
								function check(elem){
								var classString = elem.className && elem.className.split(' ');
								if(classString && classString.indexOf(className) != -1){
								elements.push(elem);
								}
								if(!!-[1,]){//Non-IE browsers only
								var children = elem.children;
								for ( var i = 0; i < children.length; i++) {
								if(flag){
								check(children[i]);
								}
								}
								if(rootElem.nextSibling === elem){flag=false;}
								}else{
								for ( var i = 0; rootElem.all[i]; i++) {
								if(flag){
								check(rootElem.all[i]);		            
								}
								}
								if(rootElem.nextSibling === elem){flag=false;}
								return
								}          
								}
								check(rootElem);
								return elements;   
								}-*/;

/**
 * Searches the whole document body, recursing through firstChild and nextSibling; text nodes have
 * no className, which the && guard handles.
 */
public native com.google.gwt.dom.client.Element[] getElementsByClassName(String className)/*-{
	var classElements = [];
		function check(element){
		var classString = element.className && element.className.split(' ');
			if(classString && classString.indexOf(className) != -1){
				classElements.push(element);
	      		}
	      		element = element.firstChild;
	      		while (element != null)
	      		{
	      			check(element);
	      			element = element.nextSibling;	                    
	      		}
	      	}
	
	if(!!-[1,]){//Non-IE browsers only
	  		check(document.body);
	  	}else{
	
	  		for ( var y = 0; document.body.all[y]; y++) {
	  			if(document.body.all[y].className.split(' ').indexOf(className) != -1){
	  				classElements.push(document.body.all[y]);
	  			}
	  		}
	  	}           
	 return classElements; 
	}-*/; 

public LockState getLockState() {
	return this.lockState;
}
/**
 * Stops lock-state updates for this row through the stored handle and unregisters the detail panel
 * when there is one.
 */
public void unRegister() {
	App.getInstance().getPirosBox().unRegister(lockStateUpdateHandle);
	if (detailPanel != null) {
		detailPanel.unRegister();
	}
}


/**
 * Takes the formatted text from the edit DataCell, so it returns null outside edit mode or when
 * the colid has no edit cell.
 */
public String getColIdDisplayValue(String colId) {
	if (colId!= null) {
		DataCell cell = this.getCell(colId);
		if (cell != null){
			return cell.getFormattedData();
		}
	}		
	return null;
}

@Override
public void setDisabled(boolean disabled) {
	if (this.disabled != disabled) {
		for (Map.Entry<String, Map<String, CellProxy>> entry : this.m_cells.entrySet()) {
			for (Map.Entry<String, CellProxy> cellEntry : entry.getValue().entrySet()) {
				if (cellEntry.getValue().isButton()) {
					cellEntry.getValue().setEnabled(!disabled);
				}
			}
		}
	}
	this.disabled = disabled;
	this.checkbox.setEnabled(!disabled);
	if (disabled) {
		this.addStyleName("disabled");
		this.tableWindow.getBasePanel().getWhoomPopup().remove((Batchable) this);
		this.closeDetail();
	} else {
		this.removeStyleName("disabled");
	}
}

@Override
public boolean isDisabled() {
	return this.disabled;
}

/**
 * Uses newAddition so the first cell's original value is written even when the stored value is
 * null or already equal, updating every cell of that colid.
 */
public void proliferateValue(String colid) {
	CellProxy cp = this.getFirstCell(colid);
	if (cp != null) {
		this.setColIdValue(colid, cp.getOrigValue(), true);
	}
}

public void setLockStateUpdateHandle(String lockStateUpdateHandle) {
	this.lockStateUpdateHandle = lockStateUpdateHandle;
}

/**
 * Returns the key view of the map current at the time of the call; addCellhandlerStuff later swaps
 * in a new map, which this view does not follow.
 */
public Set<String> getActualColIds() {
	return m_cells.keySet();
}

@Override
public boolean isEmpty() {
	// A null rowData counts as not empty.
	return rowData != null && rowData.isEmpty();
}

@Override
public String getRadarTitle() {
	// Built as "name | #id | @accession"; PAID or ACCN values that are null appear as "null"
	// through string concatenation.
	String ret = PNformatter.displayText(getColIdValue("PANM")) + " | #" + getColIdValue("PAID") + " | @" + getColIdValue("ACCN");
	Debug.console("Radar title:" + ret);
	return ret;
}


public void domainChanged() {
}

@Override
public HasMouseOverHandlers getMouseOverTarget() {
	return dp;
}

/**
 * Toggles the "Loading" style on the row strip only, leaving the detail panel untouched.
 */
public void setLoading(boolean b) {
	if(b){
		dp.addStyleName("Loading");
	}
	else{
		dp.removeStyleName("Loading");
	}
	
}
}
