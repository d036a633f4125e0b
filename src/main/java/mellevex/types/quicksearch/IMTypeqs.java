/*
 * Turns one free-text quick-search string into a set of column filters, returned as IMProperties
 * keyed by column id. getFilterOrProps is the entry point: an "@" or "#" prefix targets a single
 * column, a string the configured date format accepts becomes a one-day PDOB range, and otherwise
 * each column from getQsFields is tried. For each column, getFilterForField picks a converter by
 * the column's IMType. The date converter accepts month names, weekday names, relative words and
 * numeric dates, and emits "(start-end)()()" with yyyymmdd bounds, or "()(n)()" for a recurring
 * weekday. No state is kept between calls; relative dates are read from the system clock at call
 * time.
 */
package mellevex.types.quicksearch;

import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.date.EPTypeSharedDA;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.viewer.reader.ServerConfigReader;

import mellevex.types.IMType;
import mellevex.types.date.IMTypeDate;
import mellevex.types.enumeration.IMTypeEnum;
import mellevex.types.enumeration.IMTypeos;
import mellevex.types.number.IMTypeNumber;
import mellevex.types.string.IMTypePAID;
import mellevex.types.string.IMTypePN;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Has no fields, so every method depends only on its arguments, the server config and the current
 * clock.
 */
public abstract class IMTypeqs extends IMType{
	
	/**
	 * Subclasses supply the column ids that an unprefixed search tries; getFilterOrProps skips
	 * PAID and ACCN among them.
	 */
	public abstract String[] getQsFields();
	protected String processIntoPnFilter(String rawString){
		// Only prepends "~"; the text is not trimmed or otherwise checked.
		return "~"+rawString;
	}
	protected String processIntoPAIDFilter(String rawString){
		return "~"+rawString;
	}
	protected String processIntoSTATFilter(String rawString){
		String w = rawString;
		w=w.trim();
		// Returns null for blank input, which also keeps charAt(0) below from failing on an empty
		// string.
		if (w.length()<1) return null;
		while (w.charAt(0)==' '){
			w=w.substring(1);
		}
		while (w.charAt(w.length()-1)==' '){
			w=w.substring(0,w.length()-1);
		}
		return IMTypeos.getRealValue(w);
	}
	/**
	 * Parses a year and month joined by one separator c, either "yyyy c m" or "m c yyyy" with a
	 * one- or two-digit month. pos 1 appends day 01, pos 2 appends the month's last day, and any
	 * other pos returns only yyyymm. Example: "3/2024" with pos 2 gives p=1, month "3", year
	 * "2024", then "202403" plus "31" = "20240331".
	 */
	String parseWithChar1(String in,String c,int pos){
		String p1;
		String p2;
		String ret=null;
		int p=in.indexOf(c);
		// Only separator positions 4 (year first) and 1 or 2 (month first) are accepted; anything
		// else is not a year-month.
		if ((p!=4) && (p!=1) && (p!=2)) return null;
		if (p==4){
			p1= in.substring(0,4);
			p2= in.substring(5,in.length());
		}
		else if((p==1) ||(p==2)){
			p2= in.substring(0,in.indexOf(c));
			p1= in.substring(in.indexOf(c)+1,in.length());
		}else return null;

		// The year must be exactly four characters and the month one or two; otherwise null.
		if ((p1.length()!=4)||((p2.length()!=2)&&(p2.length()!=1))) return null;

		try {
			Integer.parseInt(p1);
			Integer.parseInt(p2);
			if (p2.length()==1) p2="0"+p2;
			ret=p1+p2;
			if (pos==1){
				ret+="01";
			} else if(pos==2){
				// GregorianCalendar months are zero-based, hence the -1; getActualMaximum then
				// gives 28, 29, 30 or 31 for that year and month.
				Calendar myc = new GregorianCalendar(Integer.parseInt(p1),Integer.parseInt(p2)-1,1);
				ret+=String.valueOf(myc.getActualMaximum(Calendar.DAY_OF_MONTH));
			}
		}catch (NumberFormatException nfe){
			Helper.ERRORLOG("PUF:parseInt error:"+nfe.getLocalizedMessage());
			return null;			
		}
		return ret;
	}

	/**
	 * Parses a full date with two separators c, as "yyyy c m c d" or "m c d c yyyy", into
	 * yyyymmdd. Returns null when the first separator is not at index 1, 2 or 4, or when any field
	 * fails to parse. The month and day are turned into ints, which drops a typed leading zero, so
	 * the m and d flags put it back.
	 */
	String parseWithChar2(String in,String c){
		String ret=null;
		boolean m=false; // month needs a leading zero
		boolean d=false; // day needs a leading zero
		if (in.indexOf(c)==4){
			/*format => year character month character day */
			try {
				int year=Integer.parseInt(in.substring(0,4));
				int month,day;
				// With the first separator at 4, a last separator at 6 means a one-digit month and
				// at 7 a two-digit month. Example: "2024/3/5" gives month 3 (flagged) and day 5
				// (flagged), so "20240305".
				if (in.lastIndexOf(c)==6){
					month=Integer.parseInt(in.substring(in.indexOf(c)+1,in.indexOf(c)+2));
					m=true;
				}
				else if (in.lastIndexOf(c)==7){
					month=Integer.parseInt(in.substring(in.indexOf(c)+1,in.indexOf(c)+3));
					if (in.charAt(in.indexOf(c)+1)=='0') m=true;
				}
				else return null;
				// The day is whatever follows the last separator and must be one or two
				// characters.
				if (in.length()-in.lastIndexOf(c)==2){
					d=true;
					day=Integer.parseInt(in.substring(in.lastIndexOf(c)+1));
				}
				else if (in.length()-in.lastIndexOf(c)==3){
					day=Integer.parseInt(in.substring(in.lastIndexOf(c)+1));
					if (in.charAt(in.lastIndexOf(c)+1)=='0') d=true;
				}
				else return null;
				ret=String.valueOf(year);
				if (m) ret+="0";
				ret+=String.valueOf(month);
				if (d) ret+="0";
				ret+=String.valueOf(day);
			}catch (NumberFormatException nfe){
				Helper.ERRORLOG("PUF:parseInt error:"+nfe.getLocalizedMessage());
				return null;			
			}
			return ret;
			
		} else if ((in.indexOf(c)==2)||(in.indexOf(c)==1)){
			/*format => month character day character year */
			try {
				int year,month,day;
				if (in.indexOf(c)==2){
					month=Integer.parseInt(in.substring(0,2));
					if (in.charAt(0)=='0') m=true;
				}
				else if (in.indexOf(c)==1){
					month=Integer.parseInt(in.substring(0,1));
					m=true;
				}
				else return null;
				// The gap between the separators gives the day width. Example: "12/25/2024" has
				// separators at 2 and 5, so day "25", month "12", and four characters after the
				// last one give year 2024: "20241225".
				if (in.lastIndexOf(c)-in.indexOf(c)==3){
					day=Integer.parseInt(in.substring(in.indexOf(c)+1,in.lastIndexOf(c)));
					if (in.charAt(in.indexOf(c)+1)=='0') d=true;
				}
				else if (in.lastIndexOf(c)-in.indexOf(c)==2){
					day=Integer.parseInt(in.substring(in.indexOf(c)+1,in.lastIndexOf(c)));
					d=true;
				}
				else return null;
				// The year must be exactly four characters after the last separator.
				if (in.length()-in.lastIndexOf(c)==5){
					year=Integer.parseInt(in.substring(in.lastIndexOf(c)+1));
				}else return null;
				ret=String.valueOf(year);
				if (m) ret+="0";
				ret+=String.valueOf(month);
				if (d) ret+="0";
				ret+=String.valueOf(day);				
			}catch (NumberFormatException nfe){
				Helper.ERRORLOG("PUF:parseInt error:"+nfe.getLocalizedMessage());
				return null;			
			}	
		}
		return ret;
	}
	
	/**
	 * Normalises a single date or year-month to yyyymmdd. Two-separator forms are tried first
	 * (space, then '-', then '/'), then one-separator year-month forms. pos only matters for
	 * year-month input, where it picks the first or last day.
	 */
	String parseDate(String in,int pos){
		Helper.DEBUG("PUF:parseDate("+in+")");
		in=in.trim();
		if (in.length()<1) return null;
		while (in.charAt(0)==' '){
			in=in.substring(1);
		}
		while (in.charAt(in.length()-1)==' '){
			in=in.substring(0,in.length()-1);
		}
			
		String ret=null;
		// Separator counts are taken on the untrimmed-inside string, so "12 / 25 / 2024" has four
		// spaces and skips the space branches. The '-' and '/' branches then strip the spaces
		// before parsing.
		if (count(' ',in)==2){
			ret=parseWithChar2(in," ");
			if (ret!=null) return ret;
		}
		if (count('-',in)==2){
			ret=parseWithChar2(in.replaceAll(" ", ""),"-");
			if (ret!=null) return ret;
		}
		if (count('/',in)==2){
			ret=parseWithChar2(in.replaceAll(" ", ""),"/");
			if (ret!=null) return ret;
		}
		if (count(' ',in)==1) {
			ret=parseWithChar1(in," ",pos);
			if (ret!=null) return ret;
		}
		 if (count('-',in)==1) {
			 ret=parseWithChar1(in.replaceAll(" ",""),"-",pos);
			 if (ret!=null) return ret;
		 }
		 if (count('/',in)==1) {
			 ret=parseWithChar1(in.replaceAll(" ",""),"/",pos);
			 if (ret!=null) return ret;
		 }		 
		// Anything no branch parses comes back trimmed but unchanged, for example "20240305".
		// Callers rely on checkDate to reject what is not eight digits.
		return in;
	}

	int count(char c,String s){
		int ret=0;
		for (int i=0;i<s.length();i++){
			if (s.charAt(i)==c){
				ret++;
			}
		}
		return ret;
	}
	
	/**
	 * Returns the trimmed text if Integer.parseInt accepts it, else null. Values beyond int range,
	 * such as ten-digit strings, therefore give null.
	 */
	String singleNumberCheck(String in){
		in=in.trim();
		if (in.length()<1) return null;
		while (in.charAt(0)==' '){
			in=in.substring(1);
		}
		while (in.charAt(in.length()-1)==' '){
			in=in.substring(0,in.length()-1);
		}
		try {	
			Integer.parseInt(in);
		}catch (NumberFormatException nfe){
			Helper.ERRORLOG("PUF:parseInt error:"+nfe.getLocalizedMessage());
			return null;			
		}
		return in;		
	}
	/**
	 * "today" and "yesterday" become a one-day range such as "(20240305-20240305)()()". Matching
	 * ignores case but does not trim. "this week" and "week" currently return null, the same as
	 * unmatched text.
	 */
	String textCheckMisc(String in){
		Calendar c= Calendar.getInstance();
		if (in.equalsIgnoreCase("today")){
			String tmp=""+c.get(Calendar.YEAR);
			int t=c.get(Calendar.MONTH)+1;
			if (t<10) tmp=tmp+"0";
			tmp+=String.valueOf(t);
			t=c.get(Calendar.DAY_OF_MONTH);
			if (t<10) tmp=tmp+"0";
			tmp+=String.valueOf(t);
			String ret="("+tmp+"-"+tmp+")()()";
			Helper.DEBUG("PUF:text_date_return:TODAY:"+ret);
			return ret;
		}
		else if (in.equalsIgnoreCase("yesterday")){
			int y=c.get(Calendar.YEAR);
			int m=c.get(Calendar.MONTH)+1;
			int d=c.get(Calendar.DAY_OF_MONTH);
			// On the first of a month the date rolls back to the previous month's last day, and
			// out of January into December of the previous year. Example: 1 March 2024 gives m=2,
			// c moves to February 2024, d=29, so "20240229".
			if (d==1){
				if (m==1){
					m=12;
					y--;
				} else m--;				
				c.add(Calendar.MONTH,-1);
				d=c.getActualMaximum(Calendar.DAY_OF_MONTH);
			} else d--;
			String tmp=""+y;
			if (m<10) tmp=tmp+"0";
			tmp+=String.valueOf(m);
			if (d<10) tmp=tmp+"0";
			tmp+=String.valueOf(d);
			String ret="("+tmp+"-"+tmp+")()()";
			Helper.DEBUG("PUF:text_date_return:YESTERDAY:"+ret);
			return ret;			
		}
		else if (in.equalsIgnoreCase("this week")){
		}
		else if (in.equalsIgnoreCase("week")){
		}
		else return null;
		return null;
	}
	/**
	 * Returns today minus days as yyyymmdd, rolling back at most into the previous month. The
	 * callers pass 1 to 7. Example: on 3 March 2024 with days=5, d-days=-2, so February's 29 plus
	 * -2 gives "20240227".
	 */
	String getdatebefore(int days){
		String ret=null;
		Calendar c= Calendar.getInstance();
		int y=c.get(Calendar.YEAR);
		int m=c.get(Calendar.MONTH)+1;
		int d=c.get(Calendar.DAY_OF_MONTH);
		if (d-days<1){
			if (m==1){
				m=12;
				y--;
			} else m--;				
			// The calendar is moved back a month only so that getActualMaximum reports the
			// previous month's length.
			c.add(Calendar.MONTH,-1);
			d=c.getActualMaximum(Calendar.DAY_OF_MONTH)+(d-days);
		} else d-=days;
		// Month and day are zero-padded to two digits so the result is always eight characters for
		// four-digit years.
		ret=""+y+(m<10?"0":"")+m+(d<10?"0":"")+d;
		return ret;		
	}
	/**
	 * A weekday name means its most recent occurrence strictly before today. A plural name gives
	 * the recurring-weekday form "()(n)()" with Monday=1 through Sunday=7, unlike Calendar's
	 * Sunday=1.
	 */
	String textCheckDays(String in){
		Calendar c= Calendar.getInstance();
		if (in.equalsIgnoreCase("monday")){
			String tmp;
			int d=c.get(Calendar.DAY_OF_WEEK);
			int t=Calendar.MONDAY; //1 => sunday, 2 => monday, 7=> saturday...
			// Example: on a Wednesday (d=4), "monday" (t=2) goes back 2 days, "friday" (t=6) goes
			// back 4+7-6=5 days, and "wednesday" goes back 7 days, not 0.
			if (t<d) tmp=getdatebefore(d-t);
			else tmp=getdatebefore((d+7)-t);
			String ret="("+tmp+"-"+tmp+")()()";
			Helper.DEBUG("PUF:text_date_return:MONDAY:"+ret);
			return ret;			
		}
		else if (in.equalsIgnoreCase("tuesday")){
			String tmp;
			int d=c.get(Calendar.DAY_OF_WEEK);
			int t=Calendar.TUESDAY; //1 => sunday, 2 => monday, 7=> saturday...
			if (t<d) tmp=getdatebefore(d-t);
			else tmp=getdatebefore((d+7)-t);
			String ret="("+tmp+"-"+tmp+")()()";
			Helper.DEBUG("PUF:text_date_return:TUESDAY:"+ret);
			return ret;			
		}
		else if (in.equalsIgnoreCase("wednesday")){
			String tmp;
			int d=c.get(Calendar.DAY_OF_WEEK);
			int t=Calendar.WEDNESDAY; //1 => sunday, 2 => monday, 7=> saturday...
			if (t<d) tmp=getdatebefore(d-t);
			else tmp=getdatebefore((d+7)-t);
			String ret="("+tmp+"-"+tmp+")()()";
			Helper.DEBUG("PUF:text_date_return:WEDNESDAY:"+ret);
			return ret;			
		}
		else if (in.equalsIgnoreCase("thursday")){
			String tmp;
			int d=c.get(Calendar.DAY_OF_WEEK);
			int t=Calendar.THURSDAY; //1 => sunday, 2 => monday, 7=> saturday...
			if (t<d) tmp=getdatebefore(d-t);
			else tmp=getdatebefore((d+7)-t);
			String ret="("+tmp+"-"+tmp+")()()";
			Helper.DEBUG("PUF:text_date_return:THURSDAY:"+ret);
			return ret;			
		}
		else if (in.equalsIgnoreCase("friday")){
			String tmp;
			int d=c.get(Calendar.DAY_OF_WEEK);
			int t=Calendar.FRIDAY; //1 => sunday, 2 => monday, 7=> saturday...
			if (t<d) tmp=getdatebefore(d-t);
			else tmp=getdatebefore((d+7)-t);
			String ret="("+tmp+"-"+tmp+")()()";
			Helper.DEBUG("PUF:text_date_return:FRIDAY:"+ret);
			return ret;			
		}
		else if (in.equalsIgnoreCase("saturday")){
			String tmp;
			int d=c.get(Calendar.DAY_OF_WEEK);
			int t=Calendar.SATURDAY; //1 => sunday, 2 => monday, 7=> saturday...
			if (t<d) tmp=getdatebefore(d-t);
			else tmp=getdatebefore((d+7)-t);
			String ret="("+tmp+"-"+tmp+")()()";
			Helper.DEBUG("PUF:text_date_return:SATURDAY:"+ret);
			return ret;			
		}
		else if (in.equalsIgnoreCase("sunday")){
			String tmp;
			int d=c.get(Calendar.DAY_OF_WEEK);
			int t=Calendar.SUNDAY; //1 => sunday, 2 => monday, 7=> saturday...
			if (t<d) tmp=getdatebefore(d-t);
			else tmp=getdatebefore((d+7)-t);
			String ret="("+tmp+"-"+tmp+")()()";
			Helper.DEBUG("PUF:text_date_return:SUNDAY:"+ret);
			return ret;			
		}
		else if (in.equalsIgnoreCase("mondays")){
			String ret="()(1)()";
			Helper.DEBUG("PUF:text_date_return:MONDAYS:"+ret);
			return ret;
		} else if (in.equalsIgnoreCase("tuesdays")){
			String ret="()(2)()";
			Helper.DEBUG("PUF:text_date_return:TUESDAYS:"+ret);
			return ret;
		} else if (in.equalsIgnoreCase("wednesdays")){
			String ret="()(3)()";
			Helper.DEBUG("PUF:text_date_return:WEDNESDAYS:"+ret);
			return ret;
		} else if (in.equalsIgnoreCase("thursdays")){
			String ret="()(4)()";
			Helper.DEBUG("PUF:text_date_return:THURSDAYS:"+ret);
			return ret;
		} else if (in.equalsIgnoreCase("fridays")){
			String ret="()(5)()";
			Helper.DEBUG("PUF:text_date_return:FRIDAYS:"+ret);
			return ret;
		} else if (in.equalsIgnoreCase("saturdays")){
			String ret="()(6)()";
			Helper.DEBUG("PUF:text_date_return:SATURDAYS:"+ret);
			return ret;
		} else if (in.equalsIgnoreCase("sundays")){
			String ret="()(7)()";
			Helper.DEBUG("PUF:text_date_return:SUNDAYS:"+ret);
			return ret;
		}
		return null;
	}
	/**
	 * A month name or three-letter abbreviation becomes that whole month in the most recent year
	 * where it has already begun. If the current month is earlier, the previous year is used.
	 * Example: in April 2024, "june" gives "(20230601-20230630)()()" and "march" gives 2024.
	 * January always uses the current year.
	 */
	String textCheckMonth(String in){
		String ret=null;
		boolean leap = false; 
		Calendar c= Calendar.getInstance();
		if (in.equalsIgnoreCase("january")||in.equalsIgnoreCase("jan")){
			String tmp=""+c.get(Calendar.YEAR)+"0101";
			String tmp2=""+c.get(Calendar.YEAR)+"0131";
			ret="("+tmp+"-"+tmp2+")()()";
			Helper.DEBUG("PUF:text_date_return:JANUARY:"+ret);
			return ret;
			
		}
		else if (in.equalsIgnoreCase("february")||in.equalsIgnoreCase("feb")){
			int t;
			if (c.get(Calendar.MONTH)+1<2) t=c.get(Calendar.YEAR)-1;
			else t=c.get(Calendar.YEAR);
			String tmp=""+t+"0201";
			String tmp2=""+t+"02";
			// Gregorian leap rule: divisible by 400 is leap, else divisible by 100 is not, else
			// divisible by 4 is leap. For example, 2000 and 2024 are leap years and 1900 is not.
			if ((t%400)==0){
				leap=true;
			}
			else if ((t%100)==0){
				leap=false;
			}
			else if((t%4)==0){
				leap=true;
			}
			if (leap) tmp2=tmp2+"29";
			else tmp2=tmp2+"28";
			ret="("+tmp+"-"+tmp2+")()()";
			Helper.DEBUG("PUF:text_date_return:FEBRUARY:"+ret);
			return ret;			
		}
		else if (in.equalsIgnoreCase("march")||in.equalsIgnoreCase("mar")){
			int t;
			if (c.get(Calendar.MONTH)+1<3) t=c.get(Calendar.YEAR)-1;
			else t=c.get(Calendar.YEAR);
			String tmp=""+t+"0301";
			String tmp2=""+t+"0331";
			ret="("+tmp+"-"+tmp2+")()()";
			Helper.DEBUG("PUF:text_date_return:MARCH:"+ret);
			return ret;
		}
		else if (in.equalsIgnoreCase("april")||in.equalsIgnoreCase("apr")){
			int t;
			if (c.get(Calendar.MONTH)+1<4) t=c.get(Calendar.YEAR)-1;
			else t=c.get(Calendar.YEAR);
			String tmp=""+t+"0401";
			String tmp2=""+t+"0430";
			ret="("+tmp+"-"+tmp2+")()()";
			Helper.DEBUG("PUF:text_date_return:APRIL:"+ret);
			return ret;
		}
		else if (in.equalsIgnoreCase("may")){
			int t;
			if (c.get(Calendar.MONTH)+1<5) t=c.get(Calendar.YEAR)-1;
			else t=c.get(Calendar.YEAR);
			String tmp=""+t+"0501";
			String tmp2=""+t+"0531";
			ret="("+tmp+"-"+tmp2+")()()";
			Helper.DEBUG("PUF:text_date_return:MAY:"+ret);
			return ret;
		}
		else if (in.equalsIgnoreCase("june")||in.equalsIgnoreCase("jun")){
			int t;
			if (c.get(Calendar.MONTH)+1<6) t=c.get(Calendar.YEAR)-1;
			else t=c.get(Calendar.YEAR);
			String tmp=""+t+"0601";
			String tmp2=""+t+"0630";
			ret="("+tmp+"-"+tmp2+")()()";
			Helper.DEBUG("PUF:text_date_return:JUNE:"+ret);
			return ret;
		}
		else if (in.equalsIgnoreCase("july")||in.equalsIgnoreCase("jul")){
			int t;
			if (c.get(Calendar.MONTH)+1<7) t=c.get(Calendar.YEAR)-1;
			else t=c.get(Calendar.YEAR);
			String tmp=""+t+"0701";
			String tmp2=""+t+"0731";
			ret="("+tmp+"-"+tmp2+")()()";
			Helper.DEBUG("PUF:text_date_return:JULY:"+ret);
			return ret;
		}
		else if (in.equalsIgnoreCase("august")||in.equalsIgnoreCase("aug")){
			int t;
			if (c.get(Calendar.MONTH)+1<8) t=c.get(Calendar.YEAR)-1;
			else t=c.get(Calendar.YEAR);
			String tmp=""+t+"0801";
			String tmp2=""+t+"0831";
			ret="("+tmp+"-"+tmp2+")()()";
			Helper.DEBUG("PUF:text_date_return::"+ret);
			return ret;
		}
		else if (in.equalsIgnoreCase("september")||in.equalsIgnoreCase("sep")){
			int t;
			if (c.get(Calendar.MONTH)+1<9) t=c.get(Calendar.YEAR)-1;
			else t=c.get(Calendar.YEAR);
			String tmp=""+t+"0901";
			String tmp2=""+t+"0930";
			ret="("+tmp+"-"+tmp2+")()()";
			Helper.DEBUG("PUF:text_date_return:SEPTEMBER:"+ret);
			return ret;
		}
		else if (in.equalsIgnoreCase("october")||in.equalsIgnoreCase("oct")){
			int t;
			if (c.get(Calendar.MONTH)+1<10) t=c.get(Calendar.YEAR)-1;
			else t=c.get(Calendar.YEAR);
			String tmp=""+t+"1001";
			String tmp2=""+t+"1031";
			ret="("+tmp+"-"+tmp2+")()()";
			Helper.DEBUG("PUF:text_date_return:OCTOBER:"+ret);
			return ret;
		}
		else if (in.equalsIgnoreCase("november")||in.equalsIgnoreCase("nov")){
			int t;
			if (c.get(Calendar.MONTH)+1<11) t=c.get(Calendar.YEAR)-1;
			else t=c.get(Calendar.YEAR);
			String tmp=""+t+"1101";
			String tmp2=""+t+"1130";
			ret="("+tmp+"-"+tmp2+")()()";
			Helper.DEBUG("PUF:text_date_return:NOVEMBER:"+ret);
			return ret;
		}
		else if (in.equalsIgnoreCase("december")||in.equalsIgnoreCase("dec")){
			int t;
			if (c.get(Calendar.MONTH)+1<12) t=c.get(Calendar.YEAR)-1;
			else t=c.get(Calendar.YEAR);
			String tmp=""+t+"1201";
			String tmp2=""+t+"1231";
			ret="("+tmp+"-"+tmp2+")()()";
			Helper.DEBUG("PUF:text_date_return:DECEMBER:"+ret);
			return ret;
		}
		else return null;
	}
	/**
	 * Returns the parsed year only when it is within 1900..2100 inclusive, otherwise -1.
	 */
	int checkNum(String in){
		try {
			int ret=Integer.parseInt(in);
			if (ret<1900) return -1;
			else if (ret>2100) return -1;
			else return ret;
		}catch (NumberFormatException nfe){
			Helper.ERRORLOG("PUF:parseInt error:"+nfe.getLocalizedMessage());
			return -1;			
		}
		
	}
	/**
	 * Accepts a month name joined to a year in either order, with spaces ignored, and returns that
	 * month's range for that year. Example: "Feb 2024" becomes "Feb2024"; "Feb2" fails checkNum,
	 * the last four give 2024, and "Feb" gives month "02". February 2024 has 29 days, so
	 * "(20240201-20240229)()()".
	 */
	String textAndNumCheck(String in){
		// Seven characters, as in "May2024", is the shortest month-plus-year.
		if (in.length()<7) return null;
		String tmp =in.replaceAll(" ", "");
		int y=-1;
		String mon=null;
		y=checkNum(tmp.substring(0,4));
		if (y==-1){
			y=checkNum(tmp.substring(tmp.length()-4));
		} else mon=textCheckMonth(tmp.substring(4));

		if (y==-1) return null;

		// If no month follows a leading year, the text before the last four characters is tried as
		// a month, keeping the year already found.
		if ((mon==null)&&(y!=-1)){
			mon=textCheckMonth(tmp.substring(0,tmp.length()-4));
		}
		if (mon==null){
			return null;
		}
		// textCheckMonth's result starts "(yyyymm", so characters 5 and 6 are the two-digit month;
		// its own year choice is discarded.
		mon=mon.substring(5,7);
		Calendar myc = new GregorianCalendar(y,Integer.parseInt(mon)-1,1);
		String tmp2=String.valueOf(myc.getActualMaximum(Calendar.DAY_OF_MONTH));
		// The end day comes from the calendar for year y, so a leap February ends on 29 here,
		// whichever year textCheckMonth picked.
		String ret="("+String.valueOf(y)+mon+"01-"+String.valueOf(y)+mon+String.valueOf(myc.getActualMaximum(Calendar.DAY_OF_MONTH))+")()()";
		return ret;
	}
	
	/** accepts the following formats:
	 * 	 mm/dd/yyyy  -  any field =1 or 2, any spacing
	 * 	 mmddyyyy  -  any field =1 or 2
	 * 	 yyyymmdd
	 * 	 yyyy/mm/dd  -  any field =1 or 2, any spacing	 
	 */
	protected String processIntoDateFilter(String rawString){
		// Tries the word forms first (month with year, today/yesterday, weekdays, month alone),
		// then falls back to numeric forms. The first non-null result wins.
		String tmp;
		tmp=textAndNumCheck(rawString);
		if (tmp!=null) return tmp;
		tmp=textCheckMisc(rawString);
		if (tmp!=null) return tmp;	
		tmp=textCheckDays(rawString);
		if (tmp!=null) return tmp;
		tmp=textCheckMonth(rawString);
		if (tmp!=null) return tmp;	
		/*check if the string represents a number*/
		// if the number is 4 digits, it means a year
		tmp=singleNumberCheck(rawString);
		if ((tmp!=null)&&(tmp.length()==4)){
			int t=Integer.parseInt(tmp);
			// A bare four-digit year strictly between 1900 and 2100 becomes its whole year, for
			// example "(20240101-20241231)()()".
			if ((t>1900)&&(t<2100)) return("("+t+"0101-"+t+"1231)()()");
		}
		String d1,d2;
		// With no hyphen, the input is one date or one year-month. Parsing it for pos 1 and pos 2
		// gives "3/2024" the range 20240301-20240331, while "3/5/2024" gives the same day at both
		// ends.
		if (count('-',rawString)==0){
			d1=parseDate(rawString,1);
			d2=parseDate(rawString,2);
			return ((checkDate(d1)&&checkDate(d2))?"("+d1+"-"+d2+")()()":null);
		}
		else if (count('-',rawString)==2){
			// Two hyphens means one hyphenated date such as "2024-03-05", used as a one-day range.
			d1=parseDate(rawString,0);
			if (d1==null) return null;
			return (checkDate(d1)?"("+d1+"-"+d1+")()()":null);
		}
		else if (count('-',rawString)==1){
			int p=rawString.indexOf('-');
			if (rawString.length()==1) return null;
			// With one hyphen, two eight-digit numbers form a range of two yyyymmdd dates. Other
			// all-numeric input such as "2024-3" is one year-month spanning the whole month.
			// Non-numeric sides, such as "3/5/2024-4/5/2024", are two dates split at the hyphen.
			if ((singleNumberCheck(rawString.substring(0,p))!=null)&&(singleNumberCheck(rawString.substring(p+1))!=null)){
				if ((singleNumberCheck(rawString.substring(0,p)).length()==8)&&(singleNumberCheck(rawString.substring(p+1)).length()==8)){
					d1=parseDate(rawString.substring(0,p),1);	
					d2=parseDate(rawString.substring(p+1),2);
				}
				else {
					d1=parseDate(rawString,1);	
					d2=parseDate(rawString,2);					
				}
			}else {
				d1=parseDate(rawString.substring(0,p),1);	
				d2=parseDate(rawString.substring(p+1),2);
			}
			if ((d1==null)||(d2==null)) return null;
			return ((checkDate(d1)&&checkDate(d2))?"("+d1+"-"+d2+")()()":null);
		}
		else if (count('-',rawString)==5){
			// Five hyphens means two hyphenated full dates, split at the third hyphen. Example:
			// "2024-03-01-2024-03-15".
			int p=rawString.indexOf('-',rawString.indexOf('-',rawString.indexOf('-')+1)+1);
			d1=parseDate(rawString.substring(0,p),1);
			d2=parseDate(rawString.substring(p+1),2);
			if ((d1==null)||(d2==null)) return null;
			return ((checkDate(d1)&&checkDate(d2))?"("+d1+"-"+d2+")()()":null);
		}
		else if (count('-',rawString)==3){
			// Three hyphens means two hyphenated year-months, split at the second hyphen. Example:
			// "2024-01-2024-03" gives 20240101 to 20240331.
			int p=rawString.indexOf('-',rawString.indexOf('-')+1);
			d1=parseDate(rawString.substring(0,p),1);
			d2=parseDate(rawString.substring(p+1),2);
			if ((d1==null)||(d2==null)) return null;
			return ((checkDate(d1)&&checkDate(d2))?"("+d1+"-"+d2+")()()":null);
		}
		// Other hyphen counts, such as four or six, match no form.
		return null;
	}
	/**
	 * Only checks for eight characters that Integer.parseInt accepts; month and day ranges are not
	 * validated.
	 */
	private boolean checkDate(String date){
		if ((date==null)||(date.length()!=8)) return false;
		try {
			Integer.parseInt(date);
		}catch (Throwable e){
			return false;
		}
		return true;
	}
	/**
	 * A single integer n becomes "n-n". A hyphenated range is returned unchanged when its low
	 * bound is not above its high bound, and an empty side counts as 0. So "5-10" and "-5" pass,
	 * while "10-5" and "5-" give null. Spaces are not trimmed, so "5 - 10" fails to parse and
	 * gives null.
	 */
	protected String processIntoNumberFilter(String rawString){
		int p=rawString.indexOf('-');
		if (p==-1){
			try {
				Integer.parseInt(rawString);
				return rawString+"-"+rawString;
			}catch (NumberFormatException nfe){
				return null;
			}
		}
		if (rawString.length()==1) return null;
		String part1=rawString.substring(0,p);
		String part2=rawString.substring(p+1);
		try {
			int a=0;
			int b=0;
			if (part1.length()>0) a=Integer.parseInt(part1);
			if (part2.length()>0) b=Integer.parseInt(part2);
			if (a<=b) return rawString;
			Helper.DEBUG("PUF:NumberFilterInerval>");
			return null; 
		}catch (NumberFormatException nfe){
			return null;
		}
	
	}
	protected String processIntoEnumFilter(IMTypeEnum type,String rawString){
		// Compares the upper-cased input for an exact match among the type's enum values, and
		// returns the upper-cased form.
		if (Arrays.asList(type.enumValues()).contains(rawString.toUpperCase())) {
			return rawString.toUpperCase();
		}
		return null;
	}
	
	/**
	 * The first matching type check decides the converter. A null result means this column adds no
	 * filter.
	 */
	protected String getFilterForField(String rawString, String colid){
		IMType fieldType;
			fieldType = IMType.getTypeForColid(colid);
		if (fieldType instanceof IMTypePN)
			return processIntoPnFilter(rawString);
		if (fieldType instanceof IMTypeDate)
			return processIntoDateFilter(rawString);
		if (fieldType instanceof IMTypeNumber)
			return processIntoNumberFilter(rawString);
		if (fieldType instanceof IMTypeEnum)
			return processIntoEnumFilter((IMTypeEnum)fieldType, rawString);
		if (fieldType instanceof IMTypePAID)
			return processIntoPAIDFilter(rawString);
		// ACCN is returned raw only when its column type matched none of the checks above.
		if (colid.equals("ACCN"))
			return rawString;
		return null;
	}
	/**
	 * Strips only leading and trailing space characters; tabs and other whitespace stay.
	 */
	private String removeWhite(String s){
		String ret=s;
		while (ret.startsWith(" ")){
			ret=ret.substring(1);
		}
		while (ret.endsWith(" ")){
			ret=ret.substring(0,ret.length()-1);
		}
		return ret;
	}
	private String checkDateFormat(Session session){
		String format=ServerConfigReader.loadTagString(session,"serverConfig/guiformat/dateformat");
		// "M d, Y" is used when the server config has no dateformat tag.
		if (format==null) format="M d, Y";
		return format;
	}
	public IMProperties getFilterOrProps(Session session, String rawString) {
	//need to output this as a prop pair list
		IMProperties res=new IMProperties();
		// An "@" prefix searches only ACCN and a "#" prefix only PAID. The rest of the string,
		// minus surrounding spaces, goes through getFilterForField for that column.
		if (rawString.startsWith("@")) {
			String search=removeWhite(rawString.substring(1));
			String filter=getFilterForField(search,"ACCN");
			if (filter!=null) res.setProperty("ACCN", filter);
			return res;
		}
		else if (rawString.startsWith("#")){
			String search=removeWhite(rawString.substring(1));
			String filter=getFilterForField(search,"PAID");
			if (filter!=null) res.setProperty("PAID", filter);
			return res;
		}
		// If the whole input parses in the configured date format, only PDOB is searched, as a
		// one-day range on the returned value, and no other field is tried.
		String date=new EPTypeSharedDA(checkDateFormat(session), null, null).dateFormat(rawString);
		if (date!=null){
			res.setProperty("PDOB", "("+date+"-"+date+")()()");
			return res;
		}
		for (String s:getQsFields()) {
			// these are only searched through their prefixes above
			if ("PAID".equals(s)||"ACCN".equals(s))
				continue;
			String filter = getFilterForField(rawString,s);
			// Fields whose filter is null are left out, so the result can be empty but is never
			// null.
			if (filter != null) 
				res.setProperty(s, filter);
		}
		return res;
	}
}
