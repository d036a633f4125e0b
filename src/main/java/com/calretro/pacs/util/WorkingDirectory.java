package com.calretro.pacs.util;

import mellevex.util.DirectoryRemover;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * A resource, represented by a directory that is removed on close.
 * The directory is created if it does not exist yet.
 */
public class WorkingDirectory implements AutoCloseable{
	
	Path dir;

	public WorkingDirectory(Path dir) throws IOException {
		// An existing directory is reused as is, and it is still removed on close.
		this.dir = Files.isDirectory(dir) ? dir : Files.createDirectory(dir);
	}

	@Override
	public void close() throws IOException {
		if( dir != null )
			new DirectoryRemover().remove(dir, false);
	}

	public Path getDir() {
		return dir;
	}
	
	
}
