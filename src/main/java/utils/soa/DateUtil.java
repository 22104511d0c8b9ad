package utils.soa;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 
 * Class implementation for manipulating date, time, Trace
 *
 */
public class DateUtil {
	/**
	 * Shared sequence state. Starting at 9 makes the first getNextInt return 10.
	 */
	private static int iCount = 9;
	
	/**
	 * Return the date of next day. It calculates next date by passing the current date.
	 * 
	 * @param curDate current date
	 * @return	next date of current date
	 */
	public static String getNextDate(String curDate)
	{
		// Returns "" for null or unparsable input. Month and year boundaries roll over through
		// Calendar.
		String nextDate="";
		try {
			Calendar today = Calendar.getInstance();
			
			
			
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Date date = format.parse(curDate);
			
			today.setTime(date);
			today.add(Calendar.DAY_OF_YEAR, 1);
			 
			nextDate = format.format(today.getTime()); 
		} 
		catch (Exception e) {
			return nextDate;
		}
		return nextDate;
	}

	/**
	 * Return the YDOY built from the day of year of the current date, a day sequential and the Trace.
	 * Day sequential are generated automatically.
	 * 
	 * @param dtCurr 	current date
	 * @param Trace 	Trace number
	 * @return	YDOY
	 */
	public static String getYDOY (String dtCurr, String Trace)
	{
		// Result is the day of year padded on the left with zeros to four digits, then a
		// two-digit sequence, then Trace. Example: day 45, sequence 10, Trace "123" gives
		// "004510123". An unparsable date uses today.
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date date;
		try {
			date = format.parse(dtCurr);
		} catch (ParseException e) {
			date = new Date();
		}
		Calendar ca1 = Calendar.getInstance();
		ca1.setTime(date);
		int iDOY = ca1.get(Calendar.DAY_OF_YEAR);
		StringBuffer strBuff = new StringBuffer ();
		strBuff.append("0");
		if (iDOY < 10)
		{
			strBuff.append("00");
		}
		else if (iDOY < 100 && iDOY >= 10)
		{
			strBuff.append("0");
		}
		strBuff.append(iDOY);
		int SEQ = getNextInt();
		strBuff.append(SEQ);
		strBuff.append(Trace);
		return strBuff.toString();
	}
	
	/**
	 * Returns the time difference between two dates.
	 * 
	 * @param strDateStart  start date
	 * @param strDateEnd    end date
	 * @param formatDate    format of date accept by SimpleDateFormat
	 * @return the time differences.
	 */
	public static String subDateTime(String strDateStart, String strDateEnd,String formatDate)
	{
		String time = "0";
		if (strDateStart != null && strDateEnd != null && formatDate != null)
		{
			SimpleDateFormat formatter = new SimpleDateFormat(formatDate);
			try 
			{
				// Milliseconds of end minus start; negative when end is earlier. Example with
				// "HH:mm:ss": 10:00:00 to 10:00:02 gives "2000". "-1" also marks null or
				// unparsable input.
				time = String.valueOf(formatter.parse(strDateEnd).getTime() - formatter.parse(strDateStart).getTime());
			} 
			catch (Exception e) 
			{
				time="-1";
			}
			return time;
		}
		else
		{
			return "-1";
		}
	}
	
	/**
	 * Return an integer number from 10 to 99 in sequential.
	 * 
	 * @return	an INTEGER value between 10 & 99
	 */
	public static synchronized int getNextInt()
	{
		// Cycles 10 to 99, then wraps to 10. Synchronized so concurrent callers in this JVM never
		// get the same step.
		if (iCount == 99)
			iCount = 9;
		iCount ++;
		return iCount;
	}
}
