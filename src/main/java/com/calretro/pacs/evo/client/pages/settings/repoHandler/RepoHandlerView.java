/*
 * Builds a settings page that shows the repository and mount configuration loaded from the server,
 * plus a visualizer that appears after test repositories are generated. The constructor calls
 * buildSettings, whose config callback builds two forms and a generate button; a successful
 * generate call then builds the visualizer form through buildVisualizer. The visualizer's control
 * buttons and dropdowns call into the shared visualizerWidget field, and its modified callback
 * refreshes the log text area and the stop-at dropdown. Text widgets made by generateTextWidget
 * are kept in the two nested widget maps, and onResize keeps the log area's width tied to the page
 * width.
 */
package com.calretro.pacs.evo.client.pages.settings.repoHandler;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.forms.BoolWidget;
import com.calretro.pacs.evo.client.forms.Form;
import com.calretro.pacs.evo.client.forms.Group;
import com.calretro.pacs.evo.client.forms.ModifiedEvent;
import com.calretro.pacs.evo.client.forms.ModifiedHandler;
import com.calretro.pacs.evo.client.forms.MultiChoiceWidget;
import com.calretro.pacs.evo.client.forms.builder.FormBuilder;
import com.calretro.pacs.evo.client.forms.builder.FormsBuilder;
import com.calretro.pacs.evo.client.forms.builder.GroupBuilder;
import com.calretro.pacs.evo.client.list.gui.useraccounts.TextWidget;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.Refreshable;
import com.calretro.pacs.modules.gwt.descriptors.repohandler.MountData;
import com.calretro.pacs.modules.gwt.descriptors.repohandler.RepoData;
import com.calretro.pacs.modules.gwt.descriptors.repohandler.RepoMountProperties;
import com.calretro.pacs.modules.gwt.descriptors.repohandler.RepoType;
import com.calretro.pacs.modules.gwt.descriptors.repohandler.RepoVisualizerParam;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonToggle;
import com.calretro.pacs.modules.gwt.nyui.client.resources.Resources;
import com.calretro.pacs.modules.gwt.nyui.client.verticaltabpage.VerticalTabPageContent;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.Widget;

import java.util.HashMap;
import java.util.Map;

public class RepoHandlerView extends VerticalTabPageContent implements Refreshable {

	protected Widget currentView = null;

	/**
	 * Server config keyed by repository type; null until getRepoDataConfig succeeds.
	 */
	protected Map<RepoType, RepoData> repos;
	/**
	 * Per repository type, the text widget for each repository-level property.
	 */
	protected Map<RepoType, Map<RepoMountProperties, TextWidget>> repoPropWidgets;
	/**
	 * Per repository type, then per mount name, the text widget for each mount property.
	 */
	protected Map<RepoType, Map<String, Map<RepoMountProperties, TextWidget>>> mountPropWidgets;

	/**
	 * Replaced by each buildVisualizer call; the control handlers read this field when an event
	 * fires, so they always act on the newest instance.
	 */
	protected RepoVisualizerWidget visualizerWidget;
	protected TextArea visualizerMessageTextArea;
	/**
	 * Null until the first successful generate call; it is then removed and rebuilt on every later
	 * generate.
	 */
	protected Form visualizerForm;

	/**
	 * One checkbox per log message type, all starting checked.
	 */
	protected Map<LogMessageType, BoolWidget> logSettingWidgetMap;

	public RepoHandlerView() {
		super();
		// Stylesheets are injected before any widget is built, so the form, settings and
		// visualizer classes apply from the first render.
		Resources.INSTANCE.cssForm().ensureInjected();
		com.calretro.pacs.evo.client.pages.settings.resources.Resources.INSTANCE.cssSettings().ensureInjected();
		Resources.INSTANCE.cssVerticalTabPage().ensureInjected();
		com.calretro.pacs.evo.client.pages.settings.repoHandler.resources.Resources.INSTANCE.cssRepoVisualizer().ensureInjected();
		buildHeader();

		// Content arrives asynchronously, so the page is only captioned until the config request
		// returns.
		buildSettings();
	}

	protected void buildHeader() {
		setCaption(Messages.INSTANCE.MELVILOR_DICOMSRV_REPOHANDLER());
		// Leaves this tab with no header buttons.
		getButtonContainer().clear();

	}

	protected void setVisualizerMessagesWidth() {
		if (visualizerMessageTextArea != null) {
			// add some padding, then apply this to the message textarea
			int areawidth = getElement().getOffsetWidth() - 70;
			visualizerMessageTextArea.setWidth(areawidth + "px");
		}
	}

	protected Form buildVisualizer() {

		// This one parameter object supplies both the repository choices below and the visualizer
		// widget built later.
		RepoVisualizerParam visualizerParam = RepoVisualizerParam.test();

		// CONTROL PANEL
		FormBuilder formBuilder = FormsBuilder.Form();
		GroupBuilder groupBuilder = FormsBuilder.FormGroup().setCaption(Messages.INSTANCE.REPOVISUALIZER_GROUP_TITLE()).addStyleName("RepoVisualizerGroup").collapsable(true)
				.collapseState(false);

		MultiChoiceWidget<RepoType> repoDropdown = new MultiChoiceWidget<RepoType>(false);
		KeyValueList<String, RepoType> kvlRepoType = new KeyValueList<String, RepoType>();

		// One dropdown entry per repository type key in the parameter's map, labelled with its
		// display name.
		for (RepoType repo : visualizerParam.getRepoMap().keySet()) {
			kvlRepoType.add(repo.getDisplay(), repo);
		}

		repoDropdown.setValue(kvlRepoType);
		groupBuilder.add(FormsBuilder.KeyValuePair(Messages.INSTANCE.REPOVISUALIZER_SELECT_REPO()).setControl(repoDropdown).build());

		FlowPanel visualizerControlPanel = new FlowPanel();
		visualizerControlPanel.setStyleName("ControlPanel");

		// zoom toggle button
		ImageButtonToggle zoomButton = new ImageButtonToggle(ImageButtonType.QUICKSEARCH, Messages.INSTANCE.REPOVISUALIZER_TOGGLEZOOM_BUTTON());
		visualizerControlPanel.add(zoomButton);

		// reset visualizer button
		ImageButton resetButton = new ImageButton(ImageButtonType.REWIND, Messages.INSTANCE.REPOVISUALIZER_RESET_BUTTON());
		visualizerControlPanel.add(resetButton);

		ImageButton stopButton = new ImageButton(ImageButtonType.ASTOP, Messages.INSTANCE.REPOVISUALIZER_STOP_BUTTON());
		visualizerControlPanel.add(stopButton);

		// step visualizer button
		ImageButton stepButton = new ImageButton(ImageButtonType.STEP, Messages.INSTANCE.REPOVISUALIZER_STEP_BUTTON());
		visualizerControlPanel.add(stepButton);

		// play visualizer button
		ImageButton playButton = new ImageButton(ImageButtonType.APLAY, Messages.INSTANCE.REPOVISUALIZER_PLAY_BUTTON());
		visualizerControlPanel.add(playButton);

		// check overload button
		ImageButton checkOverloadButton = new ImageButton(ImageButtonType.CHECKOVERLOAD, Messages.INSTANCE.REPOVISUALIZER_CHECKOVERLOAD_BUTTON());
		visualizerControlPanel.add(checkOverloadButton);

		// stop at panel
		FlowPanel stopAtPanel = new FlowPanel();
		stopAtPanel.setStyleName("StopAtPanel");
		Label stopAtLabel = new Label(Messages.INSTANCE.REPOVISUALIZER_STOPAT());
		stopAtLabel.setStyleName("StaticLabel Right");
		stopAtPanel.add(stopAtLabel);

		// play speed panel
		FlowPanel playSpeedPanel = new FlowPanel();
		playSpeedPanel.setStyleName("PlaySpeedPanel");
		Label playSpeedLabel = new Label(Messages.INSTANCE.REPOVISUALIZER_PLAY_SPEED());
		playSpeedLabel.setStyleName("StaticLabel Right");
		playSpeedPanel.add(playSpeedLabel);

		final MultiChoiceWidget<PlaySpeedEnum> playSpeedDropdown = new MultiChoiceWidget<PlaySpeedEnum>(false);
		KeyValueList<String, PlaySpeedEnum> kvlSpeed = new KeyValueList<String, PlaySpeedEnum>();

		// Speed entries use the raw constant names as labels, in declaration order.
		for (PlaySpeedEnum speedOption : PlaySpeedEnum.values()) {
			kvlSpeed.add(speedOption.name(), speedOption);
		}

		playSpeedDropdown.setValue(kvlSpeed);
		playSpeedPanel.add(playSpeedDropdown);
		visualizerControlPanel.add(playSpeedPanel);

		final MultiChoiceWidget<VisibleMountPropEnum> stopAtDropdown = new MultiChoiceWidget<VisibleMountPropEnum>(false);
		KeyValueList<String, VisibleMountPropEnum> kvlStopAt = new KeyValueList<String, VisibleMountPropEnum>();
		// The "--" entry maps to null and comes first, giving a no-stop option.
		kvlStopAt.add("--", null);
		for (VisibleMountPropEnum visibleProp : VisibleMountPropEnum.values()) {
			// Only limit properties can be stop conditions, so disk size and reserved size are
			// left out.
			if (visibleProp.isLimit()) {
				kvlStopAt.add(visibleProp.getMountProperty().getName(), visibleProp);
			}
		}

		stopAtDropdown.setValue(kvlStopAt);

		stopAtPanel.add(stopAtDropdown);

		visualizerControlPanel.add(stopAtPanel);

		groupBuilder.add(visualizerControlPanel);

		// attach actions
		zoomButton.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				visualizerWidget.toggleZoom();
			}
		});

		resetButton.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				visualizerWidget.reset();
				// Reset unlocks the repository choice and disables overload checking again until
				// the next step or play.
				repoDropdown.setEnabled(true);
				checkOverloadButton.setEnabled(false);
			}
		});

		stopButton.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				visualizerWidget.stop();
			}
		});

		stepButton.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// The repository is locked while stepping so the visualizer keeps the repository
				// it was started with.
				repoDropdown.setEnabled(false);
				visualizerWidget.setSelectedRepo(repoDropdown.getSelected());
				visualizerWidget.step();
				checkOverloadButton.setEnabled(true);
			}
		});

		playButton.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				repoDropdown.setEnabled(false);
				visualizerWidget.setSelectedRepo(repoDropdown.getSelected());
				visualizerWidget.play();
				checkOverloadButton.setEnabled(true);
			}
		});

		checkOverloadButton.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				visualizerWidget.checkOverload();
			}
		});

		// Overload checking stays off until a step or play has run.
		checkOverloadButton.setEnabled(false);

		playSpeedDropdown.addValueChangeHandler(new ValueChangeHandler<KeyValueList<String, PlaySpeedEnum>>() {

			@Override
			public void onValueChange(ValueChangeEvent<KeyValueList<String, PlaySpeedEnum>> event) {
				visualizerWidget.setPlaySpeed(playSpeedDropdown.getSelected());
			}
		});

		stopAtDropdown.addValueChangeHandler(new ValueChangeHandler<KeyValueList<String, VisibleMountPropEnum>>() {

			@Override
			public void onValueChange(ValueChangeEvent<KeyValueList<String, VisibleMountPropEnum>> event) {
				visualizerWidget.setStopAtCondition(stopAtDropdown.getSelected());
			}
		});

		// LOG CONTROL PANEL
		FlowPanel logControlPanel = new FlowPanel();
		logControlPanel.setStyleName("ControlPanel");

		// log header label
		Label logHeaderLabel = new Label(Messages.INSTANCE.REPOVISUALIZER_LOG_HEADER());
		logHeaderLabel.setStyleName("StaticLabel Left settings-section-subheader");
		logControlPanel.add(logHeaderLabel);

		// clear log button
		ImageButton clearLogButton = new ImageButton(ImageButtonType.EMPTY_DOCUMENT, Messages.INSTANCE.REPOVISUALIZER_CLEAR_LOG_BUTTON());
		logControlPanel.add(clearLogButton);

		// log config options group
		GroupBuilder logConfigGroupBuilder = FormsBuilder.FormGroup().setCaption(Messages.INSTANCE.REPOVISUALIZER_CONFIGURE_LOG_GROUP_HEADER()).addStyleName("LogConfigGroup")
				.collapsable(true).collapseState(true);
		logSettingWidgetMap = new HashMap<LogMessageType, BoolWidget>();
		// Each checkbox toggles logging for its own message type; item and bw are final so each
		// handler keeps its own pair.
		for (final LogMessageType item : LogMessageType.values()) {
			final BoolWidget bw = new BoolWidget();
			bw.setValue(true);
			bw.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
				@Override
				public void onValueChange(ValueChangeEvent<Boolean> event) {
					visualizerWidget.setMessageLogging(item, bw.getValue());
				}

			});
			logSettingWidgetMap.put(item, bw);

			logConfigGroupBuilder.add(FormsBuilder.KeyValuePair(item.getLocalizedLabel()).setControl(bw).build());

		}

		Group logConfigGroup = logConfigGroupBuilder.build();
		// attach actions
		clearLogButton.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				visualizerWidget.clearMessages();
			}
		});

		// The text area is recreated on every build and stored in the field, so onResize sizes the
		// newest one.
		visualizerMessageTextArea = new TextArea();
		visualizerMessageTextArea.setStyleName("LogMessagesTextArea");
		setVisualizerMessagesWidth();
		visualizerMessageTextArea.setHeight("200px");
		visualizerMessageTextArea.setReadOnly(true);

		ModifiedHandler visualizerModifiedHandler = new ModifiedHandler() {

			@Override
			public void onModified(ModifiedEvent event) {
				// Joins every visualizer message with a trailing newline and replaces the whole
				// text each time.
				StringBuilder sb = new StringBuilder();
				for (String message : visualizerWidget.getMessages()) {
					sb.append(message + "\n");
				}
				visualizerMessageTextArea.setText(sb.toString());

				// check for break conditions
				if (visualizerWidget.getStopAt() == null) {
					stopAtDropdown.setSelected((VisibleMountPropEnum) null, true);
				}
			}
		};
		// add visualizer widget
		visualizerWidget = new RepoVisualizerWidget(App.getInstance().getSkin(), visualizerParam, visualizerModifiedHandler);
		groupBuilder.add(visualizerWidget);

		groupBuilder.add(logControlPanel);
		groupBuilder.add(visualizerMessageTextArea);

		groupBuilder.add(logConfigGroup);

		formBuilder.add(groupBuilder.build());

		return formBuilder.build();
	}

	/**
	 * Requests the repository config and builds the page in the callback; the widget maps are
	 * reset first, so a second call starts from empty maps.
	 */
	public void buildSettings() {
		repoPropWidgets = new HashMap<RepoType, Map<RepoMountProperties, TextWidget>>();
		mountPropWidgets = new HashMap<RepoType, Map<String, Map<RepoMountProperties, TextWidget>>>();

		RPC.GENERAL_SERVICE.getRepoDataConfig(new AsyncCallback<Map<RepoType, RepoData>>() {

			@Override
			public void onSuccess(Map<RepoType, RepoData> data) {
				repos = data;

				FormBuilder formBuilder = FormsBuilder.Form();
				formBuilder.setCaption("Repository configs");
				for (Map.Entry<RepoType, RepoData> entry : repos.entrySet()) {
					Map<RepoMountProperties, TextWidget> repoProp = new HashMap<RepoMountProperties, TextWidget>();
					Map<String, Map<RepoMountProperties, TextWidget>> mountProp = new HashMap<String, Map<RepoMountProperties, TextWidget>>();

					GroupBuilder group = FormsBuilder.FormGroup().setCaption("Repository: " + entry.getKey().getDisplay()).addStyleName("RepoHandler").collapsable(true)
							.collapseState(true);
					// Repository-level properties come from getForRepo, each filled with that
					// repository's current value.
					for (RepoMountProperties prop : RepoMountProperties.getForRepo()) {
						group.add(FormsBuilder.KeyValuePair(prop.getName()).setControl(generateTextWidget(repoProp, prop, entry.getValue().getProperty(prop))).build());
					}
					repoPropWidgets.put(entry.getKey(), repoProp);

					// One nested collapsed group per mount, holding the mount-level properties.
					for (Map.Entry<String, MountData> mountData : entry.getValue().getMountData().entrySet()) {
						Map<RepoMountProperties, TextWidget> mountPropInner = new HashMap<RepoMountProperties, TextWidget>();
						GroupBuilder groupMount = FormsBuilder.FormGroup().setCaption("Mount: " + mountData.getKey()).addStyleName("RepoHandler").collapsable(true)
								.collapseState(true);
						for (RepoMountProperties prop : RepoMountProperties.getForMount()) {
							groupMount.add(FormsBuilder.KeyValuePair(prop.getName()).setControl(generateTextWidget(mountPropInner, prop, mountData.getValue().getProperty(prop)))
									.build());
						}

						mountProp.put(mountData.getKey(), mountPropInner);
						group.add(groupMount.build());
					}
					mountPropWidgets.put(entry.getKey(), mountProp);

					formBuilder.add(group.build());
				}

				add(formBuilder.build());

				// add disk settings section

				formBuilder = FormsBuilder.Form();
				formBuilder.setCaption("Repository disk management");
				for (Map.Entry<RepoType, RepoData> entry : repos.entrySet()) {
					// Reuses the mount map built for this repository type in the first form rather
					// than creating a new one.
					Map<String, Map<RepoMountProperties, TextWidget>> mountProp = mountPropWidgets.get(entry.getKey());
					GroupBuilder group = FormsBuilder.FormGroup().setCaption("Repository: " + entry.getKey().getDisplay()).addStyleName("RepoHandler").collapsable(true)
							.collapseState(true);
					for (Map.Entry<String, MountData> mountData : entry.getValue().getMountData().entrySet()) {
						Map<RepoMountProperties, TextWidget> mountPropInner = new HashMap<RepoMountProperties, TextWidget>();
						GroupBuilder groupMount = FormsBuilder.FormGroup().setCaption("Mount: " + mountData.getKey()).addStyleName("RepoHandler").collapsable(true)
								.collapseState(true);
						for (RepoMountProperties prop : RepoMountProperties.getForDiskManagement()) {
							groupMount.add(FormsBuilder.KeyValuePair(prop.getName()).setControl(generateTextWidget(mountPropInner, prop, mountData.getValue().getProperty(prop)))
									.build());
						}
						mountProp.put(mountData.getKey(), mountPropInner);

						group.add(groupMount.build());
					}

					formBuilder.add(group.build());
				}

				add(formBuilder.build());

				final ImageButton generateButton = new ImageButton(ImageButtonType.APPROVE, "Generate test repositories");
				generateButton.addClickHandler(new ClickHandler() {

					@Override
					public void onClick(ClickEvent event) {

						// Drops the old visualizer before the request, so on failure no visualizer
						// is shown.
						if (visualizerForm != null) {
							remove(visualizerForm);
						}
						// The button shows waiting until the callback sets it to failure or back
						// to none.
						generateButton.setAjaxState(Button.AjaxState.WAITING);
						RPC.GENERAL_SERVICE.generateTestRepos(repos, new AsyncCallback<Void>() {

							@Override
							public void onFailure(Throwable caught) {
								generateButton.setAjaxState(Button.AjaxState.FAILURE);
								Debug.console("RepoHandlerView.generateTestRepos ERROR: " + caught.getMessage());
								// Clears the current notification before showing the exception.
								NotificationManager.dismissCurrentNotification();
								NotificationManager.exception(caught);

							}

							@Override
							public void onSuccess(Void result) {
								// A new visualizer is built from scratch on each success rather
								// than reusing the old one.
								visualizerForm = buildVisualizer();
								add(visualizerForm);
								generateButton.setAjaxState(Button.AjaxState.NONE);
							}
						});
					}
				});
				add(generateButton);
			}

			@Override
			public void onFailure(Throwable caught) {
				Debug.console("RepoHandlerView.getRepoDataConfig ERROR: " + caught.getMessage());
				NotificationManager.dismissCurrentNotification();
				NotificationManager.exception(caught);
			}
		});
	}

	@Override
	public void refresh() {

	}

	@Override
	public void onResize() {
		super.onResize();
		// Re-applies the padded text area width after every resize.
		Debug.console("RepoHandlerView.onResize: set visualizer width calculating from base panel offset with " + getElement().getOffsetWidth());
		setVisualizerMessagesWidth();
	}

	/**
	 * Creates a text widget from the property's default value name, keeps the given value only if
	 * it is neither null nor empty, and registers the widget under the property in props,
	 * replacing any earlier widget for that property.
	 */
	protected TextWidget generateTextWidget(Map<RepoMountProperties, TextWidget> props, RepoMountProperties prop, String value) {
		TextWidget widget = new TextWidget(prop.getDefaultValueName());
		if (value != null && !"".equals(value)) {
			widget.setValue(value);
		}
		props.put(prop, widget);
		return widget;
	}

	protected void populateRepos() {
	}

}
