package valritor.util;

import java.util.UUID;

/**
 * Identity of the running Java VM.
 */
public abstract class jvm{

	private static final String id = UUID.randomUUID().toString();

	/**
	 * Returns an id made once per VM, the same for every call in it.
	 */
	public static final String getId(){
		return id;
	}
}
