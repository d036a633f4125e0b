/*
 * Holds a click's type and button, set once by the constructor, which takes the type first, and
 * read through Type and Button.
 */
package com.calretro.epvlib.view;

public class ERClickEvent {

    /**
     * @return the button
     */
    public int Button() {
        return button;
    }

    /**
     * @return the type
     */
    public int Type() {
        return type;
    }

    public ERClickEvent(int t, int b) {
        button = b;
        type = t;
    }
    private int button;
    private int type;
}
