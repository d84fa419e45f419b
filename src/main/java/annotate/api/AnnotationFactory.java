package annotate.api;

import java.awt.Color;
import java.awt.Rectangle;

import app.annotate.AnnotationHost;
import app.awt.ShapePolygon;

/**
 * Argument order differs between methods: createPolygonAnnotation takes the polygon before the
 * host, while createPolylineAnnotation and the path methods take the host first. Keep positional
 * calls matched to each signature. Only the methods taking bounds or a polygon declare throws
 * Exception. The text, link, popup, note, comment, line, named and by-type methods declare no
 * checked exception.
 */
public abstract interface AnnotationFactory {

	public abstract AnnotationList openDocument(String document);

	public abstract Annotation createTextAnnotation(String text, Color color, int rank, AnnotationHost host);

	public abstract Annotation createStampAnnotation(Color stamp, AnnotationHost host, Rectangle bounds, boolean arg, String label, boolean hide) throws Exception;

	public abstract Annotation createAnnotationOfType(int type, AnnotationHost host);

	public abstract Annotation createLinkAnnotation(AnnotationHost host);

	public abstract Annotation createPopupAnnotation(AnnotationHost host);

	public abstract Annotation createShapeAnnotation(Color color, Color grayColor, int rank, AnnotationHost host, Rectangle bounds) throws Exception;

	public abstract Annotation createPolygonAnnotation(Color color, int rank, ShapePolygon polygon, AnnotationHost host) throws Exception;

	public abstract Annotation createRankedPolygonAnnotation(Color color, int rank, int subRank, ShapePolygon polygon, AnnotationHost host) throws Exception;

	public abstract Annotation createHighlightAnnotation(Color color, Color borderColor, int rank, AnnotationHost host, Rectangle bounds) throws Exception;

	public abstract Annotation createUnderlineAnnotation(Color color, Color borderColor, int rank, AnnotationHost host, Rectangle bounds) throws Exception;

	public abstract Annotation createBoxAnnotation(Color color, AnnotationHost host, Rectangle bounds) throws Exception;

	public abstract Annotation createPolylineAnnotation(Color color, int rank, AnnotationHost host, ShapePolygon polygon) throws Exception;

	public abstract Annotation createPolylineAnnotationWithFlag(Color color, int rank, AnnotationHost host, ShapePolygon polygon, boolean arg) throws Exception;

	public abstract Annotation createPathAnnotation(Color color, Color gray, int rank, AnnotationHost host, ShapePolygon polygon) throws Exception;

	public abstract Annotation createFilledPathAnnotation(Color color, Color gray, int rank, AnnotationHost host, ShapePolygon polygon) throws Exception;

	public abstract Annotation createOutlinePathAnnotation(Color color, Color gray, int rank, AnnotationHost host, ShapePolygon polygon) throws Exception;

	public abstract Annotation createStrokeAnnotation(Color color, int rank, AnnotationHost host, ShapePolygon polygon) throws Exception;

	public abstract Annotation createNoteAnnotation(Color color, AnnotationHost host);

	public abstract Annotation createCommentAnnotation(Color color, AnnotationHost host);

	public abstract Annotation createLineAnnotation(Color color, Color gray, int rank, AnnotationHost host);

	public abstract Annotation createNamedAnnotation(java.lang.String name, AnnotationHost host);

	public abstract Annotation createFilledPolygonAnnotation(Color color, int rank, ShapePolygon polygon, AnnotationHost host) throws Exception;

}
