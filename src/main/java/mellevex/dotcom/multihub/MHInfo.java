/*
 * Holds a study's multihub information as a properties file: lock id, target, user, operation,
 * comma-joined lists of sources, children and objects, and per-hub keys built from the shortcut_,
 * latedir_ and stored_ prefixes. load reads the file, setters change only the in-memory
 * properties, and save writes the whole set back through a temp file and an atomic move. The list
 * getters split the stored value on commas and return a fresh, editable list, empty when the key
 * is missing.
 */
package mellevex.dotcom.multihub;

import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/*
 * Keeps multihub.info properties file.
 * - Allows to check hub lock ids
 *
 */
public class MHInfo {
	
	/**
	 * Per-hub keys are a prefix plus a name, e.g. "latedir_h2" or "stored_h2"; a shortcut key
	 * carries the target and its value is "source:fileName".
	 */
	private static String LOCKID = "lock";
	private static String TARGET = "target";
	private static String SOURCES = "sources";
	private static String CHILDREN = "children";
	private static String USER = "user";
	private static String OPER = "oper";
	private static String OBJECTS = "objects";
	private static String SHORTCUT = "shortcut_";
	private static String LATEDIR = "latedir_";
	private static String STORED = "stored_";
	
	private Path filePath;
	private IMProperties prp;
	
	public MHInfo(Path tFilePath) {
		filePath = tFilePath;
		prp = new IMProperties();
	}
	
	/**
	 * A missing file raises FileNotFoundException, which callers may treat as an empty info set.
	 */
	public void load() 
			throws FileNotFoundException, IOException 
	{
		try ( FileInputStream inStream = new FileInputStream(filePath.toFile())) {
			prp.recLoad(inStream);
		}
	}

	public void save() 
			throws IOException
	{
		// The temp file is a sibling such as ".tmp.<counter>_multihub.info", so the move stays in
		// one directory and readers see either the old file or the new one whole.
		Path tmpFile = filePath.resolveSibling(".tmp." + Helper.getCounter() + "_" +  filePath.getFileName());
		try {
			try ( FileOutputStream outStream = new FileOutputStream(tmpFile.toFile())) {
				prp.recSave(outStream, "# Multihub information");
			}
			Files.move(tmpFile, filePath, 
					StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
		} finally {
			// After a successful move this finds nothing to delete; after a failed write or move
			// it removes the partial temp file.
			Files.deleteIfExists(tmpFile);
		}
	}
	
	public void setLockId(String lockId) {
		prp.setProperty(LOCKID, lockId);
	}
	
	public String getLockId() {
		return prp.getProperty(LOCKID);
	}
	
	public void setTarget(String target) {
		prp.setProperty(TARGET, target);
	}
	
	public String getTarget() {
		return prp.getProperty(TARGET);
	}
	
	public void setSources(Collection<String> sources) {
		prp.setProperty(SOURCES, String.join(",", sources));
	}
	
	/**
	 * Returns false on a duplicate; otherwise e.g. "h1,h2" plus "h3" is stored as "h1,h2,h3".
	 */
	public boolean addSource(String source) {
		List<String> sources = getSources();
		if (sources.contains(source))
			return false;
		sources.add(source);
		prp.setProperty(SOURCES, String.join(",", sources));
		return true;
	}
	
	public List<String> getSources() {
		try {
			// A missing key makes split throw on null, which yields an empty list; a stored empty
			// string yields a list holding one empty string.
			return Stream.of(prp.getProperty(SOURCES).split(",")).collect(Collectors.toList());
		} catch (Throwable t) {
			return new LinkedList<>();
		}
	}
	
	/**
	 * Removes the whole objects list rather than the entries for one source, plus this source's
	 * stored flag and late dir and every shortcut whose value starts with "<source>:".
	 */
	public void resetSource(String source) {
		// First remove simple records
		prp.remove(OBJECTS);
		prp.remove(STORED + source);
		prp.remove(LATEDIR + source);
		// Now remove all shortcuts of that source
		List<String> toberemoved = new LinkedList<>();
		// Names are collected first and removed afterwards so that the properties are not changed
		// while being enumerated.
		Enumeration<?> e = prp.propertyNames();
		while (e.hasMoreElements()) {
			String name = (String )e.nextElement();
			if (!name.startsWith(SHORTCUT))
				continue;
			try {
				String value = prp.getProperty(name);
				// A value without a colon gives indexOf -1, substring throws and the catch skips
				// that entry.
				int pos = value.indexOf(':');
				String hub = value.substring(0, pos);
				if (hub.equals(source)) 
					toberemoved.add(name);
			} catch (Throwable t) {}
		}
		for (String prpName : toberemoved) {
			prp.remove(prpName);
		}
	}
	
	public void addChild(String child) {
		List<String> children = getChildren();
		if (children.contains(child))
			return;
		children.add(child);
		prp.setProperty(CHILDREN, String.join(",", children));
	}
	
	public List<String> getChildren() {
		try {
			return Stream.of(prp.getProperty(CHILDREN).split(",")).collect(Collectors.toList());
		} catch (Throwable t) {
			return new LinkedList<>();
		}
	}

	public void setObjects(Collection<String> objectNames) {
		prp.setProperty(OBJECTS, String.join(",", objectNames));
	}
	
	public List<String> getObjects() {
		try {
			return Stream.of(prp.getProperty(OBJECTS).split(",")).collect(Collectors.toList());
		} catch (Throwable t) {
			return new LinkedList<>();
		}
	}

	public void addShortcut(String target, String source, String fileName) {
		prp.setProperty(SHORTCUT + target, source + ":" + fileName);
	}
	
	/**
	 * Maps target to the raw "source:fileName" value, in no particular order.
	 */
	public Map<String, String> getShortcuts() {
		Map<String, String> shortcuts = new HashMap<>();
		Enumeration<?> e = prp.propertyNames();
		while (e.hasMoreElements()) {
			String name = (String )e.nextElement();
			if (!name.startsWith(SHORTCUT))
				continue;
			shortcuts.put(name.substring(SHORTCUT.length()), prp.getProperty(name));
		}
		return shortcuts;
	}

	/**
	 * Keeps only shortcuts of the given source, with the file name as value; e.g.
	 * shortcut_t1=h2:img7 gives t1 -> img7 for source h2.
	 */
	public Map<String, String> getShortcuts(String source) {
		// Sorted by target
		Map<String, String> shortcuts = new TreeMap<>();
		Enumeration<?> e = prp.propertyNames();
		while (e.hasMoreElements()) {
			String name = (String )e.nextElement();
			if (!name.startsWith(SHORTCUT))
				continue;
			try {
				String target = name.substring(SHORTCUT.length());
				String value = prp.getProperty(name);
				int pos = value.indexOf(':');
				String sourceName = value.substring(0, pos);
				if (!sourceName.equals(source))
					continue;
				String fileName = value.substring(pos +1);
				shortcuts.put(target, fileName);
			} catch (Throwable t) {}
		}
		return shortcuts;
	}
	
	public void addLateDir(String source, String latedir) {
		prp.setProperty(LATEDIR + source, latedir);
	}
	
	public String getLateDir(String source) {
		return prp.getProperty(LATEDIR + source);
	}
	
	public void setStored(String source, boolean stored) {
		prp.setProperty(STORED + source, Boolean.toString(stored));
	}
	
	/**
	 * A missing key gives Boolean.valueOf(null), which is false; only "true" in any letter case
	 * gives true.
	 */
	public boolean isStored(String source) {
		return Boolean.valueOf(prp.getProperty(STORED + source));
	}
	
	public void setUser(String user) {
		prp.setProperty(USER, user);
	}
	
	public String getUser() {
		return prp.getProperty(USER);
	}

	public void setOper(MHOper oper) {
		prp.setProperty(OPER, oper.toString());
	}
	
	public MHOper getOper(MHOper def) {
		return MHOper.fromString(prp.getProperty(OPER), def);
	}
	

	/**
	 * Only an existing file gets its modification time set to now, and an IOException is printed
	 * rather than thrown.
	 */
	public void touch() {
			try {
				if (Files.exists(filePath))
					Files.setLastModifiedTime(filePath, FileTime.from(Instant.now()));
			} catch (IOException e) {
				e.printStackTrace();
			}
	}
}
