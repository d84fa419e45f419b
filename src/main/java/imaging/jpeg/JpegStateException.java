/*
 * Checked JpegException subtype with the same two constructors.
 */
package imaging.jpeg;

public class JpegStateException extends JpegException {
  public JpegStateException() {
  }

  public JpegStateException(final String message) {
    super(message);
  }
}
