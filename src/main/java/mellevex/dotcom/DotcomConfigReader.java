/*
 * Supplies DotcomConfig as the configuration object that the base ConfigReader creates for the
 * given file.
 */
package mellevex.dotcom;

import mellevex.util.ConfigReader;
import mellevex.util.Configuration;

public class DotcomConfigReader extends ConfigReader
{

	public DotcomConfigReader(String filename)
	{
		super(filename);
	}

	@Override
	protected Configuration createNewConfiguration()
	{
		return new DotcomConfig();
	}
}
