package app.annotate;

import annotate.api.AnnotationList;
import app.awt.ShapePolygon;
import java.awt.Color;
import java.awt.Rectangle;

// Factory class constructed for singleton interface access to annotation produer
public class AnnotationFactory implements annotate.api.AnnotationFactory
{
	// Static class member
	private static AnnotationFactory theObject=null;
	
	/**
	 * Get object representing annotations of the given type
	 */
	public AnnotationList createList(String identifier)
	{
		// Each call returns a new AnnotationSet. Nothing is cached per identifier.
		return new AnnotationSet(identifier);
	}
	
	public Annotation createAnnotInfo(int type,AnnotationHost host)
	{
		
		//built target legacy info
		String result="annotinfo";
		// Type -1 leaves the bare "annotinfo". Type 5 gives "annotinfo5".
		if(type!=-1)
			result+=type;
		
		Annotation object = Annotation.create(result,host.getDocumentId(),host.getPageCount(),host.getZoom());
		object.setHost(host);
		return object;
	}
	/**
	 * Create internal object to represent a popup annotation
	 */
	public Annotation createDocumentInfo(AnnotationHost anAnnotationHost)
	{
		Annotation object = Annotation.create("Document",anAnnotationHost.getDocumentId(),
		anAnnotationHost.getPageCount(),anAnnotationHost.getZoom()); 
		object.setHost(anAnnotationHost);
		return object;
	}

	/**
	 * Create hyperlink annotation.
	 */
	public annotate.api.Annotation createLinkAnnotation(AnnotationHost anAnnotationHost)
	{
		Annotation set = Annotation.create("Remove",anAnnotationHost.getDocumentId(),
		anAnnotationHost.getPageCount(),anAnnotationHost.getZoom());
		set.setHost(anAnnotationHost);
		return set;
	}

	/**
	 * Create internal object to represent a text annotation
	 */
	public annotate.api.Annotation createTextAnnotation(String aText,Color aFontColor,
	int aFontStyle,AnnotationHost anAnnotationHost)
	{
		Annotation set = Annotation.create(aText,aFontColor,aFontStyle,anAnnotationHost.getDocumentId(),
		anAnnotationHost.getPageCount(),anAnnotationHost.getZoom());
		set.setHost(anAnnotationHost);
		return set;
	}	



	/**
	 * Create internal object to represent a shape annotation
	 */
	public Annotation createLine(Color aStroke,int aLineStyle,ShapePolygon aPoly,AnnotationHost anAnnotationHost) 
	throws Exception
	{
		Annotation set = Annotation.create(aPoly,anAnnotationHost.getDocumentId(),
		anAnnotationHost.getPageCount(),anAnnotationHost.getZoom());
		set.setHost(anAnnotationHost);
		return set;
	}	


	/**
	 * Builds the same object as createLine, then marks it locked after the host is
	 * attached.
	 */
	public Annotation createRuler(Color aStroke,int aLineStyle,ShapePolygon aPoly,AnnotationHost anAnnotationHost) 
	throws Exception
	{
		Annotation set = Annotation.create(aPoly,anAnnotationHost.getDocumentId(),
		anAnnotationHost.getPageCount(),anAnnotationHost.getZoom());
		set.setHost(anAnnotationHost);
		set.setLocked(true);
		return set;
	}

	/**
	 * Create internal object to represent a text annotation
	 */
	public Annotation createText(Color aFontColor,Color aBackground,
	int aFontStyle, AnnotationHost anAnnotationHost)
	{
		Annotation set = null;
		// A null font colour selects the overload without a colour flag. In the other branch the
		// flag passed is always true.
		if(aFontColor==null)
			set = Annotation.create("Text",aBackground,aFontStyle,anAnnotationHost.getDocumentId(),
			anAnnotationHost.getPageCount(),anAnnotationHost.getZoom());
		else
			set = Annotation.create("Text",aBackground,aFontStyle,aFontColor!=null,aFontColor,
				anAnnotationHost.getDocumentId(),anAnnotationHost.getPageCount(),anAnnotationHost.getZoom());			
		set.setHost(anAnnotationHost);
		return set;
	}	
	
	/**
	 * Create internal object to represent a shape annotation
	 */
	public Annotation createArrow(Color aStroke,int aLineStyle,int aIndex,ShapePolygon aPolygon,AnnotationHost anAnnotationHost) 
	throws Exception
	{
		Annotation set = Annotation.create(aStroke,aLineStyle,aIndex,aPolygon,anAnnotationHost.getDocumentId(),
		anAnnotationHost.getPageCount(),anAnnotationHost.getZoom());
		set.setHost(anAnnotationHost);
		return set;
	}	
	/**
	 * Create internal object to represent a shape annotation
	 */
	public Annotation createOval(Color aFontColor,Color aBackground,
	int aFontStyle,AnnotationHost anAnnotationHost,
	Rectangle aRectangle)
	throws Exception
	{
		Annotation set = Annotation.create("Oval",aFontColor!=null,aFontColor,aBackground,aFontStyle,
			anAnnotationHost.getDocumentId(),anAnnotationHost.getPageCount(),
			anAnnotationHost.getZoom(),aRectangle);
		set.setHost(anAnnotationHost);
		return set;
	}	
	
	/**
	 * Create a highlight 
	 */
	public Annotation createRedaction(Color aFontColor,Color aBackground,
	int aFontStyle,AnnotationHost anAnnotationHost,Rectangle aRectangle)
	throws Exception
	{
		// Type code 11 is the one computeSize gives a zero base width unless a stamp sets one.
		Annotation set = Annotation.create( 11 ,
			"Rectangle",aFontColor,aBackground,aFontStyle,
			anAnnotationHost.getDocumentId(),anAnnotationHost.getPageCount(),
			anAnnotationHost.getZoom(),aRectangle);
		set.setHost(anAnnotationHost);
		return set;
	}
	
	/**
	 * Create internal object to represent a shape annotation
	 */
	public Annotation createNote(Color aStroke,
		AnnotationHost anAnnotationHost,Rectangle aRectangle,
		boolean aFillOutline,String aStampName,boolean aPrintable) throws Exception
	{
		// The host is passed to create and then set again on the result.
		Annotation set = Annotation.create("Note",aStroke,aRectangle,
			aFillOutline,aStampName,anAnnotationHost,aPrintable);
		set.setHost(anAnnotationHost);
		return set;
	}	
	/**
	 * Create internal object to represent a shape annotation
	 */
	public Annotation createRectangle(Color aStroke,Color aBackground,int aStyle,
		AnnotationHost anAnnotationHost,Rectangle aRectangle) throws Exception
	{
		// Underlines are created with type code 1. computeSize scales that type by 0.45, or by 0
		// when inverted.
		Annotation set = Annotation.create( 1,
			"Rectangle",aStroke,aBackground,aStyle,
			anAnnotationHost.getDocumentId(),anAnnotationHost.getPageCount(),
			anAnnotationHost.getZoom(),aRectangle);	
		set.setHost(anAnnotationHost);
		return set;
	}

	/**
	 * Create internal object to represent a shape annotation
	 */
	public Annotation createHighlight(Color aStroke,AnnotationHost anAnnotationHost,Rectangle aRectangle) throws Exception
	{
		// Type 13 uses the stroke as both colours. The annotation is filled only when a stroke is
		// given.
		Annotation set = Annotation.create(13,"Highlight",aStroke,aStroke,0,
			anAnnotationHost.getDocumentId(),anAnnotationHost.getPageCount(),
			anAnnotationHost.getZoom(),aRectangle);
		set.setHost(anAnnotationHost);
		if(aStroke!=null)
			set.setFilled(true);		
		return set;
	}

	/**
	 * Create internal object to represent a shape annotation
	 */
	public Annotation createOpenPolygon(Color aStroke,int aLineStyle,AnnotationHost anAnnotationHost,ShapePolygon aPoly) 
	throws Exception
	{
		Annotation set = Annotation.create(6,"OpenPolygon",aStroke,aLineStyle,
		anAnnotationHost.getDocumentId(),anAnnotationHost.getPageCount(),anAnnotationHost.getZoom(),aPoly);
		set.setHost(anAnnotationHost);
		return set;
	}
	
	/**
	 * Create internal object to represent a shape annotation
	 */
	public Annotation createAngleTool(Color aStroke,int aLineStyle,AnnotationHost anAnnotationHost,ShapePolygon aPoly,boolean aFlag) 
	throws Exception
	{
		// This is the same type-6 "OpenPolygon" as createOpenPolygon, additionally marked
		// closed and given the shape flag.
		Annotation set = Annotation.create(6,"OpenPolygon",aStroke,aLineStyle,
		anAnnotationHost.getDocumentId(),anAnnotationHost.getPageCount(),anAnnotationHost.getZoom(),aPoly);
		set.setHost(anAnnotationHost);		
		set.setClosed(true);
		set.setShapeFlag(aFlag);
		return set;
	}
	
	/**
	 * Create internal object to represent a shape annotation
	 */
	public Annotation createPolygon(Color aStroke,
		Color aBackground,int aStyle,AnnotationHost anAnnotationHost,
		ShapePolygon aPoly) throws Exception
	{
		// Types 3, 14 and 12 differ only in code and name. computeSize fixes the width of 12 and
		// 14 at 1.
		Annotation set = Annotation.create( 3,"Polygon",aBackground,aStyle,aStroke!=null,
			aStroke,anAnnotationHost.getDocumentId(), anAnnotationHost.getPageCount(),
			anAnnotationHost.getZoom(),aPoly);
		set.setHost(anAnnotationHost);
		return set;
	}
	
	/**
	 * Create internal object to represent a highlight polygon annotation
	 */
	public Annotation createHighlightPolygon(Color aStroke,
		Color aBackground,int aStyle,AnnotationHost anAnnotationHost,
		ShapePolygon aPoly) throws Exception
	{
		Annotation set = Annotation.create( 14,"HighlightPolygon",aBackground,aStyle,aStroke!=null,
			aStroke,anAnnotationHost.getDocumentId(), anAnnotationHost.getPageCount(),
			anAnnotationHost.getZoom(),aPoly);
		set.setHost(anAnnotationHost);
		return set;
	}


	/**
	 * Create internal object to represent redact polygon annotation
	 */
	public Annotation createRedactPolygon(Color aStroke,
		Color aBackground,int aStyle,AnnotationHost anAnnotationHost,
		ShapePolygon aPoly) throws Exception
	{
		Annotation set = Annotation.create( 12,"RedactPolygon",aBackground,aStyle,aStroke!=null,
			aStroke,anAnnotationHost.getDocumentId(), anAnnotationHost.getPageCount(),
			anAnnotationHost.getZoom(),aPoly);
		set.setHost(anAnnotationHost);
		return set;
	}
	
	/**
	 * Create internal object to represent a shape annotation
	 */
	public Annotation createFreehand(Color aStroke,int aStyle,AnnotationHost anAnnotationHost,ShapePolygon aPolygon) 
	throws Exception
	{
		// Freehand uses type 10, which computeSize scales by 0.45.
		Annotation set = Annotation.create(10,"freehand",aStroke,aStyle,
		anAnnotationHost.getDocumentId(), anAnnotationHost.getPageCount(),anAnnotationHost.getZoom(),
		aPolygon);
		set.setHost(anAnnotationHost);
		return set;
	}

	/**
	 * Builds the same object as createStamp.
	 */
	public Annotation createBuiltinStamp(Color aTextColor,
		AnnotationHost anAnnotationHost)
	{
		Annotation set = Annotation.create("Stamp",aTextColor!=null,aTextColor,
			anAnnotationHost.getDocumentId(),anAnnotationHost.getPageCount(),
			anAnnotationHost.getZoom());
		set.setHost(anAnnotationHost);
		return set;
	}	
	
	public Annotation createStamp(Color aTextColor,AnnotationHost anAnnotationHost)
	{
		Annotation set = Annotation.create("Stamp",aTextColor!=null,aTextColor,
			anAnnotationHost.getDocumentId(), anAnnotationHost.getPageCount(),
			anAnnotationHost.getZoom());
		set.setHost(anAnnotationHost);
		return set;
	}	
	/**
	 * Create internal object to represent a document annotation
	 */
	public Annotation createCustom(String aName,
		AnnotationHost anAnnotationHost)
	{
		Annotation set = Annotation.create(aName,
			anAnnotationHost.getDocumentId(), anAnnotationHost.getPageCount(),
			anAnnotationHost.getZoom());
		set.setHost(anAnnotationHost);
		return set;
	}
	  	
	// Private constructor
	private AnnotationFactory()
	{
	}
	
	// Singleton object retrieval
	static synchronized public AnnotationFactory getInstance()
	{
		// Synchronization ensures concurrent first calls still create only one instance.
		if(theObject==null)
			theObject = new AnnotationFactory();
		return theObject;
	}	
}
