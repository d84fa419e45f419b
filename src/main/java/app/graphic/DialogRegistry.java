package app.graphic;

import java.util.Hashtable;

/**
 * The dialog handler registered for each viewer id: the code that shows a viewer's dialogs by
 * another way than a window, such as a browser page while the page unloads.
 */
public class DialogRegistry
{
	/**
	 * Shows a viewer's dialog texts and brings back the answer.
	 */
	public interface Handler
	{
		/**
		 * Shows a message and its detail text.
		 */
		public void show(String message, String detail);

		/**
		 * Shows a message and its detail text with two buttons that the user answers with.
		 */
		public void showWithButtons(String message, String detail, String button1, String button2);

		/**
		 * Waits for the answer to the last message with buttons: true for the first button.
		 */
		public boolean awaitAnswer();
	}

	private static final Hashtable handlers=new Hashtable();

	/**
	 * The handler registered for the id, or null; it stays registered.
	 */
	public static Handler take(String id)
	{
		if (id==null)
			return null;
		return (Handler)handlers.get(id);
	}

	/**
	 * Registers the handler for the id; null removes the one registered.
	 */
	public static void put(String id, Handler handler)
	{
		if (id==null)
			return;
		if (handler==null)
			handlers.remove(id);
		else handlers.put(id, handler);
	}
}
