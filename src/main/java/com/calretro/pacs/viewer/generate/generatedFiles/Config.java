package com.calretro.pacs.viewer.generate.generatedFiles;

import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.NameTagPair;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagComplex;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagString;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;

/**
 * Root configuration node; every child is optional and single, and only "server" holds a nested
 * structure.
 */
public class Config extends TagComplex {
	public Config() {
		super(acceptedTagTypeList);
	}

	@Override
	public TagBase getNewTagClass(String tagName) throws OwnXMLParseException {
		// Five of the six child names parse as plain strings; "server" becomes a ServerConfig
		// subtree. Unknown names throw at level 2.
		switch (tagName) {
		case "licenses":
			return new TagString(null);
		case "certificates":
			return new TagString(null);
		case "plugins":
			return new TagString(null);
		case "userdefault":
			return new TagString(null);
		case "user":
			return new TagString(null);
		case "server":
			return new ServerConfig();
		default:
			throw new OwnXMLParseException("Invalid tag name: <" + tagName + ">", 2);
		}
	};

	/**
	 * Used only by getClone to carry the id and field table over unchanged.
	 */
	private Config(String id, TagType[] validFields) {
		super(id, validFields);
	}

	@Override
	public TagBase getClone() throws OwnXMLParseException {
		// Deep copy: children are cloned in order and null children are kept as null.
		Config ret = new Config(id, validFields);
		ret.setWrapTag(wrapTag);
		for (NameTagPair elem : list) {
			TagBase tag = elem.getTag();
			ret.add(elem.getName(), tag == null ? null : tag.getClone());
		}
		return ret;
	}

	/**
	 * Gets the value of the licenses option that can appear [0,1] times
	 *
	 * @return The option the licenses settings
	 */
	public String getLicenses() {
		// Returns null both when the option is absent and when it was stored with a null value.
		TagString licenses = (TagString) getFirst("licenses");
		return licenses == null ? null : licenses.getValue();
	}

	/**
	 * Sets the value of the licenses option that can appear [0,1] times, any
	 * previous licenses option will be removed, even if it does not match the type
	 * properties.
	 *
	 * @param licenses The option the licenses settings
	 */
	public void setLicenses(String licenses) throws OwnXMLParseException {
		// Passing null stores a TagString with a null value instead of removing the option.
		add("licenses", new TagString(licenses));
	}

	/**
	 * Gets the value of the certificates option that can appear [0,1] times
	 *
	 * @return The option the certificates settings
	 */
	public String getCertificates() {
		TagString certificates = (TagString) getFirst("certificates");
		return certificates == null ? null : certificates.getValue();
	}

	/**
	 * Sets the value of the certificates option that can appear [0,1] times, any
	 * previous certificates option will be removed, even if it does not match the
	 * type properties.
	 *
	 * @param certificates The option the certificates settings
	 */
	public void setCertificates(String certificates) throws OwnXMLParseException {
		add("certificates", new TagString(certificates));
	}

	/**
	 * Gets the value of the plugins option that can appear [0,1] times
	 *
	 * @return The option the plugins settings
	 */
	public String getPlugins() {
		TagString plugins = (TagString) getFirst("plugins");
		return plugins == null ? null : plugins.getValue();
	}

	/**
	 * Sets the value of the plugins option that can appear [0,1] times, any
	 * previous plugins option will be removed, even if it does not match the type
	 * properties.
	 *
	 * @param plugins The option the plugins settings
	 */
	public void setPlugins(String plugins) throws OwnXMLParseException {
		add("plugins", new TagString(plugins));
	}

	/**
	 * Gets the value of the userdefault option that can appear [0,1] times
	 *
	 * @return The option the default USER name on the startup
	 */
	public String getUserdefault() {
		TagString userdefault = (TagString) getFirst("userdefault");
		return userdefault == null ? null : userdefault.getValue();
	}

	/**
	 * Sets the value of the userdefault option that can appear [0,1] times, any
	 * previous userdefault option will be removed, even if it does not match the
	 * type properties.
	 *
	 * @param userdefault The option the default USER name on the startup
	 */
	public void setUserdefault(String userdefault) throws OwnXMLParseException {
		add("userdefault", new TagString(userdefault));
	}

	/**
	 * Gets the value of the user option that can appear [0,1] times
	 *
	 * @return The option the user name of the user, that will be used in the
	 *         activity report or at successfull file upload
	 */
	public String getUser() {
		TagString user = (TagString) getFirst("user");
		return user == null ? null : user.getValue();
	}

	/**
	 * Sets the value of the user option that can appear [0,1] times, any previous
	 * user option will be removed, even if it does not match the type properties.
	 *
	 * @param user The option the user name of the user, that will be used in the
	 *             activity report or at successfull file upload
	 */
	public void setUser(String user) throws OwnXMLParseException {
		add("user", new TagString(user));
	}

	/**
	 * Gets the value of the server option that can appear one time
	 *
	 * @return The option the server startup settings
	 */
	public ServerConfig getServer() {
		// May return null even though the comment says one time; the field table marks server with
		// the same flags as the optional string fields.
		return (ServerConfig) getFirst("server");
	}

	/**
	 * Sets the value of the server option that can appear one time, any previous
	 * server option will be removed, even if it does not match the type properties.
	 *
	 * @param server The option the server startup settings
	 */
	public void setServer(ServerConfig server) throws OwnXMLParseException {
		// Passing null goes to add unchanged; what add does with a null tag is decided by
		// TagComplex.
		add("server", server);
	}

	/**
	 * The flags on every entry here are identical, so the table itself gives the six fields no
	 * difference in required-ness or repetition.
	 */
	static private TagComplex.TagType[] acceptedTagTypeList = {
			new TagComplex.TagType("licenses", "TagString", false, false),
			new TagComplex.TagType("certificates", "TagString", false, false),
			new TagComplex.TagType("plugins", "TagString", false, false),
			new TagComplex.TagType("userdefault", "TagString", false, false),
			new TagComplex.TagType("user", "TagString", false, false),
			new TagComplex.TagType("server", "ServerConfig", false, false) };
}
