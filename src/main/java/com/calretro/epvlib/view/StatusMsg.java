/*
 * Status message with a repeat count, first time and last time. formatDate takes Date.toString,
 * backs up two characters from the first colon to get HH:MM:SS, then converts to 12-hour form. For
 * example, 14:07:09 becomes "2:07:09 PM", while 12:30:00 stays "12:30:00 AM".
 */
package com.calretro.epvlib.view;

import java.util.Date;

class StatusMsg {
    private Date date, last_date;
    private String msg;
    private int cnt;

    public StatusMsg(String m, Date d) {
	msg = m; 
	cnt = 1; 
	date = d;
    }

    public String Date() { 
	return formatDate(date); 
    }
    private String formatDate(Date d) {
	String ret = d.toString();
	ret = ret.substring(ret.indexOf(":")-2);
	ret = ret.substring(0,8); 
	int h = Integer.parseInt(ret.substring(0,2));
	if (h>12) ret = (h-12) + ret.substring(2) + " PM"; else ret += " AM";
	return ret;
    }
    public String LastDate() {
	if (last_date==null) return null;
	return formatDate(last_date);
    }
    public String Msg() { return msg; }
    public int Cnt() { return cnt; }

    public void inc() { last_date = new Date(); cnt++; }
}
