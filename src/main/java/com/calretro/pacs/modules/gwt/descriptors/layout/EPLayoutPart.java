package com.calretro.pacs.modules.gwt.descriptors.layout;

import java.io.Serializable;

/**
 * Serializable base for layout descriptors. Its only state is an id, which may be null.
 */
public class EPLayoutPart implements Serializable {
	
	private static final long serialVersionUID = -1899402216799992247L;
	private String id;

	public EPLayoutPart() {}
	public EPLayoutPart(String id) {
		this.id = id;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	/**
	 * Maps a class from the mellevex.layout package to its matching descriptor class by comparing
	 * the class name.
	 */
	public static Class<?> translateMellevexClassToEP(Class<?> imClass) {
		String className = imClass.getName();
		if (className == "mellevex.layout.AreaGroup") {
			return AreaGroup.class;
		}
		if (className == "mellevex.layout.ChildlessLayoutPart") {
			return ChildlessLayoutPart.class;
		}
		if (className == "mellevex.layout.ConditionalAreaGroup") {
			return ConditionalAreaGroup.class;
		}
		if (className == "mellevex.layout.DataSourceNester") {
			return DataSourceNester.class;
		}
		if (className == "mellevex.layout.Element") {
			return Element.class;
		}
		if (className == "mellevex.layout.IFrame") {
			return IFrame.class;
		}
		if (className == "mellevex.layout.LayoutRoot") {
			return LayoutRoot.class;
		}
		if (className == "mellevex.layout.LayoutTable") {
			return LayoutTable.class;
		}
		if (className == "mellevex.layout.Macro") {
			return Macro.class;
		}
		if (className == "mellevex.layout.RadarElement") {
			return RadarElement.class;
		}
		if (className == "mellevex.layout.StudyElementIterator") {
			return StudyElementIterator.class;
		}
		if (className == "mellevex.layout.TabArea") {
			return TabArea.class;
		}
		if (className == "mellevex.layout.TabBar") {
			return TabBar.class;
		}
		if (className == "mellevex.layout.TimeLine") {
			return TimeLine.class;
		}
		// Any other name ending in "Macro", in any package, maps to Macro. Exact names are checked
		// first, so "mellevex.layout.Macro" never reaches this step.
		if (className.endsWith("Macro")) {
			return Macro.class;
		}
		// Unrecognised classes fall back to the base type rather than failing.
		return EPLayoutPart.class;
	}
	/**
	 * Builds a descriptor instance for the given class and id. It uses the same name checks as
	 * translateMellevexClassToEP, so the two must be changed together.
	 */
	public static EPLayoutPart getPartForMellevexClass(Class<?> imClass, String id) {
		String className = imClass.getName();
		if (className == "mellevex.layout.AreaGroup") {
			return new AreaGroup(id);
		}
		if (className == "mellevex.layout.ChildlessLayoutPart") {
			return new ChildlessLayoutPart(id);
		}
		if (className == "mellevex.layout.ConditionalAreaGroup") {
			return new ConditionalAreaGroup(id);
		}
		if (className == "mellevex.layout.DataSourceNester") {
			return new DataSourceNester(id);
		}
		if (className == "mellevex.layout.Element") {
			return new Element(id);
		}
		if (className == "mellevex.layout.IFrame") {
			return new IFrame(id);
		}
		if (className == "mellevex.layout.LayoutRoot") {
			return new LayoutRoot(id);
		}
		if (className == "mellevex.layout.LayoutTable") {
			return new LayoutTable(id);
		}
		if (className == "mellevex.layout.Macro") {
			return new Macro(id);
		}
		if (className == "mellevex.layout.RadarElement") {
			return new RadarElement(id);
		}
		if (className == "mellevex.layout.StudyElementIterator") {
			return new StudyElementIterator(id);
		}
		if (className == "mellevex.layout.TabArea") {
			return new TabArea(id);
		}
		if (className == "mellevex.layout.TabBar") {
			return new TabBar(id);
		}
		if (className == "mellevex.layout.TimeLine") {
			return new TimeLine(id);
		}
		// Unlike translateMellevexClassToEP, the Macro suffix only counts here inside the
		// mellevex.layout package. For example, "other.FooMacro" gives Macro there but
		// EPLayoutPart here.
		if (className.startsWith("mellevex.layout") && className.endsWith("Macro")) {
			return new Macro(id);
		}
		// Unknown classes still get a base part that carries the id.
		return new EPLayoutPart(id);
	}

}
