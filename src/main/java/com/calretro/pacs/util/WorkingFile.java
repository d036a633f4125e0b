package com.calretro.pacs.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * A resource, represented by a file that is removed on close if it still exists.
 */
public class WorkingFile implements AutoCloseable {

	Path file;

	public WorkingFile(Path file) {
		this.file = file;
	}

	@Override
	public void close() throws IOException {
		if( file != null )
			Files.deleteIfExists(file);
	}

	public Path getFile() {
		return file;
	}
}
