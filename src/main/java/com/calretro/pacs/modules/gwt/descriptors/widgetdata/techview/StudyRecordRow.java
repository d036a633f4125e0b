/*
 * Serializable row record for a study: a syui string, a highlight string, a KeyValueList of
 * display data, a size and a bad flag. It does no work beyond storing and returning these values.
 */
package com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview;

import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;

import java.io.Serializable;

public class StudyRecordRow implements Serializable 
  {
    private static final long serialVersionUID = 1L;
    private String syui;
    private String highlight;
    private KeyValueList<String, String> displayData;
    private boolean bad = false;
		private int size;
    
    public StudyRecordRow(){}

 
    public String getSyui()
    {
      return syui;
    }
    
    public void setSyui(String syui)
    {
      this.syui = syui;
    }
    
		public KeyValueList<String, String> getData()
		{
			return displayData;
		}
		
		public void setData(KeyValueList<String, String> data) {
			displayData = data;
		}
		
		
		public int getSize() {
			return size;
		}
		
		public void setSize(int size) {
			this.size = size;
		}
		

		/**
		 * Returns the highlight String, not a boolean, despite the is prefix; it is null until
		 * setHighlight is called.
		 */
		public String isHighlight() {
			return highlight;
		}
		
		public void setHighlight(String h) {
			highlight = h;
		}
		public boolean isBad()
		{
			return bad;
		}
		
		public void setBad(boolean b) {
			bad = b;
		}
  }
