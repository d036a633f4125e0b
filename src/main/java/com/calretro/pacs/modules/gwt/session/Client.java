/*
 * Holds a client's type and screen metrics as built by BrowserInfo, with width and height packed
 * into a Coord and PPI and diagonal kept as ints. BrowserInfo passes -1 for any of these values it
 * could not parse.
 */
package com.calretro.pacs.modules.gwt.session;

import com.calretro.pacs.modules.gwt.datastructure.coord.Coord;

public class Client
{
    public enum ClientType { BROWSER, APP }

    private ClientType type;
    private Coord screenSize;
    private int screenPpi;
    private int screenDiagonal;

    public Client (ClientType type, int screenWidth, int screenHeight,
            int ppi, int diagonal)
    {
        setType(type);
        // The Coord is built from width then height, so its x is the width and its y is the
        // height.
        setScreenSize(new Coord(screenWidth, screenHeight));
        setScreenPpi(ppi);
        setScreenDiagonal(diagonal);
    }

    public ClientType getType()
    {
        return type;
    }

    public void setType(ClientType type)
    {
        this.type = type;
    }

    public Coord getScreenSize()
    {
        return screenSize;
    }

    public void setScreenSize(Coord screenSize)
    {
        this.screenSize = screenSize;
    }

    public int getScreenPpi()
    {
        return screenPpi;
    }

    public void setScreenPpi(int screenPpi)
    {
        this.screenPpi = screenPpi;
    }

    /**
     * The stored int is widened to float on return, so it always carries a whole number.
     */
    public float getScreenDiagonal()
    {
        return screenDiagonal;
    }

    public void setScreenDiagonal(int screenDiagonal)
    {
        this.screenDiagonal = screenDiagonal;
    }

}
