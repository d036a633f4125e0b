/*
 * Locates a config file by an environment variable name plus a relative path, resolving the pair
 * to an absolute path at construction and keeping both forms. The absolute form serves local file
 * checks and writes. The env name and relative path are what proliferate sends through the RMI
 * substitute to the PCB peer. Siblings are derived from the relative path, so they share the same
 * environment variable.
 */
package com.calretro.pacs.viewer.reader;

import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.rmisubstitute.RmiPeerType;
import com.calretro.rmisubstitute.call.proliferate.ProliferateFileResource;
import com.calretro.rmisubstitute.param.FileResource;

import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnvBase;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

public class SimpleConfigFile implements ConfigFile
{
	String envName; // The environment variable for relPath
	Path relPath; // The relative path, relative to EnvName, that determines a file's location
	Path fullPath; // The absolute path
	
	/**
	 * Replaces the last element of the sibling's relative path, e.g. users/a/config.xml with
	 * profile.xml gives users/a/profile.xml, then resolves it against the environment value, which
	 * is read again.
	 */
	private SimpleConfigFile(SimpleConfigFile sibling, Path path) {
		this.envName = sibling.envName;
		this.relPath = sibling.relPath.resolveSibling(path);
		this.fullPath = Paths.get(IMEnvBase.getEnv(envName)).resolve(this.relPath);
	}
	
	public SimpleConfigFile(String envName, String path) {
		// Checks run in this order: null path, null env name, unresolved variable, absolute path,
		// empty path. Each one throws before any field is set.
		if (path == null) {
			throw new NullPointerException("Path is null");
		} else if (envName == null) {
			throw new NullPointerException("EnvName is null");
		}
		
		final String configPath = IMEnvBase.getEnv(envName);
		if (configPath == null) {
			throw new IllegalArgumentException("Environment variable '" + envName + "' could not be resolved");
		}
		
		this.envName = envName;
		this.relPath = Paths.get(path);
		
		if(this.relPath.isAbsolute()) {
			throw new InvalidPathException(this.relPath.toString(), "Absolute paths are not supported");
		}
		if(this.relPath.toString().isEmpty()) {
			throw new InvalidPathException(this.relPath.toString(),"Empty paths are not supported");
		}
		
		this.fullPath = Paths.get(configPath).resolve(this.relPath);
	}
	
	public File toFile()
	{
		return fullPath.toFile();
	}
	
	public boolean prepareForWrite()
	{
		Path parentDir = this.fullPath.getParent();
		try {
			if (!Files.isDirectory(parentDir)) {
				// Creates only one directory level, so a missing grandparent makes the IOException
				// turn into false. An existing directory gives true with no change.
				Files.createDirectory(parentDir);
			}
			return true;
		} catch (IOException ioEx) {
			return false;
		}
	}
	
	public boolean exists()
	{
		return Files.exists(this.fullPath);
	}
	
	public String getShortName()
	{
		return this.fullPath.getFileName().toString();
	}
	
	public File getParent()
	{
		return this.fullPath.getParent().toFile();
	}
	
	@Override
	public SimpleConfigFile resolveSibling(String path)
	{
		if (path == null) {
			throw new NullPointerException("Path is null");
		}
		final Path relativePath = Paths.get(path);
		// The argument is held to the same rules as in the public constructor.
		if(relativePath.isAbsolute()) {
			throw new InvalidPathException(this.relPath.toString(), "Absolute paths are not supported");
		}
		if(relativePath.toString().isEmpty()) {
			throw new InvalidPathException(this.relPath.toString(), "Empty paths are not supported");
		}
		
		return new SimpleConfigFile(this, relativePath);
	}
	
	@Override
	public boolean proliferate(Session session, ProliferateFileResource.ProliferateMode mode)
	{
		// The resource carries the env name and relative path, not fullPath.
		final FileResource.EnvRelativeFileResource resource = new FileResource.EnvRelativeFileResource(this.envName,this.relPath.toString());
		final ProliferateFileResource copy = new ProliferateFileResource(resource, RmiPeerType.PCB, mode);
		copy.proliferateOnly(RMISubstitute.createContext(session));
		// True whenever proliferateOnly returns without throwing.
		return true;
	}
	
	@Override
	public Path toPath()
	{
		return this.fullPath;
	}
}
