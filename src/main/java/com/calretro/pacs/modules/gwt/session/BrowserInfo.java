/*
 * Builds a client description from request parameters and a user-agent string. The eradClient
 * parameter picks the Client type, the screen parameter supplies its dimensions, and
 * case-insensitive substring tests on the user agent set the platform and device flags. Static
 * helpers read the page's protocol and port through GWT's Window.Location and turn a map of string
 * arrays into the map of lists that the constructor takes.
 */
package com.calretro.pacs.modules.gwt.session;

import com.google.gwt.user.client.Window;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrowserInfo
{
    private boolean iPad = false;
    private boolean iPhone = false;
    private boolean iDevice = false;
    private boolean msIE = false;
    private boolean msEdge = false;
    private boolean android;
    private boolean isLinux = false;
    private boolean isWindows = false;
    private Client eradClient;

    /**
     * Leaves every flag false and eradClient null.
     */
    public BrowserInfo() {}

    public BrowserInfo(Map<String, List<String>> parameterMap, String userAgent)
    {
        // Defaults to browser when the parameter is absent, and only the first value of a
        // multi-valued parameter is read.
        String sClientType = "browser";
        if (parameterMap != null) {
            if (parameterMap.containsKey("eradClient")) {
                sClientType = parameterMap.get("eradClient").get(0);
            }
        }

        int sWidth = -1;
        int sHeight = -1;
        int sPPI = -1;
        int sDiag = -1;
        if (parameterMap != null) {
            if (parameterMap.containsKey("screen")) {
                try {
                    // Expects four x-separated integers: width, height, PPI and diagonal, e.g.
                    // 1920x1080x96x24 gives 1920, 1080, 96 and 24. Parsing stops at the first bad
                    // or missing part, keeping the fields already parsed and -1 for the rest.
                    String[] sScreen = parameterMap.get("screen").get(0).split("x");
                    sWidth = Integer.parseInt(sScreen[0]);
                    sHeight = Integer.parseInt(sScreen[1]);
                    sPPI = Integer.parseInt(sScreen[2]);
                    sDiag = Integer.parseInt(sScreen[3]);
                } catch (Exception e) {
                }
            }
        }
        Client.ClientType type = Client.ClientType.BROWSER;;
        try {
            // Uppercasing makes the match case-insensitive, so app and App both give APP. A null
            // or unknown value keeps BROWSER.
            type = Client.ClientType.valueOf(sClientType.toUpperCase());
        } catch (NullPointerException|IllegalArgumentException e) {
            // optional argument - could easily be NULL
        }

        setEradClient(new Client(type, sWidth, sHeight, sPPI, sDiag));

        if (userAgent != null) {
            // An agent naming both ipad and iphone sets both specific flags. iDevice is set
            // whenever either is found.
            if (userAgent.toLowerCase().contains("ipad") || userAgent.toLowerCase().contains("iphone")) {
                iDevice = true;
                if (userAgent.toLowerCase().contains("iphone")) {
                    iPhone = true;
                }
                if (userAgent.toLowerCase().contains("ipad")) {
                    iPad = true;
                }
            }

            if (userAgent.toLowerCase().contains("android")) {
                android = true;
            }
            if (userAgent.toLowerCase().contains("linux")) {
                isLinux = true;
            }
            if (userAgent.toLowerCase().contains("windows")) {
                isWindows = true;
            }
            // Flags are set independently, so one agent can set several, e.g. windows and trident
            // together.
            if (userAgent.toLowerCase().contains("trident")) {
                msIE = true;
            }
            if (userAgent.toLowerCase().contains("edge")) {
                msEdge = true;
            }
        }
    }

    public static boolean isSecure()
    {
        // Compares against the protocol including its trailing colon, the form Location reports.
        return Window.Location.getProtocol().equals("https:");
    }

    public static int getPort()
    {
        return Integer.valueOf(Window.Location.getPort());
    }

    public boolean isLynx()
    {
        return false;
    }

    public boolean isCurl()
    {
        return false;
    }

    public boolean isLinux()
    {
        return isLinux;
    }

    public boolean isWindows()
    {
        return isWindows;
    }


    public boolean isNetscape()
    {
        return false;
    }

    public boolean isMSIE()
    {
        return msIE;
    }

    public boolean isMSEdge()
    {
        return msEdge;
    }

    public void setEradClient(Client client)
    {
        this.eradClient = client;
    }

    public Client getEradClient()
    {
        return eradClient;
    }

    public boolean isiPad() {
        return iPad;
    }

    public void setiPad(boolean iPad)
    {
        this.iPad = iPad;
    }

    public boolean isiPhone() {
        return iPhone;
    }

    public void setiPhone(boolean iPhone)
    {
        this.iPhone = iPhone;
    }

    public boolean isiDevice()
    {
        return iDevice;
    }

    public boolean isAndroid()
    {
        return android;
    }

    public void setiDevice(boolean iDevice)
    {
        this.iDevice = iDevice;
    }
    
    /**
     * Returns 1 for iPad, 2 for iPhone, 0 otherwise. iPad is checked first, so it wins when both
     * flags are set.
     */
    public int getDeviceType()
    {
        if (isiPad()) {
            return 1;
        }
        else if (isiPhone()) {
            return 2;
        }
        
        return 0;
    }
    
    /**
     * Wraps each value array with Arrays.asList, giving fixed-size lists backed by those arrays. A
     * null input map returns null rather than an empty map.
     */
    public static Map<String, List<String>> massageMap (Map<String, String[]> parameterMap)
    {
        Map<String, List<String>> result = new HashMap<>();
        if (parameterMap == null) {
            return null;
        }
        for (Map.Entry<String, String[]> entry: parameterMap.entrySet()) {
            result.put(entry.getKey(), Arrays.asList(entry.getValue()));
        }
        return result;
    }
}
