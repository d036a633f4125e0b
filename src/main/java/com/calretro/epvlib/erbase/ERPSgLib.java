/*
 * Groups annotations under a name, with the same string and AnnotationBase lists as the per-image
 * collection, but bases is created up front.
 */
package com.calretro.epvlib.erbase;

import com.calretro.epvlib.annotation.AnnotationBase;

public class ERPSgLib{
	public String name = null;
	/**
	 * Equality depends on name alone, so two groups with the same name are equal whatever
	 * annotations they hold.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ERPSgLib))
			return false;
		return ((ERPSgLib)obj).name.equals(name);
	}
	
	public ERArray<String> annotations = new ERArray<String>();
	public ERArray<AnnotationBase> bases = new ERArray<AnnotationBase>();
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
