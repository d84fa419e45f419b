package app.awt;

/**
 * Extends ScrollableRows with state callbacks, a listener broadcast, a pluggable ImageProvider and
 * a configurable toggle click count.
 */
public interface ToggleHandler extends ScrollableRows {

	/**
	 * @param	state current state
	 */
	void handleB(ComponentHolder state);


	void handleAB(ComponentHolder aState, ComponentHolder bState);


	/**
	 * Tells the handler that child was taken out of parent's items.
	 * @param	parent	the holder the child belonged to
	 * @param	child	the holder removed
	 */
	void nodeRemoved(ComponentHolder parent, ComponentHolder child);


	/**
	 * @param	state	the target state
	 */
	void handleA(ComponentHolder state);


	/**
	 * Adds the specified listener to the broadcast.
	 * @param	listener	listener to notify
	 */
	void addListener(ToggleListener listener);


	/**
	 * Sets the specified image provider as the strategy for this handler.
	 * @param	provider	provider
	 */
	void setImageProvider( ImageProvider provider);


	/**
	 * Sets the click count for toggling inside this handler.
	 * @param	cnt	count
	 */
	void setToggleClickCount( int cnt );


	/**
	 * @param	targetRow	the row selected
	 */
	void onE(ComponentHolder targetRow);
}
