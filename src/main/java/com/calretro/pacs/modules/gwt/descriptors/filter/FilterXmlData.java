/*
 * Wraps a SharedFilterString, or its person-name subtype SharedFilterPNString, and converts
 * between filter expression strings and that structure. Factories build the structure either by
 * parsing a whole expression or from dialog-edited text, splitting the text at unprotected ';'
 * into SharedFilterStringPart objects. getValue regenerates the expression from the structure.
 * Readers return the condition parts or five name parts, and static helpers escape and unescape
 * the '?', '*' and ';' operators and test an expression's tag prefix. The wrapped structure is the
 * only instance state and is shared by reference through getFilterStruct.
 */
package com.calretro.pacs.modules.gwt.descriptors.filter;

import com.calretro.pacs.modules.gwt.descriptors.list.Const;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeShared;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.SharedFilterPNString;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.SharedFilterString;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.SharedFilterStringPart;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.SharedHelper;
import com.calretro.pacs.modules.gwt.exception.EPException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * FilterXmlData
 *
 * Wraps a shared filter string structure (search, person name or select filter).
 */
public class FilterXmlData implements Serializable
{
   private static final long serialVersionUID = 1L;

   public static final String NOT_MARK                        = Const.FILTER_NOT;
   public static final String BEGINS_MARK                     = Const.FILTER_BEGINS;
   public static final String CONTAINS_MARK                   = Const.FILTER_CONTAINS;
   public static final String FILTER_PART_FRAME               = Const.FILTER_PART_FRAME;

   /**
    * Two part frames with nothing between them; the NOT variant puts the not mark in front.
    */
   public static final String EMPTY_SELECTFILTER_PROT = FILTER_PART_FRAME + FILTER_PART_FRAME;
   public static final String NOT_EMPTY_SELECTFILTER_PROT = NOT_MARK + FILTER_PART_FRAME + FILTER_PART_FRAME;
   /**
    * Search filter literals whose body is an empty quoted string; the NOT variant differs only by
    * a '!' after the tag name.
    */
   public static final String EMPTY_SEARCHFILTER_DVCL = "<searchfilter>\"\"</searchfilter>";
   public static final String NOT_EMPTY_SEARCHFILTER_DVCL = "<searchfilter!>\"\"</searchfilter>";

   /**
    * The characters that convertFieldToFilterCondition escapes and convertFilterConditionToField
    * unescapes.
    */
   private static final Set<Character> FILTER_COND_OPERATOR = new HashSet<Character>();
   static
   {
      FILTER_COND_OPERATOR.add('?');
      FILTER_COND_OPERATOR.add('*');
      FILTER_COND_OPERATOR.add(';');
   }

   // -----------------------  classmembers and properties ---------

   private SharedFilterString filterStringStruct;

   // -----------------------  Construction -------------------------

   private FilterXmlData()
   {
   }

   /**
    * The structure is kept by reference, so later changes made through getFilterStruct show up in
    * getValue.
    */
   public FilterXmlData(SharedFilterString filterStringStruct)
   {
      this.filterStringStruct = filterStringStruct;
   }

// static factory

    public static FilterXmlData createFilterXmlData(String filterExpression) throws EPException
    {
        // Starts with a plain search structure and swaps in a person-name structure when the
        // expression is in PN style, so that parse runs in the matching subtype.
        FilterXmlData data = new FilterXmlData(new SharedFilterString());
        if (SharedFilterPNString.isFilterPNStyle(filterExpression))
            data = new FilterXmlData(new SharedFilterPNString());

        data.parse(filterExpression);
        return data;
    }

    /**
     * Create a new filterstruct from edited value (returned by view dialog)
     *
     * @param negated - whether the filter is negated
     * @param strictnessSign - the search mode for all parts of the name
     * @param nameParts - the value for each part of the name (at most 5 parts are used)
     *    (the value of sub elements (probably with ';') has to be protected already)
     *
     * @return FilterXmlData
     */
    public static FilterXmlData createPNFilterFromEdit(boolean negated, String strictnessSign, String[] nameParts) throws EPException
    {
       SharedFilterPNString fs = new SharedFilterPNString();

       fs.setNegated(negated);
       // One strictness applies to every name part; EPTypeShared.convertSearchMode turns the sign
       // into the search mode.
       fs.setStrict(EPTypeShared.convertSearchMode(strictnessSign));
       // With select style off, getFiltertype reports pnfilter for this structure instead of
       // selectfilter.
       fs.setSelectStyle(false);

       // At most five name parts are read and extra array entries are ignored; a shorter array
       // adds parts only for the indices it has.
       for (int i=0, n=Math.min(5, nameParts.length); i<n; i++)
       {
          String namePart = nameParts[i];
          while(true)
          {
             String  nextToken;
             // Cuts the name part at each unprotected ';' and files one SharedFilterStringPart per
             // token under name index i. For example, "A;B" with an unprotected ';' at index 1
             // gives the parts "A" and "B", while text with no unprotected ';' becomes a single
             // part.
             int p = SharedHelper.findNextUnProtected(namePart, ';');
             if(p<0)
                nextToken = namePart;
             else
                nextToken = namePart.substring(0, p);

             SharedFilterStringPart fsp = new SharedFilterStringPart(fs);
             fsp.setContent(nextToken);

             fs.addFilterStringPart(i, fsp);

             // The last token has been added, and this break is the only way out of the loop.
             if(p<0)
                break;

             // Continues after the separator, so a trailing ';' leaves "" and produces a final
             // empty part.
             namePart = namePart.substring(p+1);
          }  // ... for all ';' separated parts
       }

       FilterXmlData data = new FilterXmlData(fs);
       return data;
    }

    /**
     * Null is treated as "", then SharedFilterPNString.splitName breaks the text into name parts
     * for the array overload.
     */
    public static FilterXmlData createPNFilterFromEdit(boolean negated, String strictnessSign, String nakedFilterExpression) throws EPException
    {
       if (nakedFilterExpression == null)
          nakedFilterExpression = "";

       String[] nameParts = SharedFilterPNString.splitName(nakedFilterExpression);
       return createPNFilterFromEdit(negated, strictnessSign, nameParts);
    }

    /**
     * Create a new filterstruct from edited value (returned by view dialog)
     *
     * @param negated - whether the filter is negated
     * @param strictnessSign - the search mode for all parts
     * @param nakedFilterExpression - the filter value, parts separated by ';'
     *    (the value of sub elements (probably with ';') has to be protected already)
     *
     * @return FilterXmlData
     */
    public static FilterXmlData createSearchFilterFromEdit(boolean negated, String strictnessSign, String nakedFilterExpression) throws EPException
    {
       if (nakedFilterExpression == null)
          nakedFilterExpression = "";

       // Built like the person-name filter, but every token goes into a single flat part list.
       SharedFilterString fs = new SharedFilterString();

       fs.setNegated(negated);
       fs.setStrict(EPTypeShared.convertSearchMode(strictnessSign));
       fs.setSelectStyle(false);

       String namePart = nakedFilterExpression;
       while(true)
       {
          String  nextToken;
          int p = SharedHelper.findNextUnProtected(namePart, ';');
          if(p<0)
             nextToken = namePart;
          else
             nextToken = namePart.substring(0, p);

          SharedFilterStringPart fsp = new SharedFilterStringPart(fs);
          fsp.setContent(nextToken);

          // Unlike the person-name factory, parts are added without a name index.
          fs.addFilterStringPart(fsp);

          if(p<0)
             break;

          namePart = namePart.substring(p+1);
       }  // ... for all ';' separated parts

       FilterXmlData data = new FilterXmlData(fs);
       return data;
    }

   /**
    * Hands the expression to the wrapped structure's own parser, so the structure type chosen at
    * construction decides how it is read.
    */
   public void parse(String filterExpression) throws EPException
   {
      filterStringStruct.parseFilterString(filterExpression);
   }

   /**
    * @return the generated filter expression
    */
   public String getValue()
   {
      return filterStringStruct.generateFilterString();
   }

   /**
    * Checks only the opening prefix and the closing suffix, not the prefix ending. For example,
    * "<searchfilter!>x</searchfilter>" matches searchfilter, and since selectfilter and
    * nakedfilter have empty affixes, any non-null value matches them.
    */
   public static boolean hasFilterType(FilterXmlFiltertype filtertype, String value)
   {
      if (filtertype == null || value == null)
         return false;

      return value.startsWith(filtertype.getPrefix()) && value.endsWith(filtertype.getSuffix());
   }

   public SharedFilterString getFilterStruct()
   {
      return filterStringStruct;
   }

   public FilterXmlFiltertype getFiltertype()
   {
      // Select style is checked first, so a person-name structure in select style reports
      // selectfilter.
      if (filterStringStruct.isSelectStyle())
         return FilterXmlFiltertype.selectfilter;

      if (filterStringStruct instanceof SharedFilterPNString)
         return FilterXmlFiltertype.pnfilter;

      return FilterXmlFiltertype.searchfilter;
   }

   /**
    * Format a field value (selectable) to a filter condition part
    * #?;*; -> #\?;\*;
    */
   public static String convertFieldToFilterCondition(String fieldValue)
   {
      // Puts a backslash before each '?', '*' or ';' character; for example, "a?b" becomes "a\?b".
      // A null value is returned unchanged.
      if (fieldValue == null)
         return fieldValue;

      StringBuilder res = new StringBuilder();
      for (int i = 0; i < fieldValue.length(); i++)
      {
         char c = fieldValue.charAt(i);
         if (FILTER_COND_OPERATOR.contains(c))
            res.append('\\');

         res.append(c);
      }

      return res.toString();
   }

   /**
    * Unformat a filter condition into a field value
    * #\?;\*; -> #?;*;
    */
   public static String convertFilterConditionToField(String filterValue)
   {
      if (filterValue == null)
         return filterValue;

      for (Character protectedChar : FILTER_COND_OPERATOR)
      {
         // Replaces FILTER_ESCAPE followed by each operator with the bare operator; other escaped
         // characters are left as they are.
         filterValue = filterValue.replace(Const.FILTER_ESCAPE + protectedChar, protectedChar + "");
      }

      return filterValue;
   }

   public List<String> getConditionParts()
   {
      List<String> parts = new ArrayList<String>();
      // Each stored part's content, with its protection removed, in the order the structure
      // returns the parts.
      SharedFilterStringPart[] fsps = filterStringStruct.getFilterStringParts();
      for (int i = 0; i < fsps.length; i++)
      {
         parts.add(fsps[i].unprotectProtected(fsps[i].getContent(false, false)));
      }

      return parts;
   }

   /**
    * For a select-style person-name filter: splits the whole condition into name parts and always
    * returns five entries, padding missing ones with "". Any other structure gives an empty list.
    */
   private List<String> getNamePartsFromSelect()
   {
      List<String> parts = new ArrayList<String>();
      if (filterStringStruct instanceof SharedFilterPNString)
      {
         SharedFilterPNString pnStruct = (SharedFilterPNString)filterStringStruct;
         String[] nameParts = SharedFilterPNString.splitName(pnStruct.getCondition(false));
         for (int j = 0; j < 5; j++)
         {
            // parts 0 and 3 are swapped
            int k = j;
            // Output index j reads input 3-j for 0 and 3 and reads j otherwise: j=0 reads 3, j=3
            // reads 0, and j=1 reads 1.
            if ((k == 0) || (k == 3))
               k = 3 - k;

            String part = "";
            if (k < nameParts.length)
               part = nameParts[k];

            parts.add(part);
         }
      }

      return parts;
   }

   /**
    * For an edited person-name filter: builds five strings, one per name index (with the same 0/3
    * swap), by joining that index's unprotected parts with FILTER_OR. Any other structure gives an
    * empty list.
    */
   private List<String> getNamePartsFromPNfilter()
   {
      List<String> parts = new ArrayList<String>();
      if (filterStringStruct instanceof SharedFilterPNString)
      {
         SharedFilterPNString pnStruct = (SharedFilterPNString)filterStringStruct;
         for (int j = 0; j < 5; j++)
         {
            StringBuffer sb = new StringBuffer("");

            // parts 0 and 3 are swapped
            int k = j;
            if ((k == 0) || (k == 3))
               k = 3 - k;

            SharedFilterStringPart[] fsps = pnStruct.getFilterStringParts(k);
            for (int i = 0; i < fsps.length; i++)
            {
                  // The separator goes only between parts, so one part gives no separator and no
                  // parts give "".
                  if (sb.length() > 0)
                     sb.append(Const.FILTER_OR);

                  sb.append(fsps[i].unprotectProtected(fsps[i].getContent(false, false)));
            }

            parts.add(sb.toString());
         }

      }

      return parts;
   }

   /**
    * get the five name parts of the condition
    */
   public List<String> getConditionNameParts()
   {
      // Select style keeps the name as one condition string, while the edited form keeps parts per
      // name index, so each needs its own reader.
      if (filterStringStruct.isSelectStyle())
         return getNamePartsFromSelect();
      else
         return getNamePartsFromPNfilter();
   }

   /**
    * Filter is strict unless it starts (after an optional 'not' mark) with a 'begins' or 'contains' mark
    */
   public static boolean isStrictFilter(String nakedCondition)
   {
      // Null counts as strict. One leading character is dropped if the text starts with the not
      // mark; after that, a begins or contains mark makes the filter non-strict.
      if (nakedCondition == null)
         return true;

      // not preceeded?
      if ((nakedCondition.length() > 0) && nakedCondition.startsWith(NOT_MARK))
         nakedCondition = nakedCondition.substring(1);

      // preceeded by one of the search modes: contains, begins?
      if ((nakedCondition.length() > 0) && (nakedCondition.startsWith(Const.FILTER_BEGINS) || nakedCondition.startsWith(Const.FILTER_CONTAINS)))
         return false;

      return true;
   }

   @Override
   public String toString()
   {
      // Debug text showing the in-use flag, select style, search mode and the structure's own
      // string form.
      return "FilterXmlData("
           + " FS( inUse=" + filterStringStruct.isInUse()
           + ", isSelect=" + filterStringStruct.isSelectStyle()
           + ", searchmode=" + filterStringStruct.getSearchMode()
           + ", genValue='" + filterStringStruct.toString() + "'"
           + " ) )";
   }
}
