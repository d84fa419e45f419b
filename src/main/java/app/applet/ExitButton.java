package app.applet;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.StringTokenizer;

/**
 * Canvas showing a message with an exit button
 */
public class ExitButton  extends Canvas 
{
	/**
	 * height starts at 0, and paint draws nothing until setButtonHeight makes it positive.
	 */
	int width=330, height=0, progress=0;
	String primaryText=null, secondaryText=null;
	Rectangle buttonBounds=null;
	String label=null;
	boolean pressed=false;
	Color buttonColor=null;
	
	/**
	 * Creates the canvas
	  *
	 * @param label Text to be used for the exit button
	 */
	public ExitButton( String label )
	{
		this.label=label;
		setSize(width, height); 
		addMouseListener(new ButtonMouseHandler());
	}
	
	/**
	 * Wraps base method
	  *
	 * @return The configured width and height
	 */
	@Override
	public Dimension getSize()
	{ return new Dimension(width, height); }

	/**
	 * Sets the width
  	 *
	 * @param width The width to set
	 */
	public void setButtonWidth(int width)
	{ this.width=width; }

	/**
	 * Sets the height
  	 *
	 * @param height The height to set
	 */
	public void setButtonHeight(int height)
	{ this.height=height; }
	
	/**
	 * Sets the first line of text to show
  	 *
	 * @param primaryText The string to set
	 * @param repaintNow If set, repaint the display immediately
	 */
	public final void setLabel(String primaryText, boolean repaintNow)
	{ this.primaryText=primaryText; if (repaintNow) repaintNow(); }
	
	/**
	 * Sets the message text to show; lines are separated by newlines
  	 *
	 * @param secondaryText The string to set
	 * @param repaintNow If set, repaint the display immediately
	 */
	public final void setMessage(String secondaryText, boolean repaintNow)
	{ 
		this.secondaryText=secondaryText; 
		if (secondaryText!=null && secondaryText.toLowerCase().indexOf("null")>=0)
			secondaryText=null;
		if (repaintNow)
			repaintNow();
	}
	
	/**
	 * Immediately draws to the GUI without waiting for a repaint
	 */
	private final void repaintNow()
	{
		try
		{
			// Paints on the calling thread. If no graphics context is available, the exception is
			// swallowed.
			Graphics g=getGraphics();
			try
			{ paint(g); }
			finally
			{ if (g!=null) g.dispose(); }
			Toolkit.getDefaultToolkit().sync();
		}
		catch (Exception e)
		{ }
	}

	/**
	 * Paints the message text and the exit button
  	 *
	 * @param g Graphic context to be used
	 */
	@Override
	public void paint(Graphics g)
	{		
		int curWidth=(progress*(width-1))/100;
		
		if (primaryText!=null || secondaryText!=null)
		{
			// A placeholder is set so the stringWidth call below gets a non-null string.
			if (secondaryText!=null && primaryText==null)
				primaryText="X";

			int textHeight=g.getFontMetrics().getHeight();
			int textWidth=g.getFontMetrics().stringWidth(primaryText);
			Dimension size=getSize();
			int primaryTextStart=textHeight;
			int statusY=textHeight-(textHeight/5);

			if (primaryText!=null && primaryText.toLowerCase().indexOf("null")>=0)
				primaryText=null;

			try
			{
				if (height>0)
				{
					// The inner height is taken from the component size on every paint.
					int innerHeight=size.height-1;
					// The button is at most 100 px wide and centred with at least 6 px either
					// side: for width 330, barWidth is 100 and barStart is 115.
					int barWidth=Math.min(100, size.width-12);
					int barStart=(size.width-barWidth)/2;
					// The button sits 10 px above the bottom: for height 60 and textHeight 15,
					// barY is 35.
					int barY=(size.height-textHeight)-10;
					
					int textRegionHeight=textHeight+4;
					
					// Render the message area, the separator line and the border
					g.setColor(Color.white);
					g.fillRect(0,0,size.width, barY-4);
					g.setColor(getBackground());
					g.fillRect(0, barY-3, size.width, size.height-barY-3);
					g.setColor(Color.black);
					g.drawLine(0, barY-4, (size.width)-1, barY-4);					
					g.drawRect(0, 0, size.width-1, size.height-1);
					
					if (secondaryText!=null && secondaryText.toLowerCase().indexOf("null")>=0)
						secondaryText=null;

					if (secondaryText!=null)
					{
						StringTokenizer tokens=new StringTokenizer(secondaryText,"\n");
						int tokenCount=tokens.countTokens();
						int textLineHeight=g.getFontMetrics().getHeight();

						// Centres the lines vertically. With height 59, two lines of 15 px and
						// textHeight 15: (59-30)/2=14, 14-7=7, 7-15=-8, so the first baseline is
						// at 7. Zero tokens makes the division throw, and nothing more is drawn.
						int secondY=(innerHeight-(tokenCount*textLineHeight))/2;
						secondY=secondY-(textLineHeight/tokenCount);
						secondY-=textHeight;
						int textY=secondY;
						for (int i=0;i<tokenCount;i++)
						{
							String nextToken=tokens.nextToken();
							textY=textY+textHeight;
							g.drawString(nextToken, (size.width-g.getFontMetrics().stringWidth(nextToken))/2, textY);
						}


						// buttonBounds stays null until a paint with secondary text.
						buttonBounds=new Rectangle(barStart, barY, barWidth, textRegionHeight);
						if (buttonColor==null) buttonColor=getBackground();
						drawButton(g, buttonColor, pressed);
					}
				}
			}
			catch (Exception e)
			{ }
		}
	}
	
	
	/**
	 * Stores the pressed state and colour so a later paint redraws the same state.
	 */
	private final void drawButton(Graphics g, Color newCol, boolean pressed)
	{
		try
		{
			this.pressed=pressed;
			this.buttonColor=newCol; 
			int textHeight=g.getFontMetrics().getHeight();
			int buttonX=buttonBounds.x, buttonY=buttonBounds.y, buttonW=buttonBounds.width, buttonH=buttonBounds.height; 
			
			Color useCol=newCol;
			Color backgroundCol=useCol;
			
			g.setColor(backgroundCol);
			g.fillRect(buttonX+1, buttonY+1, buttonW-1, buttonH-1);
			
			// Raised shows a light top and left edge; pressed swaps the light and dark edges.
			if (pressed)
				g.setColor(useCol.darker().darker());
			else
				g.setColor(useCol.brighter());
			g.drawLine(buttonX, buttonY, buttonX+buttonW, buttonY);
			g.drawLine(buttonX, buttonY, buttonX, buttonY+buttonH);
			if (pressed)
				g.setColor(useCol.brighter());
			else
				g.setColor(useCol.darker().darker());
			g.drawLine(buttonX+buttonW, buttonY+1, buttonX+buttonW, buttonY+buttonH);
			g.drawLine(buttonX+1, buttonY+buttonH, buttonX+buttonW, buttonY+buttonH);
		
			g.setColor(Color.black);
			int labelW=g.getFontMetrics().stringWidth(label);
			if (pressed)
			{
				// The label shifts 1 px down and right while pressed.
				buttonX++; buttonY++;
			}
			g.drawString(label, buttonX+(((buttonW-labelW))/2), buttonY+textHeight-(textHeight/8));
		}
		catch (Exception e)
		{ }
	}

	class ButtonMouseHandler extends MouseAdapter
	{
		public ButtonMouseHandler()
		{
		}
	
		@Override
		public void mouseReleased(MouseEvent e)
		{
			// Release always redraws the button raised; the program exits only if the release is
			// inside the button.
			Graphics g=getGraphics();
			drawButton(g, buttonColor, false);
			if (g!=null) g.dispose();
			Toolkit.getDefaultToolkit().sync();
			Point p=e.getPoint();
			if (buttonBounds!=null && buttonBounds.inside(p.x, p.y))
			{
				System.exit(0);
			}

		}
		
		@Override
		public void mousePressed(MouseEvent e)
		{
			Point p=e.getPoint();
			// Presses outside the button leave it unchanged.
			if (buttonBounds!=null && buttonBounds.inside(p.x, p.y))
			{
				Graphics g=getGraphics();
				drawButton(g, buttonColor, true);
				if (g!=null) g.dispose();
				Toolkit.getDefaultToolkit().sync();		
			}
		}
	}
}
