package mellevex.dicom;

import com.calretro.pacs.common.libs.xml.XmlParser;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.IMMessage;
import mellevex.util.LocalizedMessage;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 *  <br><br>
 *    instantiating class for Patient and Study StateRange classes<br>
 *    loads and store in HashMap from xml file ranges based on status<br>
 *    of Patient or Study information<br><br>
 */
public class StateRanges
{

    /* XML file constants */
    public    static final String   RESTART_MESSAGE_NAME          = "serverRestartNeeded";
    public    static final String   INVALID_CUSTOM_XML_MESSAGE_NAME= "invalidCustomXML";
    public    static final String   EPRANGE_NAME                   = "eprange";
    public    static final String   DICOMRANGE_NAME                = "dicomrange";
    public    static final String   HL7RANGE_NAME                  = "hl7range";
    private   static final String   ROOT_ELEMENT_NAME              = "stateranges";
    private   static final String   LOCALIZED_STATE_ELEMENT_NAME   = "statusname";
    public    static final int      ORDER_STUDY_BOUNDARY           = 0;

    /**
     * getResource returns null when the resource is missing, so class initialisation fails if
     * either bundled file is absent.
     */
    private   static final String   XML_NAME                       = StateRanges.class.getClassLoader().getResource( "mellevex/dicom/config/stateranges.xml" ).toString();
    private   static final String   SCHEMA_NAME                    = StateRanges.class.getClassLoader().getResource( "mellevex/dicom/config/stateranges.xsd" ).toString();

    private   static final String   CUSTOM_XML_NAME                = IMEnvBase.getEnv( "DICOM_VAR" ) + "/custom_stateranges/stateranges.xml";

    /** Patter for localized states separator */
    public static final String      DELIM_PATTERN                  = "%";

    private static Boolean          bCustomXmlUsed                 = null;

    private String                  rangeName                      = null;

    private HashMap<String, Range>  rangesMap                      = null;

    /**
     *  This field has lifetime of the current instantiation of this class.
     */
    private XmlParser               xmlParser                      = null;

    private int                     minimumOfStateRanges;
    private int                     maximumOfStateRanges;

    /**
     *  Contains all of Range objects what will be save into a new XML file when
     *  it is necessary.<br>
     *  The Map's key is name of states range and the value is save List<Range> object.<br>
     *  For particular values of this field's attributes see also comments of<br>
     *  setRangeToSaveMap( String, int, int, boolean, boolean, Map<String, String> ) method.<br>
     */
    private static final Map<String, List<Range>>
                                    rangesToSaveMap                = new HashMap<String, List<Range>>();

    /**
     *  Representing a single range with its definition.
     *  StateRange.Range objects wrap
     *  a range min, range max, assign number and range name
     */
    public static class Range
    {

        private static final String   DEFAULT_ASSIGN_VALUE_MIN     = "min";
        private static final String   DEFAULT_ASSIGN_VALUE_MAX     = "max";
        private static final String   DEFAULT_ASSIGN_VALUE         = DEFAULT_ASSIGN_VALUE_MIN;

        /**
         *  Its value is "resource" because user defined custom XML file can contain
         *  element with resource_bundle file value like this:
         *  <statusname locale="resource">RangeStatus.BETWEEN10AND20</statusname>
         */
        public    static final String   RESOURCE_NAME_ADDED        = "resource";

        /**
         *  Using it as the first character of the state range name this name is sought
         *  in resource_bundle file.
         */
        public    static final String   NAME_FROM_RESOURCE_MARK    = "#";

        /**
         *  Name what is used when the Range does not contain locale name for range state.
         */
        public    static final String   NO_LOCALE_ADDED            = "blank";

        /**
         *  It is used when one of the statusname value is invalid.<br>
         *  It means that contains more then one locale key.<br><br>
         */
        public    static final String   WRONG_STATUSNAME           = "wrong";

        private String                  firstLocale                = null;

        /**
         *  Maps locale to the state range name stored for it.
         */
        private Map<String, String>     localizedNameMap           = null;

        private int                     rangeMin;
        private int                     rangeMax;
        private int                     assignNumber;
        private String                  strWrongAssignNumber;

        /**
         *  Optional boolean attribute.<br>
         *  If this is true then low boundary value is not included in map range<br>
         *  otherwise high boundary is the number what included<br><br>
         */
        private boolean                 bStatFirstHighBoundary;

        /**
         *  If this is true then the font for date will be disabled.
         */
        private boolean                 bDisabledFontForDate;

        private boolean                 bUnknownAssignValue;

        /**
         * StateRange Constructor
         * Creates a range object. Makes sure the data given are in
         * correct type and correct format.
         * @param rangeMin range's min value.
         * @param rangeMax range's max value.
         * @param strAssignNumber given number has to be an integer, "min", "max" or empty.
         * @param bStatFirstHighBoundary tells about which boundary is included in map range.
         * @param localeRangeNames specifies status name values.
         */
        private Range( int rangeMin, int rangeMax, String strAssignNumber, boolean bStatFirstHighBoundary, boolean bDisabledFontForDate, String... localeRangeNames )
        {
            // If setLocalizedNameMap fails, localizedNameMap is cleared so getRangeName and
            // getFirstLocale return null, but firstLocale may still hold the locale set before the
            // failure.
            boolean bSuccessfullySet = setLocalizedNameMap( localeRangeNames );
            if ( ! bSuccessfullySet && localizedNameMap != null )
                localizedNameMap = null;

            this.rangeMin = rangeMin;
            this.rangeMax = rangeMax;

            try
            {
                bUnknownAssignValue = false;
                // A null assign string is turned into "" and sent down the same path as a parse
                // failure, so null and empty both get the default assign number.
                if ( strAssignNumber == null )
                {
                    strAssignNumber = "";
                    throw new NumberFormatException();
                }
                strAssignNumber = strAssignNumber.trim();
                assignNumber = Integer.parseInt( strAssignNumber );
            }
            catch ( NumberFormatException nfe )
            {
                // Only "min", "max" and "" have a fallback. Any other text is kept as it is in
                // strWrongAssignNumber and marks the value unknown, so the assign attribute is
                // left out on save and assignNumber stays 0.
                if ( strAssignNumber.equals( DEFAULT_ASSIGN_VALUE_MIN )
                        || strAssignNumber.equals( DEFAULT_ASSIGN_VALUE_MAX )
                        || strAssignNumber.equals( "" )
                        )
                {
                    if ( strAssignNumber.equals( DEFAULT_ASSIGN_VALUE_MIN ) )
                    {
                        assignNumber = this.rangeMin;
                    }
                    else if ( strAssignNumber.equals( DEFAULT_ASSIGN_VALUE_MAX ) )
                    {
                        assignNumber = this.rangeMax;
                    }
                    else
                    {
                        // assign value is "" => UI does not contain information about assign attribute
                        setDefaultAssignNumber();
                    }
                }
                else {
                    strWrongAssignNumber = strAssignNumber;
                    bUnknownAssignValue = true;
                }
            }

            this.bStatFirstHighBoundary = bStatFirstHighBoundary;

            this.bDisabledFontForDate = bDisabledFontForDate;
        }

        /**
         *  Returns the locale of the first stored state range name.
         */
        public String getFirstLocale()
        {
            return firstLocale;
        }

        /**
         *  Returns first found locale in storage with given name of state range.
         *  If range default name is not found then checks whether the resource entry
         *  has same message value as given state range name and returns first locale.
         *  @param rangeName    given name of state range what searched range object instance may contain
         *                      as localized name value.
         *  @param bEnglish     A boolean value, whether locale and range name value in english locale is
         *                      being compared or locales given in resource_bundle file.
         *                      If it is true then english locale and range name will be compared and that
         *                      locale will be return as result.
         *                      Otherwise locale names from resource_bundle file will be use to find same
         *                      state range name in field map where inter alia are searched states names.
         *  @return             first locale of this range if given state range name is stored, otherwise null.
         */
        public String getFirstLocale( String rangeName, boolean bEnglish )
        {
            // The first branch matches a stored name directly. For a "resource" entry it also
            // resolves the resource key, with any leading '#' removed, through LocalizedMessage
            // and compares the resolved text.
            if ( localizedNameMap == null || rangeName == null || rangeName.isEmpty() )
                return null;

            Set<String> localeSet = localizedNameMap.keySet();
            for ( String locale : localeSet )
            {
                if ( locale != null && ! locale.isEmpty() )
                {
                    String tmpRangeName = localizedNameMap.get( locale );
                    if ( tmpRangeName != null && ! tmpRangeName.isEmpty() )
                    {
                        if ( tmpRangeName.equals( rangeName ) )
                            return firstLocale;

                        if ( locale.equals( StateRanges.Range.RESOURCE_NAME_ADDED ) )
                        {
                            if ( tmpRangeName.startsWith( StateRanges.Range.NAME_FROM_RESOURCE_MARK ) )
                                tmpRangeName = tmpRangeName.substring( 1 );
                            if ( bEnglish )
                            {
                                tmpRangeName = LocalizedMessage.getEnglishMessage( tmpRangeName );
                            }
                            else
                            {
                                tmpRangeName = LocalizedMessage.getSimpleMessage( tmpRangeName );
                            }
                            if ( tmpRangeName.equals( rangeName ) )
                                return firstLocale;
                        }
                    }
                }
            }
            return null;
        }

        /**
         *  Return all stored locales in localizedNameMap field.
         */
        public String[] getRangeNamesLocales()
        {
            if ( localizedNameMap == null )
                return null;

            Set<String> localeSet = localizedNameMap.keySet();

            return localeSet.toArray( new String[ 0 ] );
        }

        /**
         *  Fills the localizedNameMap map object with given values.<br>
         *  It makes sure only one of two start value in localeName parameter contains '#' special name
         *  and only for this '#' exists resource name string which key is locale in the localizedNameMap.
         */
        private boolean setLocalizedNameMap( String... localeNames )
        {
            // Once set, any further non-empty name is rejected. A '#' resource name or an
            // unlocalised name must therefore be the only name, or the last one after localised
            // names is also rejected by the check below.
            boolean bShouldNotBeMoreName = false;
            firstLocale    = null;
            localizedNameMap  = null;

            if ( localeNames == null )
                return false;

            for ( String localeName : localeNames )
            {
                String locale   = null;
                String rangeName= null;

                if ( localeName == null || localeName.length() == 0 )
                    continue;

                if ( localizedNameMap == null )
                    localizedNameMap = new HashMap<String, String>();

                /* If it has found second element report failure. */
                if ( bShouldNotBeMoreName )
                {
                    // A second name after a '#' or unlocalised name replaces the whole map with a
                    // single WRONG_STATUSNAME entry that describes the names involved.
                    String wrongStatusName = getStatusNameInformationForValidator( localeName, true );
                    return setWrongStatusName( wrongStatusName );
                }

                localeName  = localeName.trim();

                /* Element starting with '#' contain resource name */
                if ( localeName.startsWith( NAME_FROM_RESOURCE_MARK ) )
                {
                    locale          = Range.RESOURCE_NAME_ADDED;
                    rangeName       = localeName.substring( 1 );
                    bShouldNotBeMoreName = true;    // Element with '#' could be only as a first or as a single.
                }
                /* Element contain locale and resource name or locale, language and country aggregate */
                else if ( localeName.contains( StateRanges.DELIM_PATTERN ) )
                {
                    // "%" has no special meaning as a regular expression, so split works on it
                    // literally. Empty parts, such as the one from a leading "%", are skipped.
                    // "de%Name" gives locale "de" and name "Name", while "a%b%c" is rejected.
                    String[] partsArray = localeName.split( StateRanges.DELIM_PATTERN );
                    for ( String strPart : partsArray )
                    {
                        if ( strPart != null && strPart.length() != 0 )
                        {
                            /* Element contain locale */
                            if ( locale == null && rangeName == null )
                            {
                                locale = strPart;
                            }
                            /* Ok, second element contain localized resource name */
                            else if ( locale != null && rangeName == null )
                            {
                                rangeName = strPart;
                            }
                            /* Found more elements => incorrect name for state's range */
                            else
                            {
                                String wrongStatusName = getStatusNameInformationForValidator( localeName, false );
                                return setWrongStatusName( wrongStatusName );
                            }
                        }
                    }
                }
                /* Name for any locale is rangeName */
                else
                {
                    locale          = NO_LOCALE_ADDED;
                    rangeName       = localeName;
                    bShouldNotBeMoreName= true;     // Element with locale name could be only as a single.
                }

                /*
                 * Second or more element is/are original, not resource, state's range name.
                 * It maybe aggregate of locale, language and country or simple locale or resource name.
                 * In until this elements was found that one which started with '#' sign.
                 */
                if ( bShouldNotBeMoreName && ! localizedNameMap.isEmpty() )
                {
                    String wrongStatusName = getStatusNameInformationForValidator( localeName, true );
                    return setWrongStatusName( wrongStatusName );
                }

                /* Set first locale as locale that stored range state name value. */
                if ( firstLocale == null )
                {
                    firstLocale = locale;
                }

                // The same locale given twice is rejected the same way as an extra name.
                if ( localizedNameMap.containsKey( locale ) )
                {
                    String wrongStatusName = getStatusNameInformationForValidator( localeName, true );
                    return setWrongStatusName( wrongStatusName );
                }

                localizedNameMap.put( locale, rangeName );
            }

            // Returns false when every entry was null or empty. In that case localizedNameMap is
            // left null because no non-empty name ever created it.
            if ( localizedNameMap == null || localizedNameMap.size() == 0 )
            {
                return false;
            }

            return true;
        }

        private boolean setWrongStatusName( String wrongStatusName )
        {
            // getStatusNameInformationForValidator returns null when it has nothing to describe.
            // In that case the map is kept as it is and false is returned.
            if ( wrongStatusName == null )
                return false;

            // Callers reach this only after localizedNameMap has been created, so clear() does not
            // hit a null map.
            localizedNameMap.clear();
            localizedNameMap.put( WRONG_STATUSNAME, wrongStatusName );
            firstLocale = WRONG_STATUSNAME;
            return true;
        }

        private String getStatusNameInformationForValidator( String localeName, boolean bFromMap )
        {
            String localeNameDelim = " - ";

            if ( localeName != null && localeName.contains( StateRanges.DELIM_PATTERN ) )
            {
                // "de%Name" is shown as "de - Name" in the validator text.
                localeName = localeName.replaceAll( StateRanges.DELIM_PATTERN, localeNameDelim );
            }

            if ( ! bFromMap )
                return localeName;

            // When bFromMap is true, the offending name comes first, followed by every stored
            // entry, joined by ", ".
            StringBuilder sbInfo  = ( localeName == null ? null : new StringBuilder( localeName ) );

            if ( localizedNameMap == null )
                return null;

            Set<String> localeSet = localizedNameMap.keySet();
            for ( String tmpLocale : localeSet )
            {
                if ( tmpLocale == null )
                    continue;

                if ( sbInfo == null )
                    sbInfo = new StringBuilder();
                else
                    sbInfo.append( ", " );

                String statusName = localizedNameMap.get( tmpLocale );
                if ( statusName == null )
                {
                    statusName = "null";
                }
                if ( tmpLocale.equals( StateRanges.Range.RESOURCE_NAME_ADDED ) )
                {
                    sbInfo.append( StateRanges.Range.NAME_FROM_RESOURCE_MARK ).append( statusName );
                }
                else if ( ! tmpLocale.equals( StateRanges.Range.NO_LOCALE_ADDED ) )
                {
                    sbInfo.append( tmpLocale ).append( localeNameDelim ).append( statusName );
                }
                else
                {
                    sbInfo.append( statusName );
                }
            }

            if ( sbInfo == null )
                return null;

            return sbInfo.toString();
        }

        /**
         *  Returns range name.<br>
         *  If more then one state's name is stored in localizedNameMap map object then <code>null</code> is returned.
         */
        public String getRangeName()
        {
            return getRangeName( null );
        }

        /**
         *  Returns range name.
         *  @param locale   locale name for which state name will be found.
         *                  If <code>null</code> then only if localizedNameMap map object contains only one pair.
         *  @return  Range name
         */
        public String getRangeName( String locale )
        {
            String resultRangeName = null;

            if ( localizedNameMap == null )
            {
                return null;
            }

            if ( locale == null )
            {
                // Map object contains more then one or none locale name for the state
                if ( localizedNameMap.size() != 1 || firstLocale == null )
                {
                    return null;
                }

                locale = firstLocale;
            }

            resultRangeName = localizedNameMap.get( locale );
            if ( resultRangeName == null || resultRangeName.length() == 0 )
                return null;

            // A resource name is returned with its '#' prefix added back, in the same form as the
            // XML text and the rangesMap key.
            if ( locale.equals( Range.RESOURCE_NAME_ADDED ) )
            {
                resultRangeName = Range.NAME_FROM_RESOURCE_MARK + resultRangeName;
            }

            return resultRangeName;
        }

        public String getAssignNumberAsString()
        {
            if ( bUnknownAssignValue )
                return strWrongAssignNumber;
            return "" + assignNumber;
        }

        public void setDefaultAssignNumber()
        {
            // DEFAULT_ASSIGN_VALUE is a constant equal to "min", so the default assign number is
            // always rangeMin.
            if ( DEFAULT_ASSIGN_VALUE.equals( DEFAULT_ASSIGN_VALUE_MIN ) )
                assignNumber = rangeMin;
            else
                assignNumber = rangeMax;
        }

        /**
         *  Returns a field values as an array of integers.
         *  @return !bUnknownAssignValue: array of integers with 3 elements rangeMin, rangeMax and assignNumber values<br />
         *          bUnknownAssignValue: array of integers with 2 elements rangeMin and rangeMax values<br />
         */
        public int[] getRangeAndAssignNumber()
        {
            int[] resultArray   = null;
            int   size          = 3;

            if ( bUnknownAssignValue )
                size = 2;

            resultArray = new int[ size ];

            resultArray[ 0 ] = rangeMin;
            resultArray[ 1 ] = rangeMax;

            if ( ! bUnknownAssignValue )
                resultArray[ 2 ] = assignNumber;

            return resultArray;
        }

        public boolean isStatFirstHighBoundary()
        {
            return bStatFirstHighBoundary;
        }


        public boolean isDisabledFontForDate()
        {
            return bDisabledFontForDate;
        }

        public boolean isUnknownAssignValue()
        {
            return bUnknownAssignValue;
        }

        @Override
        public String toString()
        {
            StringBuilder sbResult = new StringBuilder();

            sbResult.append( "Range attributes:" );
            sbResult.append( "\n\trange's minimum: " ).append( rangeMin );
            sbResult.append( "\n\trange's maximum: " ).append( rangeMax );
            sbResult.append( "\n\tassign number: " ).append( ( bUnknownAssignValue ? "invalid" : assignNumber ) );

            if ( bStatFirstHighBoundary )
            {
                sbResult.append( "\n\tstatFirstHighBoundary: true" );
            }

            if ( bDisabledFontForDate )
            {
                sbResult.append( "\n\tdisabledFontForDate: true" );
            }

            String rangeName = getRangeName();
            if ( rangeName == null )
                rangeName = getRangeName( firstLocale );
            if ( rangeName != null )
                sbResult.append( "\n\trange name: " ).append( rangeName );

            return sbResult.toString();
        }

        /**
         *  @param status    status value to compare.
         *  @return true if <i>status</i> value in a range values.
         */
        public boolean isMatching( int status )
        {
            // Both bounds are inclusive. bStatFirstHighBoundary is not taken into account here.
            return ( rangeMin <= status && status <= rangeMax );
        }
    }

    public StateRanges( Session session, String strRangeName )
    {
        this( session, strRangeName, null );
    }

    /**
     * StateRanges Constructor
     * This constructor loads ranges to a HashMap
     *
     * @param session that is passed on when a new XmlParser is instantiated.
     * @param strRangeName patient or study state range's type name value.
     * @param xp XmlParser that is used in order to skip to instantiate another and new XmlParser.
     * If this parameter has <code>null</code> value then new is instantiated.
     *
     * @see #EPRANGE_NAME
     * @see #HL7RANGE_NAME
     * @see #DICOMRANGE_NAME
     */
    public StateRanges( Session session, String strRangeName, XmlParser xp )
    {
        // Any other type name leaves the object empty. rangeName is null, no parser is created and
        // no ranges are loaded.
        if ( strRangeName != null &&
                ( strRangeName.equals( EPRANGE_NAME ) || strRangeName.equals( DICOMRANGE_NAME ) || strRangeName.equals( HL7RANGE_NAME ) ) )
        {
            rangeName = strRangeName;
        }
        else
        {
            rangeName = null;
            return;
        }
        if ( xp != null )
            xmlParser = xp;
        else
            xmlParser = instantiateXmlParser( session );

        // Both start at 0, which loadRanges takes as "nothing loaded yet".
        maximumOfStateRanges = minimumOfStateRanges = ( ORDER_STUDY_BOUNDARY );

        loadRanges();
        return;
    }

    /**
     * StateRanges.loadRanges
     * Loads ranges of selected range type to a HashMap
     */
    private void loadRanges()
    {
        if ( xmlParser == null )
        {
            return;
        }

        Node[] nodes = xmlParser.getAllNodes( rangeName );
        /* Valid XML file must have some elements with selected tag name */
        if ( nodes == null )
        {
            return;
        }

        for ( Node node : nodes )
        {
            // Attributes missing from the element are presumably absent from the map, so each
            // map.get below is null-checked or parsed with a catch for failure.
            Map<String, String>  attributeMap  = xmlParser.getAttributes( node, "min", "max", "assign", "statFirstHighBoundary", "disabledFontForDate" );
            if ( attributeMap == null )
                continue;

            String[] stateRangeNames = getStateRangeNamesFromXml( node );
            String strRangeMin       = attributeMap.get( "min" );
            String strRangeMax       = attributeMap.get( "max" );
            int    rangeMin, rangeMax;

            boolean bStatFirstHighBoundary = false;
            boolean bDisabledFontForDate   = false;

            if ( stateRangeNames == null || stateRangeNames.length == 0 )
            {
                stateRangeNames = new String[ 1 ];
                // The placeholder is "wrong%blank", so the Range stores locale "wrong" with the
                // name "blank". That entry stays visible in rangesMap under the key "wrong%blank".
                stateRangeNames[ 0 ] = Range.WRONG_STATUSNAME + StateRanges.DELIM_PATTERN + Range.NO_LOCALE_ADDED;
                Helper.ERRORLOG( "StateRange", "One of " + rangeName + " range has blank name value." );
            }

            try {
                rangeMin = Integer.parseInt( strRangeMin );
                rangeMax = Integer.parseInt( strRangeMax );
            }
            catch ( NumberFormatException nfe )
            {
                String strName = stateRangeNames[ 0 ];
                if ( strName != null )
                    strName = " ( name : " + strName + " )";
                else
                    strName = "";
                Helper.ERRORLOG( "StateRange", rangeName + strName + " range min ( '" + attributeMap.get( "min" ) + "' ) or/and range max ( '" + attributeMap.get( "max" ) + "' ) does not contain a parsable integer. [" + nfe.getMessage() + "]" );
                // One unparsable min or max stops the whole load, so ranges after it are never put
                // into rangesMap, while ranges before it stay loaded.
                return;
            }

            /* Assign the smallest range min to minimumOfStateRanges value */
            if ( maximumOfStateRanges == minimumOfStateRanges && maximumOfStateRanges == 0 )
            {
                minimumOfStateRanges = rangeMin;
                maximumOfStateRanges = rangeMax;
            }
            else
            {
                if ( minimumOfStateRanges > rangeMin )
                    minimumOfStateRanges = rangeMin;

                /* Assign the greatest range max to maximumOfStateRanges value */
                if ( maximumOfStateRanges < rangeMax )
                    maximumOfStateRanges = rangeMax;
            }

            String strStatFirstHighBoundary = attributeMap.get( "statFirstHighBoundary" );
            if ( strStatFirstHighBoundary != null && strStatFirstHighBoundary.equalsIgnoreCase( "true" ) )
            {
                bStatFirstHighBoundary = true;
            }

            String strDisabledFontForDate = attributeMap.get( "disabledFontForDate" );
            if ( strDisabledFontForDate != null && strDisabledFontForDate.equalsIgnoreCase( "true" ) )
            {
                bDisabledFontForDate = true;
            }

            Range range = new Range( rangeMin, rangeMax, attributeMap.get( "assign" ), bStatFirstHighBoundary, bDisabledFontForDate, stateRangeNames );

            if ( rangesMap == null )
                rangesMap = new HashMap<String, Range>();

            // A range with a single name is keyed by that name as returned by getRangeName(), so a
            // resource name keeps its leading '#'. A range with several locale names is keyed as
            // "firstLocale%name" instead.
            String  strKey      = range.getRangeName();

            if ( strKey == null )
            {
                String firstLocale = range.firstLocale;
                String rangeName = range.getRangeName( firstLocale );

                // A range that gives no key at all is dropped. Two ranges with the same key
                // overwrite each other, and the last one read wins.
                if ( firstLocale == null || rangeName == null )
                    continue;

                strKey = firstLocale + StateRanges.DELIM_PATTERN + rangeName;
            }
            rangesMap.put( strKey, range );
        }
    }

    /**
     *  Get all values of elements that is found in the node as element.<br>
     *  All of found elements should have same name '{@link StateRanges#LOCALIZED_STATE_ELEMENT_NAME}'.<br>
     *
     *  @param node  node that containing elements from which will be collected value.
     *  @return array of strings contain all values of LOCALIZED_STATE_ELEMENT_NAME elements.<br>
     *          If <code>null</code> then no such element was found, an element has no or more than one value,
     *          or the node is <code>null</code> or <code>xmlParser</code> has <code>null</code> value.
     *  @see XmlParser#getAllValues( Node, String... )
     *  @see XmlParser#getAttributes( Node, String... )
     */
    private String[] getStateRangeNamesFromXml( Node node )
    {
        LinkedList<String> resultList = null;

        if ( xmlParser == null || node == null )
            return null;

        Node[] stateRangeNameNodes = xmlParser.getAllNodes( node, LOCALIZED_STATE_ELEMENT_NAME );

        if ( stateRangeNameNodes == null )
            return null;

        for ( Node stateRangeNameNode : stateRangeNameNodes )
        {
            Map<String, String> localeAttributeMap = xmlParser.getAttributes( stateRangeNameNode, "locale" );
            String strStateRangeName = null;

            if ( localeAttributeMap != null && ! localeAttributeMap.isEmpty() )
            {
                strStateRangeName = localeAttributeMap.get( "locale" );
                // A non-empty locale attribute is turned into a "locale%" prefix for the text
                // value. For example, locale "de" with text "Name" gives "de%Name".
                if ( strStateRangeName != null && strStateRangeName.length() != 0 )
                    strStateRangeName += DELIM_PATTERN;
                else
                    strStateRangeName = null;
            }

            String[] values = xmlParser.getAllValues( stateRangeNameNode );
            if ( values != null )
            {
                String strValue = null;
                for ( String currValue : values )
                {
                    if ( currValue == null || currValue.length() == 0 )
                        continue;
                    /*  If more then one locale_name key is in Map then the localizedNameMap
                     *  will contain invalid value for the key. */
                    if ( strValue != null )
                        return null;
                    strValue = currValue;
                }

                if ( strValue == null )
                    return null;

                if ( strStateRangeName == null)
                    strStateRangeName = strValue;
                else
                    strStateRangeName += strValue;
            }

            // A statusname that has a locale attribute but no text value is still added as
            // "locale%". Splitting it later yields only a locale, so a null name is stored for
            // that locale.
            if ( strStateRangeName != null )
            {
                if ( resultList == null )
                    resultList = new LinkedList<String>();

                resultList.add( strStateRangeName );
            }
        }

        if ( resultList == null || resultList.isEmpty() )
            return null;

        return resultList.toArray( new String[ 0 ] );
    }

    /**
     *  Returns <b>true</b> if custom stateranges.xml file exists, is readable and not empty.<br>
     *  The result is cached until it is reset to use the default file.
     */
    public static boolean isCustomXmlUsed()
    {
        // Checked once and cached. A custom file created or removed afterwards is ignored until
        // bCustomXmlUsed is reset, and setIntoUseDefaultXml only ever resets it to FALSE.
        if ( bCustomXmlUsed == null )
        {
            File customXmlFile      = new File( CUSTOM_XML_NAME );
            boolean bCustomXmlExists= customXmlFile.isFile() && customXmlFile.canRead() && customXmlFile.length() > 0;
            bCustomXmlUsed = bCustomXmlExists;
        }

        return bCustomXmlUsed;
    }

    /**
     *  Makes StateRanges instances use the default stateranges.xml file.
     */
    public static void setIntoUseDefaultXml()
    {
        bCustomXmlUsed = Boolean.FALSE;
    }

    /**
     *  Method for instantiating XmlParser object for wrapped <code>xmlFileName</code> file.
     */
    private XmlParser instantiateXmlParser( Session session )
    {
        boolean bCustomXmlExists= isCustomXmlUsed();
        String  xmlFileName     = ( bCustomXmlExists ? CUSTOM_XML_NAME : XML_NAME );

        Helper.DEBUG( "StateRanges", "Instantiate XmlParser from " + ( bCustomXmlExists ? "Admin defined xml file." : "default xml file." ) + " ( '" + xmlFileName + "' )" );

        XmlParser   parser  = instantiateXmlParser( session, xmlFileName, SCHEMA_NAME );

        // When the custom file fails to parse, the default file is used for the rest of the run,
        // because the cached flag is forced to FALSE.
        if ( parser == null && bCustomXmlExists )
        {
            // use default xml file eventhough custom one is defined to be using
            bCustomXmlUsed = Boolean.FALSE;
            Helper.DEBUG( "StateRanges", "Instantiate XmlParser from default xml file. ( '" + XML_NAME + "' )" );
            parser  = instantiateXmlParser( session, XML_NAME, SCHEMA_NAME );
        }
        /* Custom stateranges.xml was parsed successfully, so messages about
         * needed server restart are deleted. */
        else if ( bCustomXmlExists )
        {
            Helper.DEBUG( "StateRanges", "Delete IMMessage about restart need." );

            String[]    msgFileNames     = Helper.getDirectoryContentAsStringArray( IMMessage.MESSAGEDIR.getAbsolutePath(), RESTART_MESSAGE_NAME + "*" + ".{msg,ack}" );
            String      prevMessageName  = null;
            if ( msgFileNames == null )
                return parser;

            /*  Sorting keeps files of the same message next to each other,
             *  so each message is deleted only once. */
            Arrays.sort( msgFileNames );
            for ( String msgFileName : msgFileNames )
            {
                String currMessageName = null;
                if ( msgFileName == null || msgFileName.length() <=4 )
                    continue;

                int index = msgFileName.lastIndexOf( "." );
                if ( index < 0 )
                    continue;

                currMessageName = msgFileName.substring( 0, index );
                if ( prevMessageName == null || ! prevMessageName.equals( currMessageName ) )
                {
                    prevMessageName = currMessageName;
                    IMMessage.delete( currMessageName );
                }
            }
        }

        return parser;
    }

    /**
     *
     *  @return <b>null</b> if instantiating was not successfully (if there was an XML parsing error).
     */
    private XmlParser instantiateXmlParser( Session session, String xmlFilePath, String schemaFilePath )
    {
        XmlParser   parser      = null;
        boolean     bParseError = false;
        if ( xmlFilePath == null || xmlFilePath.isEmpty() || schemaFilePath == null || schemaFilePath.isEmpty() )
        {
            return null;
        }

        try
        {
            parser = new XmlParser( xmlFilePath, schemaFilePath );

            if ( parser.isXmlValidateError( true ) )
            {
                String strValidateResult = parser.getValidateResult();

                /*  If using user defined custom states range xml file and this file contain wrong format or another
                 *  information that cannot parse then an IMMessage is created about that. */
                if ( isCustomXmlUsed() )
                {
                    List<String> contentList = new ArrayList<String>();
                    contentList.add( "XML Parsing error." );
                    contentList.add( strValidateResult );
                    createIMMessageAboutCustomXML( session, contentList );
                }

                Helper.ERRORLOG( "StateRanges", strValidateResult );
                bParseError = true;
            }
        }
        catch ( SAXException | IOException | ParserConfigurationException e )
        {
            Helper.ERRORLOG( "StateRanges", "Creating XmlParser object failed. [" + e.getMessage() + "]" );
            bParseError = true;
        }

        if ( bParseError )
            return null;

        return parser;
    }

    /**
     *  Creates IMMessage about occurred error in the custom stateranges.xml.
     *  An existing message of this kind is deleted first.
     */
    public static void createIMMessageAboutCustomXML( Session session, List<String> contentList )
    {
        // Any earlier message of this kind is removed first. An empty content list therefore only
        // clears the old message.
        if ( IMMessage.exists( INVALID_CUSTOM_XML_MESSAGE_NAME ) )
        {
            IMMessage.delete( INVALID_CUSTOM_XML_MESSAGE_NAME );
        }

        if ( contentList == null || contentList.isEmpty() )
            return;

        try
        {
             IMMessage.createMessage( INVALID_CUSTOM_XML_MESSAGE_NAME, contentList, null, null, 1000000, 5, false );
        }
        catch ( SQLException sqle )
        {
            Helper.ERRORLOG( "Failed to create a new IMMessage instance. " + Helper.throwable2String( sqle ) );
        }
    }

    public XmlParser getParser()
    {
        return xmlParser;
    }

    /**
     * StateRanges.getRange
     * Return a range represented by the name
     * @param name The name to search by
     * @return The range represented by the name, null if no such range exists
     */
    public Range getRange( String name )
    {
        if ( name == null || name.length() == 0 || rangesMap == null || rangesMap.isEmpty() )
        {
            return null;
        }
        return rangesMap.get( name );
    }

    /**
     *  StateRanges.getAllRanges
     *  Returns all ranges found in the hashmap
     *  @return Array of ranges
     */
    public Range[] getAllRanges()
    {
        List<Range> resultList = null;
        if ( rangesMap == null || rangesMap.isEmpty() )
            return null;

        Set<String>  keysSet  = rangesMap.keySet();
        if ( keysSet == null )
            return null;

        resultList = new LinkedList<Range>();
        for ( String key : keysSet )
        {
            Range range = rangesMap.get( key );
            if ( range == null )
                continue;

            resultList.add( range );
        }
        return resultList.toArray( new Range[ 0 ] );
    }

    /**
     * StateRanges.getStateRangesName
     * return the name of the state range type
     * @return state range type name
     */
    public String getStateRangesName()
    {
        return rangeName;
    }

    /**
     *  Method for getting min value from all of range min values.
     */
    public int getMinimumOfStateRanges()
    {
        return minimumOfStateRanges;
    }

    /**
     *  Method for getting max value from all of range max values.
     */
    public int getMaximumOfStateRanges()
    {
        return maximumOfStateRanges;
    }

    /**
     *  Saves the stored range objects of given state range names into the custom XML file.
     *
     *  @param stateRangeNamesArray array of state ranges names for which ranges will be serialized
     *  into an XML file.
     *
     *  @return <code>true</code> if the document was generated and written into XML file.
     *
     *  @see #generateXmlDocument( String, List, Document )
     */
    public static boolean saveSaveListRangesToXml( String... stateRangeNamesArray )
    {
        if ( rangesToSaveMap.isEmpty() || stateRangeNamesArray == null || stateRangeNamesArray.length == 0 )
            return false;

        Document document = null;
        for ( String strStateRangeName : stateRangeNamesArray )
        {
            List<Range> rangesToSaveList = rangesToSaveMap.get( strStateRangeName );
            if ( rangesToSaveList == null || rangesToSaveList.isEmpty() )
                continue;

            try
            {
                // Every type name is added to the same document, so one file holds all saved range
                // types. The file is written only if at least one list was non-empty.
                document = generateXmlDocument( strStateRangeName, rangesToSaveList, document );
                if ( document == null )
                    return false;
            }
            catch ( Exception e )
            {
                Helper.DEBUG( "StateRanges.saveSaveListRangesToXml( String... )", "Failed to generate xml document. " + Helper.throwable2String( e ) );
                return false;
            }
        }
        if ( document == null )
            return false;

        try
        {
            // This overwrites the custom file. The cached bCustomXmlUsed flag is not updated here.
            XmlParser.writeDocumentToXmlFile( CUSTOM_XML_NAME, document );
            return true;
        }
        catch ( Exception e )
        {
            Helper.DEBUG( "StateRanges.saveSaveListRangesToXml( String... )", "Failed to write Document instance to XML file. " + Helper.throwable2String( e ) );
        }
        return false;
    }

    /**
     *  Creates Document object with ROOT_ELEMENT_NAME root element (if not given) and adds
     *  child elements with values contained by Range objects from given rangesToSaveList
     *  parameter for given stateRangeName parameter.
     *
     *  @param stateRangeName tag name of the elements, which contain the values of
     *  min, max, assign, statFirstHighBoundary and disabledFontForDate attributes.
     *
     *  @param rangesToSaveList all Range instances, which name of state range to the document should be
     *  saved.
     *
     *  @param document Document object to which elements from given rangesToSaveList parameter are added.
     *  If this parameter has <code>null</code> value then it will be create Document object.
     *
     *  @return document instance with added range elements, each with LOCALIZED_STATE_ELEMENT_NAME
     *  child elements. The return value could be <code>null</code> if Object initialization
     *  failed.
     */
    private static Document generateXmlDocument( String stateRangeName, List<Range> rangesToSaveList, Document document ) throws ParserConfigurationException, SAXException, IOException
    {
        // Only the schema file name, without its directory, is written into the generated
        // document.
        int schemaFileNameIndex = SCHEMA_NAME.lastIndexOf( "/" ) + 1;
        if ( document == null )
        {
            document = XmlParser.generateDocumentAndRootElement( ROOT_ELEMENT_NAME, SCHEMA_NAME.substring( schemaFileNameIndex ) );
        }
        if ( document == null )
            return null;

        Element rootElement = document.getDocumentElement();
        if ( rootElement == null )
            return null;

        if ( stateRangeName == null || stateRangeName.isEmpty() || rangesToSaveList == null || rangesToSaveList.isEmpty() )
            return document;

        for ( Range range : rangesToSaveList )
        {
            if ( range == null )
                continue;

            List<String>    attrList = new LinkedList<String>();
            int[]           rangeAndAssignNumber = range.getRangeAndAssignNumber();
            if ( rangeAndAssignNumber == null || rangeAndAssignNumber.length < 2 )
                continue;
            attrList.add( "min=" + rangeAndAssignNumber[ 0 ] );
            attrList.add( "max=" + rangeAndAssignNumber[ 1 ] );
            // The assign attribute is written only for ranges whose assign value is known.
            if ( rangeAndAssignNumber.length == 3 )
            attrList.add( "assign=" + rangeAndAssignNumber[ 2 ] );
            if ( range.isStatFirstHighBoundary() )
                attrList.add( "statFirstHighBoundary=" + range.isStatFirstHighBoundary() );
            if ( range.isDisabledFontForDate() )
                attrList.add( "disabledFontForDate=" + range.isDisabledFontForDate() );

            //  The stateRangeName value as an element tag name cannot be null or empty.
            Element rangeElement = XmlParser.generateChildElement( document, rootElement, stateRangeName, null, attrList.toArray( new String[ 0 ] ) );

            String[] localesArray = range.getRangeNamesLocales();
            if ( localesArray == null || localesArray.length <= 0 || rangeElement == null )
                continue;

            for ( String locale : localesArray )
            {
                String localeAttr   = null;
                if ( locale == null )
                    continue;

                String statusName   = range.getRangeName( locale );
                if ( statusName == null || statusName.isEmpty() )
                    continue;

                // Unlocalised and resource names are written without a locale attribute. A
                // resource name keeps its '#' text, so it reloads as a resource name.
                if ( ! locale.equals( StateRanges.Range.NO_LOCALE_ADDED ) && ! locale.equals( StateRanges.Range.RESOURCE_NAME_ADDED ) )
                    localeAttr  = "locale=" + locale;

                XmlParser.generateChildElement( document, rangeElement, LOCALIZED_STATE_ELEMENT_NAME, statusName, localeAttr );
            }
        }

        return document;
    }

    /**
     * StateRange.clearRangesToSaveMap
     * Delete all created Range instances from rangesToSaveMap map.
     */
    public static void clearRangesToSaveMap()
    {
        rangesToSaveMap.clear();
    }

    /**
     *  Adds a Range instance created from given parameters into the rangesToSaveMap dictionary
     *  under given state range name.
     *
     *  @param stateRangeName name of state range, which is saved into an XML file as node tag.
     *  @param rangeMin minimal value of range
     *  @param rangeMax maximal value of range
     *  @param bStatFirstHighBoundary value of statFirstHighBoundary attribute
     *  @param bDisabledFontForDate if <code>true</code> then the result font will be disabled.
     *
     *  @param localeRangeNameMap dictionary of locales and range names.<br>
     *  A locale key {@link Range#NO_LOCALE_ADDED} stores the name for any locale, a locale key
     *  {@link Range#RESOURCE_NAME_ADDED} stores a resource name (prefixed by '#' when missing),
     *  any other key is joined with its name by the {@link StateRanges#DELIM_PATTERN}.
     *
     *  @see Range#Range(int, int, String, boolean, boolean, String...)
     *  @see XmlParser#generateChildElement(Document, Element, String, String, String...)
     */
    public static void setRangeToSaveMap( String stateRangeName, int rangeMin, int rangeMax, boolean bStatFirstHighBoundary, boolean bDisabledFontForDate, Map<String, String> localeRangeNameMap )
    {
        boolean bRangeListCreated = false;
        if ( stateRangeName == null || stateRangeName.isEmpty() || localeRangeNameMap == null || localeRangeNameMap.isEmpty() )
            return;

        List<Range> rangeList = rangesToSaveMap.get( stateRangeName );
        if ( rangeList == null )
        {
            rangeList = new LinkedList<Range>();
            bRangeListCreated = true;
        }

        /* Preparation of localeRangeNameMap entries to processable String pattern in
         * order to create valid Range instance */
        Set<String> localeSet = localeRangeNameMap.keySet();
        // Sized to the whole key set, but entries with an empty locale or name are skipped without
        // advancing i, so trailing slots can stay null.
        String[]    localeRangeNames = new String[ localeSet.size() ];
        int i = 0;
        for ( String locale : localeSet )
        {
            if ( locale == null || locale.isEmpty() )
                continue;

            String name = localeRangeNameMap.get( locale );
            if ( name == null || name.isEmpty() )
                continue;

            if ( locale.equals( Range.NO_LOCALE_ADDED ) || locale.equals( Range.RESOURCE_NAME_ADDED ) )
            {
                // The '#' is added only when missing, so a name passed as "#X" and one passed as
                // "X" both become "#X", and the Range constructor then files it under
                // RESOURCE_NAME_ADDED.
                if ( locale.equals( Range.RESOURCE_NAME_ADDED ) && ! name.startsWith( Range.NAME_FROM_RESOURCE_MARK ) )
                    name = Range.NAME_FROM_RESOURCE_MARK + name;
                localeRangeNames[ i ] = name;
            }
            else
            {
                localeRangeNames[ i ] = locale + StateRanges.DELIM_PATTERN + name;
            }
            i++;
        }

        // A null assign string reaches the NumberFormatException branch as "" and takes the
        // default assign number, so saved ranges always get assign equal to rangeMin. Null slots
        // left in localeRangeNames by skipped map entries are ignored by setLocalizedNameMap.
        rangeList.add( new Range( rangeMin, rangeMax, null, bStatFirstHighBoundary, bDisabledFontForDate, localeRangeNames ) );
        // The map entry is added only for a newly created list; an existing list is changed in
        // place, so a second put is not needed.
        if ( bRangeListCreated )
            rangesToSaveMap.put( stateRangeName, rangeList );
    }
}
