package ji.v1base;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Bean info for jiAppletContainer: a single contentPane property, and icons loaded from optional
 * paths.
 */
public class jiAppletContainerBeanInfo extends SimpleBeanInfo {

	/**
	Gets the bean's <code>PropertyDescriptor</code>s.

	@return An array holding the read-only contentPane property,
	or null if it could not be described.
	*/
	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			// A null write method name makes contentPane read-only.
			PropertyDescriptor contentPane = new PropertyDescriptor("contentPane", beanClass, "getContentPane", null);

			return new PropertyDescriptor[] { contentPane };
		} catch (IntrospectionException e) {
			e.printStackTrace();
		}
		return null;

	}

	Class beanClass = jiAppletContainer.class;
	String smallIconPath;
	String largeIconPath;
	String smallColorIconPath;
	String largeColorIconPath;



	/**
	Returns the icon of the requested kind, or null if no path
	is set for that kind.
	
	@param	iconKind One of ICON_COLOR_16x16, ICON_COLOR_32x32,
		ICON_MONO_16x16 or ICON_MONO_32x32.
	*/
	public Image getIcon(int iconKind) {
		// loadImage, from SimpleBeanInfo, loads each path as a resource relative to this class.
		switch (iconKind) {
			case BeanInfo.ICON_COLOR_16x16:
				return smallIconPath != null ? loadImage(smallIconPath) : null;
			case BeanInfo.ICON_COLOR_32x32:
				return largeIconPath != null ? loadImage(largeIconPath) : null;
			case BeanInfo.ICON_MONO_16x16:
				return smallColorIconPath != null ? loadImage(smallColorIconPath) : null;
			case BeanInfo.ICON_MONO_32x32:
				return largeColorIconPath != null ? loadImage(largeColorIconPath) : null;
		}
		return null;
	}

}
