package app.document;

import java.util.Hashtable;
import java.util.Vector;

import app.util.Tagged;

public class ZoomKeyMap implements Tagged
{
	/**
	 * Holds one ZoomMapping per action whose keys the config resolved, in the order they were
	 * added.
	 */
	Vector mappings;

	/**builds the zoom key mappings from the given configuration
	*/
	public ZoomKeyMap(MenuFactory.KeyMap config, DocumentFlags flagSet)
	{

		mappings = new Vector();

		// With no config the map stays empty, so lookupAction() always returns null.
		if (config != null) {

			Hashtable keys = config.invertTable(createKeyTable(flagSet));

			addMapping(keys, "zoominmag", config);

			addMapping(keys, "zoomoutmag", config);

		}
	}

	/**
	 * produce and add mapping vector if found
	 */
	protected void addMapping(Hashtable mappingsTable,
							  String action, MenuFactory.KeyMap config)
	{

		Vector codes = config.findKeys(
				mappingsTable,
				action);

		if (codes != null) {

			ZoomMapping mapping = new ZoomMapping(action,
												  codes.size());

			config.parseKeyCodes(codes,
								mapping.keyCodes,
								mapping.modifiers);

			mappings.add(mapping);
		}

	}

	private final Hashtable createKeyTable(DocumentFlags flagSet)
	{

		Hashtable table = new Hashtable();


		// With the flag set, plain ADD and SUB no longer zoom. Only their shifted forms do.
		if (flagSet.isSet(DocumentFlags.SHIFT_KEYS)) {
			table.put("S-ADD", "zoominmag");
			table.put("S-SUB", "zoomoutmag");
		}
		else {
			table.put("ADD", "zoominmag");
			table.put("SUB", "zoomoutmag");
		}

		table.put("S-EQUALS", "zoominmag"); //shift-= == "+"
		table.put("S-DASH", "zoomoutmag");


		return table;

	}

	/**
	 * Resets this key map to forget all data.
	 */
	public void clear()
	{

		mappings.clear();
	}

	/**
	 * finds the action based on the key code (or combination)
	 *@return the relevant action or null if no action found
	 */
	public final String lookupAction(DocumentViewer documentInterface, int keyCode, int modifiers)
	{

		// No action is found unless the viewer is enabled, has an annotation set and allows
		// magnifying.
		if (!documentInterface.isEnabled4())
			return null;

		String result = null;
		if (documentInterface.isAnnotationRefSet() &&
				documentInterface.isMagnifyEnabled())
			try {

				if (mappings != null) {

					for (int i = 0; i < mappings.size(); i++) {

						ZoomMapping mapping = (ZoomMapping) mappings.get(i);


						if (mapping != null && mapping.enabled &&
								mapping.keyCodes != null) {
							for (int k = 0; k < mapping.keyCodes.length; k++) {
								if (mapping.keyCodes[k] == keyCode) {

									// When any modifier is held, only its two lowest bits are
									// compared. For example, 0x41 is compared as 1. A key with no
									// modifiers matches only mappings stored with 0. The first
									// match in list order wins.
									if(modifiers!=0){

										if ( (modifiers & 3) ==
										mapping.modifiers[k])
										return mapping.action;
									}else if (mapping.modifiers[k] == 0) {
										return mapping.action;
									}
								}
							}
						}

					}
				}
			}

			catch (Exception e) {
			}

		return result;
	}

	/**
	 * Holds raw data about a single key map.
	 */
	public class ZoomMapping
	{

		/**
		 * Set to false to make lookupAction() skip this mapping.
		 */
		public boolean enabled = true;
		int[] keyCodes;
		int[] modifiers;
		private String action;

		public ZoomMapping(String action, int size)
		{

			this.action = action;

			// keyCodes[k] and modifiers[k] describe one key combination, so both arrays share one
			// size.
			keyCodes = new int[size];
			modifiers = new int[size];
		}
	}

}
