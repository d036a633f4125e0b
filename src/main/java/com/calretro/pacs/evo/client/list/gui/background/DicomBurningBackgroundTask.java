/*
 * Runs a server-side DICOM media burn as a background task and reports its progress. start() asks
 * the list service to begin the burn, stores the returned info and then polls progress until the
 * server reports completion. Each progress reply schedules the next poll, so only one progress
 * request is in flight at a time. The stored info supplies the download URL and the id that
 * cleanup() uses to delete the job on the server. The burning parameters are kept for the
 * visualizer's study details popup.
 */
package com.calretro.pacs.evo.client.list.gui.background;

import com.calretro.pacs.evo.client.ListServiceAsync;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.forward.ForwardWidgetDicomBurningParam;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.media.DicomBurningInfo;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.media.DicomBurningResult;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;
import java.util.Set;

public class DicomBurningBackgroundTask extends DownloaderBackgroundTask {
	
	/**
	 * Timer that fires one progress poll; it is scheduled again from ProgressCallback, not
	 * repeated automatically.
	 */
	class UpdateTimer extends Timer {		
		public void run() {
			listService.dicomBurning_Progress(info.getId(), progressCallback);
		}
	}
	
	/**
	 * Handles each progress reply and decides whether to keep polling, finish or fail.
	 */
	class ProgressCallback implements AsyncCallback<DicomBurningResult> {
		@Override
		public void onSuccess(DicomBurningResult result) {
			// A complete result ends polling, because nothing reschedules the timer on this
			// branch.
			if (result.isComplete()) {
				if (result.isResultOk()) {
					notifyFinished();
				}
				else {
					notifyError(new EPException(result.getErrorMessage()));					
				}
			}
			else {
				// An incomplete result reports progress and polls again after UPDATE_INTERVAL,
				// once the previous reply has arrived.
				notifyProgress(result.getProgress());
				timerUpdate.schedule(UPDATE_INTERVAL);
			}
		}
		/**
		 * A failed progress call reports the error and ends polling, since the timer is not
		 * rescheduled.
		 */
		public void onFailure(Throwable caught) {
			if (caught instanceof EPException) {
				notifyError((EPException) caught);					
			} 
			else {
				// Non-EPException failures are wrapped so listeners always receive an EPException.
				notifyError(new EPException("Unexpected error: " + caught.getMessage()));					
			}
		}
	}    

	private static final int UPDATE_INTERVAL = 1000; // msec

	private final ListServiceAsync listService;

    private String[] studies;
    private String mediaType;
    private String compression;
    private boolean addViewer;
    private boolean omitSR;
    private String profileUser;
    private boolean setAsDefault;
    /**
     * Set only when dicomBurning_Start succeeds; it stays null until then.
     */
    private DicomBurningInfo info;

    private UpdateTimer timerUpdate;
    private ProgressCallback progressCallback;
    
    //written upon constructing:
	private List<String> seriesUIDs;
	private Set<String> sopIUIDs;
    
    /**
     * Builds the task title from the localized export title and adds the study count only for more
     * than one study. For example, 3 studies give the title followed by " (3 studies)", while one
     * study or a null array give the bare title.
     */
    protected static String getTitle(String[] studies, ForwardWidgetDicomBurningParam dicomBurningParam) {
    	StringBuilder sb = new StringBuilder();
    	sb.append(Messages.INSTANCE.DOWNLOADER_WINDOW_MEDIA_EXPORT_TITLE());
    	if(studies != null && studies.length > 1) {
    		sb.append(" (" + studies.length + " studies)");
    	}
    	return sb.toString();
    }
    
    public DicomBurningBackgroundTask(
            ListServiceAsync listService,
            String[] studies, 
            ForwardWidgetDicomBurningParam dicomBurningParam,
            String mediaType, 
            String compression, 
            boolean addViewer, 
            boolean omitSR,
            String profileUser, 
            boolean setAsDefault, 
            List<String> seriesUIDs, 
            Set<String> sopIUIDs) {
        super(getTitle(studies, dicomBurningParam));
        this.listService = listService;
        this.studies = studies;
        this.mediaType = mediaType;
        this.compression = compression;
        this.addViewer = addViewer;
        this.omitSR = omitSR;
        this.profileUser = profileUser;
        this.setAsDefault = setAsDefault;
    	
        this.seriesUIDs = seriesUIDs;
    	this.sopIUIDs = sopIUIDs;
    	
    	this.dicomBurningParam = dicomBurningParam;
    }
    
	/**
	 * Returns the DICOM-specific visualizer and also stores it in the inherited visualizer field.
	 */
	@Override
	public DicomBurningBackgroundTaskVisualizer createVisualizer() {
		DicomBurningBackgroundTaskVisualizer v = new DicomBurningBackgroundTaskVisualizer(this);
		visualizer = v;
		return v;
	}
	
    @Override
    public void start() {
        // All burn options, including the series and SOP instance UID selections, are passed
        // unchanged to the server.
        listService.dicomBurning_Start(studies, mediaType, compression, addViewer,
        		omitSR, profileUser, setAsDefault, seriesUIDs, sopIUIDs, new AsyncCallback<DicomBurningInfo>() {
            @Override
            public void onSuccess(DicomBurningInfo result) {
                info = result;
                notifyStarted();
                // The callback and timer are created only after the id is known, because every
                // poll needs info.getId().
                progressCallback = new ProgressCallback();
                timerUpdate = new UpdateTimer();
            	// The first poll runs immediately, and later polls are spaced by the timer.
            	listService.dicomBurning_Progress(info.getId(), progressCallback);
            }
            @Override
            public void onFailure(Throwable caught) {
                if (caught instanceof EPException) {
                    notifyError((EPException) caught);
                } 
                else {
                    notifyError(new EPException("Unexpected error: " + caught.getMessage()));
                }
            }                
        });
    }
    
    public DicomBurningInfo getInfo() {
    	return info;
    }
    
    @Override
    public String getDownloadUrl() {
    	// Relies on info having been set by a successful start.
    	return info.getDownloadUrl();
    }

    @Override
    public void cleanup() {
    	// Without a server job id there is nothing to delete, so cleanup is reported right away.
    	if (info == null || info.getId() == null) {
    		notifyCleanedUp();
    	}
    	else {
    		listService.dicomBurning_Delete(info.getId(), new AsyncCallback<Void>() {
    			@Override
    			public void onSuccess(Void result) {
    				notifyCleanedUp();
    			}
    			// Cleanup is reported as done even when the delete fails, so the task's cleanup
    			// always completes.
    			@Override
    			public void onFailure(Throwable caught) {
    				notifyCleanedUp();
    			}
    		});
    	}
    }
    
    
    protected ForwardWidgetDicomBurningParam dicomBurningParam;	
    
    public ForwardWidgetDicomBurningParam getDicomBurningParam() {
        return dicomBurningParam;
    }
}
