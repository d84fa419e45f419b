package com.renririx.rendering;

import java.awt.RenderingHints;

/**
 * A key for the rendering mode.
 * 
 * <br><br>A rendering hint is specified by its key and a value.
 * The key acts as the identifier and the value as one of the states.
 * Every value is accepted as compatible with these keys.
 */

public class RenderingModeKey extends RenderingHints.Key {

	/**
	 * Rendering hint key with the id 1000.
	 */
	public final static RenderingModeKey STANDARD_MODE = new RenderingModeKey(1000);

	/**
	 * Rendering hint key with the id 1001.
	 */
	public final static RenderingModeKey ALTERNATE_MODE = new RenderingModeKey(1001);

	/**
	 * The id is passed to RenderingHints.Key. The two constants use 1000 and 1001, so any new key
	 * needs a different id.
	 */
	protected RenderingModeKey(int id) {
		super(id);
	}

	@Override
	public boolean isCompatibleValue(Object val) {
		// Every value, including null, is accepted, so RenderingHints never rejects a value stored
		// under these keys.
		return true;
	}
}
