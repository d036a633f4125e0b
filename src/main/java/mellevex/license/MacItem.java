/*
 * Binds a license to this host's network hardware address. One constructor encodes a given MAC
 * into the "value" property under the name "inlaw". check reads the current MAC and verifies it
 * against that value with Helper.checkPwd. getMac takes the interface of the local host address
 * and returns its hardware bytes decoded as UTF-8 text, so the encoded value must come from a
 * string made the same way.
 */
package mellevex.license;

import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import org.w3c.dom.Element;

/**
 * MAC adress information
 */
public class MacItem extends Item {
    public MacItem(Element el, IMProperties invProps) {
        super(el,invProps);
        m_xmltag = "Item";
    }

    /**
     * MAC address of the interface of the local host address, raw bytes as a string
     */
    static public String getMac() throws UnknownHostException, SocketException, UnsupportedEncodingException {
        // Exceptions from the local host lookup and the interface query propagate. Each step that
        // yields null is logged and returns null, which check treats as failure.
        InetAddress address = InetAddress.getLocalHost();
        if(address==null) {
            Helper.ERRORLOG("Couldn't get inetaddress!");
            return null;
        }
        NetworkInterface nwi = NetworkInterface.getByInetAddress(address);
        if(nwi==null) {
            Helper.ERRORLOG("Couldn't get networkinterface for address:"+address);
            return null;
        }
        byte[]mac = nwi.getHardwareAddress();
        if(mac==null) {
            Helper.ERRORLOG("Couldn't get MAC address for address:"+address);
            return null;
        }
       return new String(mac,"UTF-8");
    }
    
    public MacItem(IMProperties invProps, String mac)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        // No XML element backs this item; its properties come only from the two calls below.
        this(null, invProps);
        m_props.setProperty("name", "inlaw");
        m_props.setProperty("value", Helper.encodePwd(mac));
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
        String act = getMac();
        String coded = m_props.getProperty("value");
        // A missing current MAC or stored value makes check return false without calling checkPwd.
        if (act != null && coded != null) {
            return Helper.checkPwd(act, coded);
        }
        return false;
    }
}
