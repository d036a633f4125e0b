/*
 * Plugs PriorRetrieveConfig into ConfigReader by returning a new, not yet loaded instance from
 * createNewConfiguration.
 */
package mellevex.dcprocessing;

import mellevex.util.ConfigReader;
import mellevex.util.Configuration;

public class PriorRetrieveConfigReader extends ConfigReader 
{

    public PriorRetrieveConfigReader(String filename) 
    {
        super(filename);
    }

    @Override
    protected Configuration createNewConfiguration() 
    {
        return new PriorRetrieveConfig();
    }

}
