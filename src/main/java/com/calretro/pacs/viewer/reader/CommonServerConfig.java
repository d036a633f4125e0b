/*
 * Command-line entry point that loads the server settings, clears the device entry of the server
 * config, and writes the result to commonConfig.xml in the reader's configuration directory. Any
 * failure is passed to Helper.defaultCatch.
 */
package com.calretro.pacs.viewer.reader;

import com.calretro.pacs.viewer.generate.generatedFiles.RootServerConfig;

import mellevex.util.Helper;

public class CommonServerConfig {
	public static void main(String[] args) {
		try {
			RootServerConfig config = ServerConfigReader.loadServerSettings(false);
			config.getServerConfig().setDevice(null);
			ServerConfigReader reader = new ServerConfigReader();
			ConfigFile configFile = new SimpleConfigFile(reader.getConfDirectoryEnv(), "commonConfig.xml");
			reader.saveFile(configFile, config);
		} catch (Throwable t) {
			Helper.defaultCatch(t);
		}
	}
}
