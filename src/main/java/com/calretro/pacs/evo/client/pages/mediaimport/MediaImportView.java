/*
 * Shows the media-import page as one flow panel whose content moves through stages: a placeholder
 * message, then a list of importable items for a directory, then an embedded Java applet that
 * uploads the chosen study files. Each stage method removes the widget the earlier stage added
 * before adding its own, so the fields track what the panel holds. The code relies on the calls
 * coming as init, setImportableList, then importFiles.
 */
package com.calretro.pacs.evo.client.pages.mediaimport;

import com.calretro.pacs.evo.client.list.gui.BasePanel;
import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.place.ListPlace;
import com.calretro.pacs.evo.client.list.gui.ListBasePanel;
import com.calretro.pacs.evo.shared.resources.Resources;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.list.params.MediaImportListParams;
import com.calretro.pacs.modules.gwt.nyui.client.builder.Builder;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.LayoutPanel;

public class MediaImportView extends LayoutPanel implements MediaImportPresenter.MediaImportDisplay {

    /**
     * Sole child of this layout panel; every stage widget is added to and removed from it.
     */
    private final FlowPanel panel;
    private HTML appletSelector;
    private HTML appletUploader;
    private ListBasePanel importablePanel;
            
    public MediaImportView() {

        // Injects the stylesheets the list and popup widgets use; a repeated injection does
        // nothing.
        Resources.INSTANCE.cssList().ensureInjected();
        Resources.INSTANCE.cssPatientFolder().ensureInjected();
        Resources.INSTANCE.cssTopBar().ensureInjected();
        Resources.INSTANCE.cssWhoomPopup().ensureInjected();

        panel = new FlowPanel();
        add(panel);
    }

    @Override
    public void init(String sessionId, String server){
        
        // Clears widgets from an earlier run so repeated init calls leave one placeholder.
        if(null != appletSelector) panel.remove(appletSelector);
        if(null != appletUploader) panel.remove(appletUploader);
        
        appletSelector = new HTML("Uploading file with SWING...");
        panel.add(appletSelector);
    }
    
    @Override
    public void setImportableList(App app, String importDirectory) {
        
        if(null != importablePanel) panel.remove(importablePanel);
        
        // With a null directory, no list is added and the placeholder stays.
        if(null != importDirectory){
            MediaImportListParams milp = new MediaImportListParams(importDirectory);
            importablePanel = new ListBasePanel(app, milp, null, BasePanel.EmbedMode.NONE, new ListPlace(ListType.MEDIAIMPORT));
            
            // The list replaces the placeholder, so the selector field is set to null.
            panel.remove(appletSelector);
            appletSelector = null;
            panel.add(importablePanel);
        }        
    }

    @Override
    public void importFiles(String sessionId, String server, String studyDir,
            String filenames, String studyUIDs){

        // Drops a previous uploader so repeated imports do not stack applets.
        if(null != appletUploader) panel.remove(appletUploader);
        
        // Embeds the Java applet that uploads the selected study files
        String htmlCode = Builder.HtmlCode("embed")
            .attrib("type", "application/x-java-applet")
            .attrib("code", "ep.clients.StudyUploader")
            .attrib("archive",
                server + "/applets/epapplets.jar?ver=abcd,"
                + server + "/applets/jai_codec.jar")
            .attrib("width", "200")
            .attrib("height", "50")
            .attrib("uploadurl", server + "/cases/uploadImportStudy.jsp")
            .attrib("redirecturl", server + "/archive/dicomdir.jsp?cMode=Client&amp;cTargetHUB=")
            .attrib("studydir", studyDir)
            .attrib("context", "no")
            .attrib("filenames", filenames)
            .attrib("studyuids", studyUIDs)
            .attrib("targethub", "")
            .attrib("debug", "false")
            .attrib("server", server)
            .attrib("sessionid", sessionId)
            .build();

        // The upload and redirect URLs are the server address with fixed paths appended.
        appletUploader = new HTML(htmlCode);
        
        // The uploader takes the list's place, and the list field is set to null.
        panel.remove(importablePanel);
        importablePanel = null;
        panel.add(appletUploader);
    }
}
