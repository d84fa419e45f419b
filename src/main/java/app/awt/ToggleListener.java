package app.awt;

/**
 * Callbacks registered through ToggleHandler.addListener. Each one receives the ComponentHolder it
 * concerns.
 */
public interface ToggleListener {

	/**
	 * @param row	the selected row
	 */
	public void onD( ComponentHolder row );


	/**
	 * @param row	the selected row
	 */
	public void onH( ComponentHolder row );

	
	/**
	 * @param	row	the selected row
	 */
	public void onE( ComponentHolder row);


	/**
	 * @param state	the selected row
	 */
	public void onC( ComponentHolder state );


	/**
	 * @param state	the selected row
	 */
	public void onG( ComponentHolder state );


	/**
	 * @param state	the selected row
	 */
	public void onF( ComponentHolder state );

}
