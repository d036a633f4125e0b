/*
 * Builds log events that record a viewer profile copy from a source to a target, each given by a
 * type and a name. The success factory turns each setting path to reset or copy into a readable
 * label through the metadata map, falling back to the raw path. Multi-valued settings become one
 * "label(subName)" entry per sub-name. The failure factory raises the priority to error and
 * appends the given message instead. Both factories build their text from the same parameter
 * object, which the event also keeps for getParam.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProfileParam;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProfileParamMulti;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.ViewerProfileTagMeta;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.LogPriorities;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CopyProfileEvent extends LogToFileEvent
{
    private static final long serialVersionUID = 1L;
    private SettingProfileParam param;
    
    /**
     * Leaves param null; the factories use the four-argument constructor instead.
     */
    protected CopyProfileEvent ()
    {
    }

    protected CopyProfileEvent (String ident, String userId, String sessionId, SettingProfileParam param)
    {
        super(ident, EventType.COPY_VIEWER_PROFILE, userId, sessionId);
        
        this.param = param;
    }

    public SettingProfileParam getParam()
    {
        return param;
    }
    
    public static CopyProfileEvent createSuccessfulEvent (String ident, String userId, String sessionId, SettingProfileParam param, Map<String, ViewerProfileTagMeta> settingMetaMap)        
    {
        CopyProfileEvent event = new CopyProfileEvent(ident, userId, sessionId, param);
        // Sets drop duplicate labels, so two paths whose metadata share one name appear once.
        // HashSet order is unspecified, so the logged order can vary between runs.
        Set<String> resetSet = new HashSet<String>();

        for (String path : param.getSettingsToReset().getSingleList())
        {
            ViewerProfileTagMeta meta = settingMetaMap.get(path);
            // A path missing from the map, or mapped to metadata with a null name, is logged under
            // the path itself.
            String name = meta == null? null: meta.getName();
            
            resetSet.add(name == null? path : name);
        }
        for (SettingProfileParamMulti multi : param.getSettingsToReset().getMultiList())
        {
            String path = multi.getPath();
            ViewerProfileTagMeta meta = settingMetaMap.get(path);
            String name = meta == null? null: meta.getName();
            
            for (String subName : multi.getNameList())
            {
                // For example, path "p" whose metadata name is "Layout" with sub-names "x" and "y"
                // adds "Layout(x)" and "Layout(y)". A multi entry with an empty name list adds
                // nothing.
                resetSet.add(((name == null? path : name) + "(" + subName + ")"));
            }
        }
        
        Set<String> copySet = new HashSet<String>();
        for (String path : param.getSettingsToCopy().getSingleList())
        {
            ViewerProfileTagMeta meta = settingMetaMap.get(path);
            String name = meta == null? null: meta.getName();
            
            copySet.add(name == null? path : name);
        }
        for (SettingProfileParamMulti multi : param.getSettingsToCopy().getMultiList())
        {
            String path = multi.getPath();
            ViewerProfileTagMeta meta = settingMetaMap.get(path);
            String name = meta == null? null: meta.getName();
            
            for (String subName : multi.getNameList())
            {
                copySet.add(((name == null? path : name) + "(" + subName + ")"));
            }
        }
        
        // The sets print in their toString form, such as "[A, B]". The types are lowercased, so a
        // toString of "USER" prints as "user".
        event.setInformation("Viewer profile copy from " + param.getFromType().toString().toLowerCase() + 
                " " + param.getFromName() + " to " + param.getToType().toString().toLowerCase() + 
                " " + param.getToName() + 
                " Reset: " + resetSet + " Copy: " + copySet);

        return event;
    }
    
    public static CopyProfileEvent createExceptionEvent (String ident, String userId, String sessionId, SettingProfileParam param, String errorMessage)        
    {
        CopyProfileEvent event = new CopyProfileEvent(ident, userId, sessionId, param);

        // Sets the inherited field directly; success events keep the priority the parent
        // constructor gave them.
        event.priority = LogPriorities.ERROR;
        event.setInformation("Failed to copy viewer profile from " + param.getFromType().toString().toLowerCase() + 
                " " + param.getFromName() + " to " + param.getToType().toString().toLowerCase() + 
                " " + param.getToName() + 
                " ERROR: " + errorMessage);

        return event;
    }
}
