/*
 * Links a parent browser window to child popup viewer windows and keeps them in step. Each window
 * publishes its manager as $wnd.epviewerye. JSNI natives reach another window's manager through
 * that property and pass the calling window's name as origin. In the parent, the static windows
 * list holds the child handles (child i serves monitor i+1) and childcount counts them; a child
 * keeps its opener in window. Many operations come in pairs: a ...JS method starts a change, which
 * a child sends to its opener and the parent sends to every child, and the plain method applies it
 * locally and, in the parent, relays it to the other children. Monitor geometry is found by
 * stepping small probe windows across the screen, saved and reloaded through the monitor service,
 * and then used to place children when per-monitor layouts are applied.
 */
package com.calretro.epvweb.client;

import com.calretro.epvlib.erbase.EPVUserSettingsData;
import com.calretro.epvlib.erbase.ERArray;
import com.calretro.epvlib.erbase.ERSettings;
import com.calretro.epvlib.erbase.ERWebLayoutSetup;
import com.calretro.epvlib.view.ERMobileView;
import com.calretro.epvlib.view.ERTileView;
import com.calretro.epvlib.view.MyWindow;
import com.calretro.epvweb.shared.EPVWebMonitorSetup;
import com.calretro.epvweb.shared.MyMonitor;
import com.calretro.pacs.modules.gwt.session.BrowserInfo;
import com.google.gwt.core.client.JavaScriptException;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.http.client.URL;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.ArrayList;

/**
 * The static fields are shared by every manager in this window, and the JSNI code also reads them.
 * An instance is reached from other windows only through the object stored in $wnd.epviewerye.
 */
public class EPVWindowManager {

    /**
     * Copied from EPVWebViewer.m_ERView in the constructor, so that view must exist before the
     * manager is built.
     */
    static ERMobileView mView;
    /**
     * Read at event time by the JSNI beforeunload handler and by addCommunicationFunctions. It
     * must be set before either of those runs.
     */
    public static boolean child;
    static EPVWebViewer mViewer;

    /**
     * Guards getWindows against starting a second probe sequence. closeAll clears it, and so does
     * a probe start that reports a nonzero fullscreen flag.
     */
    public static boolean m_bDetectionRunning = false;
    /**
     * Becomes true when probing is skipped, when newWindow is refused a further monitor, or when a
     * loaded setup passes checkSetup. layoutRequest waits on it before placing child layouts.
     */
    public static boolean m_bMonitorsDetected = false;
    public static boolean m_bRemoveNeeded = false;
	
    /**
     * Key under which saveSetup stores the monitor setup. It stays "other" when no user-agent
     * pattern in getBrowserString matches.
     */
    static String m_sBrowser = "other";

    /**
     * The order of the tests matters: Chrome user agents also contain "Safari", so Chrome is
     * tested first. Iceweasel and Firefox both map to "Firefox", so both share one saved setup.
     */
    private void getBrowserString(){
        String agent = Window.Navigator.getUserAgent();
        if (agent.indexOf("Trident") != -1) 	 m_sBrowser = "Explorer";
        else if(agent.indexOf("Chrome") != -1) 	 m_sBrowser = "Chrome";
        else if(agent.indexOf("Safari") != -1) 	 m_sBrowser = "Safari";
        else if(agent.indexOf("Iceweasel") != -1) 	 m_sBrowser = "Firefox";
        else if(agent.indexOf("Firefox") != -1)  m_sBrowser = "Firefox";
    };


    /**
     * Registers this manager in $wnd before anything else, so other windows can call into it at
     * once. A child then keeps its opener handle, and only the parent detects its browser and
     * installs the unload hook.
     */
    public EPVWindowManager(EPVWebViewer viewer, boolean _child){
        mViewer = viewer;
        mView = EPVWebViewer.m_ERView;
        child = _child;


        // Runs after child is assigned, because the native reads that static field to decide
        // whether to report to the opener.
        addCommunicationFunctions(this);

        if (child){
            // Null when the page was opened directly rather than by window.open, and then every
            // opener-directed ...JS call has no target.
            window = getOpenerWindow();
        } 
        else{
            getBrowserString();
            
            addWindowFunctions(this);
        }
    };

    /**
     * Closes each child handle and decrements childcount once per entry. The clamp afterwards
     * keeps the count from going negative when it was already lower than the list size.
     */
    void closeChildren(){
        for (int i = 0; i < windows.size(); i++){
            closeChild(windows.get(i));
            childcount--;
        }
        if (childcount < 0) childcount = 0;
        windows.clear();
    };


    /**
     * Logs once now and once after a zero-delay timeout, to show whether the document has focus
     * after the current event turn.
     */
    private native void debugWindowClosing()/*-{
		$wnd.jsConsoleLog('debugWindowClosing BEFORE');
		$wnd.setTimeout(function(){$wnd.jsConsoleLog('debugWindowClosing AFTER '+$doc.hasFocus());},0);
    }-*/;

    /**
     * Uses addEventListener, then attachEvent, then the onbeforeunload property, whichever the
     * browser offers. The handler closes the children only when this window is not a child.
     * Returning a string from beforeunload can make browsers ask the user before leaving.
     */
    private native void addWindowFunctions(EPVWindowManager manager) /*-{
		if ($wnd.addEventListener) {
        	$wnd.addEventListener('beforeunload', function(event) {if(!@com.calretro.epvweb.client.EPVWindowManager::child)manager.@com.calretro.epvweb.client.EPVWindowManager::closeChildren()();return "windows closing";}, false);
    	} else if ($wnd.attachEvent) {
        	$wnd.attachEvent('onbeforeunload', function(event) {if(!@com.calretro.epvweb.client.EPVWindowManager::child)manager.@com.calretro.epvweb.client.EPVWindowManager::closeChildren()();return "windows closing";}, false);
    	} else {
        	$wnd.onbeforeunload = function(event) {if(!@com.calretro.epvweb.client.EPVWindowManager::child)manager.@com.calretro.epvweb.client.EPVWindowManager::closeChildren()();return "windows closing";};
    	}
    }-*/;

	
    /**
     * Opens or reuses the named probe page as a 1x1 popup at the given left/top offsets. Because
     * window.open reuses a window that has the same name, repeated "testing" calls move one probe
     * rather than adding more.
     */
    private static native void getWindow(String windowName, int x, int y, int offx, int offy) /*-{
		if(windowName=="testing") $wnd.jsConsoleLog("getWindow("+windowName+", "+x+", "+y+", "+offx+", "+offy+")");
		var windowopen = $wnd.open("/Evo/getWindowCheck.html",windowName,"modal=no,location=0,fullscreen=0,menubar=0,resizable=0,scrollbars=0,status=1,titlebar=0,toolbar=0,width="+x+",height="+y+",top="+offy+",left="+offx);
	}-*/;
	
	
	/**
	 * Opens the probe at a fixed 100,100 and resets the page's FSsecondsCount. It stores this
	 * manager as $wnd.EPVCallbackObject so scripts can call back into it. The returned
	 * $wnd.bFullScreen is what getWindows treats as its fail flag.
	 */
	private native boolean getWindow(String windowName, int x, int y) /*-{
		$wnd.jsConsoleLog("getWindow("+windowName+", "+x+", "+y+")");
		var windowopen = $wnd.open("/Evo/getWindowCheck.html",windowName,"modal=no,location=0,fullscreen=0,menubar=0,resizable=0,scrollbars=0,status=1,titlebar=0,toolbar=0,width="+x+",height="+y+",top=100,left=100");
		$wnd.FSsecondsCount=0;
		$wnd.EPVCallbackObject = null;
		$wnd.EPVCallbackObject = this;
		return $wnd.bFullScreen;
	}-*/;

	/**
	 * Sets bFullScreen to true, hooks FSchangeCallback to mozfullscreenchange and asks for
	 * fullscreen on the device_pixel_ratio element. After 4000 ms it opens the "testing" probe
	 * through the stored callback object. It returns the flag it has just set, so getWindows takes
	 * its early return.
	 */
	private native boolean getWindowIW_FS(String windowName, int x, int y) /*-{
		$wnd.jsConsoleLog("getWindowIW_FS("+windowName+", "+x+", "+y+")");
		$wnd.FSsecondsCount=0;
		$wnd.bFullScreen = true;
		$wnd.EPVCallbackObject = null;
		$wnd.EPVCallbackObject = this;
		$doc.addEventListener('mozfullscreenchange', $wnd.FSchangeCallback, false);
  		$wnd.document.getElementById('device_pixel_ratio').webkitRequestFullScreen();
		$wnd.setTimeout(function(){$wnd.EPVCallbackObject.@com.calretro.epvweb.client.EPVWindowManager::getWindow(Ljava/lang/String;II)("testing",x,y); }, 4000);
		return $wnd.bFullScreen;
	}-*/;

    /**
     * Probe offsets: the top is a third of the parent's client height, and the left starts at 1
     * and moves right by each accepted monitor's width in newWindow.
     */
    static int heightWS = 0;
    static int leftWS = 0;

    /**
     * Starts monitor detection. The flow is: probe the current window, then place a "testing"
     * probe at leftWS/heightWS; newWindow repeats that step until mView.addWindow refuses.
     */
    public void getWindows(){
	
        EPVWebViewer.jsConsoleLog("getWindows() Call");		
				
        // Handheld devices and setups without window opening skip probing. They count as detected,
        // and the pending request is cleared so layoutRequest does not wait for it.
        if ((isHandheld() || !ERSettings.ENABLE_WINDOW_OPEN) ){
            m_bMonitorsDetected = true;
            m_bRemoveNeeded = false;
            m_bRequestPending = false;
            return;
        }

        if (m_bDetectionRunning) return;
        m_bDetectionRunning = true;

        String current = "current";
        m_bMonitorsDetected = false;
        EPVWebViewer.jsConsoleLog("m_bMonitorsDetected="+m_bMonitorsDetected);
        // Example: a client height of 900 gives a probe top of 300 for every step of the sequence.
        heightWS = Window.getClientHeight() / 3;
        leftWS = 1;

		boolean fail = false;
		// Only Iceweasel in a BASE_EMBEDDED but not EMBEDDED view uses the fullscreen route.
		// Everything else probes the current window directly.
		if(isIceweasel()&& mView.BASE_EMBEDDED && !mView.EMBEDDED){
	        fail = getWindowIW_FS(current, 1, 1);
		}
		else{
	        fail = getWindow(current, 1, 1);
		}	
		// A nonzero bFullScreen ends this run and clears the guard, so a later call can start
		// detection again.
		if (fail) {
			m_bDetectionRunning = false;
			return;
		}
		getWindow("testing", 1, 1, leftWS, heightWS);
    };

	/**
	 * Stops detection and closes each window pushed to $wnd.EPVOpenWindows. It then stores the
	 * current monitor setup through saveSetup.
	 */
	public void closeAll(){
		EPVWebViewer.jsConsoleLog("closeAll");
		m_bRemoveNeeded = false;
		m_bDetectionRunning = false;
		closeAllJS();
		saveSetup();
	}
	private native void closeAllJS()/*-{
		$wnd.jsConsoleLog("closeAllJS call");
		$wnd.EPVOpenWindows.forEach(function(item, index){item.close();});
	}-*/;
	
    private void setCurrentWindow(int width, int height, int left, int top){
        mView.setCurrentWindow(width, height, left, top);
    };

    /**
     * Ratio of device pixels to CSS pixels. Saved monitor geometry is in device pixels, while
     * window positions and inner sizes are in CSS pixels.
     */
    private static native float getDevicePixelRatio() /*-{
        return $wnd.devicePixelRatio;
    }-*/;

    /**
     * Called with a candidate monitor's size and position. mView.addWindow decides whether it is a
     * new monitor; if so, the probe steps right, and if not, detection is finished.
     */
    private void newWindow(int sx, int sy, int px, int py){
        EPVWebViewer.jsConsoleLog("trying: " + sx + "|" + sy + " " + px + "|" + py);
        if (mView.addWindow(sx, sy, px, py)){
            EPVWebViewer.jsConsoleLog("added: " + sx + "|" + sy + " " + px + "|" + py);
            // Example: sx 2880 at a device pixel ratio of 1.5 gives add 1920. Firefox and
            // Iceweasel advance by that CSS width, and other browsers advance by the raw sx.
            int add = Math.round(sx/getDevicePixelRatio());
            if (isFirefox()){ 
				EPVWebViewer.jsConsoleLog("Firefox or Iceweasel");
                leftWS += add;
            }
            else{
                leftWS += sx;
            }
            EPVWebViewer.jsConsoleLog("moving right: sx="+sx+" DPR="+getDevicePixelRatio()+" add="+add+" leftWS="+leftWS);
			getWindow("testing", 1, 1, leftWS, heightWS);
        }
        else{
            EPVWebViewer.jsConsoleLog("NO MORE WINDOWS");
            m_bMonitorsDetected = true;
            EPVWebViewer.jsConsoleLog("m_bMonitorsDetected="+m_bMonitorsDetected);
            // Marks that the detection probes are no longer needed now that no further monitor was
            // accepted.
            m_bRemoveNeeded = true;
        }
    };

	private static native String getUserAgent()/*-{
		return $wnd.navigator.userAgent.toLowerCase();	
	}-*/;
	/**
	 * BrowserInfo is given the lowercased user agent and a null first argument.
	 */
	public static boolean isIDevice(){
		final BrowserInfo bi = new BrowserInfo(null, getUserAgent());
		return bi.isiDevice();
	}
	
	/**
	 * Tests only navigator.appName, for the Internet Explorer and Edge values.
	 */
	public static boolean isIE(){
		return isIEnative() || isEdgenative();
	}
	public static native boolean isIEnative()/*-{
        return $wnd.navigator.appName == 'Microsoft Internet Explorer';
    }-*/;
	public static native boolean isEdgenative()/*-{
        return $wnd.navigator.appName == 'Edge';
    }-*/;
	public static native boolean isIceweasel()/*-{
        return $wnd.navigator.userAgent.indexOf("Iceweasel") != -1;
    }-*/;
	/**
	 * Counts Iceweasel as Firefox, unlike isIceweasel, which matches only Iceweasel.
	 */
	public static native boolean isFirefox()/*-{
        return $wnd.navigator.userAgent.indexOf("Firefox") != -1 || $wnd.navigator.userAgent.indexOf("Iceweasel") != -1;
    }-*/;


    /**
     * Any match means handheld. It checks exact platform values first, then case-sensitive
     * user-agent substrings as written, and finally the webOS platform.
     */
    public static boolean isHandheld(){
        String plat = Window.Navigator.getPlatform();
        String agent = Window.Navigator.getUserAgent();
        
        if (plat == "Android") return true;
        else if (plat == "BlackBerry") return true;
        else if (plat == "iPhone") return true;
        else if (plat == "iPod") return true;
        else if (plat == "iPad") return true;

        else if (agent.indexOf("Mobile") != -1) return true;
        else if (agent.indexOf("Android") != -1) return true;
        else if (agent.indexOf("IPad") != -1) return true;
        else if (agent.indexOf("Phone") != -1) return true;
        else if (agent.indexOf("IPod") != -1) return true;
        else if (agent.indexOf("PlayBook") != -1) return true;
        else if (agent.indexOf("Silk") != -1) return true;
        else if (plat == "webOS") return true;

        else return false;
    };

    /**
     * Goes through this window's own $wnd.epviewerye, so it reaches the manager registered in the
     * current window.
     */
    public native Object getDocJS()/*-{
        return $wnd.epviewerye.@com.calretro.epvweb.client.EPVWindowManager::getDoc()();
    }-*/;
    public native Object getReportsJS()/*-{
        return $wnd.epviewerye.@com.calretro.epvweb.client.EPVWindowManager::getReports()();
    }-*/;

    /**
     * Returns the document held in the static EPVWebViewer.erdoc of the window whose manager is
     * called.
     */
    public Object getDoc(){
        return EPVWebViewer.erdoc;
    };
    public Object getReports(){
        return mViewer.reports;
    };

    /**
     * Returns null for an undefined handle. If reading the name throws, for example on a window
     * that can no longer be accessed, it closes that window and returns null. Callers treat null,
     * "" and the bare "EPVWebViewerChild_" prefix as stale entries.
     */
    private static native String getName(JavaScriptObject window) /*-{
        if(window==undefined){$wnd.jsConsoleLog("getName ERROR window undefined");return null;}
        try{
            var temp = window.name;
            return temp;
        }
        catch(e){$wnd.jsConsoleLog("getName ERROR: "+e.message);window.close();return null;}
    }-*/;

    /**
     * Opener handle in a child; null in the parent.
     */
    private JavaScriptObject window = null;
    /**
     * Parent-side child handles. The position in the list decides the monitor: entry i receives
     * monitor i+1 in makeLayoutTargeted, makeLayoutParent and windowRequest.
     */
    public static ArrayList<JavaScriptObject> windows = new ArrayList<JavaScriptObject>();

    /**
     * Returns the smallest positive number not used as a suffix by a live child name. Example:
     * children _1 and _3 give 1 (taken), then 2 (free), so it returns 2. The loop ends because the
     * list is finite.
     */
    private int getIndex(){
        int ret = 1;
        while (true){
            boolean good = true;

            for (int i = 0; i < windows.size(); i++){
                String n = getName(windows.get(i));
                // Stale or unnamed entries reserve no number.
                if (n == null || n == "EPVWebViewerChild_" || n==""){;}
                else if (ret == Integer.parseInt(n.substring(n.indexOf("_") + 1))){ good = false; break;}
            }
            if (good) return ret;
            else ret++;
        }
    };

    /**
     * Removes the first null or stale entry, decrements childcount and starts again from the
     * beginning, because removal shifts the later indices. It stops when a whole pass finds
     * nothing to remove.
     */
    private void cleanupChildren(){
        for (int i = 0; i < windows.size(); i++){
            if (windows.get(i) == null){
                windows.remove(i);
                childcount--;
                cleanupChildren();
                return;
            }
            String n = getName(windows.get(i));
            if (n == null || n == "" || n=="EPVWebViewerChild_") {windows.remove(i); childcount--; cleanupChildren(); return;}
        }
    };

    /**
     * Sends the layout-save channel request at most once per setting of the flag, and clears the
     * flag before the call.
     */
    public void saveLayoutPending(){
        if (saveLayoutRequest){
            saveLayoutRequest = false;
            mViewer.ChannelControl(23, 0, "COMPUTER_LAYOUT");
        }
    };

    private boolean saveLayoutRequest = false;

    /**
     * With an empty string, each of the three cuts in windowRequest's -2 branch finds no "|" and
     * keeps the string from index 0. A child is therefore opened with no extra parameters, and
     * then the default-layout save is sent.
     */
    public void addMonitor(){
        windowRequest(-2, "");
        mViewer.ChannelControl(23, 0, "COMPUTER_DEFAULT");
    };

    /**
     * Receives the name of a closing child. The loop stops at the first match, so removing inside
     * it shifts nothing that is still to be visited.
     */
    public void windowClosing(String windowname){
        JavaScriptObject bye = null;
        for (int i = 0; i < windows.size(); i++){
            if (windowname.equals(getName(windows.get(i)))){
                EPVWebViewer.jsConsoleLog("removing window " + windowname);
                bye = windows.get(i);
                // While the parent itself is closing, byebyeParent is still iterating the list and
                // clears it afterwards, so the entry is left in place.
                if (!m_bParentClosing) windows.remove(i);
                // Example: "EPVWebViewerChild_2" gives index 2, which frees that monitor slot and
                // clears that document priority.
                int index = Integer.parseInt(windowname.substring(windowname.indexOf("_") + 1));
                mView.freeWindow(index);
                EPVWebViewer.erdoc.clearPriority(index);
                if (!isIE()) mViewer.clientLog("images reseted:" + EPVWebViewer.erdoc.lostChild(Integer.parseInt(windowname.substring(windowname.indexOf("_") + 1))));
                childcount--;
                EPVWebViewer.jsConsoleLog("window removed" + childcount);
                break;
            }
        }
        // During parent shutdown the monitor selectors are not rebuilt and the window count is not
        // changed.
        if (!m_bParentClosing){
            EPVWebViewer.jsConsoleLog("windowClosing:" + m_bParentClosing);
            mView.redoMonitorSelector();
            redoMonitorSelectorJS();
            // If the closed child had shown a monitor selector, the window numbering is stepped
            // down by one across all windows.
            if(haveMonitorSelectJS(bye)) toggleWindowNumber(-1, "");
        }
    };

    /**
     * Relay step. origin is the name of the window that started the change. A child only applies
     * it. The parent applies it and forwards it to every child except origin, so the sender is not
     * updated twice.
     */
    public void addReport(Object report, String origin){
        if (child){
            mViewer.addReport(report, true);
        }
        else{

            mViewer.addReport(report, true);
            for (int i = 0; i < windows.size(); i++){
                if (!getName(windows.get(i)).equals(origin)){
                    addReportJS(report, windows.get(i));
                }
            }
        }
    };

    /**
     * Starts a change from this window. A child sends it to its opener with its own name as
     * origin; the parent sends it to every child, where the parent's name matches no child named
     * EPVWebViewerChild_n.
     */
    public void addReportJS(Object report){
        if (child) addReportJS(report, window);
        else{
            for (int i = 0; i < windows.size(); i++){
                addReportJS(report, windows.get(i));
            }
        }
    };
    /**
     * $wnd.name is the name of the calling window and becomes origin on the receiving side.
     */
    private native void addReportJS(Object report, JavaScriptObject child) /*-{
        child.epviewerye.@com.calretro.epvweb.client.EPVWindowManager::addReport(Ljava/lang/Object;Ljava/lang/String;)(report, $wnd.name);
    }-*/;

    /**
     * Same relay as addReport, for dropping a report by number.
     */
    public void dropReport(int report, String origin){
        if (child){
            mViewer.dropReport(report, true);
        }
        else{

            mViewer.dropReport(report, true);
            for (int i = 0; i < windows.size(); i++){
                if (!getName(windows.get(i)).equals(origin)){
                    dropReportJS(report, windows.get(i));
                    EPVWebViewer.jsConsoleLog("dropreport sending: child:" + getName(windows.get(i)) + " origin:" + origin);
                }
            }
        }
    };
    public void dropReportJS(int report){
        if (child) dropReportJS(report, window);
        else{
            for (int i = 0; i < windows.size(); i++){
                dropReportJS(report, windows.get(i));
            }
        }
    };
    private native void dropReportJS(int report, JavaScriptObject child) /*-{
        child.epviewerye.@com.calretro.epvweb.client.EPVWindowManager::dropReport(ILjava/lang/String;)(report, $wnd.name);
    }-*/;

    /**
     * The parent applies only +1 or -1, whatever the size of change. When forwarding, a positive
     * change becomes i + 2 for child i, which is that window's number with the parent as 1.
     * Example: three children give 2, 3, 4. Negative values pass through, and this relay does not
     * skip origin.
     */
    public void toggleWindowNumber(int change, String origin){
        if (child){
            mView.toggleWindowNumber(change, true);
        }
        else{
            if (change > 0){
                mView.toggleWindowNumber(1, true);
            }
            else{
                mView.toggleWindowNumber(-1, true);
            }
            for (int i = 0; i < windows.size(); i++){
                if (change > 0) toggleWindowNumberJS(i + 2, windows.get(i));
                else toggleWindowNumberJS(change, windows.get(i));
            }
        }
    };
    /**
     * Uses the same number mapping as toggleWindowNumber, so each child receives its own window
     * number.
     */
    public void toggleWindowNumberJS(int change){
        if (child) toggleWindowNumberJS(change, window);
        else{
            for (int i = 0; i < windows.size(); i++){
                if (change > 0) toggleWindowNumberJS(i + 2, windows.get(i));
                else toggleWindowNumberJS(change, windows.get(i));
            }
        }
    };
    private native void toggleWindowNumberJS(int change, JavaScriptObject child) /*-{
        child.epviewerye.@com.calretro.epvweb.client.EPVWindowManager::toggleWindowNumber(ILjava/lang/String;)(change, $wnd.name);
    }-*/;

    /**
     * Same relay as addReport, for the login state.
     */
    public void toggleLogin(boolean login, String origin){
        if (child){
            mViewer.toggleLogin(login, true);
        }
        else{
            mViewer.toggleLogin(login, true);
            for (int i = 0; i < windows.size(); i++){
                if (!getName(windows.get(i)).equals(origin)){
                    toggleLoginJS(login, windows.get(i));
                }
            }
        }
    };

    public void toggleLoginJS(boolean login){
        if (child) toggleLoginJS(login, window);
        else{
            for (int i = 0; i < windows.size(); i++){
                toggleLoginJS(login, windows.get(i));
            }
        }
    };
    private native void toggleLoginJS(boolean login, JavaScriptObject child) /*-{
        child.epviewerye.@com.calretro.epvweb.client.EPVWindowManager::toggleLogin(ZLjava/lang/String;)(login, $wnd.name);
    }-*/;

    /**
     * Same relay as addReport, with no payload.
     */
    public void tickle(String origin){
        if (child){
            mViewer.tickle(true);
        }
        else{
            mViewer.tickle(true);
            for (int i = 0; i < windows.size(); i++){
                if (!getName(windows.get(i)).equals(origin)){
                   tickleJS(windows.get(i));
                }
            }
        }
    };

    public void tickleJS(){
        if (child) tickleJS(window);
        else{
            for (int i = 0; i < windows.size(); i++){
                tickleJS(windows.get(i));
            }
        }
    };
    private native void tickleJS(JavaScriptObject child) /*-{
        child.epviewerye.@com.calretro.epvweb.client.EPVWindowManager::tickle(Ljava/lang/String;)($wnd.name);
    }-*/;

    /**
     * tile is cast to ERTileView before the local call, but it is forwarded to children uncast.
     */
    public void preformLink(int link, Object tile, String origin){
        ERTileView t = (ERTileView)tile;
        if (child){
            mView.preformLink(t, link, true);
        }
        else{
            mView.preformLink(t, link, true);
            for (int i = 0; i < windows.size(); i++){
                if (!getName(windows.get(i)).equals(origin)){
                    preformLinkJS(link, tile, windows.get(i));
                }
            }
        }
    };

    public void preformLinkJS(int link, Object tile){
        if (child) preformLinkJS(link, tile, window);
        else{
            for (int i = 0; i < windows.size(); i++){

                preformLinkJS(link, tile, windows.get(i));
            }
        }
    };

    private native void preformLinkJS(int link, Object tile, JavaScriptObject child) /*-{
        child.epviewerye.@com.calretro.epvweb.client.EPVWindowManager::preformLink(ILjava/lang/Object;Ljava/lang/String;)(link, tile, $wnd.name);
    }-*/;


    public String getSessionId(){
        return mViewer.getSessionId();
    };
    /**
     * Only a child has an opener handle, so the parent gets null.
     */
    public String getParentSessionId(){
        if (window == null) return null;
        else return getTargetSessionIdJS(window);
    };

    private native String getTargetSessionIdJS(JavaScriptObject target) /*-{
        return target.epviewerye.@com.calretro.epvweb.client.EPVWindowManager::getSessionId()();
    }-*/;

    /**
     * Checks whether any window reports the tile for isOtherLocalizer. The parent checks itself
     * first and then stops at the first child that answers true, skipping origin. A child answers
     * only for itself.
     */
    public boolean isOtherLocalizer(Object tile, String origin){
        ERTileView t = (ERTileView)tile;
        if (child){
            return mView.isOtherLocalizer(t, true);
        }
        else{
            if (mView.isOtherLocalizer(t, true)) return true;
            for (int i = 0; i < windows.size(); i++){
                if (!getName(windows.get(i)).equals(origin)){
                    if (isOtherLocalizerJS(tile, windows.get(i))) return true;
                }
            }
            return false;
        }
    };

    /**
     * From a child this asks the opener, which in turn checks itself and every other child.
     */
    public boolean isOtherLocalizerJS(Object tile){
        if (child) return isOtherLocalizerJS(tile, window);
        else{
            for (int i = 0; i < windows.size(); i++){
                if (isOtherLocalizerJS(tile, windows.get(i))) return true;
            }
            return false;
        }
    };

    private native boolean isOtherLocalizerJS(Object tile, JavaScriptObject child) /*-{
        return child.epviewerye.@com.calretro.epvweb.client.EPVWindowManager::isOtherLocalizer(Ljava/lang/Object;Ljava/lang/String;)(tile, $wnd.name);
    }-*/;

    /**
     * Same relay as addReport, applied through mView.CheckForLocalizer.
     */
    public void CheckForLocalizer(Object tile, String origin){
        ERTileView t = (ERTileView)tile;
        if (child){
            mView.CheckForLocalizer(t, true);
        }
        else{
            mView.CheckForLocalizer(t, true);
            for (int i = 0; i < windows.size(); i++){
                if (!getName(windows.get(i)).equals(origin)){
                    CheckForLocalizerJS(tile, windows.get(i));
                }
            }
        }
    };

    public void CheckForLocalizerJS(Object tile){
        if (child) CheckForLocalizerJS(tile, window);
        else{
            for (int i = 0; i < windows.size(); i++){
                CheckForLocalizerJS(tile, windows.get(i));
            }
        }
    };

    private native void CheckForLocalizerJS(Object tile, JavaScriptObject child) /*-{
        child.epviewerye.@com.calretro.epvweb.client.EPVWindowManager::CheckForLocalizer(Ljava/lang/Object;Ljava/lang/String;)(tile, $wnd.name);
    }-*/;

    /**
     * sid arrives as Object and must be a String. Only the parent also drops the study from the
     * viewer before relaying it.
     */
    public void dropStudyIE(Object sid, String origin){
        String t = (String)sid;
        if(child){
            mView.dropStudy(t);
        }
        else{
            mView.dropStudy(t);
            mViewer.dropStudy(t);
            for (int i = 0; i < windows.size(); i++){
                if (!getName(windows.get(i)).equals(origin)){
                    dropStudyIEJS(sid, windows.get(i));
                }
            }
        }
    };

    /**
     * In the parent this drops the study from the viewer but not from the local view before it
     * tells every child.
     */
    public void dropStudyIEJS(Object sid){
        if(child) dropStudyIEJS(sid, window);
        else{
            mViewer.dropStudy((String)sid);
            for (int i = 0; i < windows.size(); i++){
                dropStudyIEJS(sid, windows.get(i));
            }
        }
    };

    private native void dropStudyIEJS(Object t,  JavaScriptObject child) /*-{
        child.epviewerye.@com.calretro.epvweb.client.EPVWindowManager::dropStudyIE(Ljava/lang/Object;Ljava/lang/String;)(t, $wnd.name);
    }-*/;

    /**
     * Entry point for clearDocIEJS, used by clearDocChildren.
     */
    public void clearDocIE(){
        mViewer.clearDoc();
    };

    private native void clearDocIEJS(JavaScriptObject target) /*-{
        target.epviewerye.@com.calretro.epvweb.client.EPVWindowManager::clearDocIE()();
    }-*/;

    /**
     * Entry point for loadDocIEJS, used by loadDocChildren. ids is passed to loadStudiesHttpChild
     * unchanged.
     */
    public void loadDocIE(String ids){
        mViewer.loadStudiesHttpChild(ids);
    };

    private native void loadDocIEJS(String tids,  JavaScriptObject target) /*-{
        target.epviewerye.@com.calretro.epvweb.client.EPVWindowManager::loadDocIE(Ljava/lang/String;)(tids);
    }-*/;

    /**
     * Same relay as addReport; every window loads the study itself through LoadStudyHTTP.
     */
    public void addStudyIE(Object sid, String origin){
        String t = (String)sid;
        if(child) mViewer.LoadStudyHTTP(t);
        else{
            mViewer.LoadStudyHTTP(t);
            for (int i = 0; i < windows.size(); i++){
                if (!getName(windows.get(i)).equals(origin)){
                    addStudyIEJS(sid, windows.get(i));
                }
            }
        }
    };

    public void addStudyIEJS(Object sid){
        if(child) addStudyIEJS(sid, window);
        else{
            for (int i = 0; i < windows.size(); i++){
                addStudyIEJS(sid, windows.get(i));
            }
        }
    };
        
    private native void addStudyIEJS(Object t,  JavaScriptObject child) /*-{
        child.epviewerye.@com.calretro.epvweb.client.EPVWindowManager::addStudyIE(Ljava/lang/Object;Ljava/lang/String;)(t, $wnd.name);
    }-*/;
    
    /**
     * Returns $wnd.opener, which is null when the page was not opened by script.
     */
    private native JavaScriptObject getOpenerWindow() /*-{
        return $wnd.opener;
    }-*/;

    /**
     * A child also marks $wnd.bMonitorsDetected and calls EPVWebViewerSetBusy(false) on its
     * opener, so the opener page must define that function.
     */
    private native void addCommunicationFunctions(EPVWindowManager manager) /*-{
        $wnd.epviewerye = manager;
	    if( @com.calretro.epvweb.client.EPVWindowManager::child){
		    $wnd.bMonitorsDetected=true;
		    if($wnd.opener) $wnd.opener.EPVWebViewerSetBusy(false);
	    }
    }-*/;
    
    /**
     * Pushes the new handle onto $wnd.EPVOpenWindows, which must already be an array, and returns
     * that last element. A blocked popup yields null, which is both pushed and returned.
     */
    private native JavaScriptObject openWindow(String url, String windowname, int sx, int sy, int left, int top) /*-{
		$wnd.EPVOpenWindows.push($wnd.open(url, windowname, 'modal=no,location=0,menubar=0,resizable=0,scrollbars=0,status=1,titlebar=0,toolbar=0,width=' + sx + ',height=' + sy + ',top=' + top + ',left=' + left + ',fullscreen='));
        return $wnd.EPVOpenWindows[$wnd.EPVOpenWindows.length-1];
    }-*/;

    private native boolean isClosedJS(JavaScriptObject target) /*-{
        return target.closed;

    }-*/;

    /**
     * Kept separately from windows.size(). openWindow refuses a new popup once this reaches 3.
     */
    static int childcount = 0;

    private int t_nP;
    private String t_strP;
    /**
     * Set when layoutRequest has to wait for monitor detection. windowRequestPending clears it and
     * replays the request.
     */
    public boolean m_bRequestPending = false;

    /**
     * The layout saved while detection runs. windowRequestPending prefers it over the stored
     * t_nP/t_strP request.
     */
    private ERWebLayoutSetup t_Layout = null;
    public void windowRequestPending(){
        EPVWebViewer.jsConsoleLog("Window Request was pending");
        m_bRequestPending = false;
        if (t_Layout != null){
            // Replays through makeLayoutParent, not layoutRequest, so the detection check is not
            // run a second time.
            makeLayoutParent(t_Layout);
            t_Layout = null;
        }
        else windowRequest(t_nP, t_strP);
    };

    private void resetLayout(){
        mView.Reset();
        mViewer.clientLog("resetLayout call, windows.size:" + windows.size());
        while (windows.size() > 0){
            closeChild(windows.get(0));
        }
        windows.clear();
        mViewer.clientLog("Layout Reseted");
    };

    /**
     * Example: rows {0} and {2,2} log as "0|" and "2|2|" on separate lines under the heading.
     */
    private void logLayout(int monitor, ERArray<int[]> lay){
        String s = "layout number " + monitor + ":\n";
        for (int j = 0; j < lay.size(); j++){
            for (int k = 0; k < lay.get(j).length; k++){ s = s.concat(lay.get(j)[k] + "|");}
            s = s.concat("\n");
        }
        mViewer.clientLog(s);
    };

    /**
     * The int parameter hides the static field of the same name, so the class-qualified
     * EPVWindowManager.child is needed here.
     */
    public void makeLayoutTargetedJS(Object layout, int child){
        if (EPVWindowManager.child) makeLayoutTargetedJS(layout, child, window);
        else makeLayoutTargeted(layout, child);
    };

    private native void makeLayoutTargetedJS(Object layout, int num, JavaScriptObject child) /*-{
        child.epviewerye.@com.calretro.epvweb.client.EPVWindowManager::makeLayoutTargeted(Ljava/lang/Object;I)(layout,num);
    }-*/;

    /**
     * Monitor 0 or -2 is applied in this window. -2 is what a forwarded request carries, so the
     * receiver does not forward it again.
     */
    public void makeLayoutTargeted(Object layout, int monitor){
        if (monitor == 0 || -2 == monitor){
            ERArray<int[]> l = (ERArray<int[]>)layout;
            // A single row of three values starting with 1234 asks for a plain grid from its
            // second and third values. Any other shape goes to doGridVersion2.
            if (l.size()==1 && l.get(0).length == 3 && l.get(0)[0] == 1234){
                mView.doGrid(l.get(0)[1], l.get(0)[2]);
            }
            else {
                mView.doGridVersion2(l);
            }
        }
        else {
            // Example: monitor 2 is sent to windows.get(1).
            makeLayoutTargetedJS(layout, -2, windows.get(monitor-1));
        }
    }
    /**
     * Layout 0 goes to the parent's own view. Each further layout i goes to child i-1, and a new
     * child is opened, with the layout encoded in its URL, when none exists yet.
     */
    private void makeLayoutParent(ERWebLayoutSetup layout){
        mViewer.clientLog("makeLayoutParent");

        ERArray<int[]> tlay = new ERArray<int[]>(layout.getLayout(0));
        logLayout(0, tlay);
        mView.makeLayout(tlay, new ERArray<String>(layout.getLayoutDescs(0)));
        // Without window opening only the parent layout is applied.
        if (!ERSettings.ENABLE_WINDOW_OPEN) return;


        for (int i = 1; i < layout.l_size(); i++){
            tlay = new ERArray<int[]>(layout.getLayout(i));
            // The first value of the first row is the layout type, which decides how the remaining
            // rows are encoded.
            int type = tlay.get(0)[0];
            JavaScriptObject twin;
            try{
                // A missing child is reported as an IndexOutOfBoundsException and becomes null,
                // which leads to opening a new window.
                twin = windows.get(i - 1);
            }
            catch(IndexOutOfBoundsException e){twin = null;}
            if (twin != null){
                mViewer.clientLog("before makeLayoutJS");
                makeLayoutJS(twin, tlay, layout.getLayoutDescs(i));
            }
            else{
                String s = "cLayout=" + type + "|";
                // Type 0 encodes only the two values of row 1. Other types encode four values from
                // each row. Example: rows {2},{0,0,1,1} give "cLayout=2|0|0|1|1|".
                if (type == 0) s = s.concat(tlay.get(1)[0] + "|" + tlay.get(1)[1]);
                else{for (int j = 1; j < tlay.size(); j++){
                        s = s.concat(tlay.get(j)[0] + "|" + tlay.get(j)[1] + "|" + tlay.get(j)[2] + "|" + tlay.get(j)[3] + "|");
                    }
                }

                String d = "";
                for (int j = 0; j < layout.getLayoutDescs(i).size(); j++){
                    // Each description is followed by "@@", including the last, before the whole
                    // string is encoded as a path segment.
                    d = d + layout.getLayoutDescs(i).get(j) + "@@";
                }
                d = URL.encodePathSegment(d);
                d = "cDescs=" + d;

                // Goes through the two-argument openWindow, so the three-child limit applies here.
                openWindow(s, d);
            }
        }
        // Number of children beyond the supplied per-monitor layouts. Example: 3 children and
        // l_size 2 give dif 2.
        int dif = windows.size() - (layout.l_size() - 1);
        for (; dif > 0; dif--){
            closeChild(windows.get(windows.size() - 1));
        }
    };


    /**
     * Receiving end of makeLayoutJS. The layout arrives untyped and is cast back. Applying it also
     * clears the logged-out flag and the loading state.
     */
    public void makeLayout(Object layout, Object descs){
        mViewer.clientLog("makeLayout call");

        mViewer.clientLog("child" + child + " layout call:" + ((ERArray<?>)layout).size());
        mView.makeLayout((ERArray<int[]>)layout, (ERArray<String>)descs);
        mViewer.m_bLoggedOut = false;
        mView.Loading(false);
    };

    private native void makeLayoutJS(JavaScriptObject target, Object layout, Object descs) /*-{
        target.epviewerye.@com.calretro.epvweb.client.EPVWindowManager::makeLayout(Ljava/lang/Object;Ljava/lang/Object;)(layout, descs);
    }-*/;


    public void layoutRequest(ERWebLayoutSetup layout){
        if (isHandheld()) return;
        // Before monitors are known the layout is kept and detection is started;
        // windowRequestPending applies it later.
        if (!m_bMonitorsDetected && ERSettings.ENABLE_WINDOW_OPEN){
            m_bRequestPending = true;
            t_Layout = layout;
            getWindows();
            return;
        }
        ERArray<int[]> tlay = new ERArray<int[]>(layout.getLayout(0));
        logLayout(0, tlay);

        // When a child exists, layout 0 is sent to windows.get(0). The parent's own view gets it
        // only when that call throws, in which case the child is dropped first.
        if (windows.size() > 0){
            try{
                JavaScriptObject twin = windows.get(0);        
                makeLayoutJS(twin, tlay, layout.getLayoutDescs(0));
            } catch (JavaScriptException e){
                windows.remove(0);
                childcount--;
                mView.makeLayout(tlay, new ERArray<String>(layout.getLayoutDescs(0)));
            }
        }
        else {// no children
            mView.makeLayout(tlay, new ERArray<String>(layout.getLayoutDescs(0)));
        }
    };

    private native void windowRequestJS(JavaScriptObject target, int nP, String strP) /*-{
        target.epviewerye.@com.calretro.epvweb.client.EPVWindowManager::windowRequest(ILjava/lang/String;)(nP, strP);
    }-*/;

    /**
     * -2 strips three "|"-separated fields first, and -3 (used by redetect) matches no branch, so
     * nothing happens beyond the log line.
     */
    void windowRequest(int nP, String strP){
        //nP#-1 | to new window strP
        //nP#0 overwrite this window | to this
        //nP#>0 | send strP to window at index (nP-1)
        EPVWebViewer.jsConsoleLog("Request:" + nP + "|" + strP);
        if (nP == -1){
            openWindow(strP, "");
        }
        else if (nP == 0){
            overwriteWindow(strP);
        }
        else if (nP == -2){
            // Example: "a|b|c|cSeriesID=5" becomes "cSeriesID=5" after the three cuts.
            strP = strP.substring(strP.indexOf("|") + 1);
            strP = strP.substring(strP.indexOf("|") + 1);
            strP = strP.substring(strP.indexOf("|") + 1);
            openWindow(strP, "");
        }
        else if (nP > 0){
            // nP 1 targets windows.get(0), which runs overwriteWindow on the string.
            overwriteWindowJS(strP, windows.get(nP-1));
        }
    };

    void openWindow(String strP, String strP2){
        if (childcount == 3) return;
        // The new child is described by the parent's inner size at position 0,0.
        MyWindow mw = new MyWindow(getWidth(), getHeight(), 0, 0);
        openWindow(strP, strP2, mw);
    }

    /**
     * Builds the child URL, opens the popup under a unique "EPVWebViewerChild_<n>" name and
     * registers it. twin supplies the size and position, and a null twin opens nothing.
     */
    void openWindow(String strP, String strP2, MyWindow twin){
        if (twin == null) return;
        EPVWebViewer.jsConsoleLog("opening child at x:" + twin.px + " y:" + twin.py);
        String url;
        int index = getIndex();
        // Resets the document's state for this index before a new child takes it over.
        EPVWebViewer.erdoc.lostChild(index);
        if (!EPVWebViewer.BASE_EMBEDDED) url = "/EPVWeb/EPVWeb.jsp?cChild=1&" + strP;
        else url = "/Evo/?cChild=1&" + strP;
        if (isIE()){
            // IE outside the embedded base rebuilds the viewer URL. Example: getUrl "/x?a=1" and
            // strP "cSeriesID=5" give "/x?cSeriesID=5&cChild=1&a=1".
            if (!EPVWebViewer.BASE_EMBEDDED) url = mViewer.getUrl().substring(0, mViewer.getUrl().indexOf("?") + 1) + strP + "&cChild=1&" + mViewer.getUrl().substring(mViewer.getUrl().indexOf("?") + 1);
            else url = "/Evo/?cChild=1&" + strP + "&batchUrl=" + URL.encodeQueryString(mViewer.getEPServBatchUrl());
        }

        // Covers an empty strP. Example: "/Evo/?cChild=1&" becomes "/Evo/?cChild=1".
        if (url.endsWith("&")) url = url.substring(0, url.length() - 1);
        if (!strP2.equals("")) url += "&" + strP2;
        String name = "EPVWebViewerChild_" + index;

        JavaScriptObject win;
        if (!isIE() && !isIceweasel()){
            // Other browsers open at 640x480 at the twin position. IE and Iceweasel use the twin's
            // size and divide its left by the pixel ratio.
            win = openWindow(url, name, 640, 480, twin.px, twin.py);
        }
        else {
            EPVWebViewer.jsConsoleLog("IE or Iceweasel openwindow");
            win = openWindow(url, name, twin.sx, twin.sy, Math.round(twin.px/getDevicePixelRatio()), twin.py);
        }
        if (win == null) return; //popup blocker
        windows.add(win);

        // The handle was just added, so the search finds it and the twin records the child number.
        for(int i = 0; i < windows.size(); i++){
            if(windows.get(i).equals(win)){
                twin.index = index;
                break;
            }
        }
        // Marks the twin as occupied.
        twin.free = false;
        childcount++;
    };
	
	/**
	 * Runs byebyeParent on the manager registered in this same window.
	 */
	public native void byebye()/*-{
		$wnd.epviewerye.@com.calretro.epvweb.client.EPVWindowManager::byebyeParent()();
	}-*/;
	
	public static boolean m_bParentClosing = false;
	public void byebyeParent(){
		// Set first, so windowClosing calls caused by the closes below leave the list alone while
		// it is iterated.
		m_bParentClosing = true;
		for(int i=0; i<windows.size(); i++)
		{
			closeChild(windows.get(i));
		}
		
		windows.clear();
		
	}
	
	/**
	 * Skips null or undefined handles. It does not change windows or childcount.
	 */
	private native void closeChild(JavaScriptObject target) /*-{
		if(target) target.close();
	}-*/;
	
	private native String getMyName() /*-{
        return $wnd.name;
    }-*/;

    /**
     * Returns 0 for the parent or an unnamed window, otherwise the child number. Example:
     * "EPVWebViewerChild_2" gives 2.
     */
    public int getID(){
        String n = getMyName();
        EPVWebViewer.jsConsoleLog("MyName: " + n);
        if (n == null || n == "") return 0;
        else{
            int ret = 0;
            if (n.indexOf("EPVWebViewerChild_") == -1) return 0;
            ret = Integer.parseInt(n.substring(n.indexOf("_") + 1));
            return ret;
        }
    };

    /**
     * A child has no children list, so it reports the opener's count.
     */
    public int getChildCount(){
        if (!child) return childcount;
        else{
            return getChildCountJS(window);
        }
    };
    private native int getChildCountJS(JavaScriptObject child) /*-{
        var ret = child.epviewerye.@com.calretro.epvweb.client.EPVWindowManager::getChildCount()();
        return ret;
    }-*/;
	
    /**
     * A string starting with "|" is placed into the current layout. Anything else resets the view
     * before navigating.
     */
    public void overwriteWindow(String strP){
        if (!strP.startsWith("|")) {
			mView.Reset();
			mView.GoTo(strP);
		}
        else{
			mView.GoToInLayout(strP);
        }
    };

    private native void overwriteWindowJS(String strP, JavaScriptObject target) /*-{
        target.epviewerye.@com.calretro.epvweb.client.EPVWindowManager::overwriteWindow(Ljava/lang/String;)(strP);
    }-*/;


    /**
     * Saves the monitor setup asynchronously under m_sBrowser. The result is only logged, and the
     * END line is logged before the callback runs.
     */
    public void saveSetup(){
        EPVWebMonitorSetup save = makeMonitorSetup();
        EPVWebViewer.jsConsoleLog("saveSetup START|" + m_sBrowser);
		
        EPVWebViewer.getMonitorService().saveSetup(m_sBrowser, save, new AsyncCallback<Void>(){
            public void onSuccess(Void result){
                EPVWebViewer.jsConsoleLog("saveSetup Callback SUCCESS");
            }
            public void onFailure(Throwable caught){
                caught.printStackTrace();
                EPVWebViewer.jsConsoleLog("saveSetup Callback FAILURE:" + caught);
            }
        });
		
        EPVWebViewer.jsConsoleLog("saveSetup END|" + m_sBrowser);
		
    };

    /**
     * A null result leaves monitors undetected. Each saved monitor is added to the view, and the
     * one with content 0 becomes the current window.
     */
    void setupLoaded(EPVWebMonitorSetup result){
        if (result == null){
            m_bMonitorsDetected = false;
            return;
        }

        for (int i = 0; i < result.monitors.size(); i++){
            MyMonitor temp = result.monitors.get(i);
            mView.addWindow(temp.width, temp.height, temp.left, temp.top);
            if (temp.content == 0) mView.setCurrentWindow(temp.width, temp.height, temp.left, temp.top);
        }
        // checkSetup returns only 0 or 2, so the check == 1 branch is not reached.
        int check = checkSetup();
        if (check == 0) {m_bMonitorsDetected = true;}
        else if (check == 1){ m_bMonitorsDetected = true;}
        else {
            mView.clearWindows();
            m_bMonitorsDetected = false;
            // On the startup path, a failed check starts live detection once; the flag is cleared
            // before getWindows so it does not repeat.
            if (epserv_startup_getsetup){
                epserv_startup_getsetup = false;
                getWindows();
            }
        }
    };

    /**
     * Same steps as setupLoaded, but it also logs the user and then sends a pending default-layout
     * load once.
     */
    final void getSetup(EPVWebMonitorSetup result){
        if (result == null){
            m_bMonitorsDetected = false;
            return;
        }
		
		EPVWebViewer.jsConsoleLog("getSetup USER:"+result.user);
		        
        for (int i = 0; i < result.monitors.size(); i++){
            MyMonitor temp = result.monitors.get(i);
            mView.addWindow(temp.width, temp.height, temp.left, temp.top);
            if (temp.content == 0) mView.setCurrentWindow(temp.width, temp.height, temp.left, temp.top);


        }
        int check = checkSetup();
        if (check == 0) m_bMonitorsDetected = true;
        else if (check == 1){
            m_bMonitorsDetected = true;
        }
        else {
            mView.clearWindows();
            m_bMonitorsDetected = false;
            if (epserv_startup_getsetup){
                epserv_startup_getsetup = false;
                getWindows();
            }
        }
        // Checked after the monitor setup is applied, so the layout load follows the monitor
        // check.
        if (m_bGetLayoutRequest){
            m_bGetLayoutRequest = false;
            mViewer.ChannelControl(24, 0, "COMPUTER_DEFAULT");
        }
    };

    boolean epserv_startup_getsetup = false;
    boolean setup_failed = false;
    /**
     * After a failed setup it goes straight to live detection. Otherwise it marks startup and
     * calls getSetup().
     */
    public void getSetupEPSERV(){
        if (setup_failed) getWindows();
        else {
            epserv_startup_getsetup = true;
            getSetup();
        }
    }
    boolean m_bGetLayoutRequest = false;
    /**
     * Sets the flag only. The request is sent later by getSetup(EPVWebMonitorSetup).
     */
    public void getLayoutRequest(){
        m_bGetLayoutRequest = true;
    };

    /**
     * Only marks the monitors as detected and fetches nothing.
     */
    public void getSetup(){
        m_bMonitorsDetected = true;
    }

    /**
     * Encodes each known window as a MyMonitor: 0 for the current window, 1 for a window with an
     * index, -1 for others, and -2 for a forbidden window whatever else is true.
     */
    public EPVWebMonitorSetup makeMonitorSetup(){
        EPVWebMonitorSetup ret = new EPVWebMonitorSetup();

        ERArray<MyWindow> list = mView.getWindowsArray();
        MyWindow current = mView.getCurrentWindow();

        for (int i = 0; i < list.size(); i++){
            MyWindow temp = list.get(i);

            int c;
            if (temp.equals(current)) c = 0;
            else if (temp.index != -1) c = 1;
            else c = -1;

            if(temp.forbidden) c = -2;

            ret.monitors.add(new MyMonitor(temp.px, temp.py, temp.sx, temp.sy, c));
        }
        // A current window missing from the list is appended with code 0, so the current window is
        // saved even when it is not in the list.
        boolean nocurr = true;
        for (int i = 0; i < list.size(); i++){
            if (list.get(i).equals(current)){
                nocurr = false;
                break;
            }
        }
        if (nocurr && current != null){
            ret.monitors.add(new MyMonitor(current.px, current.py, current.sx, current.sy, 0));
        }

        return ret;
    };

    /**
     * Clears the known monitors and the detected flag. The windowRequest(-3) call only logs, since
     * no branch handles -3.
     */
    public void redetect(){
        if (child) return;
		mView.clearWindows();
		m_bMonitorsDetected = false;
		windowRequest(-3,"");
    };

    /**
     * The JavaScriptObject overloads ignore their argument and read the current window. This one
     * gives screenTop minus 10.
     */
    private native int getTop(JavaScriptObject temp)/*-{
		return $wnd.screenTop-10;
    }-*/;
    private native int getTop()/*-{
		return $wnd.screenTop;
    }-*/;

    private native int getLeft(JavaScriptObject temp)/*-{
		return $wnd.screenLeft;
    }-*/;
    /**
     * Reads screenX, while the overload with an argument reads screenLeft.
     */
    private native int getLeft()/*-{
        return $wnd.screenX;
    }-*/;

    private native int getHeight(JavaScriptObject temp)/*-{
        return $wnd.innerHeight;
    }-*/;
    private native int getHeight()/*-{
        return $wnd.innerHeight;
    }-*/;

    private native int getWidth(JavaScriptObject temp)/*-{
        return $wnd.innerWidth;
    }-*/;
    private native int getWidth()/*-{
        return $wnd.innerWidth;
    }-*/;

    /**
     * True when a and b differ by at most 1. Example: 1920 vs 1919 is true; 1920 vs 1917 is false.
     */
    private boolean stupidRounding(int a, int b){
        if (a != b && a != b + 1 && a != b - 1){
            return false;
        }
        return true;
    }

    /**
     * Returns 0 when the parent's top-left corner lies inside the saved current window and its
     * inner size matches that window within one pixel, and 2 otherwise. mView.getCurrentWindow()
     * must not be null.
     */
    private int checkSetup(){
        EPVWebViewer.jsConsoleLog("checking loaded setup");
        int ret = 0;
        EPVWebViewer.jsConsoleLog("geting parents position: left=" + getLeft() + " top=" + getTop());
        // Converts CSS pixels to device pixels. Example: screenX 960 at ratio 2 gives 1920, which
        // lies inside a current window with px 1920 and sx 1920.
        int left = (int)(getLeft() * getDevicePixelRatio());
        int top = (int)(getTop() * getDevicePixelRatio());
        MyWindow cur = mView.getCurrentWindow();

        if (left >= cur.px && left < (cur.px + cur.sx) && top >= cur.py && top < (cur.py + cur.sy)){
            if (stupidRounding(cur.sx, (int)(getWidth() * getDevicePixelRatio())) && stupidRounding(cur.sy, (int)(getHeight() * getDevicePixelRatio()))){
                ret = 0;
            }
            else ret = 2;
        }
        else ret = 2;
        EPVWebViewer.jsConsoleLog("checking loaded setup result:" + ret);
        return ret;
    }

    /**
     * Asks each child to clear its document. A child whose call throws is removed from the list
     * and the count.
     */
    public void clearDocChildren(){
        for (int i = 0; i < windows.size(); i++){
            try{
                clearDocIEJS(windows.get(i));
            }catch (JavaScriptException e){
                EPVWebViewer.jsConsoleLog("Exception with child, disowning the bastard");
                windows.remove(i);
                childcount--;
            }
        }
    };

    public void loadDocChildren(String urls){
        for (int i = 0; i < windows.size(); i++){
            loadDocIEJS(urls, windows.get(i));
        }
    };

    /**
     * Builds a settings copy from ERSettings.settings and adds its lists before handing it to the
     * calling window.
     */
    public Object getSettings(){
        EPVUserSettingsData ret = new EPVUserSettingsData(ERSettings.settings);
        ret.addLists();
        return ret;
    }

    /**
     * Reads the opener's settings, so it is meant for a child.
     */
    public Object getSettingsJS(){
        return getSettingsJS(window);
    }

    private native Object getSettingsJS(JavaScriptObject p) /*-{
        return p.epviewerye.@com.calretro.epvweb.client.EPVWindowManager::getSettings()();
    }-*/;


    /**
     * Same relay as addReport; every window passes the settings object to settingsLoaded.
     */
    public void updateSettings(Object u, String origin){
        mViewer.clientLog("updateSettings(settings," + origin + ") call");
        if (child){
            mViewer.settingsLoaded((EPVUserSettingsData)u);
        }
        else{
            mViewer.settingsLoaded((EPVUserSettingsData)u);
            for (int i = 0; i < windows.size(); i++){
                if (!getName(windows.get(i)).equals(origin)){
                    mViewer.clientLog("updateSettingsJS(settings,window) calling for " + getName(windows.get(i)));
                    updateSettingsJS(u, windows.get(i));
                }
            }
        }
    }

    public void updateSettingsJS(Object u){
        mViewer.clientLog("updateSettingsJS(settings) call");
        if (child) updateSettingsJS(u, window);
        else{
            for (int i = 0; i < windows.size(); i++){
                updateSettingsJS(u, windows.get(i));
            }
        }
    }

    private native void updateSettingsJS(Object settings, JavaScriptObject target) /*-{
        target.epviewerye.@com.calretro.epvweb.client.EPVWindowManager::updateSettings(Ljava/lang/Object;Ljava/lang/String;)(settings, $wnd.name);
    }-*/;


    private native Object getLayoutsDescsJS(JavaScriptObject child) /*-{
        return child.epviewerye.@com.calretro.epvweb.client.EPVWindowManager::getLayoutsDescsJS_copy()();
    }-*/;

    private native Object getLayoutsJS(JavaScriptObject child) /*-{
        return child.epviewerye.@com.calretro.epvweb.client.EPVWindowManager::getLayoutsJS_copy()();
    }-*/;

    /**
     * In the parent this collects its own descriptions followed by each child's answer from
     * getLayoutsDescsJS_copy.
     */
    public Object getLayoutsDescs(){
        if (child) return mView.getLayoutDescs();
        else{
            ERArray<ERArray<String>> ret = new ERArray<ERArray<String>>();
            ret.add(mView.getLayoutDescs());
            for (int i = 0; i < windows.size(); i++){
                ret.add((ERArray<String>)getLayoutsDescsJS(windows.get(i)));
            }
            return ret;
        }
    }

    public Object getLayouts(){
        if (child) return mView.getLayout();
        else{
            ERArray<ERArray<int[]>> ret = new ERArray<ERArray<int[]>>();
            ret.add(mView.getLayout());
            for (int i = 0; i < windows.size(); i++){
                ret.add((ERArray<int[]>)getLayoutsJS(windows.get(i)));
            }
            return ret;
        }
    }

    /**
     * Answers a descriptions query. It asks the first child when one exists and copies the strings
     * into a new array in this window. If the call throws, or there is no child, it uses this
     * window's own descriptions.
     */
    public ERArray<ERArray<String>> getLayoutsDescsJS_copy(){
        ERArray<ERArray<String>> ret = new ERArray<ERArray<String>>();
        if (windows.size() > 0){
            try{
                @SuppressWarnings("unchecked")
				ERArray<String> ch = (ERArray<String>)getLayoutsDescsJS(windows.get(0));
                ERArray<String> temp = new ERArray<String>();

                for (int j = 0; j < ch.size(); j++){
                    String tint = ch.get(j);
                    temp.add(tint);
                }
                ret.add(temp);
            }
            catch(JavaScriptException e){
                ret.add(mView.getLayoutDescs());
            }
        }
        else ret.add(mView.getLayoutDescs());
        return ret;
    };

    /**
     * Like getLayoutsDescsJS_copy, but it copies each int row. A null answer from the child is
     * replaced by the default rows {0} and {1,1}.
     */
    public ERArray<ERArray<int[]>> getLayoutsJS_copy(){
        ERArray<ERArray<int[]>> ret = new ERArray<ERArray<int[]>>();
        if (windows.size() > 0){
            try{
				@SuppressWarnings("unchecked")
				ERArray<int[]> ch = (ERArray<int[]>)getLayoutsJS(windows.get(0));
                ERArray<int[]> temp = new ERArray<int[]>();
                if (ch == null){
                    ch = new ERArray<int[]>();
                    ch.add(new int[]{0});
                    ch.add(new int[]{1, 1});
                }
                for (int j = 0; j < ch.size(); j++){
                    int s = ch.get(j).length;
                    int[] tint = new int[s];
                    for (int k = 0; k < s; k++){tint[k] = ch.get(j)[k];}
                    temp.add(tint);
                }
				ret.add(temp);
			}
            catch(JavaScriptException e){
                ret.add(mView.getLayout());
            }
        }
        else ret.add(mView.getLayout());
        return ret;
    };

    /**
     * A child asks the opener. The parent returns its own layout followed by each child's.
     */
    public Object getLayoutsJS(){
        ERArray<ERArray<int[]>> ret = new ERArray<ERArray<int[]>>();
        if (child) return getLayoutsJS(window);
        else{
            ret.add(mView.getLayout());
            for (int i = 0; i < windows.size(); i++){
                ret.add((ERArray<int[]>)getLayoutsJS(windows.get(i)));
            }
            return ret;
        }
    }


    public Object getMyWindows(){
        return mView.getWindowsArray();
    }

    private native Object getMyWindowsJS(JavaScriptObject child) /*-{
        return child.epviewerye.@com.calretro.epvweb.client.EPVWindowManager::getMyWindows()();

    }-*/;

    /**
     * Only a child gets an answer, from the opener's view. The parent logs an error and gets null.
     */
    public Object getMyWindowsJS(){
        if (child) return getMyWindowsJS(window);
        else {
            mViewer.clientLog("ERROR, parent window asking for windows array");
            return null;
        }
    };

    public Object getCurrentWindow(){
        return mView.getCurrentWindow();
    }

    private native Object getCurrentWindowJS(JavaScriptObject child) /*-{
        return child.epviewerye.@com.calretro.epvweb.client.EPVWindowManager::getCurrentWindow()();
    }-*/;

    /**
     * Same rule as getMyWindowsJS, for the current window.
     */
    public Object getCurrentWindowJS(){
        if (child) return getCurrentWindowJS(window);
        else {
            mViewer.clientLog("ERROR, parent window asking for current window");
            return null;
        }
    };


    public void redoMonitorSelector(){
        mView.redoMonitorSelector();
    }

    private static native void redoMonitorSelectorJS(JavaScriptObject p) /*-{
        p.epviewerye.@com.calretro.epvweb.client.EPVWindowManager::redoMonitorSelector()();
    }-*/;

    /**
     * Rebuilds the monitor selector in each child.
     */
    private static void redoMonitorSelectorJS(){
        for (int i = 0; i < windows.size(); ++i){
            redoMonitorSelectorJS(windows.get(i));
        }
    }

    /**
     * Returns false when the target has no registered manager.
     */
    private static native boolean haveMonitorSelectJS(JavaScriptObject p) /*-{
	    if(p.epviewerye) return p.epviewerye.@com.calretro.epvweb.client.EPVWindowManager::haveMonitorSelect()();
		return false;
    }-*/;

    public boolean haveMonitorSelect(){
        return mView.MonSelect();
    }

    /**
     * Does nothing outside IE. A child sends to its opener, and the parent sends to every child.
     */
    public void shareAnnotationIEJS(Object annotation) {
        if(!isIE()) return;
        if (child) shareAnnotationIEJS(annotation,window);
        else {   
            for (int i = 0; i < windows.size(); i++) {
                shareAnnotationIEJS(annotation,windows.get(i));
            }
        }
        mViewer.clientLog("Annotation shared");
    };

    private native void shareAnnotationIEJS(Object annotation, JavaScriptObject owner) /*-{
        owner.epviewerye.@com.calretro.epvweb.client.EPVWindowManager::shareAnnotationIE(Ljava/lang/Object;Ljava/lang/String;)(annotation,$wnd.name);
    }-*/;

    /**
     * Same relay as addReport, with the annotation added to each view.
     */
    public void shareAnnotationIE(Object o, String newowner) {
        mViewer.clientLog("Annotation recieved");
        if (child) {
            mView.addAnnotationIE(o);
        }
        else {
            mView.addAnnotationIE(o);
            for (int i = 0; i < windows.size(); i++) {
                if (!EPVWindowManager.getName(windows.get(i)).equals(newowner)) {
                    shareAnnotationIEJS(o, windows.get(i));
                }
            }
        }
    };

    /**
     * Receives a child's log text and writes it prefixed by the sender's window name.
     */
    public void parentLog(Object message, String origin){
        mViewer.clientLog(origin + ": " + (String)message);
    };

    private native void parentLogJS(Object s, JavaScriptObject child) /*-{
        child.epviewerye.@com.calretro.epvweb.client.EPVWindowManager::parentLog(Ljava/lang/Object;Ljava/lang/String;)(s, $wnd.name);
    }-*/;

    /**
     * Sends the text to the opener, so it is meant for a child.
     */
    public void parentLogJS(Object s){
        parentLogJS(s, window);
    }


    public void inactivate(boolean b){
        mViewer.m_bLoggedOut = b;
    };

    /**
     * Sets the logged-out flag in each child. The parent's own flag is left unchanged.
     */
    public void inactivateJS(boolean b){
        for (int i = 0; i < windows.size(); i++){
            inactivateJS(windows.get(i), b);
        }
    }

    public native void inactivateJS(JavaScriptObject p, boolean b) /*-{
        p.epviewerye.@com.calretro.epvweb.client.EPVWindowManager::inactivate(Z)(b);
    }-*/;


    /**
     * Builds the URL the same way as openWindow, but with no size, position, child limit, trailing
     * "&" removal or extra parameters.
     */
    private void openWindowHandheld(String strP){
        mViewer.clientLog("openWindowHandheld " + strP);
        String url;
        int index = getIndex();
        EPVWebViewer.erdoc.lostChild(index);
        if (!EPVWebViewer.BASE_EMBEDDED) url = "/EPVWeb/EPVWeb.jsp?cChild=1&" + strP;
        else url = "/Evo/?cChild=1&" + strP;

        if (isIE()){
            if (!EPVWebViewer.BASE_EMBEDDED) {
				url = mViewer.getUrl().substring(0, mViewer.getUrl().indexOf("?") + 1) + strP + "&cChild=1&" + mViewer.getUrl().substring(mViewer.getUrl().indexOf("?") + 1);
			}
            else {
				url = "/Evo/?cChild=1&" + strP + "&batchUrl="+URL.encodeQueryString(mViewer.getEPServBatchUrl());
			}
        }

        String name = "EPVWebViewerChild_" + index;
        JavaScriptObject win = openWindowHandheld(url, name);

        // A null handle is reported to the user instead of being registered.
        if (win == null) {
            Window.alert("This website requires popups to be enabled!");
            return;
        }
        windows.add(win);
        childcount++;
    };

    private native void debugOnbeforeunload(JavaScriptObject win)/*-{
		$wnd.setTimeout(function(){$wnd.jsConsoleLog('window.onbeforeunload()');win.close();},100);
	}-*/;

    private native JavaScriptObject openWindowHandheld(String url, String name) /*-{
        var win = $wnd.open(url, name, "");//no window features: opens like a normal tab
        return win;
    }-*/;

	/**
	 * Navigates only by series id; the other two GoTo arguments are null.
	 */
	public void openSeries(String seriesID){
		mView.GoTo(null,seriesID,null);
	}
	
    /**
     * Handheld windows first drop stale tabs. With no children the series opens in a new window.
     * Otherwise every child is told to open it, and a child that throws is dropped; if that leaves
     * none, a new window is opened and the method returns.
     */
    public void openSeriesJS(String seriesID){
        if (isHandheld()) cleanupChildren();
        if (childcount == 0){
            // Popup route when window opening is allowed and the device is not handheld; otherwise
            // it uses a plain tab.
            if (!isHandheld() && ERSettings.ENABLE_WINDOW_OPEN){
                windowRequest(-1, "cSeriesID=" + seriesID);
            }
            else{
                openWindowHandheld("cSeriesID=" + seriesID);
            }
        }
        else {
            mViewer.clientLog("there is a child");
            for (int i = 0; i < windows.size(); i++){
                try{
                    openSeriesJS(windows.get(i), seriesID);
                }
                catch(JavaScriptException e){
                    EPVWebViewer.jsConsoleLog("Exception with child, disowning the bastard");
                    windows.remove(i);
                    childcount--;

                    if (childcount == 0){
                        if (!isHandheld() && ERSettings.ENABLE_WINDOW_OPEN){
                            windowRequest(-1, "cSeriesID=" + seriesID);
                        }
                        else{
                            openWindowHandheld("cSeriesID=" + seriesID);
                        }
                        return;
                    }
                }
            }
        }
    };
	
	/**
	 * Same flow as openSeriesJS, using key image parameters. The new-window route carries only the
	 * id and position 0, not keyimagemode.
	 */
	public void openKeyImageJS(String keyImageID, boolean keyimagemode){
        if (isHandheld()) cleanupChildren();
        if(childcount == 0){
            if (!isHandheld() && ERSettings.ENABLE_WINDOW_OPEN){
                windowRequest(-1, "cStudyPOS=0&cKeyImage=" + keyImageID);
            }
            else{
                openWindowHandheld("cStudyPOS=0&cKeyImage=" + keyImageID);
            }
        }
        else{
			for (int i = 0; i < windows.size(); i++){
                try{
                    openKeyImageJS(windows.get(i), keyImageID, keyimagemode);
                }
                catch(JavaScriptException e){
                    EPVWebViewer.jsConsoleLog("Exception with child, disowning the bastard");
                    windows.remove(i);
                    childcount--;
					if (childcount == 0){
						if (!isHandheld() && ERSettings.ENABLE_WINDOW_OPEN){
						    windowRequest(-1, "cStudyPOS=0&cKeyImage=" + keyImageID);
						}
						else{
						    openWindowHandheld("cStudyPOS=0&cKeyImage=" + keyImageID);
						}
						return;
					}
                }
            }
        }
	}

	/**
	 * The mode is set before navigation, so GoToKeyImage runs with the new mode.
	 */
	public void openKeyImage(String keyImageID, boolean keyimagemode){
		mViewer.m_bKeyImageViewMode = keyimagemode;
		mView.GoToKeyImage(keyImageID);
	}
	
	private native void openSeriesJS(JavaScriptObject target, String seriesID) /*-{
        target.epviewerye.@com.calretro.epvweb.client.EPVWindowManager::openSeries(Ljava/lang/String;)(seriesID);

    }-*/;
	private native void openKeyImageJS(JavaScriptObject target, String keyImageID, boolean keyimagemode) /*-{
        target.epviewerye.@com.calretro.epvweb.client.EPVWindowManager::openKeyImage(Ljava/lang/String;Z)(keyImageID,keyimagemode);

    }-*/;

	/**
	 * A child asks its opener to leave key image mode. The opener then resets itself and tells
	 * every child, including the sender.
	 */
	public void keyImageOffJS(){
		mViewer.ChannelControl(1234,0," keyImageOffJS() call, child:"+child+" size:"+windows.size());
		if(child) keyImageOffJS(window);
		else{
			for(int i=0; i<windows.size(); i++){
				keyImageOffJS(windows.get(i));
				mViewer.ChannelControl(1234,0,"telling keyImageOffJS("+i+")");
			}
		}
	}
	public native void keyImageOffJS(JavaScriptObject target) /*-{
		target.epviewerye.@com.calretro.epvweb.client.EPVWindowManager::keyImageOff()();
	}-*/;
	/**
	 * Leaves key image mode and restores the layout. Only the parent forwards, so a child
	 * receiving it does not send it on.
	 */
	public void keyImageOff(){
		mViewer.ChannelControl(1234,0," keyImageOff() call");
		mViewer.m_bKeyImageViewMode = false;
		mView.restoreLayout();
		if (!child){
			for (int i = 0; i < windows.size(); i++){
				keyImageOffJS(windows.get(i));
				mViewer.ChannelControl(1234,0,"telling keyImageOffJS("+i+")");
            }
        }
	}

    public void SeriesSelectorView(){
        mView.SeriesSelectorView();
    };

    /**
     * Parent-side broadcast; the parent's own view is not switched here.
     */
    public void SeriesSelectorViewJS(){
        for (int i = 0; i < windows.size(); i++){
            SeriesSelectorViewJS(windows.get(i));
        }
    };

    private native void SeriesSelectorViewJS(JavaScriptObject child) /*-{
        child.epviewerye.@com.calretro.epvweb.client.EPVWindowManager::SeriesSelectorView()();
    }-*/;

    /**
     * Sends the save through the opener, so the channel request goes out from the parent window.
     */
    public void saveLayoutJS(Object name){
        saveLayoutJS(name, window);
    }

    public void saveLayout(Object name){
        mViewer.ChannelControl(23, 0, name);
    }

    private native void saveLayoutJS(Object name, JavaScriptObject target) /*-{
        target.epviewerye.@com.calretro.epvweb.client.EPVWindowManager::saveLayout(Ljava/lang/Object;)(name);
    }-*/;

    /**
     * Sends the load through the opener, as saveLayoutJS does.
     */
    public void loadLayoutJS(Object name){
        loadLayoutJS(name, window);
    }

    public void loadLayout(Object name){
        mViewer.ChannelControl(24, 0, name);
    }

    private native void loadLayoutJS(Object name, JavaScriptObject target) /*-{
        target.epviewerye.@com.calretro.epvweb.client.EPVWindowManager::loadLayout(Ljava/lang/Object;)(name);
    }-*/;

    /**
     * The parent applies the hanging pairing and then tells each child. A child instead sends it
     * to its opener's applyHanging, which applies it and relays it to the other children.
     */
    public void applyHangingJS(){
        if (child) applyHangingJS(window);
        else {
            mView.makeHangingPairing();
            for (int i = 0; i < windows.size(); i++){
                applyHangingJS(windows.get(i));
            }
        }
    }

    public void applyHanging(String origin){
        if (child) mView.makeHangingPairing();
        else {
            mView.makeHangingPairing();
            for (int i = 0; i < windows.size(); i++){
                if (!getName(windows.get(i)).equals(origin)){
                    applyHangingJS(windows.get(i));
                }
            }
        }
    }

    private native void applyHangingJS(JavaScriptObject child) /*-{
        child.epviewerye.@com.calretro.epvweb.client.EPVWindowManager::applyHanging(Ljava/lang/String;)($wnd.name);
    }-*/;

    /**
     * Pushes the given document object to each child.
     */
    public void distributeNewDocJS(Object o){
        mViewer.clientLog("distributing new doc");
        for (int i = 0; i < windows.size(); i++){
            distributeNewDocJS(windows.get(i), o);
        }
    }

    private native void distributeNewDocJS(JavaScriptObject target, Object o) /*-{
        target.epviewerye.@com.calretro.epvweb.client.EPVWindowManager::distributeNewDoc(Ljava/lang/Object;)(o);
    }-*/;

    /**
     * Replaces this window's static EPVWebViewer.erdoc with the received object, which must be an
     * ERDocClient.
     */
    public void distributeNewDoc(Object o){
        mViewer.clientLog("recieved new doc");
        EPVWebViewer.erdoc = (ERDocClient)o;
    }

}
