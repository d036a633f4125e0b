/*
 * Collects annotations for one image: a list of strings and a list of AnnotationBase objects that
 * is created on first add, with size and clear treating a never-filled list as empty.
 */
package com.calretro.epvlib.erbase;

import com.calretro.epvlib.annotation.AnnotationBase;

/**
 * <p>Title: ERImaLib </p>
 * <p>Description: 영상 별 주석 컬렉션</p>
 */

public class ERImaLib{
	public ERArray<String> annotations = new ERArray<String>();
	
	public ERArray<AnnotationBase> bases;
	public void add(AnnotationBase m){
		if (bases == null)
			bases = new ERArray<AnnotationBase>();
		bases.add(m);
	}
	public void clear(){
		if (bases == null)
			return;
		bases.clear();
	}
	public int size(){
		if (bases == null)
			return 0;
		return bases.size();
	}
	public AnnotationBase get(int i){
		return bases.get(i);
	}
}
