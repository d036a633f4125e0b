package com.calretro.pacs.evo.client.list.gui.viewer;

import com.calretro.epvweb.client.CloseHandler;
import com.google.gwt.user.client.ui.LayoutPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * Common contract for the viewers a host widget shows; setHost stores the host that subclasses
 * read.
 */
public abstract class ViewerBase {
	protected Widget host;
	
	public abstract void setActual(int act);
	
	public abstract void setStudy(final String study);
	
	public abstract LayoutPanel getViewerPanel();
	
	
	
	public abstract void loadFirst();
	
	public abstract void onResize();
	
	public void setHost(final Widget host) {
		this.host = host;
	}
	
	public Widget getHost() {
		return host;
	}
	
	public abstract void setCloseHandler(CloseHandler closeHandler);

	/**
	 * The study the viewer shows.
	 */
	public abstract String getStudy();

	/**
	 * True while the viewer holds unsaved edits.
	 */
	public abstract boolean isEditing();

	/**
	 * Equality comes from the content shown: viewers of the same kind showing the same study.
	 */
	@Override
	public int hashCode() {
		return getClass().hashCode() * 31 + (getStudy() == null ? 0 : getStudy().hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		String study = ((ViewerBase) obj).getStudy();
		return getStudy() == null ? study == null : getStudy().equals(study);
	}
}
