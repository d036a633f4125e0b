/*
 * Builds one row of a GWT series list: a header line of labels for series ID, date, object count,
 * image count, modality and description, plus an expandable sub-panel of frame widgets. The
 * constructor appends the cells and records where the editable ones sit, then setRowData fills the
 * labels from a SeriesData. setEditMode swaps those four cells between labels and EPType editor
 * widgets, and getEditedSeriesData and validate read back and check what was typed. Checking the
 * series checkbox fires a ValueChangeEvent from the row itself, which selects or deselects the
 * frames in the sub-panel. Accession lines assigned to the row are kept in one set that is
 * mirrored to the colour visual and to every frame widget.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.evo.client.eptypes.EPType;
import com.calretro.pacs.evo.client.forms.ValueWidget;
import com.calretro.pacs.evo.client.list.gui.SplitActionWidget.Accession;
import com.calretro.pacs.evo.client.list.gui.SplitActionWidget.AccessionLine;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview.ObjectData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview.ObjectData.Frame;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview.SeriesData;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.bubble.ErrorBubblePopup;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonToggle;
import com.calretro.pacs.modules.gwt.nyui.client.carousel.BackedCarousel;
import com.calretro.pacs.modules.gwt.nyui.client.selectioncolor.SelectionColorVisual;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.HasValueChangeHandlers;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Extends SimpleDataRow to make it widget that represents SeriesData
 */
public class SeriesDataRow extends SimpleDataRow implements HasValueChangeHandlers<Boolean> {
    /********************************************** Members **********************************************/    

    /**
     * CheckBox to select the series
     */
    protected ImageButtonToggle seriesCheckbox;
    /**
     * Accession lines this series is assigned to; addAccession, removeAccession, clearAccessions
     * and setPartialAccessions change it, and getAccessionSet hands out this live set.
     */
    private Set<AccessionLine> accessionSet = new HashSet<AccessionLine>();
    /**
     * Colour indicator for the accessions; like seriesCheckbox, it is created only when the row is
     * constructed as selectable.
     */
    private SelectionColorVisual accessionVisual;
    /**
     * When false, addAccession empties the set first, so the row holds at most one accession line.
     */
    protected boolean MULTIPLE_ACCESSION_ALLOWED = false;
    /**
     * May be null when the row is built without data; setRowData then leaves the labels empty.
     */
    private SeriesData seriesData;
    /**
     * Kept so setDeleted can disable them and later restore each button's original enabled state.
     */
    private List<Button> buttons;  // Buttons in addition to Select.
    private FlowPanel widget = new FlowPanel();
    protected Label seriesIDLabel;
    private Label dateLabel, modalityLabel, descriptionLabel;
    private Widget dateEditor,  seriesIDeditor, modalityEditor, descriptionEditor;
    /**
     * Cell positions in row 0 captured in the constructor; setEditMode uses them to put either the
     * label or the editor back into the same cell.
     */
    private int idLabelIndex, dateLabelIndex, modalityLabelIndex, descriptionLabelIndex;
    /**
     * While true, shouldOpen returns false so the row cannot be expanded.
     */
    private boolean editMode = false;
    /**
     * Assigned on every setEditMode call; getEditedSeriesData reads the typed values through them,
     * so setEditMode must have run at least once before it.
     */
    private EPType idType, dateType, modalityType, descriptionType;  
    private Label numberOfObjectLabel;
    private Label numberOfImageLabel;
    // Make mapping fname -> Frame
    protected Map<String,Frame> m_frameMap = new HashMap<String,Frame>();
    /**
     * Carousel
     */
    protected BackedCarousel<Frame> m_caro = null;
    /**
     * Holds EP Widgets that will have their values validated
     */
    protected List<ValueWidget> m_widgetsToValidate = new ArrayList<ValueWidget>();

    /********************************************** CTor **********************************************/    
    
    /**
     * Constructor to make a SeriesDataRow without any buttons and without series data.
     * 
     * @param selectable whether the row gets a selection checkbox
     */
    public SeriesDataRow(boolean selectable) {
        // Builds an empty, button-less row; setRowData is run with null and so sets no label text.
        this(null, selectable, null);
    }
    
    public SeriesDataRow(SeriesData seriesData) {
        this(seriesData, true, null);
    }
        /**
         * Constructor to make a SeriesDataRow
         * 
         * @param seriesData The SeriesData that this row represents
         * @param selectable whether the row gets a selection checkbox
         * @param buttons buttons added to the front of the row, may be null
         */
        public SeriesDataRow(SeriesData seriesData, boolean selectable, List<Button> buttons) {
                // The checkbox and accession visual exist only for selectable rows; deSelect,
                // isSelected, setEnabled and the accession methods use the checkbox without a null
                // check.
                this.seriesData = seriesData;
                if(selectable) {
                        seriesCheckbox = new ImageButtonToggle(ImageButtonType.TOGGLE_CHECKBOX,"");
                        seriesCheckbox.addClickHandler(new ClickHandler() {
                            public void onClick(ClickEvent event) {
                                // Re-fires the checkbox state with the row as source, so handlers
                                // registered through addValueChangeHandler on the row hear about
                                // user clicks.
                                ValueChangeEvent.fire(SeriesDataRow.this,seriesCheckbox.isDown());
                            }
                        });;
                        seriesCheckbox.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
                            public void onValueChange(ValueChangeEvent<Boolean> event) {
                                // Reacts to the checkbox's own value changes: marks the row with
                                // the Selected style and pushes the same state down to all frames
                                // in the sub-panel.
                                if ((Boolean)event.getValue()) {
                                    SeriesDataRow.this.addStyleName("Selected");
                                    selectImages(true);
                                } else {
                                    SeriesDataRow.this.removeStyleName("Selected");
                                    selectImages(false);
                                }
                            }
                        });
                        // The checkbox is appended first, so it comes before any extra buttons and
                        // the data cells.
                        add(seriesCheckbox, Messages.INSTANCE.SDR_SELECT_SERIES(), 5f);
                        
                        // Added to rowContainer rather than through add, so it does not take a
                        // cell in row 0 and does not shift the recorded indexes.
                        accessionVisual = new SelectionColorVisual();
                        accessionVisual.setStyleName("AccessionVisual");
                        rowContainer.add(accessionVisual);
                }
                this.seriesData = seriesData;
                this.buttons = buttons;
                // add any button to front of row
                if(buttons != null) {
                        for(Button button : buttons)
                            add(button, button.getTitle(), 1f);
                }
                // Constructor of Lables.  Setting the Labels is in setRowData().
                add(seriesIDLabel = new Label(), Messages.INSTANCE.SDR_DATA_ID(), 5f);
                // Right after each add, the last cell of row 0 is the one just appended; the
                // object and image count cells are not recorded because they are never edited.
                idLabelIndex = row.getCellCount(0)-1;
                add(dateLabel = new Label(),  Messages.INSTANCE.SDR_DATA_DATE(), 20f);
                dateLabelIndex = row.getCellCount(0)-1;
                add(numberOfObjectLabel = new Label(), Messages.INSTANCE.SDR_DATA_NOO(), 5f);
                add(numberOfImageLabel = new Label(), Messages.INSTANCE.SDR_DATA_NOI(), 5f);
                add(modalityLabel = new Label(), Messages.INSTANCE.SDR_DATA_MODA(), 20f);
                modalityLabelIndex = row.getCellCount(0)-1;
                add(descriptionLabel = new Label(), Messages.INSTANCE.SDR_DATA_DESC(), 55f);
                descriptionLabelIndex = row.getCellCount(0)-1;

                // Fills the labels once they all exist; must come after the adds because
                // setRowData writes into them.
                setRowData(seriesData, false);
        }
        
    public void setRowData(SeriesData data, boolean exceptNoImages) {
        // With exceptNoImages the new data takes over the current file list, so the object and
        // image counts stay as they were; this needs a previous seriesData to read the files from.
        if ( exceptNoImages ) {
            List<ObjectData> files = seriesData.getFiles();
            seriesData = data;
            seriesData.setFiles(files);
        } else {
            seriesData = data;
        }
        if(seriesData != null) {
                
                seriesIDLabel.setText(seriesData.getSeriesID());
                
                // The date is shown through the shared DATE type's display formatting, not as its
                // raw value.
                dateLabel.setText(EPType.getTypeFor("DATE").getSharedType().displayText(seriesData.getDate()));
                if ( !exceptNoImages ) {
                    // Object count is the number of files; image count sums the frames of each
                    // file and skips files whose frame list is null, e.g. files with 3 frames and
                    // null frames give 2 objects and 3 images.
                    numberOfObjectLabel.setText(seriesData.getFiles().size()+"");
                    int imgNo = 0;
                    for(ObjectData objectData : seriesData.getFiles()) {
                        List<Frame> frames = objectData.getFrames();
                        if(frames != null) {
                            imgNo+=frames.size();
                        }
                    }
                    numberOfImageLabel.setText(imgNo+"");
                }
                modalityLabel.setText(seriesData.getModality());
                descriptionLabel.setText(seriesData.getDescription());
        }
    }
        
        /**
         * Switches the row between editors and labels.
         */
        public void setEditMode(boolean editMode) {
                // Extract needed EPTypes from our table 
                idType              = EPType.getTypeFor("SRNM"); 
                // These EPTypes are looked up on every call, switching either way, so the type
                // fields are set even after leaving edit mode.
                dateType            = EPType.getTypeFor("SRDT");
                modalityType        = EPType.getTypeFor("MODA");
                descriptionType     = EPType.getTypeFor("SRDS");

                // Editors are built from the current seriesData values; the ID and date editors
                // must be ValueWidget instances because they are cast, marked mandatory and queued
                // for validate.
                this.editMode = editMode;
                if (editMode) {         // Make the Lables into editors

                        // The series ID, date, modality and description Labels are replaced by Editor widgets
                        seriesIDeditor = idType.getEditWidget(seriesData.getSeriesID());
                        dateEditor = dateType.getEditWidget(seriesData.getDate());
                        modalityEditor = modalityType.getEditWidget(seriesData.getModality());
                        descriptionEditor = descriptionType.getEditWidget(seriesData.getDescription());

                        seriesIDeditor.addStyleName("Editor");
                        dateEditor.addStyleName("Editor");
                        modalityEditor.addStyleName("Editor");
                        descriptionEditor.addStyleName("Editor");

                        // Replace Labels with Editors
                        row.setWidget(0, idLabelIndex, seriesIDeditor);
                        ValueWidget vseriesIDWidget = (ValueWidget)seriesIDeditor;
                        vseriesIDWidget.setMandatory(true);
                        m_widgetsToValidate.add(vseriesIDWidget);
                        row.setWidget(0, dateLabelIndex, dateEditor);
                        ValueWidget vdateWidget = (ValueWidget)dateEditor;
                        vdateWidget.setMandatory(true);
                        m_widgetsToValidate.add(vdateWidget);
                        row.setWidget(0, modalityLabelIndex, modalityEditor);
                        row.setWidget(0, descriptionLabelIndex, descriptionEditor);
                } else {
                        // Leaving edit mode puts the original labels back, unchanged by what was
                        // typed, and takes the ID and date editors out of the validation list.
                        row.setWidget(0, idLabelIndex, seriesIDLabel);
                        if(seriesIDeditor != null) 
                        {
                            ValueWidget vseriesIDWidget = (ValueWidget)seriesIDeditor;
                            m_widgetsToValidate.remove(vseriesIDWidget);
                        }
                        row.setWidget(0, dateLabelIndex, dateLabel);
                        if(dateEditor != null)
                        {
                            ValueWidget vdateWidget = (ValueWidget)dateEditor;
                            m_widgetsToValidate.remove(vdateWidget);
                        }
                        row.setWidget(0, modalityLabelIndex, modalityLabel);
                        row.setWidget(0, descriptionLabelIndex, descriptionLabel);
                }
        }
        
        
        /**
         * Gives every frame widget in the sub-panel its own copy of the accession set; other
         * widgets in the panel are skipped.
         */
        private void setImagesAcc() {
                FlowPanel dataRowExpandable = (FlowPanel)getSubPanel();
                for(int i=0; i<dataRowExpandable.getWidgetCount(); i++) { 
                    if(dataRowExpandable.getWidget(i) instanceof FrameUIBase) {
                            FrameUIBase img = (FrameUIBase)dataRowExpandable.getWidget(i);
                            // A new set per frame, so later changes to accessionSet do not reach
                            // frames until this runs again.
                            img.setAccessions(new HashSet<AccessionLine>(accessionSet));
                    }
                }
        }
        
        /**
         * Removes one accession line from every frame widget in the sub-panel, leaving their other
         * accessions alone.
         */
        private void removeImagesAcc(AccessionLine accessionLine) {
                FlowPanel dataRowExpandable = (FlowPanel)getSubPanel();
                for(int i=0; i<dataRowExpandable.getWidgetCount(); i++) { 
                    if(dataRowExpandable.getWidget(i) instanceof FrameUIBase) {
                            FrameUIBase img = (FrameUIBase)dataRowExpandable.getWidget(i);
                            img.removeAccession(accessionLine);
                    }
                }
        }
        
        public void deSelect() {
                // Clearing the checkbox programmatically; the row's own ValueChangeEvent is only
                // fired by the click handler, not by this.
                seriesCheckbox.setDown(false);
        }

        /**
         * Called by user actions to select/deSelect all images in the series
         * 
         * @param select If true, selects all images. If false deselects all images.
         */
        public void selectImages(boolean select) {
                HasWidgets dataRowExpandable = (HasWidgets)getSubPanel();
                // Deselecting only touches frames that are selected; selecting skips frames
                // already selected, and frames whose selection is disabled get the NotSelected
                // style instead of being selected.
                for(Widget frame : dataRowExpandable) { 
                        if(frame instanceof FrameUIBase) {
                                FrameUIBase img = (FrameUIBase)frame;
                                if(!select && img.isSelected())
                                        img.deSelect();
                                else if(select && !img.isSelected()) {
                                        if ( img.isSelectionEnabled() ) {
                                            img.select();
                                        } else {
                                            img.addStyleName("NotSelected");
                                        }
                                }
                        }
                }
        }
        
        public void addAccession(AccessionLine accessionLine) { 
                // With single accession mode the new line replaces any earlier one, e.g. a row
                // holding A that gets B ends up holding only B.
                if (!MULTIPLE_ACCESSION_ALLOWED) {
                    accessionSet.clear();
                }
                accessionSet.add(accessionLine); 
                // The visual and the frames receive copies, then the checkbox is cleared so the
                // row is no longer shown as selected.
                accessionVisual.set(new HashSet(accessionSet));
                setImagesAcc(); 
        seriesCheckbox.setDown(false);
        }
        
        public void removeAccession(AccessionLine accessionLine) {
            boolean wasMultiple = false;
            // Counted before the removal: going from two or more lines down (e.g. {A,B} minus A
            // leaves {B}) shows the rest as partial, unless the row is a ReportDataRow; otherwise
            // the visual shows the remaining set in full.
            if (accessionSet.size() > 1 ) { wasMultiple = true; }
            accessionSet.remove(accessionLine);
            removeImagesAcc(accessionLine);
            if (wasMultiple && !(this instanceof ReportDataRow)) {
                setPartialAccessions(new HashSet<AccessionLine>(accessionSet));
            } else {
                accessionVisual.set(new HashSet(accessionSet));
            }
        seriesCheckbox.setDown(false);
        }
        /**
         * Clears visual indication of accessions. 
         */
        public void clearAccessions() {
                // Drops the Selected style and all accession lines; frames that are still selected
                // keep their state, only unselected frames are cleared.
                removeStyleName("Selected");

                accessionSet.clear();
                clearImagesAcc(); 
                accessionVisual.set(new HashSet()); 
        seriesCheckbox.setDown(false);
        }
        
        /**
         * Clear accession on unselected images
         */
        private void clearImagesAcc() {
            // Only frames that are not selected are cleared, so a frame's own selection survives
            // clearing the series.
            FlowPanel dataRowExpandable = (FlowPanel)getSubPanel();
            for(int i=0; i<dataRowExpandable.getWidgetCount(); i++) { 
                if(dataRowExpandable.getWidget(i) instanceof FrameUIBase) {
                        FrameUIBase img = (FrameUIBase)dataRowExpandable.getWidget(i);
                        if(!img.isSelected())
                            img.clear();
                }
            }
        seriesCheckbox.setDown(false);
        }
        
        /**
         * Returns the accessions this series is selected for
         * 
         * @return the accessions this series is selected for
         */
        public Set<Accession> getAccessions() {
            // Reduces the accession lines to their accessions; lines sharing one accession
            // collapse to one entry in the returned set.
            Set<Accession> accSet = new HashSet<Accession>();
            Iterator<AccessionLine> accIterator = accessionSet.iterator();
            while ( accIterator.hasNext()) {
                accSet.add(accIterator.next().getAccession());
            }
            return accSet;
        }
        
        /**
         * Reports the checkbox state, not whether individual frames are selected;
         * getSelectedImages gives those.
         */
        public boolean isSelected() { return seriesCheckbox.isDown(); }
    
    @Override
    protected boolean shouldOpen() {
        // Expansion is refused while editors are shown.
        return !editMode;   // Don't allow expand if editing. 
    }

    @Override
    public HandlerRegistration addValueChangeHandler(ValueChangeHandler<Boolean> handler) {
        // Registers on the row itself, which is the source used when the checkbox click fires the
        // event.
        return addHandler(handler,ValueChangeEvent.getType());
    }

    public Widget getCheckBox() {
        return seriesCheckbox;
    }

    public Set<AccessionLine> getAccessionSet() {
        // Returns the live set, so changes by the caller affect this row; setPartialAccessions can
        // replace it with another set object.
        return accessionSet;
    }

    public void setSeriesData(SeriesData series) {
        seriesData = series;
    }

    public SeriesData getSeriesData() {
        return seriesData;
    }

    /** Constructs a new SeriesData based on series data and current edit
     * values.
     * @return the edited copy of the series data
     */
    public SeriesData getEditedSeriesData() {
        // Works on a copy made from seriesData and overwrites the four edited fields with the
        // current editor values, leaving seriesData itself as it was.
        SeriesData sd   = new SeriesData(seriesData);
        sd.setDate(dateType.getEditValue());
        sd.setSeriesID(idType.getEditValue());
        sd.setDescription(descriptionType.getEditValue());
        sd.setModality(modalityType.getEditValue());
        return sd;
    }

    public void setPartialAccessions(Set<AccessionLine> set) {
        // Shows the lines as partial and makes the given set the row's accession set, so later add
        // or remove calls change that set.
        this.accessionVisual.setPartial(set);
        this.accessionSet = set;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setName(String name) {
        seriesIDLabel.setText(name);
        // Puts the name in the ID label and sets data cell 0 to a width of 100 through
        // setDataWidth.
        setDataWidth(0,100f);
    }

    public void setDeleted(boolean deleted) {
        if ( deleted ) {
            addStyleName("Deleted");
            // Deleting disables the extra buttons; undeleting restores each to its isOrigEnabled
            // value rather than enabling all of them.
            if (buttons != null) {
                for (Button button : buttons) {
                    button.setEnabled(false);
                }
            }
        } else {
            removeStyleName("Deleted");
            if (buttons != null) {
                for (Button button : buttons) {
                    // Restores what each button was before, so a button that started disabled
                    // stays disabled.
                    button.setEnabled(button.isOrigEnabled());
                }
            }
        }
        HasWidgets dataRowExpandable = (HasWidgets)getSubPanel();
        for(Widget frame : dataRowExpandable) { 
            // The deleted state reaches only FrameUIImg widgets, not other FrameUIBase kinds.
            if(frame instanceof FrameUIImg) {
                FrameUIImg img = (FrameUIImg)frame;
                img.setDeleted(deleted);
            }
        }
    }

    /**
     * Collects the selected image frames in sub-panel order; other widget types are ignored and
     * the list is empty when none are selected.
     */
    public List<FrameUIImg> getSelectedImages() {
        List<FrameUIImg> ret = new ArrayList<FrameUIImg>();
        HasWidgets dataRowExpandable = (HasWidgets)getSubPanel();
        for(Widget frame : dataRowExpandable) { 
            if(frame instanceof FrameUIImg) {
                FrameUIImg img = (FrameUIImg)frame;
                if ( img.isSelected() ) {
                    ret.add(img);
                }
            }
        }
        return ret;
    }

    protected void addToFrameMap(String fname, Frame frame) {
        // Null names are never stored, and lookups or removals with null return null without
        // touching the map; a repeated name replaces the earlier frame.
        if ( fname != null ) {
            m_frameMap.put(fname, frame);
        }
    }
    protected Frame getFromFrameMap(String fname) {
        if ( fname == null ) { return null; }
        return m_frameMap.get(fname);
    }

    protected Frame removeFromFrameMap(String fname) {
        if ( fname == null ) { return null; }
        return m_frameMap.remove(fname);
    }

    /**
     * Stores the carousel without any other setup; getCaro returns null until this is called.
     */
    public void setCaro(BackedCarousel<Frame> caro) {
        m_caro = caro;
    }

    public BackedCarousel<Frame> getCaro() {
        return m_caro;
    }

  
    @Override
    public void setEnabled(boolean b) {
       super.setEnabled(b);
       // Passes the enabled state on to the checkbox as well, since it is not covered by the
       // superclass.
       seriesCheckbox.setEnabled(b);
    }
    
    /**
     * Performs validation of the data in EP Widget fields<br>
     * If there are errors then an error popup is shown next to the failing widget.
     * @return The list of errors found durring validation.
     */
    public List<String> validate()
    {
        // Runs every queued editor, skipping null entries, and gathers all of their messages; an
        // empty list means nothing failed.
        List<String> result = new ArrayList<String>();
        for(ValueWidget widget : m_widgetsToValidate)
        {
            if(widget != null)
            {
                List<String> widgetResult = widget.validate();
                result.addAll(widgetResult);
                if(!widgetResult.isEmpty())
                {
                    // The popup is given the accumulated list, so it shows the messages of any
                    // earlier failing widgets as well as this one; it is placed to the right of
                    // the failing widget, which also flashes.
                    ErrorBubblePopup tbp = new ErrorBubblePopup(result);
                    tbp.showRelativeToElement(widget.getElement(), "Right", null);
                    widget.flash();
                }
            }
        }
        return result;
    }

}
