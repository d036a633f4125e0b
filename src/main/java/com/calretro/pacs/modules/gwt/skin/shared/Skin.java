package com.calretro.pacs.modules.gwt.skin.shared;

import java.io.Serializable;

/**
 * Every getter returns a CSS value as a string. SkinProvider.applySkin copies them all, so a new
 * getter here must also be added there.
 */
public interface Skin extends Serializable {
	
	public String getName();

	/**
	 * Changes the color used by getIconColor. Both skins ignore null. SkinProvider sees the change
	 * only after the skin is applied again.
	 */
	public void setBaseColors(String baseColor);

	/**
	 * In both skins this returns the base color set by setBaseColors, or the skin's initial icon
	 * color.
	 */
	public String getIconColor();
	
	public String getIconAccentColor();

	/** The base color defined by the skin. Usually quite dark or light. */
	public String getBaseColor();
	
	/** The vertical position of the items on the icons. Possible values: 1 for
	 * bottom (more light or transparent at the bottom) and 0 for top (more light
	 * or transparent at the top). For calculation purpose. This could also be
	 * used for a gradient:
	 * <pre>
	 * background: -moz-linear-gradient( top, color1, color2 ); 
	 * background: -webkit-linear-gradient( top, color1, color2 );
	 * background: linear-gradient( to bottom, color1, color2 );
	 * </pre>
	 */
	public double getY();
	
	/*****************************************************************
	 * The default colors. Groups 1-3 are to differentiate several
	 * objects in areas that are always "on top of colorful background"
	 * ****************************************************************/
	public String getDefaultBg();
	/**
	 * Group colors are in the same format as getDefaultBg and are only meant to tell groups apart.
	 */
	public String getDefaultBgGroup1();
	public String getDefaultBgGroup2();
	public String getDefaultBgGroup3();
	
	public String getDefaultFg();
	/**
	 * A lighter or alternative foreground. A skin may return the same value as getDefaultFg.
	 */
	public String getDefaultFgL();
	
	public String getDateFilterBg();

	/**
	 * May include a CSS flag such as "!important" within the string.
	 */
	public String getBackgroundImage();

	/*****************************************************************
	 * Dashlet
	 ****************************************************************/
	
	/** The background part of a dashlet */
	public String getDashletBg();
	
	public String getLinkFg();
	public String getLinkFgHover();
	
	public String getIconErrorColor();
	public String getIconErrorAccentColor();
	
	public String getInputFieldBg();
	public String getInputFieldFg();
	
	public String getNormalText();
	public String getGreyedText();
	
	public String getSelectedFg();
	public String getSelectedBg();

	public String getTopHeaderBg();

	/**
	 * Returns a CSS url(...) value, not a plain color.
	 */
	public String getEradLogo();

	/** General glass color used for layer backgrounds. This should 
	 * be composite of a transparent color. */
	public String getGlass();

	/** Cell background */
	public String getCellBg();
	
    /** Table cell background */
    public String getTableCellBg();
    
	/** The background of the Compound List */
	public String getCompoundListBg();
	
	public String getRowDetailBg();
	
	/** The color of attention */
	public String getRelevantBg();

	/**
	 * Header and corner are CSS url(...) image values, not colors.
	 */
	public String getDashletHeader();
	public String getDashletCorner();

	public String getButtonBg();
	public String getButtonBgHover();
	public String getDisabledButtonBg();
	public String getButtonFg();
	public String getDisabledButtonFg();
	
	/** Background of the main menu */
	public String getMainMenuBg();

	/** Color for the section that contains the scrolling content */
	public String getContentBg();
	
	public String getFormFocusBg();
	
	/**
	 * Primary and secondary loading colors. Both skins give them a low alpha of 0.2.
	 */
	public String getLoadingPri();
	public String getLoadingSec();
	
	public String getDropTargetBg();

}
