/*
 * Holds the context for one task run: session, script context, parsed arguments, progress item,
 * media ID and media. The media is loaded only when the progress item exists, so media is null
 * when the progress record is missing.
 */
package com.calretro.pacs.mcs.task;

import com.calretro.pacs.mcs.creator.LDSProgressItem;
import com.calretro.pacs.mcs.creator.Media;
import com.calretro.pacs.mcs.creator.ProgressItem;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.taskd.IMScriptContext;

import java.util.Properties;

public class TaskAttributes {
	
	Session session;
	IMScriptContext context;
	Properties args;
	LDSProgressItem lpi;
	String mediaId;
	Media media;
	
	public TaskAttributes(Session session, IMScriptContext context, Properties args, TaskBase taskBase) throws Exception {
		super();
		this.session = session;
		this.context = context;
		this.args = args;
		lpi = taskBase.getProgressItem(session, args);
		mediaId = taskBase.getMediaId(args);
		if (lpi != null)
			media = taskBase.getMedia(session, mediaId);
	}

	public Session getSession() {
		return session;
	}

	public IMScriptContext getContext() {
		return context;
	}

	public Properties getArgs() {
		return args;
	}
	
	public LDSProgressItem getLDSProgressItem() {
		return lpi;
	}

	/**
	 * Throws NullPointerException when lpi is null; runCommand returns before any step method can
	 * reach this in that case.
	 */
	public ProgressItem getProgressItem() {
		return lpi.get();
	}

	public String getMediaId() {
		return mediaId;
	}
	
	public Media getMedia() {
		return media;
	}
	
	public String getArg(String argName) {
		return args.getProperty(argName);
	}
	
}
