/*
 * Makes unique names for temporary directories, creates those directories and wraps them in
 * removable WorkingDirectory resources.
 */
package com.calretro.pacs.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileAttribute;
import java.util.UUID;

public class TempFiles {
	/**
	 * Builds the prefix, a dot and a random UUID, or the UUID alone when the prefix is null. For
	 * example, prefix "job" gives "job.<uuid>".
	 */
	public static String mkTempName (String prefix) {
		final StringBuilder sb = new StringBuilder(64);
		if( prefix != null )
			sb.append(prefix).append(".");
		sb.append(UUID.randomUUID().toString())
		;
		return sb.toString();
	}
	
	/**
	 * Files.createTempDirectory treats the name as a prefix and may add more characters.
	 */
	public static Path mkTempDirectory (Path dir, String prefix, FileAttribute<?>... attrs) throws IOException {
		return Files.createTempDirectory(dir, mkTempName(prefix), attrs);
	}
	
	
	/**
	 * The returned WorkingDirectory deletes the directory when it is closed.
	 */
	public static WorkingDirectory mkWorkingDirectory(Path dir, String prefix, FileAttribute<?>... attrs) throws IOException {
		return new WorkingDirectory( mkTempDirectory(dir, prefix, attrs));
	}
		
}
