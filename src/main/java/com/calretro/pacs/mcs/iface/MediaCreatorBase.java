/*
 * Defines the steps for building a DICOM media. Callers add content, set options, call start to
 * create the media and get its id and download URL, then poll progress and may delete it.
 * Subclasses share the session and id fields; id is set either at construction for an existing
 * media or by start for a new one. The public factories return FarmMediaCreator instances, while
 * the package-level helpers build a RemoteMediaCreator by reflection.
 */
package com.calretro.pacs.mcs.iface;

import com.calretro.pacs.mcs.creator.TriBool;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.media.DicomBurningInfo;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.media.DicomBurningResult;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.http.tabs.TabBean;
import mellevex.util.LocalizedMessage;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class MediaCreatorBase {
	static Logger logger = LogManager.getLogger(MediaCreatorBase.class);

	/**
	 * Cached reflective constructors. Each is filled on first use so that later calls skip the
	 * class and constructor lookup.
	 */
	private static Constructor<?> remoteMediaConstructorNew = null;
	private static Constructor<?> remoteMediaConstructorExisting = null;

	/**
	 * Loads RemoteMediaCreator by name and invokes its Session constructor. On any reflective
	 * failure it logs the exception and returns null, so callers must handle a null creator.
	 */
	static MediaCreatorBase newRemoteMediaCreator(Session session) {
		try {
			Class<?> remoteMediaClass = null;

			if (MediaCreatorBase.remoteMediaConstructorNew == null) {
				remoteMediaClass = Class.forName("com.calretro.pacs.mcs.iface.RemoteMediaCreator");
				MediaCreatorBase.remoteMediaConstructorNew = remoteMediaClass.getDeclaredConstructor(Session.class);
			}

			return (MediaCreatorBase) MediaCreatorBase.remoteMediaConstructorNew.newInstance(session);

		} catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException
				| NoSuchMethodException | SecurityException | ClassNotFoundException e) {
			MediaCreatorBase.logger.catching(e);
		}

		return null;

	}

	/**
	 * Works like the one-argument helper, but resolves and caches the (Session, String)
	 * constructor to reattach to an existing media id.
	 */
	static MediaCreatorBase newRemoteMediaCreator(Session session, String id) {
		try {
			Class<?> remoteMediaClass = null;

			if (MediaCreatorBase.remoteMediaConstructorExisting == null) {
				remoteMediaClass = Class.forName("com.calretro.pacs.mcs.iface.RemoteMediaCreator");
				MediaCreatorBase.remoteMediaConstructorExisting = remoteMediaClass.getDeclaredConstructor(Session.class,
						String.class);
			}

			return (MediaCreatorBase) MediaCreatorBase.remoteMediaConstructorExisting.newInstance(session, id);

		} catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException
				| NoSuchMethodException | SecurityException | ClassNotFoundException e) {
			MediaCreatorBase.logger.catching(e);
		}

		return null;

	}

	public static MediaCreatorBase getForNew(Session session) {
		return new FarmMediaCreator(session);

	}

	public static MediaCreatorBase getForExisting(Session session, String id) {
		return new FarmMediaCreator(session, id);

	}

	Session session;
	/**
	 * Media identifier. It is null for a new creator until start assigns it in the shown
	 * subclasses.
	 */
	String id;

	protected MediaCreatorBase(Session session) {
		this.session = session;
	}

	protected MediaCreatorBase(Session session, String id) {
		this.session = session;
		this.id = id;
	}

	public String getId() {
		return this.id;
	}

	public abstract void addStudies(String[] studies) throws Exception;

	public abstract void addStudy(String study) throws Exception;

	public abstract void addSeries(String study, String series) throws Exception;

	public abstract void addObject(String study, String object) throws Exception;

	public abstract void setMediaType(String mediaType) throws Exception;

	public abstract void setCompression(String compression) throws Exception;

	public abstract void setViewer(boolean addViewer, String profileUser) throws Exception;

	public abstract void setReceivedFrom(String device) throws Exception;

	public abstract void setReportMode(TriBool reportMode) throws Exception;

	public abstract void setCoercionRules(String coercionRules) throws Exception;

	public abstract boolean isContentEmpty();

	public abstract List<String> getWarnings();

	/**
	 * Throws an EPException with the localized no-license message when TabBean reports that
	 * license 8 is absent; otherwise returns normally.
	 */
	public void canStartNew() throws EPException {
		if (!TabBean.hasLicense(8))
			throw new EPException(LocalizedMessage.getSimpleMessage("EXCEPTION_CD_BURNCD_NO_LICENSE"));
	}

	public abstract DicomBurningInfo start() throws Exception;

	public abstract void delete() throws Exception;

	public abstract DicomBurningResult progress() throws Exception;

}
