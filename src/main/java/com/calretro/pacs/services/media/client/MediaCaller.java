/*
 * Supplies MediaFacade implementations for the media module: a local one loaded by class name
 * through reflection when constructed, an RMI client for a given host and port, or a debug wrapper
 * around another facade.
 */
package com.calretro.pacs.services.media.client;

import com.calretro.pacs.connector.Caller;
import com.calretro.pacs.connector.config.ModuleType;
import com.calretro.pacs.services.media.client.interfaces.MediaFacade;
import com.calretro.pacs.services.media.client.interfaces.debug.MediaFacadeDebug;
import com.calretro.pacs.services.media.client.interfaces.rmi.MediaFacadeRMIClient;

import java.lang.reflect.InvocationTargetException;

public class MediaCaller implements Caller<MediaFacade> {

	public MediaCaller() {
		try {
			setLocal((MediaFacade) Class.forName("com.calretro.pacs.services.media.service.Media").getDeclaredConstructor().newInstance());
		} catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException
				| NoSuchMethodException | SecurityException | ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null until the constructor's reflective load succeeds; on any loading error only a stack
	 * trace is printed and it stays null.
	 */
	private MediaFacade mediaFacade = null;
	
	public void setLocal(MediaFacade facade) {
		mediaFacade = facade;
	}

	public ModuleType getModuleType() {
		return ModuleType.MEDIA;
	}

	@Override
	public MediaFacade getLocal() {
		return mediaFacade;
	}

	@Override
	public MediaFacade createRemoteFacade(int protocol, String remoteHost, int port, boolean bindingAuth) {
		// Protocol and bindingAuth are not used; only host and port reach the client.
		return new MediaFacadeRMIClient(remoteHost, port);
	}

	@Override
	public MediaFacade createDebugFacade(MediaFacade facade) {
		return new MediaFacadeDebug(facade);
	}}
