package mellevex.util;

/**
 * Java's Properties based implementation of config reader.
 */
public class IMPropsConfigReader extends ConfigReader {
    public IMPropsConfigReader(String fileName)
    {
        super(fileName);
    }

    public IMPropsConfigReader(String userConfigFileName, String factoryConfigFileName)
    {
        super(userConfigFileName, factoryConfigFileName);
    }

    /**
     * Supplies IMProperties-backed configurations to the base reader.
     */
    @Override
    protected Configuration createNewConfiguration()
    {
        return new IMPropsConfiguration();
    }

    /** Every configuration this reader loads is an IMPropsConfiguration. */
    @Override
    public IMPropsConfiguration getConfiguration()
    {
        return (IMPropsConfiguration) super.getConfiguration();
    }
}
