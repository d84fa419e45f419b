/*
 * Declares the factory for an AnnotationList built from a document string and for each kind of
 * Annotation. Every Annotation creator takes the AnnotationHost the new object is made for.
 */
package annotate.api;

import java.awt.Color;
import java.awt.Rectangle;

import app.annotate.AnnotationHost;
import app.awt.ShapePolygon;

/**
 * Argument order differs between methods: createLine takes the polygon before the host, while
 * createOpenPolygon and the polygon methods take the host first. Keep positional
 * calls matched to each signature. Only the methods taking bounds or a polygon declare throws
 * Exception. The text, link, document info, stamp, built-in stamp, custom and annotation info
 * methods declare no checked exception.
 */
public abstract interface AnnotationFactory {

	/**
	 * This is the only creator that returns a list rather than a single Annotation.
	 */
	public abstract AnnotationList createList(String document);

	public abstract Annotation createTextAnnotation(String text, Color color, int rank, AnnotationHost host);

	/**
	 * Here the Color parameter named stamp comes first, and a label string and two booleans follow
	 * the bounds. Swapping the two booleans still compiles, so it is not caught.
	 */
	public abstract Annotation createNote(Color stamp, AnnotationHost host, Rectangle bounds, boolean fillOutline, String label, boolean hide) throws Exception;

	public abstract Annotation createAnnotInfo(int type, AnnotationHost host);

	public abstract Annotation createLinkAnnotation(AnnotationHost host);

	public abstract Annotation createDocumentInfo(AnnotationHost host);

	/**
	 * createOval, createRedaction and createRectangle share the same parameter shape of two
	 * colors, a rank, the host and the bounds.
	 */
	public abstract Annotation createOval(Color color, Color grayColor, int rank, AnnotationHost host, Rectangle bounds) throws Exception;

	public abstract Annotation createLine(Color color, int rank, ShapePolygon polygon, AnnotationHost host) throws Exception;

	/**
	 * subRank sits between rank and polygon, so a call copied from createLine needs one extra int
	 * in that slot.
	 */
	public abstract Annotation createArrow(Color color, int rank, int subRank, ShapePolygon polygon, AnnotationHost host) throws Exception;

	public abstract Annotation createRedaction(Color color, Color borderColor, int rank, AnnotationHost host, Rectangle bounds) throws Exception;

	public abstract Annotation createRectangle(Color color, Color borderColor, int rank, AnnotationHost host, Rectangle bounds) throws Exception;

	public abstract Annotation createHighlight(Color color, AnnotationHost host, Rectangle bounds) throws Exception;

	public abstract Annotation createOpenPolygon(Color color, int rank, AnnotationHost host, ShapePolygon polygon) throws Exception;

	/**
	 * The trailing boolean comes after the polygon. Otherwise the order matches createOpenPolygon.
	 */
	public abstract Annotation createAngleTool(Color color, int rank, AnnotationHost host, ShapePolygon polygon, boolean shapeFlag) throws Exception;

	public abstract Annotation createPolygon(Color color, Color gray, int rank, AnnotationHost host, ShapePolygon polygon) throws Exception;

	public abstract Annotation createHighlightPolygon(Color color, Color gray, int rank, AnnotationHost host, ShapePolygon polygon) throws Exception;

	public abstract Annotation createRedactPolygon(Color color, Color gray, int rank, AnnotationHost host, ShapePolygon polygon) throws Exception;

	public abstract Annotation createFreehand(Color color, int rank, AnnotationHost host, ShapePolygon polygon) throws Exception;

	/**
	 * createBuiltinStamp has an identical signature, so the compiler cannot catch a call made to
	 * the wrong one of the two.
	 */
	public abstract Annotation createStamp(Color color, AnnotationHost host);

	public abstract Annotation createBuiltinStamp(Color color, AnnotationHost host);

	/**
	 * This differs from createTextAnnotation, which takes the text string first, a single color
	 * and no second Color.
	 */
	public abstract Annotation createText(Color color, Color gray, int rank, AnnotationHost host);

	public abstract Annotation createCustom(java.lang.String name, AnnotationHost host);

	/**
	 * Like createLine, this puts the polygon before the host, unlike the other polygon creators.
	 */
	public abstract Annotation createRuler(Color color, int rank, ShapePolygon polygon, AnnotationHost host) throws Exception;

}
