package mellevex.types.enumeration;

/**
 * This class is one of the subclasses of XAXIMField.
 * It holds enumeration []ds.
 * []d being representative of Display option: {Homonymy}.
 * []ds={no;merge;split;copy;shortcut} etc.
 *
 */
public final class IMTypede extends IMTypeEnum
{

    public static final String UNKNOWN="";
    public static final String NO="no";
    public static final String MERGED="merge";
    public static final String SPLIT="split";
    public static final String COPY="copy";
    public static final String SHORTCUT="shortcut";

    /**
     * UNKNOWN is the empty string and comes first, so an unset value is a member of the range.
     */
    public static final String[] LEVELS=new String[] {
    	UNKNOWN,NO,MERGED,SPLIT,COPY,SHORTCUT
    };

    public IMTypede() {}
    
    public String[] enumValues() { return LEVELS; }

}
