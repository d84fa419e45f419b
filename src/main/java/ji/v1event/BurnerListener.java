/*
 * Receives burner events and progress reports carrying text, value, finished and total counts, and
 * a speed.
 */
package ji.v1event;

public abstract interface BurnerListener {
	public abstract void onBurnerEvent (BurnerEvent e);
	public abstract void onBurnerProgress (String txt, int value, int finished,	int total, int speed);
}
