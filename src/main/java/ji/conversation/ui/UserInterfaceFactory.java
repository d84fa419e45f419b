package ji.conversation.ui;

import app.document.DocumentViewer;
import app.util.GeneralUtil;
import ji.conversation.Handler;
import ji.conversation.Listing;

/**
 * UserInterfaceFactory creates instances of user interface handlers
 * for use by a document
 */
public class UserInterfaceFactory {
	
	/**
	 * Default renderer
	 */
	private static final Class defaultRendererClass = new ConversationFormRenderer().getClass();
	
	/**
	 * Document renderer
	 */
	private static final Class documentRendererClass = new ConversationFormRenderer().getClass();

	
	/**
	 * Creates an instance of the user interface handler specified by the given listing for use by the
	 * 	specified document.
	 * @param listing a listing
	 * @param viewerName the name under which the document viewer is looked up
	 * @return an instance, or null when the listing names no class
	 */
	public static Handler createUserInterface(Listing listing, String viewerName){
		String className = null;
		Object viewer = null;
		Handler h = null;
		Class rendererClass = null;
		boolean isDocumentUi = false;
		
		// Anything that is not a DocumentViewer, including a failed lookup, is treated as a
		// non-document interface.
		viewer = GeneralUtil.getParentObject(viewerName);
		
		if (viewer instanceof DocumentViewer){
			isDocumentUi = ((DocumentViewer)viewer).isDocumentUi();
		}
		
		// A listing without a title produces no handler, and the method returns null.
		if ((className = listing.getTitle()) != null){
			
			try {
				// Only the exact name "defaultUI" picks the built-in renderer. Any other title is
				// loaded as a class, which needs a public no-argument constructor.
				if ("defaultUI".equals(className)){
					if (isDocumentUi){
						rendererClass = documentRendererClass;
					}
					else {
						rendererClass = defaultRendererClass;
					}
				}
				else {
					rendererClass = Class.forName(className);
				}
				
				// A class that does not implement Handler fails here with a ClassCastException,
				// which is not wrapped.
				h = (Handler)rendererClass.newInstance();
			}
			catch(ClassNotFoundException ex){
				ex.printStackTrace();
				throw new IllegalArgumentException("Class not found:  " + className);
			}
			catch(SecurityException ex){
				ex.printStackTrace();
				throw new IllegalArgumentException("Security prevents instantiation of " + className + ":  " + ex.getMessage());
			}
			catch(InstantiationException ex){
				ex.printStackTrace();
				throw new IllegalArgumentException("Cannot instantiate Class " + className + ":  " + ex.getMessage());
			}
			catch(IllegalAccessException ex){
				ex.printStackTrace();
				throw new IllegalArgumentException("Class " + className + " does not have correct constructor - public <init>()");
			}
		}
		
		return h;
	}
}
