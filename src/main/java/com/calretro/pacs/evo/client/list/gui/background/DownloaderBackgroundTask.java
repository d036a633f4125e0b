/*
 * Abstract background task whose result is a file the user downloads from a URL. By default its
 * visualizer is the generic one that has a download button.
 */
package com.calretro.pacs.evo.client.list.gui.background;

public abstract class DownloaderBackgroundTask extends BackgroundTask {

//  ********************************************************
//  abstracts 
    
    public abstract String getDownloadUrl();

    
//  ********************************************************
//  constructor
    
    protected DownloaderBackgroundTask(String taskName) {
        super(taskName);
    }
    
	/**
	 * Stores the new visualizer in the inherited field before returning it.
	 */
	@Override
	public BackgroundTaskVisualizer<? extends DownloaderBackgroundTask> createVisualizer() {
		DownloaderBackgroundTaskVisualizer<DownloaderBackgroundTask> v = 
			new DownloaderBackgroundTaskVisualizer<DownloaderBackgroundTask>(this);
		visualizer = v;
		return v;
	}

}
