package mellevex.dcprocessing;

/**
 * 
 * This class handles information related to SYUI Merge Type.
 * Format Strings used in MR file:
 * H: RIS Stored (Hospital)
 * H!: RIS Stored (Hospital) Forced
 * M: Modality
 * S: RIS Stored Temporary
 * 
 */
public class MergeFlag {

    public enum Source {
        RIS,
        Modality
    }

    Source source;
    boolean temporary;
    boolean forceEmpty;

    /**
     * Constructor
     * @param source Merge Type Source
     * @param temporary True if Temporary
     * @param forceEmpty True if forceEmpty
     */
    public MergeFlag( final Source source, 
            final boolean temporary, final boolean forceEmpty ) {
        this.source = source; 
        this.temporary = temporary; 
        this.forceEmpty = forceEmpty;
    }

    /**
     *  Default Constructor
     */
    public MergeFlag() { 
        source = Source.Modality; 
        temporary = false; 
        forceEmpty = false;
    }

    /**
     * Constructor with Merge Type String
     * @param value Merge Type String
     */
    public MergeFlag( final String value ) {
        // Any prefix other than "H" or "S", including "M", keeps these defaults.
        this();
        // A null or empty value also lands in the catch, leaving the defaults from this():
        // Modality, not temporary, not forced.
        try {
            if (value.startsWith("H")) {
                source = Source.RIS;                
            } else if (value.startsWith("S")) {
                source = Source.RIS;
                temporary = true;
            }
            // Only a RIS flag can be forced, so "M!" parses to Modality with forceEmpty false. A
            // one-character value such as "H" throws on charAt(1); the catch keeps the RIS source
            // and leaves forceEmpty false.
            forceEmpty = source == Source.RIS && value.charAt(1) == '!';
        } catch (final Throwable ignore) {
        }
    }

    /**
     * @return Merge Type Source
     */
    public Source getSource() { 
        return source; 
    }

    /**
     * @param source Set Merge Type Source
     */
    public void setSource( final Source source ) { 
        this.source = source; 
    }

    /**
     * @return True if Temporary 
     */
    public boolean isTemporary() { 
        return temporary; 
    }

    /**
     * @param temporary Set if Temporary
     */
    public void setTemporary( final boolean temporary ) { 
        this.temporary = temporary; 
    }

    /**
     * @return True if Forced Empty
     */
    public boolean isForceEmpty() { 
        return forceEmpty; 
    }

    /**
     * @param empty Set if Force Empty 
     */
    public void setForceEmpty( final boolean empty ) { 
        forceEmpty = empty; 
    }

    /**
     * @return String of Merge Flag
     */
    @Override
    public String toString() {
        // This round-trips with the String constructor: RIS temporary forced gives "S!" and parses
        // back to the same flags. For Modality, temporary and forceEmpty are dropped, so two
        // unequal Modality flags print the same "M".
        StringBuilder val = new StringBuilder();
        switch (source) {
        case Modality:
            val.append("M");
            break;
        case RIS:
            if (temporary) {
                val.append("S");
            } else {
                val.append("H");
            }
            if (forceEmpty) {
                val.append("!");
            }
            break;
        default:                
            break;
        }
        return val.toString();
    }

    /**
     * @return True if this instance is equal to foreign instance
     */
    @Override
    public boolean equals( final Object object ) {
        if (object != null && object instanceof MergeFlag) {
            final MergeFlag mf = (MergeFlag)object;
            // All three fields are compared, so Modality flags differing only in temporary are
            // unequal even though toString prints "M" for both. hashCode is not overridden, so
            // equal flags may hash differently.
            return     mf.source    == source 
                    && mf.temporary == temporary 
                    && mf.forceEmpty == forceEmpty;
        }
        return false;
    }

}
