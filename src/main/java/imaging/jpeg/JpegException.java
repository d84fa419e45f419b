/*
 * Checked exception for JPEG failures, with an optional message.
 */
package imaging.jpeg;

public class JpegException extends Exception {
  public JpegException() {
  }

  public JpegException(final String message) {
    super(message);
  }
}
