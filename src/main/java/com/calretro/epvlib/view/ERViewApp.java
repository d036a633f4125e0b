/*
 * Services the host application provides to the view layer: logging, alerts, generic command and
 * channel calls, keyword list loading, configuration queries and build information, plus timers
 * from ERTimerFactory.
 */
package com.calretro.epvlib.view;

import com.calretro.epvlib.erbase.ERTimerFactory;
import com.calretro.epvlib.hanging.CKeywordGlobals;
import com.calretro.epvlib.hanging.CKeywordListData;

import java.util.Map;

public interface ERViewApp extends ERTimerFactory
{    
	public void clientLog(String message);
    public void alert (String message);
    /**
     * ERWidget calls this with command 16 and the string CLEAR on moves that no child handled.
     */
    public int AppControl (int command, int value, String strValue);
    public Object ChannelControl (int type, int value, Object data);
    public boolean isHandheld();
    public boolean GetKeywordLists(String keywords, CKeywordGlobals KeywordGlobals, Map< String, CKeywordListData > keyword_list_datas);
    public boolean HasLocalXml();
    public String GetDefault();
	public String[] GetBuildInfo();
}
