/*
 * Built-in rights, each tagged with a one-character letter code. The id is the prefix plus the
 * constant name.
 */
package com.calretro.pacs.services.usermanager.client.descriptors;

public enum PacsRight implements Right
{
	Admin('A'),
	Billing('B'),
	Copy('C'), 
	Delete('D'), 
	Edit('E'), 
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
	SeeLog('l');
	
	/**
	 * Prepended in getId, so ids of built-in rights share one namespace prefix.
	 */
	public static final String PACS_RIGHT_PREFIX = "PACS-";
	
   /**
    * Fixed per constant. letter() and letterString() expose it as a char or a one-character
    * String.
    */
   private final char letterCode;
   
   private PacsRight(char letterCode) 
   {
       this.letterCode = letterCode;
   }
   public char letter() { return letterCode; };
   public String letterString() { return ""+letterCode; };

   @Override
   public String getId()
   {
	   // For example, Admin yields "PACS-Admin" and SeeLog yields "PACS-SeeLog".
	   return PACS_RIGHT_PREFIX+name();
   }
}
