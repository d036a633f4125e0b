/*
 * Binds a license to the Linux machine ID. The constructor taking an id stores it encoded under
 * the name "houston". check reads the current ID, from the primary file or else the fallback one,
 * and verifies it against the stored value with Helper.checkPwd.
 */
package mellevex.license;

import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import org.w3c.dom.Element;

/**
 * Linux Machine ID information
 * Machine ID is read from /etc/machine-id, falling back to /var/lib/dbus/machine-id
 */
public class MachineIDItem extends Item {
    public MachineIDItem(Element el, IMProperties invProps) {
        super(el, invProps);
        m_xmltag = "Item";
    }

    static public String getMachineid() throws UnknownHostException, SocketException, UnsupportedEncodingException {
        String machine = null;
        machine = Helper.readTextFile("/etc/machine-id");
        // The fallback path is read only when the first read yields null. If both do, an error is
        // logged and null is returned, which check treats as failure.
        if(machine==null) {
           machine = Helper.readTextFile("/var/lib/dbus/machine-id");
           if(machine==null) {
            Helper.ERRORLOG("Couldn't get Machine ID!");
            }
        }
       return machine;
    }
    
    public MachineIDItem(IMProperties invProps, String id)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        this(null, invProps);
        m_props.setProperty("name", "houston");
        // The id passed here must equal the string getMachineid later returns for check to
        // succeed.
        m_props.setProperty("value", Helper.encodePwd(id));
    }

    @Override
    public void createTree() throws Exception {
        // no children to createTree
    }
    @Override
    public void createTreeFromXML() throws Exception {
        // no children to createTreeFromXML
    }

    @Override
    public boolean check() throws Exception {
        String act = getMachineid();
        String coded = m_props.getProperty("value");
        // check returns false when either the current ID or the stored value is missing.
        if (act != null && coded != null) {
            return Helper.checkPwd(act, coded);
        }
        return false;
    }
}
