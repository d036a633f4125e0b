/*
 * Task kinds, each carrying a short string form, "class" or "sh".
 */
package com.calretro.pacs.modules.gwt.descriptors.taskd;

public enum TaskType {
	JavaClass("class"),
	ShellScript("sh");

	String stringRep;
	
	private TaskType(String rep) {
		stringRep = rep;
	}
	
	public String getStringRep() {
		return stringRep;
	}
}
