/*
 * Base for request form pieces, with a factory that builds a subclass reflectively from a class
 * name looked up by part name.
 */
package mellevex.imform;

import mellevex.exception.IMException;
import mellevex.http.IMRequest;

import java.util.Properties;

public abstract class FormPart {

    private static final Properties FORMPARTS = new Properties();

    public static FormPart getFormPart(final String name) throws IMException {
        try {
            // A missing name, an unloadable class or a wrong type each end as an IMException
            // naming the part; the cause is dropped.
            return ((FormPart)Class.forName(FORMPARTS.getProperty(name)).newInstance());
        } catch (Throwable th) {
            throw new IMException("Error instantiating formPart \"" + name + "\"!");
        }
    }

    public abstract String getFormPart(IMRequest rd);
    public abstract void processForm(IMRequest rd);
    public abstract void applyTo(IMRequest rd);

}
