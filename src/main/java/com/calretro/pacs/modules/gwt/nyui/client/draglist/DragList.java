package com.calretro.pacs.modules.gwt.nyui.client.draglist;

import com.calretro.pacs.modules.gwt.nyui.client.draganddrop.DragInformer;
import com.calretro.pacs.modules.gwt.nyui.client.draganddrop.Draggable;
import com.calretro.pacs.modules.gwt.nyui.client.draganddrop.Droppable;
import com.calretro.pacs.modules.gwt.nyui.client.draganddrop.LatestDragData;
import com.calretro.pacs.modules.gwt.nyui.client.resources.Resources;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.EventTarget;
import com.google.gwt.event.dom.client.DragEnterEvent;
import com.google.gwt.event.dom.client.DragLeaveEvent;
import com.google.gwt.event.dom.client.DragOverEvent;
import com.google.gwt.event.dom.client.DropEvent;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Droppable objektum, minden dobast osztalyba elveget. Ha nem sajat forras esetén hovered, akkor kiemelt legyen.
 */
public class DragList<T> extends FlowPanel implements Droppable 
{
	private static final String CSS_CLASS_PANEL = "DragList";
	private static final String CSS_CLASS_LIST = "DragListContent";
	
	/**
	 * Aktuális item
	 */
	private class AktItem
	{		
		/**
		 * Holds the item currently shown inside this list during a drag and its index in fpList.
		 */
		private DraggableItem<T> item;
		private int place;

		private AktItem(DraggableItem<T> item, int place)
		{
			// aktuális elem beállítása
			this.item = item;
			this.place = place;
			if (item != null)
			{
				// Ujraberakás
				item.addStyleName("DragItemOver");
				// Inserting a widget that is already in fpList moves it; insert with an index
				// equal to the widget count appends it.
				fpList.insert(item, place);
			}
		}

		/**
		 * Ha véget ért (any) Item mozgatás
		 */
		private void clear()
		{
			if (item != null)
			{
				item.removeStyleName("DragItemOver");
			}
			item = null;
			// -1 marks that no place is held.
			place = -1;			
		}
	}
	
	/**
	 * Null means no drag is in progress over this list; dragOver creates it on the first hover
	 * event.
	 */
	private AktItem aktItem = null;	
	
	// belül tarolás
	protected final FlowPanel fpList = new FlowPanel();
	
	// Mi az a lista típus, amit viszünk vagy fogadhat
	protected String contentType;

	public DragList(String contentType, String title)
	{
		// The stylesheet has to be injected before any of the style names used here take effect.
		Resources.INSTANCE.cssDragAndDrop().ensureInjected();

		this.contentType = contentType;
		
		Label label = new Label(title);
		label.setStyleName("DragListTitle");
		add(label);
		
		// felszabadithatoság kezelés itt
		registerHandlers(fpList, "DropTargetOver");

		setStyleName(CSS_CLASS_PANEL);
		
		// lista frissítése
		fpList.setStyleName(CSS_CLASS_LIST);
		add(fpList);
	}
	
	private DraggableItem<T> getLatestItem()
	{
		DragInformer data = LatestDragData.getLatest();
		// A null or foreign drag payload fails this instanceof check, so it yields null.
		if ( ! (data instanceof DraggableItem<?>) )
		{
			return null;
		}
		
		DraggableItem<?> box = (DraggableItem<?>) data;
		// Items are only accepted when both lists share the same content type, which is also what
		// makes the unchecked cast hold.
		if (contentType.equals(box.getParentList().getContentType()))
		{
			@SuppressWarnings("unchecked")
			DraggableItem<T> castedTptr = (DraggableItem<T>) box;
			return castedTptr;
		}
		return null;
	}

	@Override
	public void drop(DropEvent event) 
	{		
		// gombhoz visszatakaritás
		removeStyleName("forbidden");

		// Ha volt a lekerdezésnél egy elem amit mozgattunk
		// akkor abbol ugrálunk ki, ugyanis ez az aktuális item
		if (aktItem != null)
		{			
			// Megjelenés kiemelést eltávolítjuk, ha "mozgatas alatt" kiemelt látott volna
			aktItem.clear();
			aktItem = null;
		}		
	}

	/*
	New draggable item választó szöveg megadással
	 */
	public void setEntries(Map<String, T> entries)
	{
		fpList.clear();
		if (entries != null)
		{
			entries.forEach((k, v) -> fpList.add(new DraggableItem<>(this, k, v)));
		}
	}
	
	@Override
	public void dragEnter(DragEnterEvent event) {
		// nem hasznaljuk, csak a leave / over-re
	}
	
	@Override
	public void dragLeave(DragLeaveEvent event) 
	{
		// ból-be eseménye a dö + draglist eseménye. A tartalmazó listanezetet nem keressük, a szulovel dolgozunk
		
		
		// ha kilepunk csak a draglist terébol, akkor cancel
		// ehhez  belső elemet nem keressünk, hanem azt nézzük, hogy ha kiléptünk
		// a lista területörol, akkor cancel-ra váltunk
		Element e = this.getElement();
		// dragleave also fires when the pointer moves onto child elements, so the pointer is
		// checked against this panel's bounds instead of trusting the event.
		int l, r, t, b;
		l = e.getAbsoluteLeft();
		r = e.getAbsoluteRight();
		t = e.getAbsoluteTop();
		b = e.getAbsoluteBottom();
		
		int x, y;
		x = event.getNativeEvent().getClientX();
		y = event.getNativeEvent().getClientY();
		
		boolean over = true;
		// The bounds are half-open: x equal to the right edge counts as outside.
		if ((x < l) || (x >= r))
		{
			over = false;
		}
		if ((y < t) || (y >= b))
		{
			over = false;
		}
		
		if (! over)
		{
			if (aktItem != null)
			{
				// ha valamelyeket eppen mutatjuk, akkor azt kikéne rejteni!
				if (aktItem.item != null)
				{
					aktItem.item.setOutside(true);
				}
				else
				{
					removeStyleName("forbidden"); // ha tiltott volt
				}
				
			}
			// Resetting aktItem makes the next dragOver place the item again from scratch.
			aktItem = null;
		}
	}
	

	@Override
	public void dragOver(DragOverEvent event) 
	{
		// új elem: továbbgondoljuk, hogy hova kerül
		if (aktItem == null)
		{
			// uj elem erteke
			DraggableItem<T> box = getLatestItem();			
			if (box != null)
			{
				// ha ide kezdtük el mozgatni (nem csak máshonnan bemozgattuk)
				aktItem = new AktItem(box, getNewBoxLocate(event.getNativeEvent().getClientY()));
				
				// Ha már belőle kiugrottunk: Megjelenés ujra, ujrainicializálás ($LATEST)
				box.setVisible(true);
				
				// ha másik listẩából mozgattuk be, akkor ott belül van, aminek ki kell írni!
				if (this != box.getParentList())
				{
					// transferTo removes the item from its old list's fpList, but the insert in
					// AktItem has already moved the widget here.
					box.transferTo(this);
				}
			}
		}
		
		// aktuális elem mozgatszuk: belül majd ellenorzi, hogy hova áll
		else
		{
			// hivjuk csak, ha valami aktuálisat mozgatunk!
			int y = event.getNativeEvent().getClientY();
			
			if (aktItem.item != null)
			{
				// The item moves up only once the pointer is above both its own top edge and the
				// middle of the item before it, which keeps it from jittering at the boundary.
				if ( (aktItem.place > 0) && (y < aktItem.item.getAbsoluteTop()) && (y < getMiddleY(aktItem.place - 1)) )
				{
					changeBoxPosition(-1);
				}
				else if ( (aktItem.place < fpList.getWidgetCount() - 1) && (y > aktItem.item.getAbsoluteTop() + aktItem.item.getOffsetHeight()) && (y > getMiddleY(aktItem.place + 1)) )
				{
					changeBoxPosition(1);
				}
			}
		}
		
		// Akt itemnak itt biztosan kellene lennie
		if (aktItem.item != null)
		{
			aktItem.item.setOutside(false);
		}
	}

	/**
	 * Ha az aktItem-on belül mozog, akkor annak a helyét cseréljük
	 * @param diff alapbol 1, attol függően milyen poszícióba akarjuk
	 */
	private void changeBoxPosition(int diff)
	{
		// letöröljuk, és újra beillesztjük!!, de csak más helyre kerul!
		fpList.remove(aktItem.item);
		// The place is changed by one step each time, so a fast pointer moves the item one slot
		// per dragover event.
		aktItem.place = aktItem.place + diff; // akt itemnak az uj helyre kell!
		fpList.insert(aktItem.item, aktItem.place);
	}
	
	private int getMiddleY(int i)
	{
		DraggableItem<T> box = (DraggableItem<T>) fpList.getWidget(i);
		return box.getAbsoluteTop() + (box.getOffsetHeight() / 2);
	}
	
	private int getNewBoxLocate(int y) 
	{
		// Returns the first index whose midpoint lies below y, or the widget count to append; for
		// example, midpoints 110, 150 and y 130 give index 1.
		int i;
		for (i = 0; i < fpList.getWidgetCount(); i++)
		{
			DraggableItem<T> box = (DraggableItem<T>) fpList.getWidget(i);
			if (y < box.getAbsoluteTop() + (box.getOffsetHeight() / 2))
			{
				return i; // minden szempontbol ez a jo, ha amihez kepest a +1-el szurjuk be!
			}
		}
		return i; // minden szempontbol ez a jo, ha amihez kepest a +1-el szurjuk be!
	}

	/**
	 * Amikben vannak az elemek
	 */
	public List<T> getValues()
	{
		int num = fpList.getWidgetCount();
		// An empty list returns null, not an empty list.
		if (num == 0)
		{
			return null;
		}
		
		LinkedList<T> ptrs = new LinkedList<>();
		for (int i=0 ; i < num ; i++)
		{
			DraggableItem<T> box = (DraggableItem<T>) fpList.getWidget(i);
			ptrs.add(box.getValue());
		}
		return ptrs;
	}

	
	
	/**
	 * Az elemek
	 * @param dragData
	 * @return
	 */
	public DraggableItem<T> getBoxForDragData(Draggable dragData)
	{
		// Null and non-DraggableItem arguments both yield null.
		if (dragData == null)
		{
			return null;
		}
		else if (dragData instanceof DraggableItem)
		{
			@SuppressWarnings("unchecked")
			DraggableItem<T> ret = (DraggableItem<T>) dragData;
			return ret;
		}
		else
		{
			return null;
		}		
	}

	/**
	 * Az értéke
	 */
	public DraggableItem<T> getBoxForName(String name)
	{
		for (int i=0 ; i<fpList.getWidgetCount() ; i++)
		{
			Widget w = fpList.getWidget(i);
			if (w instanceof DraggableItem<?>)
			{
				DraggableItem<?> box = (DraggableItem<?>) w;
				// Returns the first match in display order; name must not be null.
				if (name.equals(box.getName()))
				{
					@SuppressWarnings("unchecked")
					DraggableItem<T> ret = (DraggableItem<T>) box;
					return ret;
				}
			}
		}
		return null;
	}
	
	public String getContentType()
	{
		return contentType;
	}
	
	// Az tartalmazott itemen kesztul meghívni: ha átvisszük egy másik listába
	protected boolean removeItem(DraggableItem<T> item)
	{
		return fpList.remove(item);
	}
	
	/**
	 * Hozzáad egy elemet szövegként a setEntry-s menethez képest, de ugyanug a memoriában is taroljuk
	 */
	public void addItem(String name, T value)
	{
		// kiválasztható dolog hozzáadasa
		fpList.add(new DraggableItem<>(this, name, value));
	}

	
	/**
	 * Ha a panelba ugrottunk bár hol, akkor rajta viszunk tovább (ha false, akkor alatta levő elem után következik Ő)
	 */
	public static boolean isDevicePanel(EventTarget eventTarget) 
	{
		if (eventTarget == null)
		{
			return false;
		}
		// Only the element actually hit is checked, not its ancestors.
		Element elem = Element.as(eventTarget);
		if (elem == null)
		{
			return false;
		}
		else
		{
			return elem.hasClassName(CSS_CLASS_LIST) || elem.hasClassName(CSS_CLASS_PANEL);
		}
	}

	@Override
	public boolean isDroppable()
	{
		DragInformer data = LatestDragData.getLatest();
		
		// legyen objektumba tarolva
		if ( ! (data instanceof DraggableItem<?>) )
		{
			return false;
		}
		
		// Itt csak azt nézzük, hogy melyik type-ba kerul ...
		DraggableItem<?> box = (DraggableItem<?>) data;
		// Rejects drags whose source list has a different content type.
		return contentType.equals(box.getParentList().getContentType());
	}
}
