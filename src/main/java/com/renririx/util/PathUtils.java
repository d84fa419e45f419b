/*
 * Splits backslash-separated paths at the last backslash: for a\b\c.txt the parent is a\b and the
 * file name is c.txt. With no backslash, the parent is empty and the name is the whole string.
 */
package com.renririx.util;

public class PathUtils {
	/** Returns parent directory of a given path */
	public static String getParentDirectory(String fullName)
	{
		if (fullName.length() == 0)
				return "";

		int pos = fullName.lastIndexOf('\\');
		
		if (pos == -1)
			return "";
		else
			return fullName.substring(0, pos );	
	}

	public static String getFileName(String fullName)
	{
		if (fullName.length() == 0)
				return "";

		int pos = fullName.lastIndexOf('\\');
		if (pos == -1)
			return fullName;
		else
			return fullName.substring(pos + 1);
		
	}	
}
