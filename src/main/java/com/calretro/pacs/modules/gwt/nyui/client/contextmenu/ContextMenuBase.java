package com.calretro.pacs.modules.gwt.nyui.client.contextmenu;

/**
 * Legáltalánosabb ContextMenu alap (csak annyit tudunk róla, hogy hova kell megjelennie)
 * Ezt kell opcionálisan kiterjesztenünk, és ahol használjuk valahol, ott az cast az egyedi objektumra
 */
public abstract class ContextMenuBase extends PopupPanelEsc {
    // utolso megjelenített poziciók - közösen a beállításokra:
    private int left;
    private int top;
    private int height;

    /**
     * Only stores the height; the left and top fields are set by setPos and start at 0 until
     * setPos runs.
     */
    public ContextMenuBase(int height) {
        this.height = height;
        setStyleName("Context-Menu PopupShadow");
    }

    /**
     * Poziciót beállít
     * @param left
     * @param top
     */
    public void setPos(int left, int top)
    {
        this.left = left;
        this.top = top;

        // The position is recorded before the popup is moved, so getLeft and getTop keep returning
        // the last coordinates passed to setPos.
        setPopupPosition(left, top);
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getHeight() {
        return height;
    }
}
