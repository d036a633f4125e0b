/*
 * Location of one configuration file that ConfigFiles reads and writes. It exposes the file and
 * path, existence, sibling lookup, write preparation and proliferation within a session.
 */
package com.calretro.pacs.viewer.reader;

import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.rmisubstitute.call.proliferate.ProliferateFileResource;

import java.io.File;
import java.nio.file.Path;

public interface ConfigFile {
	String getShortName();

	File getParent();

	File toFile();

	Path toPath();

	boolean prepareForWrite();

	boolean exists();

	ConfigFile resolveSibling(String sibling);

	boolean proliferate(Session session, ProliferateFileResource.ProliferateMode proliferateMode);

}
