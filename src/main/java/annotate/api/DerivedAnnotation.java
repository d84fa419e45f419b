package annotate.api;

import app.awt.LongRectangle;

/**
 * Annotation with additional properties.
 */
public interface DerivedAnnotation extends Annotation {

	/**
	 * isAnchored, isNested and getOrder repeat signatures already in Annotation, so one
	 * implementation satisfies both.
	 */
	LongRectangle getStyle();

	String getSubject();

	void setDescriptor(String key);

	String getDisplayLabel();

	boolean isAnchored();

	boolean isFixed();

	LongRectangle getExtent();

	boolean isNested();

	int getOrder(int index);

	String resolveValue(String mode);

	void setLabelText(String rotation);

	void setAnimated(boolean animated);

	int getFlags();

	void setFnId(String fnId);

	void setAnnotatedId(String annotatedId);

	void setStamp(boolean stamp);

}
