/*
 * Binds one fixed config path to typed read, write and delete calls, so a subclass only supplies
 * the path and its tag type. Each method forwards CONFIG_TAG_PATH plus its own arguments either to
 * ServerConfigReader, for server-level or user-level storage chosen by session or user id, or to
 * RootServerConfig and TagRoot, for a config tree the caller already holds. Results come back as
 * TagBase and are cast to T without a check. Because of erasure, a subclass whose T does not match
 * what is stored at its path fails with ClassCastException at the caller's assignment, not inside
 * these methods.
 */
package com.calretro.pacs.viewer.reader.configs;

import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagRoot;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.viewer.generate.generatedFiles.RootServerConfig;
import com.calretro.pacs.viewer.reader.ServerConfigReader;

import java.util.List;

public class ConfigIOBase<T extends TagBase> {

    /**
     * Path of the config element this instance addresses. It is set once in the constructor, and
     * every load, save, get and delete below passes it on unchanged.
     */
    protected final String CONFIG_TAG_PATH;

    public ConfigIOBase(String path) {
        CONFIG_TAG_PATH = path;
    }

    @SuppressWarnings("unchecked")
	public T loadTag(Session session, boolean compose) throws OwnXMLParseException {
        return (T)ServerConfigReader.loadTag(session, CONFIG_TAG_PATH, compose);
    }

    @SuppressWarnings("unchecked")
    public T loadServerTag(boolean compose) throws OwnXMLParseException {
    	return (T)ServerConfigReader.loadServerTag(CONFIG_TAG_PATH, compose);
    }

    @SuppressWarnings("unchecked")
	public T loadServerLevelUserTag(boolean compose) throws OwnXMLParseException {
        return (T)ServerConfigReader.loadServerLevelUserTag(CONFIG_TAG_PATH, compose);
    }

    @SuppressWarnings("unchecked")
    public T loadUserTag(Session session, boolean compose) throws OwnXMLParseException {
        return (T)ServerConfigReader.loadUserTag(session, CONFIG_TAG_PATH, compose);
    }

    @SuppressWarnings("unchecked")
    public T loadUserTag(String user, boolean doNotCache) throws OwnXMLParseException {
        return (T)ServerConfigReader.loadUserTag(user, CONFIG_TAG_PATH, doNotCache);
    }

    public void saveServerTag(T value) throws OwnXMLParseException {
    	ServerConfigReader.saveServerTag(CONFIG_TAG_PATH, value);
    }


	public void saveServerLevelUserTag(T value) throws OwnXMLParseException {
		ServerConfigReader.saveServerLevelUserTag(CONFIG_TAG_PATH, value);
	}

    public void saveUserTag(String user, T value, boolean doNotCache) throws OwnXMLParseException {
        ServerConfigReader.saveUserTag(user, CONFIG_TAG_PATH, value, doNotCache);
    }

	public void updateTag(RootServerConfig root, TagBase value) throws OwnXMLParseException {
		ServerConfigReader.updateTag(root,CONFIG_TAG_PATH, value);
	}

	public T getTag(RootServerConfig root) throws OwnXMLParseException {
		// Shorthand that looks up the element at the path with no id value and passes createPath
		// false.
		return getTag(root, null);
	}

	public T getTag(RootServerConfig root, String idValue) throws OwnXMLParseException {
		return getTag(root, false, idValue);
	}

	@SuppressWarnings("unchecked")
	public T getTag(RootServerConfig root, boolean createPath, String idValue) throws OwnXMLParseException {
		return (T)root.getTag(CONFIG_TAG_PATH, createPath, idValue, false);
	}

	public String getTagString(RootServerConfig root) throws OwnXMLParseException {
		return TagRoot.getTagString(root,CONFIG_TAG_PATH);
	}

	public void setTagString(RootServerConfig root,String value) throws OwnXMLParseException {
		TagRoot.setTagString(root,CONFIG_TAG_PATH, value);
	}

    public void deleteTag(RootServerConfig root,String idValue) throws OwnXMLParseException {
        TagRoot.deleteTag(root, CONFIG_TAG_PATH, idValue);
    }

    @SuppressWarnings("unchecked")
    public List<T> getTagList(RootServerConfig root) throws OwnXMLParseException{
    	// A null root gives null rather than an empty list, so callers must check for null.
    	if (root==null) {
    		return null;
    	}
        // Casting through List<?> lets the returned list be viewed as List<T> without copying it.
        // The elements are not checked, so an element that is not a T only fails when a caller
        // reads it.
        return (List<T>)(List<?>)root.getTagList(CONFIG_TAG_PATH);
    }

	/**
	 * User-level delete by id. It returns whatever boolean ServerConfigReader reports, and
	 * doNotCache is passed through.
	 */
	public boolean deleteTag(String user, String idValue, boolean doNotCache) {
		return ServerConfigReader.deleteTag(user, CONFIG_TAG_PATH, idValue, doNotCache);
	}

}
