/*
 * Maps each PACS right to a distinct single-character code and to a string id built from a fixed
 * prefix plus the constant's name. The id and the PACS type serve the Right interface, while
 * letter() and letterString() expose the raw code.
 */
package com.calretro.pacs.services.usermanager.client.descriptors;

/**
 * Enum of the values of PACS right codes.
 *
 */
public enum PacsRight implements Right
{
    Admin('A'),
    Billing('B'),
    Copy('C'),
    Delete('D'),
    Edit('E'),
    /**
     * Codes are not only letters: symbols and digits such as '~', '1' and '@' are used too.
     */
    Developer('~'),
    ForwardExport('F'),
    SetStatus('G'),
    Scheduling('H'),
    ListSaving('I'),
    Dictate('J'),
    Note('K'),
    Login('L'),
    ImportCD('M'),
    Scan('N'),
    Open('O'),
    DicomPrint('P'),
    Correction('Q'),
    Report('R'),
    Archive('S'),
    Transcribe('T'),
    Dump('U'),
    AllowMultipleSessions('V'),
    BreakLock('1'),
    EditOverlay('2'),
    EditPrefetch('3'),
    EditMemory('4'),
    EditAdvanced('5'),
    UseRadar('6'),
    UserManage('7'),
    RestrictedQuery('8'),
    Support('@'),
    SupportRightForSupportUser('X'),
    ViewModify('W'),
    /**
     * Codes are case-sensitive: SeeLog's 'l' is distinct from Login's 'L'.
     */
    SeeLog('l'),
    SearchOutsideScope('[')      ;

    /**
     * getId prepends this, so Admin yields "PACS-Admin"; the letter code plays no part in the id.
     */
    public static final String PACS_RIGHT_PREFIX = "PACS-";
    
    private final char letterCode;
    
    PacsRight(char letterCode)
    {
        this.letterCode = letterCode;
    }

    /**
     * The PACS letter code of this right.
     * 
     */
    public char letter()
    {
        return letterCode;
    }

    public String letterString()
    {
        return "" + letterCode;
    }

    @Override
    public String getId()
    {
        return PACS_RIGHT_PREFIX + name();
    }

    @Override
    public RightType getType()
    {
        return RightType.PACS;
    }
}
