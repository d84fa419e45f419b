package com.renririx.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Provides some basic string management for substitutions of parameters into strings.
 */
public class
    StringUtils
{
    public static ArrayList
        indexesOf( ArrayList text, String searching )
    {
    	
    	
    	ArrayList indexes = new ArrayList();
    	int pos = 0;
    	
    	char[] c = searching.toCharArray();
    	
    	for (int next = 0; next < text.size() ; next++){
    		if (c[pos] == ((Character)text.get(next)).charValue())		
    			pos +=1;
    		else {
    			next -= pos;
    			pos = 0;
    		}
    		
    		if (pos == c.length) { 
    			indexes.add(new Integer(next + 1 - c.length));
    			pos = 0;
    		}
    	}
    
    	return indexes;    	    	
    }
    
    public static String decodeUtf16Le(byte[] content){    
    	
		String text=null;
		try {			
			text = new String(content,"UTF-16LE");
		} catch (UnsupportedEncodingException e) {			
			e.printStackTrace();
		}
		return text;
    }
    
    public static String decodeNullTerminated(byte[] content){    

		String text;
		try {		
		text = (new String(content,"UTF-8")).trim();
			
		for (int next = 0; next < text.length(); next++){
			if (text.toCharArray()[next] == 0)			
				return text.substring(0,next);
			}
		
		} catch (UnsupportedEncodingException e) {
			return null;
		}
		return text;
		
    }
    
    
	public static String readPrefixedString(byte[] buf, int offset) {
		
		byte[] utf16Bytes;				
		if (offset < 0 || offset > buf.length - 2)
			return null;
		int numUTF16Chars = ByteUtils.readShort(buf, offset) & 0xFFFF;
		if (numUTF16Chars * 2 > buf.length - (offset + 2))
			return null;
		utf16Bytes = new byte[numUTF16Chars * 2];
		System.arraycopy(buf, offset + 2 , utf16Bytes, 0, utf16Bytes.length );
		
		try {			
				return new String(utf16Bytes,"UTF-16LE");
			
		} catch (Exception e) {
			return null; 
	   	}
	}
	
	/**
	 * @param path
	 * @return
	 */
	public static String stripLeadingSlash(String path) {
		
		if (path.length() > 0){
			if (path.toCharArray()[0] == '/')
				return path.substring(1);
		}
		return path;
	}
	
	/** Converts a stack trace to a string variable.
	 *  
	 * @param throwable
	 * @return
	 */
	public static String stackTraceToString(Throwable throwable)
	{

		if(throwable == null)
				return "";

		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);

		String result = "";
		try 
		{
			throwable.printStackTrace(pw);
			result = sw.getBuffer().toString();
		} finally 
		{
			try 
			{
				sw.close();
				pw.close();			
			} 
			catch (IOException ignore) { }
		}
		return result;
	}
	
	/** Replaces all occurrences of <searchString> in <str> with <replaceString>.
	 * This method does not use regular expressions.
	 * 
	 * <br><br>Returns <code>null</code> if <code>str</code> is <code>null</code>, 
	 * and <code>str</code> unchanged if <code>searchString</code> is the empty string.
	 * 
	 * @param str the string to search
	 * @param searchString the string to find
	 * @param replaceString the string to replace the found strings
	 * @return the string with replacements made
	 */
	public static String replace(String str, String searchString, String replaceString)
	{
		String result = str;
		if(null == str)
		{				
			return null;			
		}
		int i = str.indexOf(searchString);				
		if(-1 >= i)
		{
			return str;			
		}
		// an empty search string would match forever
		if("".equals(searchString))
		{
			return str;
		}
		int searchStringLength = searchString.length();
		int searchFrom = 0;
		StringBuffer buf = new StringBuffer();
		char[] strChars = str.toCharArray();
		while(-1 != i)
		{						
			buf.append(strChars, searchFrom, i - searchFrom);						
			buf.append(replaceString);						
			searchFrom = i + searchStringLength;						
			i = str.indexOf(searchString, searchFrom);
		}
		// Append the remainder of the string (len to len).
		buf.append(strChars, searchFrom, strChars.length - searchFrom);		
		result = buf.toString();		
		return result;
	}	
}
