/*
 * Reports the progress of the media item whose ID is in a row field. It uses a
 * MediaProgressInfoGetter created by reflection from a class loaded by name. The table cell
 * content is empty; callers ask getProgress for each row instead.
 */
package com.calretro.pacs.app.broker.table.internals;

import com.calretro.pacs.common.interfaces.list.MediaProgressInfoGetter;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.modules.gwt.descriptors.mcs.MediaProgressInfo;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.jsputil.JspSession;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public class MediaProgressAction extends ActionImpl {
	
	private String field;

	/**
	 * Static, so the class lookup runs once and is shared by all instances; each instance still
	 * creates its own getter.
	 */
	private static Class<?> piClass = null;

	private MediaProgressInfoGetter piGetter;
	
	public MediaProgressAction(TableDescriptor tableDescriptor, String field) {
		super(tableDescriptor.getTableProperties(), field);

		this.field = field;
		
		try {
			if (piClass == null) {
				piClass = Class.forName("com.calretro.pacs.mcs.guitools.Toolbox");
			}
			
			// Any reflection failure is swallowed, leaving piGetter null.
			piGetter = (MediaProgressInfoGetter) piClass.getDeclaredConstructor().newInstance();

		} catch (InstantiationException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException | NoSuchMethodException | SecurityException
				| ClassNotFoundException e) {
		}
	}

	@Override
	public String getContent(JspSession session, Result result, String cellID) throws IOException {
		return "";
	}

	public String getProgress(Session is, Result result) throws IOException {
		String mediaId = result.getValue(is, this.field);

		MediaProgressInfo progressInfo = piGetter.getProgressInfo(is, mediaId);
		
		// Any status other than IN_PROGRESS returns its name. A null status or IN_PROGRESS returns
		// the percentage, so a percent of 40 gives "40".
		if (progressInfo.getStatus() != null && progressInfo.getStatus() != MediaProgressInfo.Status.IN_PROGRESS) {
			return progressInfo.getStatus().toString();
		} else {
			return String.valueOf(progressInfo.getProgressPercent());
		}
	}
}
