package com.calretro.pacs.modules.gwt.nyui.client.draganddrop;

/**
 * Statikusan eltárolja objektumra legutolsó statikus drag adatait (pl a utoljára mozgatott DraggableItem)
 * Az alapja a DragInformer lesz
 */
public class LatestDragData {

    /**
     * Created lazily on first access; one shared slot holds the item being dragged.
     */
    private static LatestDragData singletonData;

    private DragInformer latestData;

    private LatestDragData()
    {

    }

    private static LatestDragData getData() {
        if (singletonData == null)
        {
            singletonData = new LatestDragData();
        }
        return singletonData;
    }

    public static void set(DragInformer dragData)
    {
        // Only one drag is tracked at a time, so a new drag start overwrites the previous value.
        getData().latestData = dragData;
    }

    public static void clear()
    {
        getData().latestData = null;
    }

    public static DragInformer getLatest()
    {
        return getData().latestData;
    }
}
