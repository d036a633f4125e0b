package com.calretro.pacs.app.broker.table.internals;

import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.TableProperties;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.Helper;

import java.util.Hashtable;
import java.util.Properties;

/**
 * Supplies the colors, images and JSP page paths that table rendering looks up by short name, plus
 * an optional set of extra properties.
 */
public class TablePropertiesImpl implements TableProperties
{
	protected Properties m_properties;
	protected Properties m_extra;
	protected Hashtable<String,Image> m_images;

	/**
	 * Shared by every instance built without its own properties, so a write through any such
	 * instance is seen by all of them.
	 */
	public static Properties defaultProperties = new Properties();
	/**
	 * Image records keyed by short name; width or height 0 is stored as given and still written
	 * into the tag.
	 */
	static Hashtable<String,Image> images = new Hashtable<String,Image>();

	static
	{
		defaultProperties.setProperty("colorWhiteText","#ffffff");
		defaultProperties.setProperty("colorBlackText","#000000");
		defaultProperties.setProperty("colorWarnText","#ff3028");

		defaultProperties.setProperty("colorBodyBg","#ffffff");
		defaultProperties.setProperty("colorBodyText","#000000");
		defaultProperties.setProperty("colorBodyLink","#0000cc");
		defaultProperties.setProperty("colorBodyVlink","#0000cc");

		defaultProperties.setProperty("colorStudyRowBg","#ffffff");
		defaultProperties.setProperty("colorStudyRowContrast","#666666");
		defaultProperties.setProperty("colorStudyRowShadow","#cccccc");
		defaultProperties.setProperty("colorStudySortColumn","#ebf0fe");
		defaultProperties.setProperty("colorStudySortColumn1","#c3d0fc");
		defaultProperties.setProperty("colorStudySortColumn2","#d7e0fd");
		defaultProperties.setProperty("colorStudySortColumn3","#ebf0fe");
		defaultProperties.setProperty("colorStudyHiRow","#dae8fd");

		defaultProperties.setProperty("colorFilEditSelector","#ebebeb");
		defaultProperties.setProperty("colorFilEditRow","#999999");
		defaultProperties.setProperty("colorFilEditData","#cccccc");
		defaultProperties.setProperty("colorFilEditAux","#ffffff");

		defaultProperties.setProperty("colorFieldEditRow","#999999");
		defaultProperties.setProperty("colorFieldEditData","#cccccc");
		defaultProperties.setProperty("colorFieldEditAux","#999999");

		defaultProperties.setProperty("colorPatEditRow","#999999");
		defaultProperties.setProperty("colorPatEditData","#cccccc");

		defaultProperties.setProperty("colorUserEditData","#ffffff");

		defaultProperties.setProperty("pageFilter","../cases/dcfilterb.jsp");
		defaultProperties.setProperty("pageFields","../cases/dcfieldsb.jsp");
		defaultProperties.setProperty("pageSorts","../cases/dcsortsb.jsp");

		images.put("Spacer",new Image("/cases/art/spacer.gif",2,2));
		images.put("FieldBlock",new Image("/cases/art/fieldblock.gif",7,17));
		images.put("FieldBlockTop",new Image("/cases/art/fieldblockt.gif",7,4));
		images.put("FieldBlockCenter",new Image("/cases/art/fieldblockc.gif",7,9));
		images.put("FieldBlockBottom",new Image("/cases/art/fieldblockb.gif",7,4));

		images.put("SortAscending",new Image("/cases/art/asc.gif",16,10));
		images.put("SortDescending",new Image("/cases/art/desc.gif",16,10));
		images.put("SortAscending1",new Image("/cases/art/asc.gif",16,10));
		images.put("SortDescending1",new Image("/cases/art/desc.gif",16,10));
		images.put("SortAscending2",new Image("/cases/art/asc2.gif",16,10));
		images.put("SortDescending2",new Image("/cases/art/desc2.gif",16,10));
		images.put("SortAscending3",new Image("/cases/art/asc3.gif",16,10));
		images.put("SortDescending3",new Image("/cases/art/desc3.gif",16,10));

		images.put("Filter",new Image("/cases/art/filter.gif",29,17));
		images.put("RedFilter",new Image("/cases/art/filter.red.gif",29,17));
		images.put("Batch",new Image("/cases/art/batchOnly.gif",45,16));
		images.put("SelectAll",new Image("/cases/art/selectAll.gif",67,19));
		images.put("SelectNone",new Image("/cases/art/selectNone.gif",46,19));

		images.put("FieldsButton",new Image("/art/b/editFields.gif",0,0));
		images.put("FiltersButton",new Image("/art/b/editFilters.gif",0,0));
		images.put("SortsButton",new Image("/art/b/sorting.gif",0,0));
		images.put("FiltersInvButton",new Image("/art/b/editFilters.h.gif",0,0));
		images.put("SortsInvButton",new Image("/art/b/sorting.h.gif",0,0));
	}

	public TablePropertiesImpl()
	{
		m_properties = defaultProperties;
		m_images = images;
		m_extra = null;
	}

	public TablePropertiesImpl(Properties extra)
	{
		m_properties = defaultProperties;
		m_images = images;
		m_extra = extra;
	}

	/**
	 * With caller-supplied properties no image table is kept: image names come from "image" keys
	 * and width and height report -1.
	 */
	public TablePropertiesImpl(Properties properties, Properties extra)
	{
		m_properties = properties;
		m_images = null;
		m_extra = extra;
	}

	/**
	 * Gets a parameter value from properties corresponding to color name
	 * @param colorName - name of color (without "color" part)
	 */
	public String getColor(String colorName)
	{
		return m_properties.getProperty("color"+colorName);
	}

	/**
	 * Gets a parameter value from properties corresponding to color name
	 * @param colorName - name of color (without "color" part)
	 * @param isDarker - if it is true - returns the darker version of color
	 */
	public String getColor(String colorName, boolean isDarker)
	{
		if (!isDarker) return getColor(colorName);

		// A stored "darkColor" entry wins, whether set up front or cached by an earlier call.
		if (m_properties.containsKey("darkColor" + colorName))
			return m_properties.getProperty("darkColor" + colorName);

		String origColor = m_properties.getProperty("color" + colorName);
		String darkColor = origColor;

		// Only "#rrggbb" values are darkened; any other value is cached and returned unchanged.
		if(origColor.startsWith("#"))
		{
			try {
				int r = Integer.parseInt(origColor.substring(1,3), 16);
				int g = Integer.parseInt(origColor.substring(3,5), 16);
				int b = Integer.parseInt(origColor.substring(5,7), 16);

				// Each channel is scaled by 0.92 and truncated, e.g. #ebf0fe gives #d8dce9 (235 to
				// 216, 240 to 220, 254 to 233).
				r = (int)(r * 0.92);
				g = (int)(g * 0.92);
				b = (int)(b * 0.92);

				// each component is written as two hex digits
				darkColor = "#";
				darkColor += String.format("%02x", r);
				darkColor += String.format("%02x", g);
				darkColor += String.format("%02x", b);
			}
			catch (Throwable th)
			{
				// On a parse failure the undarkened color is kept and cached below.
				Helper.DEBUG("TableProperties.getColor("+colorName+")",Helper.throwable2String(th));
			}
		}

		// Caches the result in the properties; with the default constructors this writes into the
		// shared defaultProperties.
		m_properties.setProperty("darkColor" + colorName, darkColor);
		return darkColor;
	}

	/**
	 * Returns name of image
	 * @param imageName is a key for image, without leading "image" string
	 * @return name of image file for given key
	 */
	public String getImage(String imageName)
	{
		if(m_images == null)
			return m_properties.getProperty("image"+imageName);
		else
			return m_images.get(imageName).getName();
	}

	/**
	 * Returns width of image
	 * @param imageName is a key for image, without leading "image" string
	 * @return width of image for given key in pixels
	 */
	public int getImageWidth(String imageName)
	{
		if(m_images == null)
			return -1;
		else
			return m_images.get(imageName).getWidth();
	}

	/**
	 * Returns height of image
	 * @param imageName is a key for image, without leading "image" string
	 * @return height of image for given key in pixels
	 */
	public int getImageHeight(String imageName)
	{
		if(m_images == null)
			return -1;
		else
			return m_images.get(imageName).getHeight();
	}

	/**
	 * Returns image html content for given image name
	 * @param imageName - name of image in images database
	 */
	public String getImageTagContent(String imageName)
	{
		int imgWidth = getImageWidth(imageName);
		int imgHeight = getImageHeight(imageName);
		String src = getImage(imageName);

		// -1 means the size is unknown, so the attribute is left out.
		String width = imgWidth == -1 ?
			"" :
			" width=\""+imgWidth+"\"";

		String height = imgHeight == -1 ?
			"" :
			" height=\""+imgHeight+"\"";

		// Gives only the attributes, e.g. src="/cases/art/asc.gif" width="16" height="10"; the
		// caller writes the tag around them.
		return "src=\""+src+"\""+width+height;
	}
	/**
	 * Returns name of JSP page
	 * @param pageName - name of page in pages database
	 */
	public String getPage(String pageName)
	{
		return m_properties.getProperty("page" + pageName);
	}

	public Properties getExtraProperties()
	{
		return m_extra;
	}

	public String getExtraProperty(String propertyName)
	{
		if (m_extra != null)
			return m_extra.getProperty(propertyName);
		else
			return null;
	}

	/**
	 * Returns "BgHiRow" when the current row's value in the highlight field equals the
	 * descriptor's highlight value, otherwise null.
	 */
	public String getRowBgColorStyle(Session session, TableDescriptor m_descriptor)
	{
		String trColorStyle = null;
// The label lets a missing highlight field or value leave the block early with a null result.
def: try{
			String highField  = m_descriptor.getHighIDField();
         String highValue  = m_descriptor.getHighValue();
         if(null == highField || null == highValue)
         	break def;
         String idValue    = m_descriptor.getResult().getValue(
               session,
               highField
            );

        if (highValue.equals(idValue))
        	trColorStyle = "BgHiRow";
		}catch(Throwable e){}
        return trColorStyle;
	}
}
