package ji.fileio;

public class jid
{
	/**
	 * Process-wide mutable language code that starts as "nolang".
	 */
	static public String jdlang   = "nolang";
}// end class
