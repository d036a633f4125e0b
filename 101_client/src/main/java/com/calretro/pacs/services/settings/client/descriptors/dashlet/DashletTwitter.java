/*
 * Describes a dashlet holding a Twitter script and a URL, with its type fixed to TWITTER.
 * getParameters gives the editor the common layout entries followed by the script, while the URL
 * is reached only through its accessors.
 */
package com.calretro.pacs.services.settings.client.descriptors.dashlet;

import com.calretro.pacs.services.settings.client.descriptors.dashlet.editor.DashletParameter;

import java.io.Serializable;
import java.util.List;

// dashlet embedding a twitter script
public class DashletTwitter extends DashletBase implements Serializable {


    /**
     * Shadows the base field, so getContentType returns TWITTER whatever setContentType stored.
     */
    private Type contentType = DashletBase.Type.TWITTER;

    /**
     * Names shared with DashletBase.Properties lowercase to the same keys, for example POS_X gives
     * pos_x, so either enum serves for them; TAB and GROUP come from the base enum.
     */
    public enum Properties {

        CAPTION,
        DASHLET_TYPE,
        VISIBLE,
        POS_X,
        POS_Y,
        SIZE_X,
        SIZE_Y,
        Z,

        SCRIPT;
        
        @Override
        public String toString() {
            return super.toString().toLowerCase();
        }
    }
    
    private String script;
    private String url;

    /**
     * @return the script
     */
    public String getScript() {
        return script;
    }

    /**
     * @param script the script to set
     */
    public void setScript(String script) {
        this.script = script;
    }

     /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }
    


    /**
     *
     * @return the contentType
     */
    @Override
    public Type getContentType() {
        return contentType;
    }

    public static Type getType (){
        return Type.TWITTER;
    }
    

    @Override
    public void getParameters(List<DashletParameter> list)
    {
        // Mirrors DashletBase.getParameters rather than calling it, so changes to the common
        // entries must be made here too.
        list.add(new  DashletParameter(DashletBase.Properties.TAB.toString(),null, getTab() + "", null));
        list.add(new  DashletParameter(Properties.CAPTION.toString(),null, getCaption() , null));
        list.add(new  DashletParameter(DashletBase.Properties.GROUP_POS.toString(),null, getGroupPos() + "" , null));
        list.add(new  DashletParameter(DashletBase.Properties.GROUP.toString(),null, getGroup() == null ? "" : getGroup() , null));
        list.add(new  DashletParameter(Properties.VISIBLE.toString(),null, isVisible() + "" , null));
        list.add(new  DashletParameter(Properties.POS_X.toString(),null, getPosition().getX() + "", null));
        list.add(new  DashletParameter(Properties.POS_Y.toString(),null, getPosition().getY()+ "", null));
        list.add(new  DashletParameter(Properties.SIZE_X.toString(),null, getSize().getX()+ "", null));
        list.add(new  DashletParameter(Properties.SIZE_Y.toString(),null, getSize().getY()+ "", null));
       
        // The script goes in unchanged, so an unset script yields a null value rather than the
        // empty string used for a missing group.
        list.add(new  DashletParameter(Properties.SCRIPT.toString(),null, script, null));

    }
}
