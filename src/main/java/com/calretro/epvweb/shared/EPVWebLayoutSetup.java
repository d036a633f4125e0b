/*
 * Holds layouts as a list of groups, each a list of int arrays, plus a separate list of
 * description lists, both read by the same index through getLayout and getLayoutDescs. It can wrap
 * given lists, start empty, or copy out of ERArray structures by taking each inner Array() result.
 * l_size counts only the layouts.
 */
package com.calretro.epvweb.shared;

import com.calretro.epvlib.erbase.ERArray;
import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

public class EPVWebLayoutSetup implements IsSerializable{
	public ArrayList<List<int[]>> layouts;
	public ArrayList<List<String>> layoutsDescs;
	/**
	 * Stores the given lists themselves, so later changes by the caller show here.
	 */
	public EPVWebLayoutSetup(ArrayList<List<int[]>> layoutList, ArrayList<List<String>> layoutDescList){
		layouts = layoutList;
		layoutsDescs = layoutDescList;
	}
	public EPVWebLayoutSetup(){
		layouts = new ArrayList<List<int[]>>();
		layoutsDescs = new ArrayList<List<String>>();
	}
	public EPVWebLayoutSetup(ERArray<ERArray<int[]>> layoutList, ERArray<ERArray<String>> layoutDescList){
		layouts = new ArrayList<List<int[]>>();
		layoutsDescs = new ArrayList<List<String>>();
		for(int i=0;i<layoutList.size();i++){
			layouts.add(layoutList.get(i).Array());
		}
		for(int i=0;i<layoutDescList.size();i++){
			layoutsDescs.add(layoutDescList.get(i).Array());
		}		
	}
	public int l_size(){
		return layouts.size();
	}
	public List<int[]> getLayout(int i){
		return layouts.get(i);
	}
	public List<String> getLayoutDescs(int i){
		return layoutsDescs.get(i);
	}
}
