/*
 * Reads a text file into an optional PBR value, taken from a first line that starts with "PBR:",
 * and a sorted set of all other lines with duplicates dropped.
 */
package com.calretro.pacs.mcs.creator;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Path;
import java.util.TreeSet;

public class BlueLineList {
	String pbr;
	TreeSet<String> objects = new TreeSet<String>();
	
	public BlueLineList(Path file) throws IOException { 
		try (BufferedReader br = new BufferedReader(new FileReader(file.toFile()))) {
			String line = br.readLine();
			// An empty file leaves pbr null and objects empty.
			if (line == null) return;
			if (line.startsWith("PBR:"))
				pbr = line.substring(4);
			else objects.add(line);
			while (null != (line = br.readLine()))
				objects.add(line);
		}
	}
}
