/*
 * Visualizer for DICOM burning tasks that adds a scrollable details popup listing each study's
 * patient name and accession number. The grid's header row comes from the task's burning
 * parameters. The popup's maximum height is fitted to the window space above or below the element
 * it is shown next to.
 */
package com.calretro.pacs.evo.client.list.gui.background;

import com.calretro.pacs.modules.gwt.descriptors.widgetdata.forward.DicomBurningStudy;
import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ScrollPanel;

import java.util.Map;

public class DicomBurningBackgroundTaskVisualizer extends DownloaderBackgroundTaskVisualizer<DicomBurningBackgroundTask> {
    
//  ********************************************************
//  gui elements
    
    protected ScrollPanel infoPopupContentPanel;
    
//  ********************************************************
//  constructor    
    
    public DicomBurningBackgroundTaskVisualizer(DicomBurningBackgroundTask task) {
        super(task);
    }

//  ********************************************************
//  local helper methods

    @Override
    protected void buildDetailsPopupContent() {
        infoPopupContentPanel = new ScrollPanel();
        
        // One extra row holds the header, so 3 studies give a 4-by-2 grid.
        Grid grid = new Grid(task.getDicomBurningParam().getDicomBurningStudies().size() + 1, 2);
        grid.setStyleName("DicomBurningStudyGrid");
        
        for (int i = 0; i < task.getDicomBurningParam().getStudyTableHeader().size(); i++) {
            grid.setWidget(0, i, new Label(task.getDicomBurningParam().getStudyTableHeader().get(i)));
        }
        
        // Data rows start at 1 below the header and follow the study map's iteration order.
        int counter = 1; 
        for (Map.Entry<String, DicomBurningStudy> studyInfo : task.getDicomBurningParam().getDicomBurningStudies().entrySet()) {
            grid.setWidget(counter, 0, new Label(studyInfo.getValue().getPatientName()));
            grid.setWidget(counter, 1, new Label (studyInfo.getValue().getAccno()));
            counter++;
        }
        infoPopupContentPanel.add(grid);
        infoBubble.setWidget(infoPopupContentPanel);
        // The bubble starts hidden, and the inherited details button is made visible to open it.
        infoBubble.setVisible(false);
        detailsInfoButton.setVisible(true);
    }
    
    @Override
    protected void updateInfoPopup(Element relativeObject) {
        int top = relativeObject.getAbsoluteTop();
        int windowTop = Window.getScrollTop(); 
        int windowBottom = Window.getScrollTop() + Window.getClientHeight();
        
        int distanceFromWindowTop = top - windowTop;
        int distanceToWindowBottom = windowBottom - (top + relativeObject.getOffsetHeight());
        
        // The popup is capped to the larger free area if more than 300px remain below, leaving a
        // 30px margin. For example, with the scroll at 0, a 700px window, the element top at 500
        // and a height of 20, the space below is 180, so maxHeight becomes 470px from the space
        // above.
        if (distanceToWindowBottom > 300) {
            infoPopupContentPanel.getElement().getStyle().setProperty("maxHeight", (distanceToWindowBottom - 30) + "px");
        }
        else {
            infoPopupContentPanel.getElement().getStyle().setProperty("maxHeight", (distanceFromWindowTop - 30) + "px");
        }
    }
}
