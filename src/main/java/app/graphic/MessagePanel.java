package app.graphic;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.StringTokenizer;
import java.util.Vector;

import valritor.logging.jiLogManager;

/**
 * A panel that shows one message in place of the viewer. Each message comes with a priority: a
 * message is shown unless the one already shown has a higher priority; resetState forgets the
 * shown message, so the next one is shown whatever its priority.
 */
public class MessagePanel extends Canvas
{
	private static final int MARGIN=10;

	private final boolean border, centred, multiLine;
	private final String logName;
	private int priority=0;
	/** priority of the message shown, -1 while none is */
	private int shownPriority=-1;
	private String[] lines=new String[0];
	private int messageWidth=0, messageHeight=0;

	/**
	 * @param border draw a frame around the message
	 * @param background background colour
	 * @param logName log the messages shown under this name
	 * @param centred centre each line, else align it left
	 * @param bold show the message in bold
	 * @param multiLine break the message at its newlines, else show it as one line
	 */
	public MessagePanel(boolean border, Color background, String logName, boolean centred, boolean bold, boolean multiLine)
	{
		this.border=border;
		this.logName=logName;
		this.centred=centred;
		this.multiLine=multiLine;
		if (background!=null)
			setBackground(background);
		setFont(new Font("Dialog", bold?Font.BOLD:Font.PLAIN, 12));
	}

	/**
	 * Sets the priority of the messages that follow.
	 */
	public void setPriority(int priority)
	{ this.priority=priority; }

	/**
	 * Forgets the message shown.
	 */
	public void resetState()
	{ shownPriority=-1; }

	/**
	 * Shows the message unless a message of higher priority is shown, and measures it with the
	 * font metrics of the given graphics (of this panel's font when it is null).
	 */
	public void setMessage(String message, Graphics g)
	{
		if (priority<shownPriority)
			return;
		if (jiLogManager.isTrace(4))
			jiLogManager.logText(logName, "Message panel: "+message);
		shownPriority=priority;
		Vector v=new Vector();
		if (message!=null)
		{
			if (multiLine)
			{
				StringTokenizer st=new StringTokenizer(message, "\n");
				while (st.hasMoreTokens())
					v.addElement(st.nextToken());
			}
			else v.addElement(message.replace('\n', ' '));
		}
		lines=new String[v.size()];
		v.copyInto(lines);
		FontMetrics fm=(g!=null)?g.getFontMetrics(getFont()):getFontMetrics(getFont());
		int w=0;
		for (int i=0;i<lines.length;i++)
			w=Math.max(w, fm.stringWidth(lines[i]));
		messageWidth=w+2*MARGIN;
		messageHeight=lines.length*fm.getHeight()+2*MARGIN;
	}

	public int getMessageWidth()
	{ return messageWidth; }

	public int getMessageHeight()
	{ return messageHeight; }

	@Override
	public void paint(Graphics g)
	{
		Dimension size=getSize();
		g.setFont(getFont());
		FontMetrics fm=g.getFontMetrics();
		g.setColor(getForeground()!=null?getForeground():Color.black);
		int y=MARGIN+fm.getAscent();
		for (int i=0;i<lines.length;i++)
		{
			int x=centred?(size.width-fm.stringWidth(lines[i]))/2:MARGIN;
			g.drawString(lines[i], x, y);
			y+=fm.getHeight();
		}
		if (border)
			g.drawRect(0, 0, size.width-1, size.height-1);
	}
}
