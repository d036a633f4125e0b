/*
 * Describes a dashlet driven by a query string, with the refresh interval it inherits from
 * DashletBaseRefresh. Its type is fixed to GENERIC_TABLE, both without an instance through getType
 * and per instance through getContentType. getParameters turns the descriptor into the editor's
 * name and value list.
 */
package com.calretro.pacs.services.settings.client.descriptors.dashlet;

import com.calretro.pacs.services.settings.client.descriptors.dashlet.editor.DashletParameter;

import java.util.List;

// descriptor of a generic table dashlet showing the result of a query
public class DashletGenericTable extends DashletBaseRefresh {


    public enum Properties {
        QUERY;

        @Override
        public String toString() {
            return super.toString().toLowerCase();
        }
    }
    
    private String query;
    /**
     * Shadows the private field of the same name in DashletBase, so the base setContentType does
     * not change what getContentType here returns.
     */
    private Type contentType = Type.GENERIC_TABLE;
    
    
    public static Type getType (){
        return Type.GENERIC_TABLE;
    }

    /**
     * 
     * @return the contentType
     */
    @Override
    public Type getContentType() {
        return contentType;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }
    
    @Override
    public void getParameters(List<DashletParameter> list)
    {
        // Repeats the nine common entries of DashletBase.getParameters instead of calling super,
        // so a change to the base list must be copied here; keys are lowercase enum names such as
        // tab or group_pos.
        list.add(new  DashletParameter(DashletBase.Properties.TAB.toString(),null, getTab() + "", null));
        list.add(new  DashletParameter(DashletBase.Properties.CAPTION.toString(),null, getCaption() , null));
        list.add(new  DashletParameter(DashletBase.Properties.GROUP_POS.toString(),null, getGroupPos() + "" , null));
        list.add(new  DashletParameter(DashletBase.Properties.GROUP.toString(),null, getGroup() == null ? "" : getGroup() , null));
        list.add(new  DashletParameter(DashletBase.Properties.VISIBLE.toString(),null, isVisible() + "" , null));
        list.add(new  DashletParameter(DashletBase.Properties.POS_X.toString(),null, getPosition().getX() + "", null));
        list.add(new  DashletParameter(DashletBase.Properties.POS_Y.toString(),null, getPosition().getY()+ "", null));
        list.add(new  DashletParameter(DashletBase.Properties.SIZE_X.toString(),null, getSize().getX()+ "", null));
        list.add(new  DashletParameter(DashletBase.Properties.SIZE_Y.toString(),null, getSize().getY()+ "", null));
       
        // The query goes in unchanged, so an unset query gives a null value, while a null group
        // above becomes an empty string.
        list.add(new  DashletParameter(Properties.QUERY.toString(),null, query, null));
        list.add(new  DashletParameter(DashletBaseRefresh.Properties.REFRESH_TIME.toString(),null, getRefreshTime() + "", null));

    }
}
