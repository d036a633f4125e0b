/*
 * Renders one statistics dashlet on the dashboard. The constructor picks a builder from the
 * descriptor's stat type. Each builder lays out placeholder content and registers two things with
 * DashboardUpdateAgent: a factory for request parameters and a result callback. On each update the
 * callback casts the result to the type it expects. If the server reports a different display
 * mode, checkResultDisplay switches the layout before charts or tables are rebuilt. The display
 * field holds the current mode (0 roll graph, 1 pie chart, 2 column graph, 3 table), and all
 * content passes through the overridden add and clear, which target either the scroll panel or, in
 * dotcom dropdown mode, a content panel below a server selector.
 */
package com.calretro.pacs.evo.client.pages.dashboard.dashlet;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.app.place.ListPlace;
import com.calretro.pacs.evo.client.pages.dashboard.Callable;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletStat;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateParams;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateParamsStat;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateParamsStatUsers;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateResult;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateResultStat;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateResultStatCpuUsage;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateResultStatDiscSpace;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateResultStatMemoryUsage;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateResultStatObjectsPerHour;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateResultStatServerStatus;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateResultStatServerStatusSM;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateResultStatUsers;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateResultStatUsersSM;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateResultTasks;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateResultTasksSM;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.helper.ArgumentTokenizer;
import com.calretro.pacs.modules.gwt.helper.PNformatter;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.chart.ColumnGraph;
import com.calretro.pacs.modules.gwt.nyui.client.chart.PieChart;
import com.calretro.pacs.modules.gwt.nyui.client.chart.RollGraph;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.DropDown;
import com.calretro.pacs.modules.gwt.nyui.client.waitpanel.WaitPanel;
import com.calretro.pacs.modules.gwt.skin.shared.DarkSkin;
import com.google.gwt.core.client.Callback;
import com.google.gwt.dom.client.Style;
import com.google.gwt.dom.client.Style.BorderStyle;
import com.google.gwt.dom.client.Style.Cursor;
import com.google.gwt.dom.client.Style.Overflow;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.MouseWheelEvent;
import com.google.gwt.event.dom.client.MouseWheelHandler;
import com.google.gwt.event.dom.client.ScrollEvent;
import com.google.gwt.event.dom.client.ScrollHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTMLTable;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DashletStatContent extends DashletContent {

	/**
	 * Rolling history graph shared by the objects-per-hour, CPU and memory builders; its column
	 * count comes from the descriptor's history length, set once in the constructor.
	 */
	final RollGraph roll_graph;
	/**
	 * Built on first use by the disc space column mode or by typeTest, and then reused, so later
	 * updates only swap its data and titles.
	 */
	ColumnGraph column_graph;

	/**
	 * Current placeholder panel; the pie modes of CPU, memory and task info clear and refill it on
	 * each update, so it has to be rebuilt whenever the layout is remade.
	 */
	FlowPanel base;
	/**
	 * Single wait indicator, placed into each new base panel and hidden once pie or table data
	 * arrives or a task info request fails.
	 */
	final WaitPanel waitPanel;
	
	final DashletStat dashletDesc;

	/**
	 * True only when the descriptor asks for a dotcom selector and the app settings are in dotcom
	 * mode; decides where add and clear put content.
	 */
	private boolean bDotcomDropdown = false;
	/**
	 * Display mode of the current layout; -1 until a builder or a server result sets it, and it
	 * stays -1 for server status, users and none, so setSize resizes nothing for them.
	 */
	private int display = -1;

	
	/**
	 * Empties only the content area; in dropdown mode that is the panel under the selector, so the
	 * selector itself survives every rebuild.
	 */
	@Override
	public void clear() {
		if (bDotcomDropdown) {
			dotcomContentPanel.clear();
		} else {
			scroller.clear();
		}
	}
	
	/**
	 * Replaces rather than appends: each call clears the content area first, so a builder that
	 * calls add twice keeps only the last widget, and several widgets are shown by passing one
	 * wrapper panel.
	 */
	@Override
	public void add(Widget w) {
		if (bDotcomDropdown) {
			dotcomContentPanel.clear();
			dotcomContentPanel.add(w);
		} else {
			scroller.clear();
			scroller.add(w);
		}
	}

	/**
	 * Set once from the skin in the constructor and passed to the dark theme of every graph
	 * created later.
	 */
	private boolean dark = false;

	/**
	 * Builds the selector row and the content panel inside the scroller, so it must run after
	 * addScrollPanel; the dropdown's options arrive asynchronously from the server's dotcom ids.
	 */
	private void addDotcomDropdown() {
		Debug.console("adding dotcom dropdown");
		final FlowPanel basePanel = new FlowPanel();
		dotcomContentPanel = new FlowPanel();
		dotcomDropdownPanel = new FlowPanel();
		dotcomDropdownPanel.setStyleName("DotcomDeviceSelectPanel");

		Label l = new Label(Messages.INSTANCE.DASH_SETTINGS_DOTCOM_SEL_ID());
		l.setStyleName("MessagingAdminUserSelector-label");
		dotcomDropdownPanel.add(l);

		dotcomDropdown = new DropDown<String>();
		dotcomDropdown.getElement().getStyle().setFloat(Style.Float.RIGHT);
		dotcomDropdown.getElement().getStyle().setMarginRight(5, Unit.PX);
		RPC.GENERAL_SERVICE
				.getDotcomIDs(new AsyncCallback<Set<String>>() {
					@Override
					public void onFailure(Throwable caught) {
						// On failure the error is only logged and the dropdown stays empty.
						Debug.error(caught.getMessage());
					}

					@Override
					public void onSuccess(Set<String> result) {
						for(String s: result) {
							dotcomDropdown.add(s, s);
						}
						// A stored value of "*expanded*" or an empty string leaves nothing
						// selected; any other id is preselected, which only works after the loop
						// above has added the options.
						final String id = dashletDesc.getDotcomDropdown();						
						if (!"*expanded*".equals(id) && !"".equals(id)) {
							dotcomDropdown.setSelected(id);
						}
						// The handler is attached after the preselection, so setSelected above
						// cannot trigger it; each user choice is written to the descriptor and
						// fetched at once.
						dotcomDropdown.addValueChangeHandler(new ValueChangeHandler<String>() {
							public void onValueChange(ValueChangeEvent<String> event) {
								dashletDesc.setDotcomDropdown(dotcomDropdown.getSelected().value);
								DashboardUpdateAgent.updateNow(app, dashletDesc);
							}
						});
					}
				});
		// Added synchronously, so the dropdown is visible but empty until the callback fills it.
		dotcomDropdownPanel.add(dotcomDropdown);
		basePanel.add(dotcomDropdownPanel);
		basePanel.add(dotcomContentPanel);
		scroller.add(basePanel);
		
		Debug.console("setting dropdown visibility");
		// The selector row is shown only when a specific id is stored; "*expanded*" or an empty
		// value hides it.
		dotcomDropdownPanel.setVisible(!"*expanded*".equals(dashletDesc.getDotcomDropdown()) && !"".equals(dashletDesc.getDotcomDropdown()));
	}

	/**
	 * Re-applies the selector visibility from the descriptor's current dropdown value, then asks
	 * the agent for an immediate update.
	 */
	@Override
	public void refresh() {
		if (bDotcomDropdown) {
			dotcomDropdownPanel.setVisible(!"*expanded*".equals(dashletDesc.getDotcomDropdown()) && !"".equals(dashletDesc.getDotcomDropdown()));
		}
		DashboardUpdateAgent.updateNow(app, dashletDesc);
	}

	public DashletStatContent(App app, DashletStat dashletDesc) {
		super(app, dashletDesc);

		this.dashletDesc = dashletDesc;
		// The skin must be known before any graph is created further down.
		this.dark = isDark();

		// The scroller has to exist before the dropdown is built and before any builder calls add,
		// which writes into it.
		addScrollPanel();

		bDotcomDropdown = dashletDesc.isDotcomDropdownType() && app.getSettings().isDotcom(); 
		if (bDotcomDropdown) {
			addDotcomDropdown();
		}
		// The wait panel and roll graph are created before the switch because the builders use
		// them right away.
		waitPanel = new WaitPanel();
		roll_graph = new RollGraph();
		roll_graph.setDarkTheme(this.dark);
		roll_graph.setColumns(dashletDesc.getHistoryLength());

		// CPU, task info, memory and disc space take their first mode from the descriptor; objects
		// per hour is fixed to the roll graph (0), and the other types leave display to their
		// builder.
		switch (dashletDesc.getStatType()) {
		case TEST:
			typeTest(dashletDesc);
			break;
		case NONE:
			typeNone(dashletDesc);
			break;
		case CPU_USAGE:
			this.display = dashletDesc.getDisplay().toInt();
			typeCpuUsage(dashletDesc);
			break;
		case TASKS_INFO:
			this.display = dashletDesc.getDisplay().toInt();
			typeTaskInfo(dashletDesc);
			break;
		case MEMORY_USAGE:
			this.display = dashletDesc.getDisplay().toInt();
			typeMemoryUsage(dashletDesc);
			break;
		case OBJECTS_PER_HOUR:
			this.display = 0;
			typeObjectsPerHour(dashletDesc);
			break;
		case DISC_SPACE:
			this.display = dashletDesc.getDisplay().toInt();
			typeDiscSpace(dashletDesc);
			break;
		case SERVER_STATUS:
			typeServerStatus(dashletDesc);
			break;
		case USERS:
			typeUsers(dashletDesc);
			break;
		}
	}

	/**
	 * Dark mode follows the skin's class only.
	 */
	private boolean isDark() {
		return app.getSkin() instanceof DarkSkin;
	}

	/**
	 * Shows a column graph built from fixed values, six series of six numbers each with fixed
	 * names, and sets display to 2 so setSize resizes it; no update callback is registered.
	 */
	private void typeTest(DashletStat dashletDesc) {
		List<List<Float>> data = new ArrayList<List<Float>>();
		List<String> names = new ArrayList<String>();

		List<Float> tmp = new ArrayList<Float>();

		tmp.add(2f);
		tmp.add(3f);
		tmp.add(3f);
		tmp.add(2f);
		tmp.add(1f);
		tmp.add(1f);
		data.add(tmp);
		names.add("oszlop 1 hossz\u00fa\u00fa\u00fa\u00fa\u00fa\u00fa\u00fa\u00fa\u00fa\u00fa\u00fa\u00fa\u00fa\u00fa\u00fa\u00fa\u00fa\u00fa");

		tmp = new ArrayList<Float>();
		tmp.add(2f);
		tmp.add(1f);
		tmp.add(4f);
		tmp.add(1f);
		tmp.add(1f);
		tmp.add(8f);
		data.add(tmp);
		names.add("oszlop 2");

		tmp = new ArrayList<Float>();
		tmp.add(6f);
		tmp.add(3f);
		tmp.add(2f);
		tmp.add(1f);
		tmp.add(4f);
		tmp.add(1f);
		data.add(tmp);
		names.add("oszlop 3 közepes hosszú");

		tmp = new ArrayList<Float>();
		tmp.add(4f);
		tmp.add(1f);
		tmp.add(1f);
		tmp.add(3f);
		tmp.add(5f);
		tmp.add(3f);
		data.add(tmp);
		names.add("oszlop 4");

		tmp = new ArrayList<Float>();
		tmp.add(1f);
		tmp.add(1f);
		tmp.add(2f);
		tmp.add(3f);
		tmp.add(1f);
		tmp.add(8f);
		data.add(tmp);
		names.add("oszlop 5 picit h.");

		tmp = new ArrayList<Float>();
		tmp.add(3f);
		tmp.add(4f);
		tmp.add(1f);
		tmp.add(3f);
		tmp.add(5f);
		tmp.add(1f);
		data.add(tmp);
		names.add("6");

		column_graph = new ColumnGraph(data, names);
		column_graph.setDarkTheme(dark);
		display = 2;

		add(column_graph);
	}

	/**
	 * Makes the wait panel, inside a fresh base panel, the only content until the first result
	 * arrives.
	 */
	private void makeContentUsers() {
		clear();
		base = new FlowPanel();
		base.getElement().setId("disc space base");
		base.add(waitPanel);
		add(base);
	}

	private void typeUsers(final DashletStat dashletDesc) {
		makeContentUsers();
		DashboardUpdateAgent.register(dashletDesc,
				new Callable<Void, UpdateParams>() {
					@Override
					public UpdateParams call(Void param) {
						// Built fresh for each request, so changes to the descriptor's stat type,
						// dotcom flag or activity timeout apply to the next update.
						return new UpdateParamsStatUsers(
								DashletStatContent.this.dashletDesc
										.getStatType(),
								DashletStatContent.this.dashletDesc.isDotcom(),
								DashletStatContent.this.dashletDesc
										.getActivityTimeout());
					}
				}, new Callback<UpdateResult, Throwable>() {
					@Override
					public void onSuccess(UpdateResult result) {
						// All user lists of the result are written into one table, and the table
						// field is replaced on each update.
						clear();
						UpdateResultStatUsers resall = (UpdateResultStatUsers) result;
						int cnt = 0;
						FlowPanel fp = new FlowPanel();

						table = new FlexTable();
						table.setStyleName("epserv-dashlet-table");
						table.getElement().getStyle().setMarginBottom(10, Unit.PX);
						table.setBorderWidth(1);
						table.getElement().getStyle()
								.setBorderStyle(BorderStyle.SOLID);
						table.setCellPadding(4);

						table.getCellFormatter().addStyleName(0, 0,
								"epserv-dashlet-table-header");
						table.getCellFormatter().addStyleName(0, 1,
								"epserv-dashlet-table-header");
						table.getCellFormatter().addStyleName(0, 2,
								"epserv-dashlet-table-header");
						table.getCellFormatter().addStyleName(0, 3,
								"epserv-dashlet-table-header");
						table.getCellFormatter().addStyleName(0, 4,
								"epserv-dashlet-table-header");

						table.setText(0, 0, Messages.INSTANCE.USEREDIT_USERID());
						table.setText(0, 1,
								Messages.INSTANCE.USEREDIT_USERNAME());
						table.setText(0, 2,
								Messages.INSTANCE.DASHBOARD_STAT_GROUP());
						table.setText(0, 3,
								Messages.INSTANCE.MELVILOR_USERSLOGGED_IP());
						table.setText(0, 4,
								Messages.INSTANCE.MELVILOR_USERSLOGGED_LAST_SIGNED());

						// rows counts the data rows already written by earlier map entries, so
						// each entry continues directly below the previous one.
						int rows = 0;
						for (Map.Entry<String, UpdateResultStatUsersSM> entry : resall
								.Data().entrySet()) {
							UpdateResultStatUsersSM res = entry.getValue();
							// locals counts this entry's skipped local connections so later rows
							// close the gap they leave.
							int locals = 0;
							for (int i = 0; i < res.size(); ++i) {
								// local connections are not listed
								if ("127.0.0.1".equals(res.getAddr(i))) {
									++locals;
								} else {
									table.setText(rows + i + 1 - locals, 0,
											res.getUserid(i));
									table.setText(rows + i + 1 - locals, 1,
											PNformatter.displayText(res
													.getUsername(i)));
									table.setText(rows + i + 1 - locals, 2,
											res.getGroup(i));
									table.setText(rows + i + 1 - locals, 3,
											res.getAddr(i));
									table.setText(rows + i + 1 - locals, 4,
											res.getTime(i));

									table.getCellFormatter().addStyleName(
											rows + i + 1 - locals, 0,
											"epserv-dashlet-table-content");
									table.getCellFormatter().addStyleName(
											rows + i + 1 - locals, 1,
											"epserv-dashlet-table-content");
									table.getCellFormatter().addStyleName(
											rows + i + 1 - locals, 2,
											"epserv-dashlet-table-content");
									table.getCellFormatter().addStyleName(
											rows + i + 1 - locals, 3,
											"epserv-dashlet-table-content");
									table.getCellFormatter().addStyleName(
											rows + i + 1 - locals, 4,
											"epserv-dashlet-table-content");

									// The pointer cursor marks each data row as clickable for the
									// handler below.
									table.getRowFormatter().getElement(rows + i + 1 - locals).getStyle().setCursor(Cursor.POINTER);
								}
							}
							rows += (res.size() - locals);

							// A handler is added once per map entry; it reads the user id from
							// column 0 of the clicked row and opens the users list for that id.
							table.addClickHandler(new ClickHandler() {

								@Override
								public void onClick(ClickEvent event) {
									HTMLTable.Cell cell = null;
									cell = table
											.getCellForEvent(event);
									// A click outside any cell gives no cell, and the click is
									// then only logged.
									if (cell == null) {
										Debug.console("error, table and cell for click event not found");
										return;
									}

									int rowIndex = cell.getRowIndex();
									if (rowIndex == 0) {
										// header row has been clicked
										return;
									}

									String id = table.getText(rowIndex, 0);
									Debug.console("click on userid:" + id);
									List<String> filters = new ArrayList<String>();
									// The encoded id is used both in the USID filter and as the
									// place's third argument.
									filters.add("USID=" + ArgumentTokenizer.encode(id));
									app.navigate(new ListPlace(
											ListType.USERS,
											filters, ArgumentTokenizer.encode(id)));
								}
							});

							fp.add(table);

						}
						add(fp);
						// restoreScroll follows the rebuild, pairing with the backupScroll calls
						// made by the scroller's handlers.
						restoreScroll();
					}

					@Override
					public void onFailure(Throwable reason) {
					}
				});
	}

	private FlowPanel dotcomDropdownPanel;
	private FlowPanel dotcomContentPanel;
	private DropDown<String> dotcomDropdown;
	/**
	 * Users table; the click handler looks up cell text through this field rather than through a
	 * local.
	 */
	private FlexTable table;

	/**
	 * Wraps all content in a scroll panel that is attached through super.add, bypassing this
	 * class's add, which would otherwise try to write into the scroller itself.
	 */
	private void addScrollPanel() {
		scroller = new ScrollPanel();
		scroller.setAlwaysShowScrollBars(false);
		scroller.setStyleName("Dashlet-ScrollPanel");
		scroller.getElement().setClassName("Dashlet-ScrollPanel");

		// While scrollbars are visible, scroll and wheel events stop here so they do not reach
		// enclosing containers, and backupScroll is called for each of them.
		scroller.addDomHandler(new ScrollHandler() {
			@Override
			public void onScroll(ScrollEvent event) {
				if (isScrollVisible(scroller)) {
					event.stopPropagation();
					backupScroll();
				}
			}
		}, ScrollEvent.getType());

		scroller.addDomHandler(new MouseWheelHandler() {
			@Override
			public void onMouseWheel(MouseWheelEvent event) {
				if (isScrollVisible(scroller)) {
					event.stopPropagation();
					backupScroll();
				}
			}
		}, MouseWheelEvent.getType());

		super.add(scroller);
	}

	/**
	 * Same placeholder layout as the users view: a base panel holding only the wait panel.
	 */
	private void makeContentServerStatus() {
		clear();
		base = new FlowPanel();
		base.getElement().setId("disc space base");
		base.add(waitPanel);
		add(base);
	}

	private void typeServerStatus(final DashletStat dashletDesc) {

		makeContentServerStatus();
		DashboardUpdateAgent.register(dashletDesc,
				new Callable<Void, UpdateParams>() {
					@Override
					public UpdateParams call(Void param) {
						// Server status requests carry only the stat type and the dotcom flag.
						return new UpdateParamsStat(
								DashletStatContent.this.dashletDesc
										.getStatType(),
								DashletStatContent.this.dashletDesc.isDotcom());
					}
				}, new Callback<UpdateResult, Throwable>() {
					@Override
					public void onSuccess(UpdateResult result) {
						clear();

						FlowPanel flow = new FlowPanel();

						UpdateResultStatServerStatus res = (UpdateResultStatServerStatus) result;

						for (Map.Entry<String, UpdateResultStatServerStatusSM> entry : res
								.Data().entrySet()) {
							// In dotcom mode each server's key is shown as a heading above its two
							// tables.
							if (app.getSettings().isDotcom()) {
								Label l = new Label(entry.getKey());
								l.setStyleName("epserv-dashlet-content-label2");
								flow.add(l);
							}
							UpdateResultStatServerStatusSM res_sm = entry
									.getValue();

							FlexTable t = new FlexTable();
							t.setStyleName("epserv-dashlet-table");
							t.getElement().getStyle().setMarginBottom(10, Unit.PX);
							t.setBorderWidth(1);
							t.setCellPadding(4);

							// First table: a single row with the server name inside the localized
							// up-since text, next to its uptime.
							t.setText(0, 0,
									Messages.INSTANCE.DASHBOARD_SERVER_UPSINCE(res_sm
											.name()));
							t.getCellFormatter().addStyleName(0, 0,
									"epserv-dashlet-table-content");
							t.setText(0, 1, res_sm.uptime());
							t.getCellFormatter().addStyleName(0, 1,
									"epserv-dashlet-table-content");
							flow.add(t);

							t = new FlexTable();
							t.setStyleName("epserv-dashlet-table");
							t.getElement().getStyle().setMarginBottom(10, Unit.PX);
							t.setBorderWidth(1);
							t.setCellPadding(4);

							// stats and times are read at indexes 0 and 1 only, so each must hold
							// at least two entries: index 0 fills the DICOM storage server row and
							// index 1 the task queue server row.
							String[] stats = res_sm.status();
							String[] times = res_sm.uptimes();

							t.setText(0, 0, Messages.INSTANCE.DASHBOARD_SERVER_COMPONENT());
							t.setText(0, 1,
									Messages.INSTANCE.DASHBOARD_SERVER_STATUS());
							t.setText(0, 2,
									Messages.INSTANCE.DASHBOARD_SERVER_UPTIME());

							t.getCellFormatter().addStyleName(0, 0,
									"epserv-dashlet-table-header");
							t.getCellFormatter().addStyleName(0, 1,
									"epserv-dashlet-table-header");
							t.getCellFormatter().addStyleName(0, 2,
									"epserv-dashlet-table-header");

							for (int j = 0; j < 2; j++) {
								String nam;
								if (j == 0) {
									nam = Messages.INSTANCE.MELVILOR_SRVINFO_DICOM_STORAGE_SERVER();
								} else {
									nam = Messages.INSTANCE.MELVILOR_SRVINFO_TASK_QUEUE_SERVER();
								}
								t.setText(j + 1, 0, nam);
								t.setText(j + 1, 1, stats[j]);
								t.setText(j + 1, 2, times[j]);

								t.getCellFormatter().addStyleName(j + 1, 0,
										"epserv-dashlet-table-content");
								t.getCellFormatter().addStyleName(j + 1, 1,
										"epserv-dashlet-table-content");
								t.getCellFormatter().addStyleName(j + 1, 2,
										"epserv-dashlet-table-content");
							}

							flow.add(t);
						}
						add(flow);
						restoreScroll();
					}

					@Override
					public void onFailure(Throwable reason) {
					}
				});
	}

	private void makeContentDiscSpace() {
		clear();
		base = new FlowPanel();
		base.getElement().setId("disc space base");
		base.add(waitPanel);
		add(base);
	}

	private void typeDiscSpace(final DashletStat dashletDesc) {
		makeContentDiscSpace();
		DashboardUpdateAgent.register(dashletDesc,
				new Callable<Void, UpdateParams>() {
					@Override
					public UpdateParams call(Void param) {
						// Disc space sends the dropdown's stored value instead of the dotcom flag,
						// plus the recording file name.
						UpdateParamsStat ups = new UpdateParamsStat(
								DashletStatContent.this.dashletDesc
										.getStatType(),
								DashletStatContent.this.dashletDesc
										.getDotcomDropdown());
						ups.fileName = DashletStatContent.this.dashletDesc
								.getRecFileName();
						return ups;
					}
				}, new Callback<UpdateResult, Throwable>() {
					@Override
					public void onSuccess(UpdateResult result) {
						// When the server reports another display mode, the content is first reset
						// to the wait panel, and the branch below then draws the new mode.
						if (checkResultDisplay((UpdateResultStat) result)) {
							makeContentDiscSpace();
						}
						// Pie mode: one pie per storage list; entry 0 of each list supplies its
						// heading, entries 1 onward are the slices.
						if (display == 1) {
							clear();
							UpdateResultStatDiscSpace res = (UpdateResultStatDiscSpace) result;
							FlowPanel fp = new FlowPanel();
							Label l = new Label(res.getLabel());
							l.setStyleName("epserv-dashlet-content-label");
							fp.add(l);

							Map<String, List<KeyValueList<String, Long>>> datamap = res.getData();

							for (Map.Entry<String, List<KeyValueList<String, Long>>> dataentry : datamap.entrySet()) {

								List<KeyValueList<String, Long>> data = dataentry.getValue();

								if (app.getSettings().isDotcom()) {
									l = new Label(dataentry.getKey());
									l.setStyleName("epserv-dashlet-content-label2");
									fp.add(l);
								}

								FlowPanel tpanel = null;
								for (int i = 0; i < data.size(); ++i) {
									KeyValueList<String, Long> list = data.get(i);

									l = new Label(list.getEntry(0).getKey());
									l.setStyleName("epserv-dashlet-content-label");
									l.getElement().getStyle().setMarginLeft(10, Unit.PX);
									fp.add(l);

									tpanel = new FlowPanel();
									tpanel.setStyleName("TasksChart");

									KeyValueList<String, Double> pdata = new KeyValueList<String, Double>();
									for (int j = 1; j < list.size(); ++j) {
										SimpleEntry<String, Long> se = list.getEntry(j);
										// Values are divided by 1024 as doubles and labelled MB,
										// so 2048 becomes 2.0.
										pdata.add(se.getKey(), se.getValue() / 1024.);
									}

									PieChart pc = new PieChart(60, pdata);
									pc.setUnit("MB");
									tpanel.add(pc.getChart());
									tpanel.add(pc.getLegend());

									fp.add(tpanel);
								}
							}
							add(fp);
						} else if (display == 2) {
							clear();
							UpdateResultStatDiscSpace res = (UpdateResultStatDiscSpace) result;
							FlowPanel fp = new FlowPanel();
							Label l = new Label(res.getLabel());
							l.setStyleName("epserv-dashlet-content-label");
							fp.add(l);

							Map<String, List<KeyValueList<String, Long>>> datamap = res.getData();

							for (Map.Entry<String, List<KeyValueList<String, Long>>> dataentry : datamap.entrySet()) {

								List<KeyValueList<String, Long>> data = dataentry.getValue();
								
								if (app.getSettings().isDotcom()) {
									l = new Label(dataentry.getKey());
									l.setStyleName("epserv-dashlet-content-label2");
									fp.add(l);
								}

								List<List<Float>> cdata = new ArrayList<List<Float>>();
								List<String> cats = new ArrayList<String>();
								List<String> names = new ArrayList<String>();
								for (int i = 0; i < data.size(); ++i) {
									KeyValueList<String, Long> list = data.get(i);

									names.add(list.getEntry(0).getKey());

									List<Float> tmp = new ArrayList<Float>();
									for (int j = 1; j < list.size(); ++j) {
										SimpleEntry<String, Long> se = list.getEntry(j);
										// Float division by 1024, so 1536 gives 1.5.
										tmp.add((float) se.getValue() / 1024.0f);

										if (i == 0) {
											cats.add(se.getKey());
										}
									}
									cdata.add(tmp);
								}
								// Created on first use with categories and the MB axis label;
								// later updates only set data and titles, so the categories stay
								// as first built.
								if (column_graph == null) {
									column_graph = new ColumnGraph(cdata, names, cats, Messages.INSTANCE.DASHBOARD_DISC_MB());
									column_graph.setDarkTheme(dark);
									column_graph.getElement().getStyle()
											.setOverflow(Overflow.HIDDEN);
								} else {
									column_graph.setData(cdata);
									column_graph.setTitles(names);
									column_graph.makeContent();
								}
								fp.add(column_graph);
							}
							add(fp);
							// Resized after being added, with the size last stored by setSize.
							column_graph.reSize(width, height);

						} else if (display == 3) {
							clear();
							UpdateResultStatDiscSpace res = (UpdateResultStatDiscSpace) result;
							Debug.console("disc space result size is: "+res.size());
							FlowPanel fp = new FlowPanel();
							FlexTable t;
							Label l = new Label(res.getLabel());
							l.setStyleName("epserv-dashlet-content-label");
							fp.add(l);

							Map<String, List<KeyValueList<String, Long>>> datamap = res.getData();

							for (Map.Entry<String, List<KeyValueList<String, Long>>> dataentry : datamap.entrySet()) {

								List<KeyValueList<String, Long>> data = dataentry.getValue();

								if (app.getSettings().isDotcom()) {
									l = new Label(dataentry.getKey());
									l.setStyleName("epserv-dashlet-content-label2");
									fp.add(l);
								}

								for (int i = 0; i < data.size(); ++i) {
									KeyValueList<String, Long> list = data.get(i);

									l = new Label(list.getEntry(0).getKey());
									l.setStyleName("epserv-dashlet-content-label");
									l.getElement().getStyle().setMarginLeft(10, Unit.PX);
									fp.add(l);

									t = new FlexTable();
									t.setStyleName("epserv-dashlet-table");
									t.getElement().getStyle().setMarginBottom(5, Unit.PX);
									t.getElement().getStyle().setMarginLeft(20, Unit.PX);
									t.setBorderWidth(1);
									t.setCellPadding(4);

									t.setText(0, 0, Messages.INSTANCE.DASHBOARD_DISC_STORAGE());
									t.setText(0, 1, Messages.INSTANCE.DASHBOARD_DISC_SPACE());
									t.getCellFormatter().addStyleName(0, 0, "epserv-dashlet-table-header");
									t.getCellFormatter().addStyleName(0, 1,	"epserv-dashlet-table-header");

									for (int j = 1; j < list.size(); ++j) {
										SimpleEntry<String, Long> se = list.getEntry(j);
										t.setText(j, 0, se.getKey());
										// Integer division by 1024 truncates, so 1500 shows as 1.
										t.setText(j, 1, ""+ se.getValue() / 1024);

										t.getCellFormatter().addStyleName(j, 0,	"epserv-dashlet-table-content");
										t.getCellFormatter().addStyleName(j, 1,	"epserv-dashlet-table-content");
									}

									fp.add(t);
								}
							}
							add(fp);
						}
					}

					@Override
					public void onFailure(Throwable reason) {
					}
				});
	}

	/**
	 * No placeholder is built; the roll graph is added after registration and stays as the
	 * content, since updates only feed it values.
	 */
	private void typeObjectsPerHour(final DashletStat dashletDesc) {
		DashboardUpdateAgent.register(dashletDesc,
				new Callable<Void, UpdateParams>() {
					@Override
					public UpdateParams call(Void param) {
						return new UpdateParamsStat(
								DashletStatContent.this.dashletDesc
										.getStatType());
					}
				}, new Callback<UpdateResult, Throwable>() {
					@Override
					public void onSuccess(UpdateResult result) {
						List<Integer> list = ((UpdateResultStatObjectsPerHour) result).getValue();
						// Logs the values joined by "|", for example "ObjPerHour:5|9|2".
						String debug = "ObjPerHour:";
						for (int i = 0; i < list.size(); ++i) {
							debug += list.get(i);
							if (i != (list.size() - 1)) {
								debug += "|";
							}
						}
						Debug.console(debug);

						// min and max start from the first value, so each result list must hold at
						// least one value.
						double min = list.get(0);
						double max = list.get(0);

						for (int i = 1; i < list.size(); ++i) {
							if (list.get(i) > max) {
								max = list.get(i);
							}
							if (list.get(i) < min) {
								min = list.get(i);
							}
						}
						// The scale spans the observed range: for 5, 9, 2 it runs from 2 to 9.
						roll_graph.setScale((float) min, (float) max);
						// Values are fed from last to first, so for 5, 9, 2 the graph receives 2,
						// then 9, then 5.
						for (int i = 0; i < list.size(); ++i) {
							roll_graph.addValue(list.get(list.size() - 1 - i));
						}
					}

					@Override
					public void onFailure(Throwable reason) {
					}
				});

		add(roll_graph);
	}

	/**
	 * Rebuilds the base panel with the wait panel for pie (1) and table (3) modes; any other mode
	 * leaves the content empty after clear.
	 */
	private void makeContentTaskInfo() {
		clear();
		if (display == 1 || display == 3) {

			base = new FlowPanel();
			base.setStyleName("TasksChart");
			base.add(waitPanel);
			waitPanel.show();
			add(base);
		}
	}

	private void typeTaskInfo(final DashletStat dashletDesc) {
		// The first base panel is built whatever the display mode is, so the wait panel shows
		// before any result arrives.
		base = new FlowPanel();
		base.add(waitPanel);
		waitPanel.show();
		add(base);

		DashboardUpdateAgent.register(dashletDesc,
				new Callable<Void, UpdateParams>() {
					@Override
					public UpdateParams call(Void param) {
						UpdateParamsStat ups = new UpdateParamsStat(
								DashletStatContent.this.dashletDesc
										.getStatType(),
								DashletStatContent.this.dashletDesc.isDotcom());
						ups.fileName = DashletStatContent.this.dashletDesc
								.getRecFileName();
						return ups;
					}
				}, new Callback<UpdateResult, Throwable>() {
					@Override
					public void onSuccess(UpdateResult result) {
						if (checkResultDisplay((UpdateResultStat) result)) {
							makeContentTaskInfo();
						}

						UpdateResultTasks res = (UpdateResultTasks) result;

						// Pie mode refills base with one six-slice pie of task counts per entry;
						// in dotcom mode each entry's heading label goes into base ahead of its
						// chart panel.
						if (display == 1) {
							waitPanel.hide(true);

							base.clear();

							for (Map.Entry<String, UpdateResultTasksSM> entry : res
									.Data().entrySet()) {

								FlowPanel f = new FlowPanel();
								f.setStyleName("TasksChart");

								if (app.getSettings().isDotcom()) {
									Label l = new Label(entry.getKey());
									l.setStyleName("epserv-dashlet-content-label2");
									base.add(l);
								}

								KeyValueList<String, Double> data = new KeyValueList<String, Double>();

								UpdateResultTasksSM value = entry.getValue();

								data.add(Messages.INSTANCE.DASHBOARD_TASKS_SUS(), (double) value.getSuspendedTasks());
								data.add(Messages.INSTANCE.DASHBOARD_TASKS_COM(), (double) value.getCompletedTasks());
								data.add(Messages.INSTANCE.DASHBOARD_TASKS_FAI(), (double) value.getFailedTasks());
								data.add(Messages.INSTANCE.DASHBOARD_TASKS_SCH(), (double) value.getScheduledTasks());
								data.add(Messages.INSTANCE.DASHBOARD_TASKS_RET(), (double) value.getRetryTasks());
								data.add(Messages.INSTANCE.DASHBOARD_TASKS_DEL(), (double) value.getDelayedTasks());

								PieChart pc = new PieChart(60, data);

								f.add(pc.getChart());
								f.add(pc.getLegend());

								base.add(f);
							}
						} else if (display == 3) {
							// Table mode: one table per entry, rows 1 to 6 in the same order as
							// the pie's slices; add(flow) replaces base as the content.
							waitPanel.hide(true);

							FlowPanel flow = new FlowPanel();

							for (Map.Entry<String, UpdateResultTasksSM> entry : res
									.Data().entrySet()) {

								if (app.getSettings().isDotcom()) {
									Label l = new Label(entry.getKey());
									l.setStyleName("epserv-dashlet-content-label2");
									flow.add(l);
								}

								UpdateResultTasksSM value = entry.getValue();

								FlexTable table = new FlexTable();
								table.setStyleName("epserv-dashlet-table");
								table.getElement().getStyle().setMarginBottom(10, Unit.PX);
								table.setBorderWidth(1);
								table.getElement().getStyle()
										.setBorderStyle(BorderStyle.SOLID);
								table.setCellPadding(4);
								table.getElement().getStyle()
										.setBorderColor("#6dc5db");

								table.setText(0, 0, Messages.INSTANCE.DASHBOARD_TASKS_QEUE());
								table.setText(0, 1, Messages.INSTANCE.DASHBOARD_TASKS_COUNT());
								table.getCellFormatter().addStyleName(0, 0,
										"epserv-dashlet-table-header");
								table.getCellFormatter().addStyleName(0, 1,
										"epserv-dashlet-table-header");

								table.setText(1, 0, Messages.INSTANCE.DASHBOARD_TASKS_SUS());
								table.setText(1, 1,
										"" + value.getSuspendedTasks());
								table.getCellFormatter().addStyleName(1, 0,
										"epserv-dashlet-table-content");
								table.getCellFormatter().addStyleName(1, 1,
										"epserv-dashlet-table-content");

								table.setText(2, 0, Messages.INSTANCE.DASHBOARD_TASKS_COM());
								table.setText(2, 1,
										"" + value.getCompletedTasks());
								table.getCellFormatter().addStyleName(2, 0,
										"epserv-dashlet-table-content");
								table.getCellFormatter().addStyleName(2, 1,
										"epserv-dashlet-table-content");

								table.setText(3, 0, Messages.INSTANCE.DASHBOARD_TASKS_FAI());
								table.setText(3, 1, "" + value.getFailedTasks());
								table.getCellFormatter().addStyleName(3, 0,
										"epserv-dashlet-table-content");
								table.getCellFormatter().addStyleName(3, 1,
										"epserv-dashlet-table-content");

								table.setText(4, 0, Messages.INSTANCE.DASHBOARD_TASKS_SCH());
								table.setText(4, 1,
										"" + value.getScheduledTasks());
								table.getCellFormatter().addStyleName(4, 0,
										"epserv-dashlet-table-content");
								table.getCellFormatter().addStyleName(4, 1,
										"epserv-dashlet-table-content");

								table.setText(5, 0, Messages.INSTANCE.DASHBOARD_TASKS_RET());
								table.setText(5, 1, "" + value.getRetryTasks());
								table.getCellFormatter().addStyleName(5, 0,
										"epserv-dashlet-table-content");
								table.getCellFormatter().addStyleName(5, 1,
										"epserv-dashlet-table-content");

								table.setText(6, 0, Messages.INSTANCE.DASHBOARD_TASKS_DEL());
								table.setText(6, 1,
										"" + value.getDelayedTasks());
								table.getCellFormatter().addStyleName(6, 0,
										"epserv-dashlet-table-content");
								table.getCellFormatter().addStyleName(6, 1,
										"epserv-dashlet-table-content");

								flow.add(table);
							}
							add(flow);
							restoreScroll();
						}
					}

					@Override
					public void onFailure(Throwable reason) {
						// On failure only the wait panel is hidden; the content that was already
						// shown stays.
						waitPanel.hide(true);
					}
				});
	}

	private void typeNone(final DashletStat dashletDesc) {
		// the none type registers no update callback
	}

	/**
	 * Roll mode (0) sets a 0 to 100 percent scale and preloads the descriptor's stored history,
	 * each value multiplied by 100 through set; pie mode (1) shows the wait panel until the first
	 * result.
	 */
	private void makeContentCpuUsage(final DashletStat dashletDesc) {
		clear();
		if (display == 0) {

			roll_graph.setYMeasure("%");
			roll_graph.setScale(0.0f, 100f);

			List<Float> data = dashletDesc.getData();
			if (data != null && data.size() > 0) {

				for (int i = 0; i < data.size(); ++i) {
					data.set(i, data.get(i) * 100);
				}
				roll_graph.setValues(data);
			}

			add(roll_graph);
		} else if (display == 1) {

			base = new FlowPanel();
			base.setStyleName("TasksChart");
			base.add(waitPanel);
			waitPanel.show();
			add(base);
		}
	}

	private void typeCpuUsage(final DashletStat dashletDesc) {
		makeContentCpuUsage(dashletDesc);
		DashboardUpdateAgent.register(dashletDesc,
				new Callable<Void, UpdateParams>() {
					@Override
					public UpdateParams call(Void param) {
						// CPU requests carry the stat type and the recording file name, without a
						// dotcom flag.
						UpdateParamsStat ups = new UpdateParamsStat(
								DashletStatContent.this.dashletDesc
										.getStatType());
						ups.fileName = DashletStatContent.this.dashletDesc
								.getRecFileName();
						return ups;
					}
				}, new Callback<UpdateResult, Throwable>() {
					@Override
					public void onSuccess(UpdateResult result) {
						if (checkResultDisplay((UpdateResultStat) result)) {
							makeContentCpuUsage(dashletDesc);
						}
						if (display == 0) {
							// Server values are scaled by 100 for the percent axis, so 0.25
							// becomes 25.
							roll_graph.addValue(((UpdateResultStatCpuUsage) result).getValue() * 100.0f);
						} else if (display == 1) {

							float val = ((UpdateResultStatCpuUsage) result).getValue() * 100.0f;

							waitPanel.hide(true);

							KeyValueList<String, Double> data = new KeyValueList<String, Double>();

							data.add(Messages.INSTANCE.DASHBOARD_USAGE_USED(), (double) val);
							// Free is the rest of 100: a used value of 25 gives 75 free.
							data.add(Messages.INSTANCE.DASHBOARD_USAGE_FREE(), (double) 100.0 - val);

							PieChart pc = new PieChart(60, data);
							// base is cleared first, so only the latest pie is shown.
							base.clear();
							base.add(pc.getChart());
							base.add(pc.getLegend());
						}
					}

					@Override
					public void onFailure(Throwable reason) {

					}
				});
	}

	/**
	 * Same layout as the CPU view, but the stored history is passed to the graph without scaling.
	 */
	private void makeContentMemoryUsage(final DashletStat dashletDesc) {
		clear();
		if (display == 0) {

			roll_graph.setYMeasure("%");
			roll_graph.setScale(0.0f, 100f);

			List<Float> data = dashletDesc.getData();
			if (data != null && data.size() > 0) {
				roll_graph.setValues(data);
			}
			add(roll_graph);
		} else if (display == 1) {

			base = new FlowPanel();
			base.setStyleName("TasksChart");
			base.add(waitPanel);
			waitPanel.show();

			add(base);
		}
	}

	/**
	 * Copies the mode reported by the server into both the field and the descriptor and returns
	 * true only when it differed, telling the caller to rebuild the layout before drawing.
	 * Example: display 0 and a result of 1 set both to 1 and return true; a second result of 1
	 * returns false.
	 */
	private boolean checkResultDisplay(UpdateResultStat result) {
		if (result.getDisplay().toInt() != this.display) {
			this.display = result.getDisplay().toInt();
			this.dashletDesc.setDisplay(result.getDisplay());
			return true;
		}
		return false;
	}

	private void typeMemoryUsage(final DashletStat dashletDesc) {

		makeContentMemoryUsage(dashletDesc);
		DashboardUpdateAgent.register(dashletDesc,
				new Callable<Void, UpdateParams>() {
					@Override
					public UpdateParams call(Void param) {
						UpdateParamsStat ups = new UpdateParamsStat(
								DashletStatContent.this.dashletDesc
										.getStatType());
						ups.fileName = DashletStatContent.this.dashletDesc
								.getRecFileName();
						return ups;
					}
				}, new Callback<UpdateResult, Throwable>() {
					@Override
					public void onSuccess(UpdateResult result) {
						if (checkResultDisplay((UpdateResultStat) result)) {
							makeContentMemoryUsage(dashletDesc);
						}
						if (display == 0) {
							// Memory values are used as received, without the factor of 100
							// applied to CPU values.
							roll_graph.addValue(((UpdateResultStatMemoryUsage) result).getValue());
						} else if (display == 1) {
							float val = ((UpdateResultStatMemoryUsage) result).getValue();

							waitPanel.hide(true);

							KeyValueList<String, Double> data = new KeyValueList<String, Double>();

							data.add(Messages.INSTANCE.DASHBOARD_USAGE_USED(), (double) val);
							// Free is 100 minus used, so the received value is taken as a percent.
							data.add(Messages.INSTANCE.DASHBOARD_USAGE_FREE(), (double) 100.0 - val);

							PieChart pc = new PieChart(60, data);
							base.clear();
							base.add(pc.getChart());
							base.add(pc.getLegend());
						}
					}

					@Override
					public void onFailure(Throwable reason) {

					}
				});
	}

	@Override
	public void makeString() {

	}

	@Override
	public void append() {

	}

	/**
	 * Stores the size, which the disc space column mode reads later, then resizes only the graph
	 * that belongs to the current mode; pie and table modes are not resized here.
	 */
	@Override
	public void setSize(int width, int height) {
		Debug.console("DashletStatContent setSize: "+width+" "+height);
		this.width = width;
		this.height = height;

		if (display == 0) {
			roll_graph.reSize(width, height);
		}
		if (display == 2) {
			if(column_graph!=null) {
				column_graph.reSize(width, height);
			}
		}
	}

	/**
	 * Always reports this dashlet as configurable.
	 */
	@Override
	public boolean isConfigurable() {
		return true;
	}

}
