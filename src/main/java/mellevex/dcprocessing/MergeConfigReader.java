package mellevex.dcprocessing;

import com.calretro.pacs.util.ServerCfg;

import mellevex.util.ConfigReader;
import mellevex.util.Configuration;

/**
 * MergeConfigReader reads the merge configuration
 */
/*package public*/ class MergeConfigReader extends ConfigReader {

	/**
	 * Constructor
	 */
	public MergeConfigReader() {
		// The file path comes from the server configuration; reloads go through checkAndLoad in
		// the base class.
		super(ServerCfg.MERGE.pathString());
	}

	/**
	 * Creates a new (empty) MergeConfiguration
	 */
	@Override
	protected Configuration createNewConfiguration() {
		return new MergeConfiguration();
	}
}
