/*
 * A focusable box that shows one prior study record as date, modality and description labels, a
 * row of indicator icons, a batch checkbox and an expandable detail panel, and offers it to batch
 * operations through Batchable. The constructor builds the widgets and links the checkbox to the
 * parent row's batch checkbox when the record is the base study. It also asks the Piros box for a
 * web viewer URL, which later becomes the drag payload. The record lives in m_priorRec, which the
 * detail panel's change events and updatePriorRec replace or merge, and updateState re-renders
 * labels, icons and styles from it. A remote record disables the checkbox, which keeps the drag
 * handler from being installed and makes the box report itself as disabled and empty.
 */
package com.calretro.pacs.evo.client.list.gui.box.prelude;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.eptypes.Batchable;
import com.calretro.pacs.evo.client.list.fieldtypes.PriorFormatter;
import com.calretro.pacs.evo.client.list.gui.box.GetColidValueHandler;
import com.calretro.pacs.evo.client.piros.PirosCallback;
import com.calretro.pacs.modules.gwt.animator.client.Animator;
import com.calretro.pacs.modules.gwt.datastructure.coord.Coord;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainColId;
import com.calretro.pacs.modules.gwt.descriptors.prior.PriorRec;
import com.calretro.pacs.modules.gwt.helper.PNformatter;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonToggle;
import com.calretro.pacs.modules.gwt.nyui.client.image.CssImage;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.calretro.pacs.services.hermes.client.descriptors.GetWebViewerUrlMessage;
import com.calretro.pacs.services.hermes.client.descriptors.HermesAnswer;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.event.dom.client.DragStartEvent;
import com.google.gwt.event.dom.client.DragStartHandler;
import com.google.gwt.event.dom.client.HasMouseOverHandlers;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

public class SummaryBox extends FocusPanel implements Batchable {
	/**
	 * Current record; replaced by detail-panel change events, merged by updatePriorRec, and read
	 * by updateState and the Batchable getters.
	 */
	private PriorRec m_priorRec;

	private FlowPanel left = new FlowPanel();
	private FlowPanel buttons = new FlowPanel();
	private PriorDetail priorDetail;
	private ImageButtonToggle bCheckBox;
	/**
	 * These three are captured once from the initial record, so getValue keeps returning them even
	 * after m_priorRec is replaced.
	 */
	private final String studyUID;
	private final String sourceUID;
	private final String stat;
	/**
	 * Kept so addDragHandler can remove the previous dragstart handler before adding a new one,
	 * leaving at most one installed.
	 */
	private HandlerRegistration dragRegistration;
	/**
	 * Read by the dragstart handler; stays null until the web viewer URL answer arrives.
	 */
	private String webViewerUrl;

	public void refreshDetails() {
		priorDetail.refreshDetails();
	}

	/**
	 * Renders the current record: a null or empty formatted date becomes a non-breaking space so
	 * the date line is never blank, each icon is enabled from its flag, and the remote flag sets
	 * the checkbox's enabled state, which isDisabled and addDragHandler both read.
	 */
	void updateState() {
		String dateStr = PriorFormatter.getDispValue("DATE", m_priorRec.getDate());
		dateLabel.setHTML((dateStr!=null && !dateStr.isEmpty())?dateStr:"&nbsp;");
		modaLabel.setText(PriorFormatter.getMody(m_priorRec));
		modaLabel.setTitle(PriorFormatter.getMody(m_priorRec));
		descrLabel.setText(PriorFormatter.getDscr(m_priorRec));
		descrLabel.setTitle(PriorFormatter.getDscr(m_priorRec));

		iconSameBodyPart.setEnable(m_priorRec.isSameBodypart());
		iconSameModality.setEnable(m_priorRec.isSameModality());
		iconKeyImages.setEnable(m_priorRec.hasKeyImages());
		iconRelevant.setEnable(m_priorRec.isRelevant());
		iconFinal.setEnable(m_priorRec.isFinal());
		// The container is created with "Hidden", so the icons only appear once a record has been
		// rendered here.
		iconContainer.removeStyleName("Hidden");

		if (m_priorRec.isRelevant()) {
			addStyleName("relevant");
		} else {
			removeStyleName("relevant");
		}

		if (m_priorRec.isRemote()) {
			addStyleName("remote");
			bCheckBox.setEnabled(false);
		} else {
			removeStyleName("remote");
			bCheckBox.setEnabled(true);
		}
	}

	private CssImage iconSameBodyPart, iconSameModality, iconKeyImages, iconRelevant, iconFinal;
	private FlowPanel iconContainer;
	private HTML dateLabel;
	private Label modaLabel;
	private Label descrLabel;

	public SummaryBox(App app, final PriorSummary sum, PriorRec preludeRec) {
		m_priorRec = preludeRec;

		FlowPanel panel = new FlowPanel();

		dateLabel = new HTML();
		dateLabel.setStyleName("epserv-sum-box-date");
		left.add(dateLabel);
		modaLabel = new Label();
		modaLabel.setStyleName("epserv-sum-box-moda");
		left.add(modaLabel);
		descrLabel = new Label();
		descrLabel.setStyleName("epserv-sum-box-desc");
		left.add(descrLabel);

		iconContainer = new FlowPanel();
		iconContainer.addStyleName("IconContainer");
		iconSameBodyPart = new CssImage("Icon SameBodypart");
		iconSameModality = new CssImage("Icon SameModality");
		iconKeyImages = new CssImage("Icon KeyImages");
		iconRelevant = new CssImage("Icon Relevant");
		iconFinal = new CssImage("Icon Final");
		iconContainer.addStyleName("Hidden");

		iconSameBodyPart.setTitle(Messages.INSTANCE.PATIENTFOLDER_SAME_BODYPART());
		iconSameModality.setTitle(Messages.INSTANCE.PATIENTFOLDER_SAME_MODALITY());
		iconKeyImages.setTitle(Messages.INSTANCE.PATIENTFOLDER_KEY_IMAGE());
		iconRelevant.setTitle(Messages.INSTANCE.PATIENTFOLDER_MATCHING_RULES());
		iconFinal.setTitle(Messages.INSTANCE.PATIENTFOLDER_FINAL_REPORT());

		iconContainer.add(iconSameBodyPart);
		iconContainer.add(iconSameModality);
		iconContainer.add(iconKeyImages);
		iconContainer.add(iconRelevant);
		iconContainer.add(iconFinal);

		panel.add(iconContainer);

		// Created enabled; updateState at the end of the constructor disables it again for a
		// remote record.
		buttons.add(bCheckBox = new ImageButtonToggle(ImageButtonType.TOGGLE_CHECKBOX, ""));
		bCheckBox.setEnabled(true);
		// Only the base study mirrors the parent row's batch checkbox, in both directions, so
		// checking either box checks the other.
		if (preludeRec.isBase()) {
			sum.getDetailPanel().getParentRow().getBatchCheckBox().addValueChangeHandler(new ValueChangeHandler<Boolean>() {
				@Override
				public void onValueChange(ValueChangeEvent<Boolean> event) {
					bCheckBox.setDown(event.getValue(), true);
				}
			});
			// The row's current state is copied before the reverse handler below is attached, so
			// this initial set does not write back to the row.
			bCheckBox.setDown(sum.getDetailPanel().getParentRow().getBatchCheckBox().isDown(), true);
			bCheckBox.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
				@Override
				public void onValueChange(ValueChangeEvent<Boolean> event) {
					sum.getDetailPanel().getParentRow().getBatchCheckBox().setDown(event.getValue(), true);
				}
			});
		}

		priorDetail = new PriorDetail(app, sum.getDetailPanel());
		priorDetail.setData(preludeRec);
		priorDetail.addValueChangeHandler(new ValueChangeHandler<PriorRec>() {
			@Override
			public void onValueChange(ValueChangeEvent<PriorRec> event) {
				m_priorRec = event.getValue();
				// Every change replaces the record, but the viewer state is pushed to the summary
				// only while the detail panel's initial load is still running and the changed
				// study is the one selected in the summary.
				if (!priorDetail.isInitialLoadingDone() && sum.getSelectedSYUI().equals(event.getValue().getStudyUID())) {
					sum.setViewerState(event.getValue());
				}
			}
		});

		// Requests the web viewer URL for this study, passing the page's protocol and host and the
		// session token. The answer stores the URL and reinstalls the drag handler so drags carry
		// it; a failure is ignored and the URL stays null.
		app.getPirosBox().register(new GetWebViewerUrlMessage(preludeRec.getStudyUID(), Window.Location.getProtocol() + "//" + Window.Location.getHost(), app.getSession().getAuthtoken()), new PirosCallback() {

			@Override
			public void onFailure(HermesAnswer answer) {
			}

			@Override
			public void onAnswerReceived(HermesAnswer answer) {
				webViewerUrl = ((GetWebViewerUrlMessage) answer.getMessage()).getResult();
				addDragHandler();
			}
		});

		sum.getDetailPanel().getParentRow().getTableWindow().getBasePanel().getWhoomPopup().addHandlers(this);

		buttons.setStyleName("epserv-sum-box-icons");

		panel.add(left);
		panel.add(buttons);
		panel.add(priorDetail);

		add(panel);

		addClickHandler(sum);

		this.studyUID = preludeRec.getStudyUID();
		this.sourceUID = preludeRec.getSourceStudy();
		this.stat = preludeRec.getStat();
		// The study UID doubles as the element id, and the element is marked draggable so the
		// dragstart handler can fire.
		this.getElement().setId(studyUID);
		this.getElement().setDraggable("true");
		setStylePrimaryName("epserv-sum-box");
		if (preludeRec.isBase())
			this.addStyleName("base");

		// updateState must run before addDragHandler because it sets the checkbox enabled state
		// that addDragHandler checks.
		updateState();

		addDragHandler();
	}

	/**
	 * Installs one dragstart handler that puts the web viewer URL into the drag data as text and
	 * uses the drag target element as the drag image, offset 130 pixels down. It does nothing when
	 * there is no record or the checkbox is disabled. It runs from the constructor and again when
	 * the URL arrives.
	 */
	private void addDragHandler() {
		if (m_priorRec == null || !bCheckBox.isEnabled()) {
			return;
		}

		if (dragRegistration != null) {
			dragRegistration.removeHandler();
		}
		dragRegistration = addDomHandler(new DragStartHandler() {
			@Override
			public void onDragStart(DragStartEvent event) {
				Element element = Element.as(event.getNativeEvent().getEventTarget());

				event.setData("Text", webViewerUrl);
				Debug.console("set drag data: " + webViewerUrl);
				event.getDataTransfer().setDragImage(element, 0, 130);
			}
		}, DragStartEvent.getType());
	}

	public void updatePriorData() {
	}

	public String getStudyUID() {
		return this.studyUID;
	}

	private native void IE9DnDHandler(NativeEvent e) /*-{
													e.dataTransfer.setData('Text', 'first');
													e.dataTransfer.setData('Text', 'second');
													e.dataTransfer.setData('Url', 'http://dragdrop.example/index.html');
													e.dataTransfer.setData('Text', 'one-more');
													e.dataTransfer.setData('Text', 'last');

													}-*/;

	public PriorRec getPriorRec() {
		return m_priorRec;
	}

	/**
	 * With an existing record, a partial update is dropped and a full one is merged into the same
	 * object in place; without a record the new one is taken as it is. Both accepted paths
	 * re-render the box and push the record to the detail panel.
	 */
	public void updatePriorRec(PriorRec pr) {
		if (m_priorRec != null) {
			if (!pr.isPartial()) {
				// we have a data object with prior data already, so we want to keep this data
				m_priorRec.update(pr);
				updateState();
				priorDetail.setData(m_priorRec);
			}
		} else {
			m_priorRec = pr;
			updateState();
			priorDetail.setData(m_priorRec);
		}
	}

	@Override
	public Type getBatchType() {
		return Batchable.Type.WORKLISTELEM;
	}

	@Override
	public String getID() {
		return studyUID;
	}

	@Override
	public String getObjDisplayName(boolean plural) {
		return "Study";
	}

	@Override
	public void clearSelection() {
		bCheckBox.setDown(false);
	}

	@Override
	public Widget getBatchAnchorWidget() {
		return this;
	}

	@Override
	public ImageButtonToggle getBatchCheckBox() {
		return bCheckBox;
	}

	@Override
	public Coord getBatchAnchorOffset() {
		return new Coord(-15, 3);
	}

	/**
	 * When attached the detail panel's height is animated to zero; when detached the height is set
	 * directly. showDetails does the same in reverse, to automatic height.
	 */
	public void hideDetails() {
		if (isAttached()) {
			Animator.animateHeight(priorDetail, 0, false, null);
		} else {
			priorDetail.setHeight("0");
		}
	}

	public void showDetails() {
		if (isAttached()) {
			Animator.animateHeight(priorDetail, 1, true, null);
		} else {
			priorDetail.setHeight("auto");
		}
	}

	@Override
	public void setSelection() {
	}

	@Override
	public Coord getRelativePosition(Widget widget) {
		// Offset of this box's top-left corner from the given widget's; e.g. a box at (120, 80)
		// and a widget at (100, 50) give (20, 30).
		return new Coord(getAbsoluteLeft() - widget.getAbsoluteLeft(), getAbsoluteTop() - widget.getAbsoluteTop());
	}

	@Override
	public String getPrimaryDisplayName() {
		return DomainColId.getDomainElem("PANM").getSharedType().displayText(m_priorRec.getPanm());
	}

	@Override
	public String getSecondaryDisplayName() {
		return m_priorRec.getDescription();
	}

	@Override
	public Widget getBaseWidget() {
		return this;
	}

	@Override
	public void getValueAsync(String colId, GetColidValueHandler getColidValueHandler) {
		// No column value is loaded asynchronously here; the handler is answered at once with
		// null.
		getColidValueHandler.onColidValueAvailable(null);
	}

	public void unRegister() {
		priorDetail.unRegister();
	}

	@Override
	public void setDisabled(boolean disabled) {
		// Disabling affects both the detail panel buttons and the checkbox, but isDisabled reads
		// only the checkbox, so a remote record also counts as disabled.
		if (disabled) {
			priorDetail.disableButtons();
			bCheckBox.setEnabled(false);
		} else {
			priorDetail.enableButtons();
			bCheckBox.setEnabled(true);
		}
	}

	@Override
	public boolean isDisabled() {
		return !bCheckBox.isEnabled();
	}

	@Override
	public String getValue(String colId) {
		// SYUI, SSUI and STAT come from the values captured at construction, while the other ids
		// read the current record; unknown ids return null.
		switch (colId) {
			case "SYUI":
				return studyUID;
			case "SSUI":
				return sourceUID;
			case "STAT":
				return stat;
			case "PANM":
				return m_priorRec.getPanm();
			case "DATE":
				return m_priorRec.getDate();
			case "MODY":
				return m_priorRec.getModality();
			case "ACCN":
				return m_priorRec.getAccn();
			default:
				break;
		}
		return null;
	}

	@Override
	public boolean isEmpty() {
		// A remote record counts as empty.
		return m_priorRec.isRemote();
	}

	@Override
	public String getRadarTitle() {
		// Joins the formatted patient name, "#" with the patient id and "@" with the accession
		// number, separated by " | ".
		String ret = PNformatter.displayText(m_priorRec.getPanm()) + " | #" + m_priorRec.getPaid() + " | @" + m_priorRec.getAccn();
		Debug.console("Radar title:" + ret);
		return ret;
	}

	@Override
	public HasMouseOverHandlers getMouseOverTarget() {
		return this;
	}
}
