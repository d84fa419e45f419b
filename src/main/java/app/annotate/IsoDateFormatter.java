/*
 * Formats a Date in the default time zone as ISO-8601-style text, with milliseconds followed by
 * four zeros and a signed hours:minutes offset, for the ValueHolder it extends; the constructor
 * only passes its arguments up.
 */
package app.annotate;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class IsoDateFormatter extends ValueHolder
{
	public IsoDateFormatter(String value, AnnotationHost anotationHost, int computeSize)
    {
        super(value,anotationHost,computeSize);

    }

    @Override
    protected String formatDate(Date date) 
    {
        //format is yyyy-mm-ddThh:mm:ss.sss0000+HH:MM
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(date);
        
        // Initial capacity only; the buffer grows as the 33-character result for a four-digit year
        // is appended.
        StringBuffer buf = new StringBuffer(20);
        try
        {
        	
        	
        	int n = gc.get(Calendar.YEAR);
        	buf.append(n);
        	buf.append('-');
        	// Calendar months are zero-based, hence the +1.
        	n=gc.get(Calendar.MONTH) + 1;
        	if(n<10)
        		buf.append(0);
        	buf.append(n);
        	buf.append('-');
        	n = gc.get(Calendar.DAY_OF_MONTH);
        	if(n<10)
        		buf.append(0);
        	buf.append(n);
        	buf.append('T');
        	
        	n=gc.get(Calendar.HOUR_OF_DAY);
        	if(n<10)
        		buf.append(0);
        	buf.append(n);
        	buf.append(':');
        	
        	n=gc.get(Calendar.MINUTE);
        	if(n<10)
        		buf.append(0);
        	buf.append(n);
        	buf.append(':');
        	
        	n=gc.get(Calendar.SECOND);
        	if(n<10)
        		buf.append(0);
        	buf.append(n);
        	buf.append('.');
        	
        	// Pads milliseconds to three digits: 7 becomes 007 and 45 becomes 045.
        	n=gc.get(Calendar.MILLISECOND);
        	if(n < 10)
        		buf.append(0);
        	if(n < 100)
        		buf.append(0);
        	
        	buf.append(n);
        	buf.append("0000");
        	
        	// The DST offset is added only when the default zone is in daylight time, then the raw
        	// zone offset; a zone one hour ahead in daylight time gives 3600000 + 3600000 =
        	// 7200000 ms, written +02:00.
        	int offset;
        	//If it is in daylight savings time
        	if(TimeZone.getDefault().inDaylightTime(gc.getTime()))
        		offset = gc.get(Calendar.DST_OFFSET);
        	else
        		offset = 0;
        	
        	//Add in zone offset
        	offset += gc.get(Calendar.ZONE_OFFSET);
        	
        	// Hours and minutes are taken as absolute values and the sign is written separately;
        	// -19800000 ms gives 5 hours and 30 minutes, written -05:30.
        	int hours = Math.abs(offset/(60*60*1000));
        	
        	//We need to get offset minutes from what is left
        	int mins = Math.abs((offset%(60*60*1000))/(60*1000));
        	
        	//Sign of the offset
        	char sign;
        	if(offset < 0)
        		sign='-';
        	else
        		sign='+';

        	
        	buf.append(sign);
        	
        	//Add the hours
        	if(hours < 10)
        		buf.append(0);
        		
        	buf.append(hours);
        			
        	buf.append(':');
        	
        	
        	//and the minutes
        	if(mins < 10)
        		buf.append(0);
        	buf.append(mins);
        	
        	
        	
        	
        }
        catch (Exception ex)
        {
            // On failure, the text built so far is still returned.
            ex.printStackTrace();
        }
        return buf.toString();
    }
}
