package com.calretro.pacs.modules.gwt.nyui.client.draganddrop;

/**
 * Bárminek ami statikusan is tarolhato, hogy mi az, annak kell tartalmazni ki kell terjesztenie.
 * Pl így tudhatjuk milyen tipusu draglist-be probálunk beledobálni.
 * A DraggableItem a példa, ami éppen ami a latest-be tárolódik majd
 */
public interface DragInformer {
}
