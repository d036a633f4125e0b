/*
 * Estimates yearly study count and storage volume from the past fourteen days, kept one line per
 * day in VAR/volume_info.prp. The constructor loads that file into VOLUME_MAP. main also runs
 * updateFile, which asks collectstudies.sh for any missing day and rewrites the file. getCount and
 * getVolume sum the map over days 1 to 14 back, computed once per instance, and the predict
 * methods scale those sums to 365 days.
 */
package mellevex.util;

import mellevex.imsession.IMEnvBase;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class VolumeChecker
{

   public static final int DAYS_COUNT = 14;
   
   private static final String VOL_FILE_NAME = IMEnvBase.getEnv("VAR") + "/volume_info.prp";
   /**
    * Maps a year-MM-DD date to its count and size, both kept as the strings read from the file or
    * the script.
    */
   private Map<String, String[]> VOLUME_MAP;

   private double sumSize;
   private long sumCount;
   private boolean calculated = false;
   
   public VolumeChecker()
   {
      VOLUME_MAP = new HashMap<String, String[]>();
      readFromFile();
   }
   
   /**
    * Formats the day that lies `days` before now as year-MM-DD, with month and day zero-padded to
    * two digits; the +1 is needed because Calendar months start at 0.
    */
   private static String getBackDate(int days)
   {
      final Date dDate = new Date();
      GregorianCalendar cal = new GregorianCalendar();
      cal.setTime(dDate);
      cal.add(Calendar.DATE, -1 * days);
      StringBuffer strDate = new StringBuffer(String.valueOf(cal.get(Calendar.YEAR)));
      strDate.append('-' + Helper.getIntWithZeros(cal.get(Calendar.MONTH) + 1, 2));
      strDate.append('-' + Helper.getIntWithZeros(cal.get(Calendar.DATE), 2));
      return strDate.toString();
   }
   
   private static String[] getBackVolume(int days)
   {
      String date = getBackDate(days);
      String[] cmd = new String[6];
      cmd[0] = IMEnvBase.getEnv("LOG_HOME") + "/collectstudies.sh";
      cmd[1] = "-t";
      cmd[2] = "-s";
      cmd[3] = date;
      cmd[4] = "-e";
      cmd[5] = date;
      RunCommandResult rcr = Helper.runCommandEx(cmd);
      if (rcr.exitCode != 0)
      {
         Helper.DEBUG("VolumeChecker.getBackVolume", "" + rcr);
         return null;
      }
      // Only the first output line is read. It must start with TOTAL followed by count and size,
      // and an empty output makes nextToken throw NoSuchElementException.
      String line = new StringTokenizer(rcr.output, "\n").nextToken();
      StringTokenizer st = new StringTokenizer(line);
      if (!"TOTAL".equals(st.nextToken()))
      {
         Helper.DEBUG("VolumeChecker.getBackVolume", "" + rcr);
         return null;
      }
      final String[] result = new String[2];
      result[0] = st.nextToken();
      result[1] = st.nextToken();
      return result;
   }
   
   public double getVolume()
   {
      // The sums are computed once per instance, so later changes to the map are not reflected.
      if (!calculated)
      {
         calcCountAndSize();
      }
      return sumSize;
   }

   public long getCount()
   {
      if (!calculated)
      {
         calcCountAndSize();
      }
      return sumCount;
   }
   
   public long predictAnnualCount()
   {
      // Integer arithmetic: a 14-day count of 28 gives 28 * 365 / 14 = 730, and any remainder is
      // dropped.
      return (getCount() * 365) / DAYS_COUNT;
   }
   
   public double predictAnnualVolume()
   {
      return (getVolume() * 365) / DAYS_COUNT;
   }
   
   private void readFromFile()
   {
      String content = Helper.readTextFile(VOL_FILE_NAME);
      if (content != null && content.length()>0)
      {
         StringTokenizer lines = new StringTokenizer(content, "\n");
         while (lines.hasMoreTokens())
         {
            // Each line must hold date, count and size separated by whitespace. A shorter line
            // throws NoSuchElementException, and a repeated date keeps its last line.
            String line = lines.nextToken();
            StringTokenizer st = new StringTokenizer(line);
            String date = st.nextToken();
            String count = st.nextToken();
            String size = st.nextToken();
            VOLUME_MAP.put(date, new String[]{count, size});
         }
      }
   }
   
   private void calcCountAndSize()
   {
      sumCount = 0;
      sumSize = 0d;
      // Days 1 to 14 back, so today is never counted; dates missing from the map add nothing.
      for (int i = 1; i < DAYS_COUNT + 1; i++)
      {
         String date = getBackDate(i);
         if (VOLUME_MAP.containsKey(date))
         {
            sumCount += Long.parseLong(VOLUME_MAP.get(date)[0]);
            sumSize += Double.parseDouble(VOLUME_MAP.get(date)[1]);
         }
      }
      calculated = true;
   }
   
   private void updateFile()
   {
      boolean updated = false;
      
      for (int i = 1; i < DAYS_COUNT + 1; i++)
      {
         String date = getBackDate(i);
         
         // Only days absent from the map run the script, so a file that already covers the whole
         // window causes no command runs.
         if (!VOLUME_MAP.containsKey(date))
         {
            VOLUME_MAP.put(date, getBackVolume(i));
            Helper.DEBUG("Adding volume for: " + date);
            updated = true;
         }
      }
      
      if (updated)
      {
         // Rewrites exactly fourteen lines, oldest day first, so entries older than the window
         // drop out of the file; nothing is written if no day was added.
         StringBuffer contentNew = new StringBuffer(DAYS_COUNT * 30);
         for (int i = 0; i < DAYS_COUNT; i++)
         {
            final String date = getBackDate(DAYS_COUNT - i);
            final String[] vals = VOLUME_MAP.get(date);
            contentNew.append(date + " " + vals[0] + " " + vals[1] + "\n");
         }
         
         Helper.writeTextFile(VOL_FILE_NAME, contentNew.toString());
      }
   }
   
   public static void main(String[] args)
   {
      Helper.DEBUG("VolumeChecker main runs");
      // The constructor loads the file before updateFile decides which days are missing.
      VolumeChecker vc = new VolumeChecker();
      vc.updateFile();
   }
   
}
