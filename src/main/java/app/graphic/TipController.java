/*
 * Shows a floating text tip inside a host panel for annotation mouse events, and takes it out of
 * view again. onMouseAction sends each event type to postShow or show. Both of those only hand
 * their work to Environment.runTask: showTip picks the text, sizes the TipPanel and places it near
 * the item, while reposition moves the tip off the host and may hide or detach it. The ready flag
 * links the events: a type 4 event hides the tip once and blocks later tips until a type 3 event
 * sets ready again.
 */
package app.graphic;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

import app.document.DocumentParameters;
import app.document.DocumentViewer;
import app.image.ImagePanel;
import app.util.ConfigStore;
import app.util.Environment;
import app.util.GeneralUtil;
import app.util.PlatformInfo;
import app.util.ReflectiveInvoker;
import ji.v1base.BasePanel;
import ji.v1base.JiPanel;
import ji.v1event.AnnotationEvent;
import ji.v1event.MouseActionListener;

public class TipController implements MouseActionListener 
{
	/** whether the tip panel has been added to the host */
	private boolean added = false; 

    /** whether a tip may be shown; cleared when a release hides the tip, set again on press */
	private boolean ready = true; 

    /** the tip panel */
	private TipPanel tip = null; 

    /** whether the tip panel is attached to the host only while it is shown */
	private boolean inline = false;

    /** whether to manage the tip's z-order within the host */
	private boolean keepOnTop = true;
	
    /** whether to add extra spacing between the lines of the tip */
	private boolean extraPadding = false;
	
    /** whether the tip panel is hidden while it is not in use */
	private boolean hideWhenIdle = false;
	
    /** panel that contains the tip */
	private BasePanel host = null;
	
    /** identifier for the context/application that owns the tip*/

    private String contextId = null; 
	
    /** whether the tip is currently placed for display*/

	private boolean shown=false;
	
    /**
     *  constructor
     * @param contextId identifier for the context that owns the tip
     * @param host panel that contains the tip
     * @param layering whether to add extra spacing between the lines of the tip
    **/
	public TipController(String contextId, BasePanel host, boolean layering){
		
		try{
		
			this.host=host;
			this.extraPadding=layering;
            this.contextId = contextId;
			// Field initializers have already run here, so inline is still false and the new
			// disabled, unhighlighted tip is attached to the host at construction; an exception is
			// printed and leaves the controller partly built.
			tip=new TipPanel(this.contextId);
			tip.setEnabled(false);
			tip.setHighlighted(false);
            if(!inline)
            	this.attach(host);
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Does nothing when tooltips are off for contextId or the event has no source. Type 1 queues
	 * showTip and type 2 queues the hide. Type 3 re-arms ready. Type 4 hides only while ready,
	 * then clears it, so type 1 events show nothing until a type 3 arrives. Other types and any
	 * exception are ignored.
	 */
	public void onMouseAction(AnnotationEvent e)
    {   if(Environment.isTooltipEnabled(contextId))
        try{
    	
			if(e.getSource()!=null){
				switch(e.getActionType()){
					case 1:
						postShow(e);
						break;

					case 2:
                        show(e.getSource());
						break;

					case 3:
						ready=true;
						break;

					case 4:
                    	if(ready){
                            ready=false;
                            show(e.getSource());
                            break;
                        }
					
				}
			}
                    	
		
		}catch(Exception ex){
		}
        
    }

	/**
	 * The added flag stops a second insert; the tip goes in at child index 0, and when inline is
	 * set showTip calls this before each display and reposition undoes it through detach.
	 */
	private final void attach(BasePanel host){
		
		try{
			if(!added&&tip!=null){
                host.add(tip,0);
                added=true;
            }
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Queues reposition through Environment.runTask; reposition takes the tip out of view rather
	 * than displaying it.
	 */
	final public void show(final Object evtSource)
	{
		Environment.runTask(new Runnable()
				{
			public void run()
			{
				TipController.this.reposition(evtSource);
			}
				},false, this.contextId);
	}
	
	private final void reposition(Object panel){
		
		try{
			
			// An ImagePanel source flushes its pending work and a DocumentViewer refreshes before
			// the tip is moved.
			if(panel instanceof ImagePanel)
				((ImagePanel)panel).flushPending();
			else if(panel instanceof DocumentViewer){
				((DocumentViewer)panel).refreshDocument3();
			}
        
			if(tip!=null){
			
                boolean needsReposition = true;

                // push the tip to the bottom of the host's z-order when possible
                if (PlatformInfo.isJava15OrLater(contextId) && keepOnTop && !tip.isCustomPaint()) {
                	try {
	                    synchronized (host.getTreeLock()) {
	                        // In AWT a higher child index is painted further back, so giving the
	                        // tip index countComponents()-1 puts it behind all siblings; with 5
	                        // children it goes to index 4, and the tree lock keeps the count
	                        // stable while reordering.
	                        int highestIndex = host.countComponents() - 1;
	                        ReflectiveInvoker reflection = new ReflectiveInvoker(host, contextId);
	                        Integer currentIndex = (Integer)reflection.invokeByName1("getComponentZOrder", tip);
	                        if (currentIndex.intValue() != highestIndex) {
	                            reflection.invokeByName2Rethrow("setComponentZOrder",
	                                    tip, new Integer(highestIndex));
	                        }
	                    }
	
	                    // it's at the bottom, so we don't need to do anything else
	                    shown = false;
	                    // Reaching here means every reflective call succeeded, so the tip stays
	                    // where it is, buried behind siblings, and is neither moved nor detached;
	                    // any reflection failure skips this and falls back to moving it away.
	                    needsReposition = false;
                	} catch (Exception exc) {
                    }
	            }
            
                 // A negative x means the tip was already moved off the host, so this runs only
                 // for a tip still in place; a 100 by 20 tip moves to (-300,-60), fully outside
                 // the host.
                 if(needsReposition && tip.getLocation().x>=0){
                     		
					Dimension size=tip.getSize();
					tip.setLocation(-3*size.width,-3*size.height);
				
					if((hideWhenIdle||tip.isCustomPaint())&&tip.isVisible()) //only when we're showing it...
						tip.setVisible(false); 
                                    
					 shown=false;
                                    
					 // With inline the panel also leaves the host until showTip attaches it again.
					 if(inline)
						this.detach();
                                    
				}
			}

        }catch(Exception e){
        }
	}

	/**
	 * Detaches the tip, disposes the Graphics kept from its last layout, releases the panel and
	 * drops both references; afterwards the tip-based methods find a null tip and do nothing.
	 */
	public void dispose(){
		
		try{
		
			if(tip!=null){
				detach();
				if(tip.graphics!=null)
					tip.graphics.dispose();
				tip.dispose3();
				tip=null;
			}
			
			host=null;
		
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private final void detach(){
		
		try{
			if(added&&tip!=null){
                host.remove(tip);
                added=false;
            }
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public boolean isAvailable(){
		return Environment.isTooltipEnabled(contextId);
	}

	/**
	 * Schedules showing the tip for the given event.
	 * @param e
	 */
	final private void postShow(final ji.v1event.AnnotationEvent e){
		Environment.runTask(new Runnable(){
			public void run()
			{        		
				TipController.this.showTip(e);
			}
		},false, this.contextId);
	}

	/**
	 * Returns at once on Mac OS X with Java 1.4 or later, so no tip appears there; otherwise it
	 * needs ready and enabled tooltips before choosing, trimming, measuring and placing the text.
	 */
	final private void showTip(ji.v1event.AnnotationEvent e){

		if(PlatformInfo.isMacOsX(contextId)&&PlatformInfo.isJava14OrLater(contextId))
			return;
		
		try{
		
			if(ready&&isAvailable()){
				if(e.getSource() instanceof ImagePanel)
					((ImagePanel)e.getSource()).flushPending();
				Object source = e.getSource();
				// PageView sources get a tip only while GeneralUtil.isAlwaysTrue4() is true.
				if(source instanceof PageView&&!GeneralUtil.isAlwaysTrue4())
					return;
			
				String author=null;
				if(tip!=null){
			
					// An ActionSource of type 2 gives its alternate tip, a ScrollBar with tips off
					// or a disabled JiPanel gives no tip at all, and any other source falls back
					// to the event's own tip text.
					if(source instanceof ActionSource){
						if(((ActionSource)source).getType()==2)
							author=((ActionSource)source).getAlternateTip();
						else
							author=((ActionSource)source).getTip();
					}else if(source instanceof ScrollBar){
						if(!((ScrollBar)source).isTipEnabled())
							return;
						else
							author=((ScrollBar)source).getTip();
					}else if (source instanceof JiPanel){
						if(!((JiPanel)source).isEnabled())
							return;
						else
							author=((JiPanel)source).getText(this.contextId);
					}else{
						author=e.getTipText();
					}
			
					// An empty string counts as no text, so the tip is left untouched.
					if(author!=null){
						if(author.length()<1)
							author=null;
					}
				}

				if(author!=null){
			
					// With a configured maximum of 50, a 60-character text becomes its first 50
					// characters plus "...", 53 in all.
					if(author.length()>ConfigStore.getInt(DocumentParameters.TIP_MAX_LENGTH, this.contextId))
						author=author.substring(0,ConfigStore.getInt(DocumentParameters.TIP_MAX_LENGTH, this.contextId))+"...";
			
					if(inline)
						this.attach(host);
				
					Dimension hostsize=host.getSize();
					Point absolute=e.getScreenLocation();
					Point rel=host.getLocationOnScreen();
					Dimension item=e.getItemSize();
					Graphics g;
					// A custom-painted tip measures with its own Graphics; otherwise the host's
					// Graphics is used.
					if(tip.isCustomPaint()){
						g=tip.getGraphics();
					}else{
						g=host.getGraphics();
					}
					
					if(rel!=null&&absolute!=null&&author!=null&&g!=null){
								
						Dimension box=new Dimension(hostsize.width,hostsize.height);
						// Converts the event's screen point to host coordinates: screen (150,100)
						// over a host at (50,50) gives (100,50).
						absolute.x-=rel.x;
						absolute.y-=rel.y;
				
                        //keep the box within 90% of the host
                        box.width=Math.min(box.width,9*hostsize.width/10);
                        box.height=Math.min(box.height,9*hostsize.height/10);
					
						tip.layoutText(
							author,
							g,
							e.isCentered(),
							box
						);
			
						Dimension dimension=tip.getSize();
						// The tip starts centred under the item: at (100,50) with a 20 by 16 item
						// it goes to (110,66); in a 400 by 300 host a 120 by 30 tip fits, but at
						// (350,280) it is flipped up to y=248 and pulled left to x=277.
						int x=Math.max(absolute.x+item.width/2,1); //x position
						int y=Math.max(absolute.y+item.height,1); //y position
					
						if(y+dimension.height+2>hostsize.height) //force tip up if it would run off the bottom
							y=absolute.y-dimension.height-2;
						
						if(x+dimension.width+3>hostsize.width) //force tip to the left if it would run off the right
							x=hostsize.width-dimension.width-3;
				
                        // A tip larger than the host can end up negative after the flips, so both
                        // coordinates are held at least 1; a 420-wide tip in a 400-wide host gives
                        // x=-23, then 1.
                        x=Math.max(x,1);
                        y=Math.max(y,1);
                        
						if(x>=0&&y>=0){

							boolean needsReposition = true;
						
							// On this path the tip gets its bounds and z-order 0, the front, and
							// its visibility is left alone; if any step throws, the plain path
							// below sets the bounds again and also makes a hidden tip visible
							// under hideWhenIdle or custom paint.
							if (!tip.isCustomPaint() && PlatformInfo.isJava15OrLater(contextId) && keepOnTop) {
								try {
                                    Environment.applyBounds(
                                            tip,
                                            x,
                                            y,
                                            dimension.width,
                                            dimension.height
                                    );

                                    // keep it on the top level in the host panel
                                    ReflectiveInvoker reflection = new ReflectiveInvoker(host, contextId);
                                    Integer index = (Integer)reflection.invokeByName1("getComponentZOrder", tip);
                                    if (index.intValue() != 0) {
                                    	reflection.invokeByName2Rethrow("setComponentZOrder",
                                    	        tip, new Integer(0));
                                    }
                                    
                                    needsReposition = false;
								} catch (Exception exc) {
								}
                             }
				
							if (needsReposition) {
                                Environment.applyBounds(
									   tip,
									   x,
									   y,
									   dimension.width,
									   dimension.height
								   );
								
								if((hideWhenIdle||tip.isCustomPaint())&&!tip.isVisible()) 
									tip.setVisible(true);
							}
						
							// Set only here, once the tip has been placed; each earlier return
							// leaves shown as it was.
							shown=true;
									
							return;
					    }
					}
				}
			}
		}catch(Exception ex){
		}
	}
	
	/**
	 * Lightweight panel that keeps the split lines of the current text and the size computed for
	 * them, and draws them over the configured colours.
	 */
	class TipPanel extends BasePanel{
		
		String text=null;
		String[] lines=null;
        int width=0;
        int height=0;
        int lineCount=1;
        int lineHeight=0;
		boolean centered=true;
		/**
		 * Graphics from the last layout, reused by setAuthor and disposed when a different one
		 * arrives or on dispose.
		 */
		Graphics graphics=null;
		/**
		 * Box from the last layout; a side of zero or less leaves that side unclamped.
		 */
		Dimension size=null;
        
        @Override
        public boolean isCustomPaint(){
			return super.isCustomPaint();
		}
        
        /**
         * Relays out only when Environment.differs reports a change of text, so repeated calls
         * with the same text keep the old size; a null text or Graphics clears text so nothing is
         * drawn.
         */
        public void layoutText(String author, Graphics g, boolean centered, Dimension size){

        	try{
            	if(author!=null&&g!=null){
					if(graphics!=null&&graphics!=g)
						graphics.dispose();
					graphics=g;
					this.size=size;
            		if(Environment.differs(this.text,author)){
						text=author;

                        this.centered=centered;
                        // StringTokenizer skips empty tokens, so "a\n\nb" yields 2 lines; the
                        // width is 6 plus the widest line.
                        java.util.StringTokenizer tok=new java.util.StringTokenizer(author,"\n");
                        
                        lineCount=Math.max(1,tok.countTokens());
                        this.lines=new String[lineCount];
                        int index=0;
                        width=0;
                        while(tok.hasMoreTokens()){
							this.lines[index++]=tok.nextToken();
							width=Math.max(
								width,
								6+g.getFontMetrics().stringWidth(
									this.lines[index-1]
								)
							);
                        }
                 
                        // With a font height of 12 and 3 lines, padding gives a lineHeight of 14
                        // (16 on Netscape or an Apple JVM) and a height of 42; without padding the
                        // height is 36.
                        if(extraPadding){
                        	if(GeneralUtil.isNetscape()||PlatformInfo.isAppleJvm(this.nameKey))
                            	lineHeight=4+g.getFontMetrics().getHeight(); 
                            else
                            	lineHeight=2+g.getFontMetrics().getHeight();

							height = lineHeight*lineCount;
                        }else{
							lineHeight=g.getFontMetrics().getHeight(); 
							height = lineHeight * lineCount;
                        }
						
                        //limit the tip to the given box...
						if(size!=null){
							// The text size is cut down to the box that showTip passes, which is
							// at most 90% of the host.
							if(size.width>0)
								width=Math.min(size.width,width);
							if(size.height>0)
								height=Math.min(size.height,height);
						}
						
						this.setSize(width,height);
						repaint();
					}
                }else{
					text=null;
                }
            	

            }catch(Exception ex){
            }

        }

		@Override
		public void paint(Graphics g){
			
			// Inline or custom-painted tips use the BasePanel painting; otherwise the tip draws
			// its own background and lines.
			if(inline||this.isCustomPaint())
				super.paint(g);
			else
				paintContents(g);
		}
		
		/**
		 * @see java.awt.Component#getBackground()
		 */
		@Override
		public Color getBackground(){
			
			// Falls back to pale yellow when no tip background is configured for this panel's key.
			Color background=DocumentParameters.getColor(nameKey,DocumentParameters.TIP_BACKGROUND);
		
			if(background==null)
				background=new Color(255,255,225); //pale yellow

			return background;
		}

		/**
		 * @see java.awt.Component#getForeground()
		 */
		@Override
		public Color getForeground(){
			
			Color foreground=DocumentParameters.getColor(nameKey,DocumentParameters.TIP_FOREGROUND);
		
			if(foreground==null)
				foreground=new Color(0,0,0); //black
			
			return foreground;
		}
		
		
		@Override
		public void paintContents(Graphics g){

			if(g==null)
				return;
		
			Dimension size=this.getSize();
			
			// Records this tip's bounds in the shared GeneralUtil.bounds field on every paint.
			GeneralUtil.bounds=this.getBounds();
			
			g.setColor(getBackground());
			g.fillRect(0,0,size.width,size.height);
			super.paintContents(g);
			g.setColor(getForeground());
		
			if(text!=null){

				// The first baseline sits at 5 plus half a line, then steps by lineHeight: with a
				// lineHeight of 14 the lines go at 12, 26 and 40.
				int y=5+lineHeight/2;
                int x=2;
                for(int j=0;j<lines.length;j++){
                   	if (centered&&lines[j]!=null)
                      	x=(size.width-g.getFontMetrics().stringWidth(lines[j]))/2;
                    if(lines[j]!=null)
						g.drawString(lines[j],x,y);
                    y+=lineHeight;
                }
			}

		}
		
		@Override
		public final void update(Graphics g)
		{
			if (inline || this.isCustomPaint())
				super.paint(g);
			else
				paintContents(g);
		}
        
        /**
         * Lays out again with the Graphics and box of the last layout; before any layout the
         * Graphics is null, so the text is cleared instead.
         */
        public void setAuthor(String author){
			layoutText(author,graphics,centered,size);
        }
		
		/**
		 * Uses decoration type 6 and takes its border colour from the theme for the key.
		 */
		public TipPanel(String key){
			super(key);
			setHighlighted(false);
			setDecorationType(6);
			setBorderColor(Environment.getTheme(key).getBorderColor());
		}
	}
	
    /**
     * True after showTip has placed the tip and false after reposition, whether or not the panel
     * itself is visible; isVisible asks the panel.
     */
    public boolean isShown(){
		return this.shown;
	}
	
    public boolean isVisible(){
		if(tip!=null)
			return tip.isVisible();
		else
			return false;
	}
	
    public void refresh(){
		if(tip!=null)
			tip.repaint();
    }
    
    public void setText(String text)
    {
		if(tip!=null)
			tip.setAuthor(text);
    }
}
