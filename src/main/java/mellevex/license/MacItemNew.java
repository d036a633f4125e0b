/*
 * Performs the same MAC-based license check as MacItem, with two differences. The current MAC is
 * rendered as colon-separated lowercase hex by formatMac, and the encoded value is stored under
 * the name "inlawnew" rather than "inlaw". check logs the actual MAC at debug level and then
 * verifies it against the stored value with Helper.checkPwd, returning false if either is missing.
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
 * The MAC is formatted as ':' separated hex bytes
 */
public class MacItemNew extends Item {
    public MacItemNew(Element el, IMProperties invProps) {
        super(el, invProps);
        m_xmltag = "Item";
    }

    static public String formatMac(byte[] mac)
    {
        // Each byte becomes two hex digits, and a Byte argument to %02x prints in its unsigned
        // byte form. So bytes {0x00, 0x1A, (byte)0xFF} give "00:1a:ff", and an empty array gives
        // "".
        String[] macStr = new String[mac.length];
        for(int i = 0; i < mac.length; i++)
        {
            macStr[i] = String.format(
                "%02x", mac[i]
            );
        }
        return String.join(":", macStr);
    }

    static public String getMac() throws UnknownHostException, SocketException, UnsupportedEncodingException {
        // Returns null, after logging, when the local address, its interface or its hardware
        // address cannot be found; lookup exceptions propagate.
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
       return formatMac(mac);
    }
    
    public MacItemNew(IMProperties invProps, String mac)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        this(null, invProps);
        // The mac given here must already be in formatMac's colon form for check to match it
        // later.
        m_props.setProperty("name", "inlawnew");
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
        Helper.DEBUG("MacNew actual to check against license:"+ act);
        String coded = m_props.getProperty("value");
        if (act != null && coded != null) {
            return Helper.checkPwd(act, coded);
        }
        return false;
    }
}
