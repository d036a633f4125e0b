package com.calretro.pacs.modules.gwt.nyui.client.lasso;

import com.calretro.pacs.modules.gwt.datastructure.coord.Coord;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * Un widget lasso qui sert de suivi de la souris lors d'un drag.
 * Concrètement, c'est un rectangle absolu qui est généré dans le modèle DOM sous le 
 * widget host.
 * 
 * 
 */
public class Lasso extends HTMLPanel {
    private Coord dragStartCoord;
    private Coord hostSize;
    private boolean additive = false;
    
    /**
     * Constructeur principal.
     * 
     * @param host
     *          Le widget host contenant le lasso.
     * @param x
     *          Point de départ du lasso soit l'endroit du premier click.
     * @param y
     *          Point de départ du lasso soit l'endroit du premier click.
     */
    public Lasso(Widget host, int x, int y) {
        super("");
        
        // The host is made relative so the absolute lasso is placed against the host, not against
        // some outer ancestor.
        host.getElement().getStyle().setPosition(Style.Position.RELATIVE);
        setStyleName("LassoRectangle");
        dragStartCoord = new Coord(x, y);
        hostSize = new Coord(host.getElement().getScrollWidth(), host.getElement().getScrollHeight()); 
        getElement().getStyle().setTop(y, Style.Unit.PX);
        // Bottom and right are set as distances from the host's scroll size, so the rectangle
        // starts with zero size at the click point and grows from there.
        getElement().getStyle().setBottom(hostSize.getY().intValue() - y, Style.Unit.PX);
        getElement().getStyle().setLeft(x, Style.Unit.PX);
        getElement().getStyle().setRight(hostSize.getX().intValue() - x, Style.Unit.PX);
    }
    
    private boolean valueInRange(int value, int min, int max) {
        return (value >= min) && (value <= max);
    }
    
    /**
     * Vérifie si un widget est situé sous le widget du lasso courrant.
     * 
     * @param widget
     *            Widget à vérifier.
     * @return Si le widget est en contact avec le lasso.
     */
    public boolean isSelected(Widget widget) {
        int widgetOffsetTop = 0;
        int widgetOffsetLeft = 0;
        
        // Cumule les offsets du widget jusqu'au parent du lasso
        Element offsetParent = widget.getElement();
        // Walks up the offsetParent chain, summing offsets until it reaches the lasso's parent
        // element, which gives the widget's position in the lasso's coordinates. If that element
        // never appears in the chain, getOffsetParent returns the same element at the top and the
        // loop never ends.
        do {
            if (getElement().getParentElement() == offsetParent) {
                break;
            }
            
            widgetOffsetTop += offsetParent.getOffsetTop();
            widgetOffsetLeft += offsetParent.getOffsetLeft();
            offsetParent = getOffsetParent(offsetParent);
        } while (true);
        
        int widgetBottom = widgetOffsetTop + widget.getOffsetHeight();
        int widgetRight = widgetOffsetLeft + widget.getOffsetWidth();
        int lassoOffsetLeft = getElement().getOffsetLeft();
        int lassoRight = lassoOffsetLeft + getOffsetWidth();
        int lassoOffsetTop = getElement().getOffsetTop();
        int lassoBottom = lassoOffsetTop + getOffsetHeight();
        
        // Two ranges overlap when either one's start lies inside the other. Example: lasso 10..50
        // and widget 40..80 overlap, because 40 lies in 10..50. Bounds are inclusive, so edges
        // that only touch count as a hit.
        boolean xOverlap = valueInRange(lassoOffsetLeft, widgetOffsetLeft, widgetRight)
                || valueInRange(widgetOffsetLeft, lassoOffsetLeft, lassoRight);
        
        boolean yOverlap = valueInRange(lassoOffsetTop, widgetOffsetTop, widgetBottom)
                || valueInRange(widgetOffsetTop, lassoOffsetTop, lassoBottom);
        
        return xOverlap && yOverlap;
    }
    
    /**
     * Update la taille du lasso.
     * 
     * @param mouseX
     *          La nouvelle taille dans l'axe des x du lasso.
     * @param mouseY
     *          La nouvelle taille dans l'axe des y du lasso.
     */
    public void updateSize(int mouseX, int mouseY) {
        // Only the edge on the far side of the start point moves, so dragging up or left grows the
        // box from the fixed start corner. Edges set by an earlier move in the other direction
        // stay where they were.
        if (mouseY < dragStartCoord.getY().intValue()) {
            getElement().getStyle().setTop(mouseY, Style.Unit.PX);
        }
        else {
            getElement().getStyle().setBottom(hostSize.getY().intValue() - mouseY, Style.Unit.PX);
        }
        
        if (mouseX < dragStartCoord.getX().intValue()) {
            getElement().getStyle().setLeft(mouseX, Style.Unit.PX);
        }
        else {
            getElement().getStyle().setRight(hostSize.getX().intValue() - mouseX, Style.Unit.PX);
        }
    }
    
    /**
     * Retourne le point de départ du lasso.
     * 
     * @return DragStartCoord;
     */
    public Coord getDragStartCoord() {
        return dragStartCoord;
    }
    
    /**
     * Indique si la sélection du lasso est additive.
     * 
     * @param value
     *          True est additive.
     */
    public void setAdditive(boolean value) {
        additive = value;
    }
    
    /**
     * Si la selection est additive (avec shift).
     * 
     * @return La valeur de additive.
     */
    public boolean isAdditive() {
        return additive;
    }
    
    /**
     * Returns the element itself when there is no offsetParent, which lets the caller's loop stop
     * advancing.
     */
    private native Element getOffsetParent(Element element)/*-{
        return (element.offsetParent || element);
        }-*/;
}
