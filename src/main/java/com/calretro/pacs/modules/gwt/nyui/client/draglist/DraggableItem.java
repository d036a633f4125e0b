package com.calretro.pacs.modules.gwt.nyui.client.draglist;

import com.calretro.pacs.modules.gwt.nyui.client.draganddrop.DragInformer;
import com.calretro.pacs.modules.gwt.nyui.client.draganddrop.Draggable;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.DragEndEvent;
import com.google.gwt.event.dom.client.DragStartEvent;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

/**
 * Dobhato objektum a draglistben
 */
public class DraggableItem<T> extends FlowPanel implements Draggable, DragInformer {
	
	private String name;	
	private T value;	
	
	// mozgatás közben perze kivilog a paraneból: bújjunk el
	private boolean outside = false;

	/**
	 * Tipusosan melyik listához kötődik
	 */
	private DragList<T> parentList;
	
	/*
	 * parent: Hol vannak ezek az elemek most
	 * name : Amit a Name Label-nak megadunk
	 * value: Amire generaltattuk MEGADHATO POINTER
	 */
	public DraggableItem(DragList<T> parentList, String name, T value)
	{
		this.name = name;
		this.value = value;
		
		// hová való
		this.parentList = parentList;
		
		// Elso dolog: beállítjuk a nevet
		Label label;
		// The label shows the name only; value is carried but never displayed.
		label = new Label(name);
		add(label);
		
		// stílusos minik, ha nem outside
		setStyleName("DraggableItem");
		
		// mozgatható cucc
		getElement().setDraggable(Element.DRAGGABLE_TRUE);
		
		// ez csinálja a mozgatási eseményekre váltást
		this.registerHandlers(this, this);
	}
	
	public boolean isOutside()
	{
		return outside;
	}

	public void setOutside(boolean outside)
	{
		this.outside = outside;
	}
	
	public String getName()
	{
		return name;
	}
	
	/**
	 * Megadott pointer értéke
	 */
	public T getValue()
	{
		return value;
	}

	public DragList<T> getParentList() 
	{
		return parentList;
	}
	
	public void transferTo(DragList<T> newParent)
	{
		// The item is removed from the old list and then re-pointed; it is not added to newParent
		// here.
		parentList.removeItem(this);
		parentList = newParent;
	}

	@Override
	public void dragStart(DragStartEvent event)
	{
		// Some browsers only start a drag if data has been set, which is why the data is set here
		// and cleared after the drag image.
		event.setData("Text", name);
		
		// kep ami húzositna a kurzorral
		Element element = Element.as(event.getNativeEvent().getEventTarget());
		// The drag image is the element actually hit, which may be the inner label, with its
		// hotspot 10px right and 10px down.
		event.getDataTransfer().setDragImage(element, 10, 10);

		event.setData("Text", "");
	}
	
	@Override
	public void dragEnd(DragEndEvent event) 
	{
		// Ha mozgatás vége ra fog irni a draglistekben
		removeStyleName("DragItemOver");
	}

}
