/*
 * Callback contract for a font load, a size change, a scale change and a finished family-and-style
 * resolution.
 */
package app.font;

public interface FontCallback {
	void onFontLoaded( String fontName );
	void onSizeChanged( int width, int height );
	void onScaleChanged( int scale, int scale2 );

	void onFontResolved( String fontFamily, String fontStyle, FontData results );
}
