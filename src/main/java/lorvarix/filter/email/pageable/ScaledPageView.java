package lorvarix.filter.email.pageable;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.util.Date;

import javax.swing.SizeRequirements;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;

/**
 * ScaledPageView handles scaling (zoom to print).
 */
public class ScaledPageView extends PageView {

    /**
     * Also used as the monitor for setSize; notifyAll wakes any thread waiting on it once a resize
     * is done.
     */
    private LayoutState layoutState = new LayoutState();

    private class LayoutState {
        public boolean inLayout = false;
        public boolean done, ready = false;
    }

    /**
    * Constructor
    */
    public ScaledPageView(Element e) {
        super(e);

    }

    /**
    * Lays out the children along the minor axis. We override this here so
    * that the children are offset by the imageable x location of the
    * page format.
    */
    @Override
    protected void layoutMinorAxis(int targetSpan, int axis,
        int[] offsets, int[] spans) {

        super.layoutMinorAxis(targetSpan, axis, offsets, spans);

        // The imageable x is read only once, with -1 meaning unread; a later change to the page
        // format does not move the children.
        if (imageableX==-1) {
          // first time in, get the imageable X
          imageableX = (int) ((PageFormatProvider) getViewFactory()).getPageFormat().getImageableX();
        }
    		// Shifts every child right by the left margin. For example, with an imageable x of 72,
    		// a child at 0 is placed at 72.
    		for (int i = 0; i < offsets.length; i++) {
    			offsets[i] += imageableX;
    		}
    }

    @Override
    public void setInsets(short top, short left, short bottom, short right) {
      super.setInsets(top, left, bottom, right);
    }

    /**
     * Lays out the children along the major axis; forwards to the superclass.
     */
    @Override
    protected void layoutMajorAxis(int targetSpan, int axis,
        int[] offsets, int[] spans) {
        super.layoutMajorAxis(targetSpan, axis, offsets, spans);
    }

    /**
     * We override the super method because we are only ever set to one size,
     * the width of the PageFormat, so supply this preffered size to the
     * layoutManager.
     */
    @Override
    protected SizeRequirements calculateMinorAxisRequirements(
        int axis, SizeRequirements r) {

        if (r == null) {
			r = new SizeRequirements();
		}
		r.alignment = 0.0f;

        // Width is pinned to the full page width, not the imageable width. It stays 0 when there
        // is no page format.
        int width = 0;
        PageFormat pf = ((PageFormatProvider) getViewFactory()).getPageFormat();
        if (pf != null){
            width = (int)(pf.getWidth());
        }
		r.preferred = width;
		r.minimum = width;
		r.maximum = width;

        return r;
    }

    private boolean printReady = false;

    public void setPrintReady(boolean b) {
      printReady = b;
    }

    @Override
    public void setSize(float widthIn, float heightIn) {
        // Non-positive and NaN sizes, Integer.MAX_VALUE, and a call where either dimension equals
        // the stored one are all ignored.
        if (!(widthIn>0) || !(heightIn>0)
        	|| widthIn==Integer.MAX_VALUE || heightIn==Integer.MAX_VALUE
        	|| this.width==widthIn || this.height==heightIn ) {
        	return;
        }
        synchronized (layoutState){

            if (layoutState.ready ) {
                this.width=widthIn;
                this.height=heightIn;
                layoutState.inLayout = true;
                // Both axes are invalidated before resizing so the superclass redoes the whole
                // layout at the new size.
                layoutState.done = false;
                super.layoutChanged(X_AXIS);
                super.layoutChanged(Y_AXIS);
                super.setSize(widthIn, heightIn);
                layoutState.done = true;
                layoutState.notifyAll();
            } else {
                // startTime is set only on the first call that is not ready. lastTime starts at 0,
                // so the loop is always entered the first time.
                if (startTime==0) {
                    startTime = (new Date()).getTime();
                }
                // keep sizing until printing is ready, for at most 2 minutes
                while (!printReady && (lastTime-startTime<120000)) {
                    lastTime = (new Date()).getTime();
                    super.setSize(widthIn, heightIn);
                }
                layoutState.ready = true;
            }
        }
    }

    double width = 0.0, height = 0.0;
    private long startTime = 0, lastTime = 0;
    int imageableX = -1;


    @Override
    public void layoutChanged(int axis) {
      super.layoutChanged(axis);
	  }

    /**
     * Overridden to apply the view factory's scale while painting.
     */
    @Override
    public void paint(Graphics g, Shape allocation) {
        Graphics2D g2D = (Graphics2D) g;
        AffineTransform oldxfm = null;
        float scale = ((PageFormatProvider) getViewFactory()).getScale();
        if(scale != 1.0) {
            AffineTransform newxfm = new AffineTransform();
            newxfm.scale(scale, scale);
            // The old transform is restored after painting so the scale does not carry over to
            // later painting.
            oldxfm = g2D.getTransform();
            g2D.transform(newxfm);
        }
        super.paint(g, allocation);
        if(scale != 1.0f) {
            g2D.setTransform(oldxfm);
        }
    }

    /**
     * The following 3 methods overridden because of zoom for print. All convert
     * by the view factory's scale.
     */
    @Override
    public Shape modelToView(int pos, Position.Bias bias1, int pos2,
        Position.Bias bias2, Shape a) throws BadLocationException {
            Shape bounds = super.modelToView(pos, bias1, pos2, bias2, a);
            if(bounds != null) {
                float scale = 
                    ((PageFormatProvider) getViewFactory()).getScale();
                Rectangle adjustedBounds = bounds.getBounds();
            	// Each coordinate is scaled and rounded up. For example, at a scale of 1.5, x = 11
            	// becomes 17.
            	adjustedBounds.x    = (int) Math.ceil(adjustedBounds.x * scale);
                adjustedBounds.y    = (int) Math.ceil(adjustedBounds.y * scale);
            	adjustedBounds.width = (int) Math.ceil(adjustedBounds.width * scale);
            	adjustedBounds.height = (int) Math.ceil(adjustedBounds.height * scale);
            	return adjustedBounds;
            } else {
              return bounds;
            }
    }

    @Override
    public Shape modelToView(int pos, Shape a, Position.Bias b
        ) throws BadLocationException {
        Shape bounds = super.modelToView(pos, a, b);
        if(bounds != null) {
            // scale the shape up for the zoom transform
            float scale = ((PageFormatProvider) getViewFactory()).getScale();
            Rectangle adjustedBounds = bounds.getBounds();
            adjustedBounds.x    = (int) Math.ceil(adjustedBounds.x * scale);
            adjustedBounds.y    = (int) Math.ceil(adjustedBounds.y * scale);
            adjustedBounds.width = (int) Math.ceil(adjustedBounds.width * scale);
            adjustedBounds.height = (int) Math.ceil(adjustedBounds.height * scale);
            return adjustedBounds;
        } else {
           return bounds;
        }
    }

    @Override
    public int viewToModel(float x, float y, Shape a, Position.Bias[] bias) {
        float scale = ((PageFormatProvider) getViewFactory()).getScale();
        // This is the inverse of the scaling in modelToView, so the scale must not be 0.
        return super.viewToModel(x* (1.0f/scale), y * (1.0f/scale), a, bias);
    }



}
