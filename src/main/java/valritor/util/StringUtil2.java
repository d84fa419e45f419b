package valritor.util;

/**
 * Literal string replacement.
 */
public abstract class StringUtil2{

	/**
	 * Replaces every occurrence of from in s with to, literally and left to right, so
	 * replace("a-b-c", "-", "") gives "abc". Null s gives null; a null or empty from, or a null
	 * to, returns s unchanged.
	 */
	public static final String replace(String s, String from, String to){
		if(s == null || from == null || from.length() == 0 || to == null){
			return s;
		}
		StringBuffer sb = new StringBuffer(s.length());
		int start = 0;
		int i = s.indexOf(from);
		while(i >= 0){
			sb.append(s, start, i).append(to);
			start = i + from.length();
			i = s.indexOf(from, start);
		}
		sb.append(s, start, s.length());
		return sb.toString();
	}
}
