/*
 * Exports a worklist to a downloadable file through two chained list service calls. The init call
 * returns an export id, which marks the task started. The export call then receives that id with
 * the list name, element, headers and parameters, and returns the download URL. The task reports
 * no intermediate progress. Every failure path reports a localized failure error and then reports
 * cleanup. cleanup() asks the server to drop the export by id and reports cleanup whatever the
 * outcome.
 */
package com.calretro.pacs.evo.client.list.gui.background;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.shared.ExportHeaderList;
import com.calretro.pacs.modules.gwt.debug.client.DebugLogEnum;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.list.params.ListParams;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.user.client.rpc.AsyncCallback;

public class WorklistExportBackgroundTask extends DownloaderBackgroundTask {
    private static final DebugLogEnum debugLogger = DebugLogEnum.WorklistExportBackgroundTask;

    /**
     * Assigned by the init call, and read by the export and cleanup calls.
     */
    private String exportId;
    /**
     * Stays null until the export call returns a non-null URL.
     */
    private String downloadUrl;
    
    private String listName;
    private ListElem worklistElem;
    private ExportHeaderList headerParam;
    private ListParams listParams;
    
    public WorklistExportBackgroundTask(
            String listName, 
            ListElem worklistElem, 
            ExportHeaderList headerParam,
            ListParams listParams) {
        // The title is the localized export title, then ": " and the list name.
        super(Messages.INSTANCE.DOWNLOADER_WINDOW_WORKLIST_EXPORT_TITLE() + ": " + listName);

        this.listName = listName;
        this.worklistElem = worklistElem;
        this.headerParam = headerParam;
        this.listParams = listParams;
    }
    
    @Override
	public DownloaderBackgroundTaskVisualizer<DownloaderBackgroundTask> createVisualizer() {
        DownloaderBackgroundTaskVisualizer<DownloaderBackgroundTask> v = new DownloaderBackgroundTaskVisualizer<DownloaderBackgroundTask>(this);
		visualizer = v;
		return v;
	}    
    
    @Override
    public void start() {
        RPC.LIST_SERVICE.initWorklistExport(new AsyncCallback<String>() {
            public void onSuccess(String result) {
                // The export request is issued only after the id arrives, since the id identifies
                // the export on the server.
                exportId = result;
                debugLogger.console("initialized with exportId " + exportId);
                notifyStarted();
                RPC.LIST_SERVICE.exportWorklistData(
                        exportId, listName, worklistElem, headerParam, listParams, new AsyncCallback<String>() {
                            public void onSuccess(String result) {
                                // A null URL is treated as a failed export rather than a finished
                                // one.
                                if (result != null) {
                                    downloadUrl = result;
                                    debugLogger.console("export finished, download URL: " + result);
                                    notifyFinished();
                                }
                                else {
                                    debugLogger.error("export finished, but result is null!");
                                	notifyError(new EPException(Messages.INSTANCE.DOWNLOADER_WINDOW_FAILED()));
                                    // No download will follow, so cleanup is reported directly
                                    // after the error.
                                    notifyCleanedUp();
                                }
                                
                            }
                            public void onFailure(Throwable caught) {
                                debugLogger.error("export call failed: " + caught.getMessage());
                            	notifyError(new EPException(Messages.INSTANCE.DOWNLOADER_WINDOW_FAILED()));
                                notifyCleanedUp();
                            }
                        });
            }
            public void onFailure(Throwable caught) {
                debugLogger.error("init call failed: " + caught.getMessage());
                notifyError(new EPException(Messages.INSTANCE.DOWNLOADER_WINDOW_FAILED()));
                notifyCleanedUp();
            }
        });
    }
    
    @Override
    public String getDownloadUrl() {
        return downloadUrl;
    }

    @Override
    public void cleanup() {
        // Uses the stored exportId, which is still null if the init call never succeeded.
        RPC.LIST_SERVICE.cleanupExportWorklist(exportId, new AsyncCallback<Void>() {
            public void onSuccess(Void result) {
                debugLogger.console("cleanup call finished for exportId " + exportId);
                notifyCleanedUp();
            }
            // A failed cleanup call is logged and still reported as cleaned up.
            public void onFailure(Throwable caught) {
                debugLogger.error("cleanup call failed: " + caught.getMessage());
                notifyCleanedUp();
            }
        });
    }
    
}
