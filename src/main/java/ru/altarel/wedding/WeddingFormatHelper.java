/*
 * Static helpers that turn amounts, dates and times into display strings for a given locale. The
 * Date overloads wrap the value in a Calendar and pass it to the Calendar versions.
 */
package ru.altarel.wedding;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

public class WeddingFormatHelper {
	
	/**
	 * Appends p once for each character that s falls short of n, so padRight("ab", "-", 4) gives
	 * "ab--". If s already has n or more characters it is returned unchanged, and a p of several
	 * characters is still added once per missing character.
	 */
	public static String padRight(String s, String p, int n) {
		int l = s.length();
	    StringBuilder sb = new StringBuilder (s);
	    for (int i=0; i<n-l; i++){
	    	sb.append (p);
	    }
	    return sb.toString();
	}
	
	public static String formatCurrency(Locale locale, BigDecimal bd){
		// Null is formatted as zero. A ".00" that ends the number is removed, so 12.00 becomes 12
		// where "." is the decimal separator. The locale's currency symbol is then stripped.
		String s = NumberFormat.getCurrencyInstance(locale).format((bd==null)?BigDecimal.ZERO:bd).replaceAll("\\.00(?!\\d)", "");
		return s.replace(Currency.getInstance(locale).getSymbol(locale), "");
	}
	
	public static String formatDateTime(Locale locale, Calendar c){
		// The result reads "day month year, HH:MM": a two-digit day, the locale's short month
		// name, a four-digit year and the 24-hour time.
		return new StringBuilder()
			       .append(String.format(locale, "%td", c)).append(" ")
			       .append(String.format(locale, "%tb", c)).append(" ")
			       .append(String.format(locale, "%tY", c)).append(", ")
			       .append(String.format(locale, "%tR", c))
			       .toString();
	}
	
	public static String formatDateTime(Locale locale, Date d){
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		return formatDateTime(locale, c);
	}
	
	public static String formatDate(Locale locale, Calendar c){
		// The result is the locale's short weekday name, then a two-digit day, the short month
		// name and a four-digit year.
		return new StringBuilder()
			       .append(String.format(locale, "%ta", c)).append(", ")
			       .append(String.format(locale, "%td", c)).append(" ")
			       .append(String.format(locale, "%tb", c)).append(" ")
			       .append(String.format(locale, "%tY", c))
			       .toString();
	}
	
	public static String formatDate(Locale locale, Date d){
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		return formatDate(locale, c);
	}
	
	public static String formatTime(Locale locale, Calendar c){
		// %tR gives 24-hour hours and minutes with leading zeros, so 9:05 pm becomes "21:05".
		return String.format(locale, "%tR", c);
	}
	
	public static String formatTime(Locale locale, Date d){
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		return formatTime(locale, c);
	}
}
