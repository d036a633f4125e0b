/*
 * Serializable rectangle for one monitor, given by left, top, width and height, with a content
 * code that defaults to -1. isParent is true only for code 0 and isChild only for code 1, so the
 * default of -1 is neither.
 */
package com.calretro.epvweb.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

public class MyMonitor implements IsSerializable{
	public int left =0;
	public int top=0;
	public int width=0;
	public int height=0;
	public int content = -1;
	
	public MyMonitor(){
		
	}
	public MyMonitor(int l, int t, int w, int h){
		left =l;
		top=t;
		width=w;
		height=h;
	}
	public MyMonitor(int l, int t, int w, int h, int content){
		left =l;
		top=t;
		width=w;
		height=h;
		this.content = content;
	}
	public boolean isParent(){
		return content == 0;
	}
	public boolean isChild(){
		return content == 1;
	}
}
