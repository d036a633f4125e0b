/*
 * Holds a list of layouts, each a list of int arrays, and a matching list of description strings
 * per layout, both read by the same layout index. It can be built empty, from ready lists, or by
 * unwrapping ERArray containers. Callers then read layout i and its descriptions by index.
 */
package com.calretro.epvlib.erbase;

import java.util.ArrayList;
import java.util.List;

public class ERWebLayoutSetup {
	private ArrayList<List<int[]>> layouts;
	private ArrayList<List<String>> layoutsDescs;

	@SuppressWarnings("unused")
	public void setLayouts(ArrayList<List<int[]>> l) {
		layouts = l;
	}

	@SuppressWarnings("unused")
	public void setLayoutsDescs(ArrayList<List<String>> l) {
		layoutsDescs = l;
	}

	public ERWebLayoutSetup(ArrayList<List<int[]>> l, ArrayList<List<String>> ld) {
		layouts = l;
		layoutsDescs = ld;
	}
	public ERWebLayoutSetup() {
		layouts = new ArrayList<List<int[]>>();
		layoutsDescs = new ArrayList<List<String>>();
	}

	public ERWebLayoutSetup(ERArray<ERArray<int[]>> l, ERArray<ERArray<String>> ld) {
		layouts = new ArrayList<List<int[]>>();
		layoutsDescs = new ArrayList<List<String>>();
		for (int i=0;i<l.size();i++) {
			layouts.add(l.get(i).Array());
		}
		for (int i=0;i<ld.size();i++) {
			layoutsDescs.add(ld.get(i).Array());
		}
	}

	/**
	 * Counts layouts only; the descriptions list is filled separately and may differ in size.
	 */
	public  int l_size() {
		return layouts.size();
	}

	public List<int[]> getLayout(int i) {
		return layouts.get(i);
	}

	public List<String> getLayoutDescs(int i) {
		return layoutsDescs.get(i);
	}
}
