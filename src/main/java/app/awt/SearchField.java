/*
 * Lays out an icon component and a small cancel button side by side with a null layout, the button
 * taking the rightmost 18 pixels. The preferred size is the icon's preferred width plus the
 * button's preferred width, at the icon's preferred height. Cancel actions reach callers through
 * addCancelListener, which forwards to the button. The button draws its own image: a red square
 * with a white inner frame over the environment background color.
 */
package app.awt;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionListener;

import app.document.DocumentViewer;
import app.util.Environment;
import ji.v1base.BasePanel;

/**
 * Icon label with a cancel button on its right side.
 */
public class SearchField extends BasePanel 
{
  private app.graphic.IconComponent icon;
  private CancelButton cancelButton;

  private String title = null;
  private boolean initialized = false;
  
  public final void addCancelListener(
    ActionListener l) 
  {
    cancelButton.addButtonListener(l);
  }
  
  public SearchField(
    DocumentViewer doc,
    String text) 
  { 
    super(text, null);
    title = text;
    icon = new app.graphic.IconComponent(
      doc.isCompactMode(),
      Environment.getContext(text).getValue(), 
      text,
      false,
      true,
      false);
    cancelButton = new CancelButton(text, 1298, doc);
    setDecorationType(0);
    setLayout(null);
    add(icon);
    add(cancelButton);
  }

  public final void setIconState(int state) 
  {
    icon.setState(state);
  }

  public final void refresh() 
  {
    icon.refresh();
  }
   
  public void setBounds(
    int x,
    int y,
    int width,
    int height) 
  {
    super.setBounds(x,y,width,height);
    icon.setBounds(
      0, 
      0, 
      width - 18,// the cancel button is 16 wide plus a border
      height);
    // The button starts 4 pixels down and is 4 shorter, so it ends at the field's bottom and spans
    // x from width-18 to width-2.
    cancelButton.setBounds(
      width - 18,
      4,
      16,
      height - 4 /* border */);
      return;
  }
  
  public int getTotalWidth() 
  {
    return icon.getPreferredWidth() + cancelButton.getPreferredSize().width;
  }

  public int getContentHeight() 
  {
    return icon.getPreferredHeight(); 
  }
  
  public Dimension getPreferredSize() 
  {
    Dimension d = new Dimension();
    d.width = getTotalWidth();
    d.height = getContentHeight();
    return d;
  }
      
  class CancelButton extends Button2
  {
    public CancelButton(
      String longName, 
      int height,
      DocumentViewer doc)
    { 
      super("searchcancel", longName, height, doc);
    }      

    /**
     * For a 16 by 16 button size this gives a red frame from 1 to 13, a white frame from 2 to 12,
     * and a red fill at 3,3 sized 9 by 9.
     */
    private Image createIcon(Color color) 
    {
      Image i = null;
      int x = getButtonSize().width;
      int y = getButtonSize().height;
      i = createBuffer(x,y);
      Graphics g = i.getGraphics();
      g.setColor(color);
      // The background fill comes first so pixels outside the frames show the given color.
      g.fillRect(0,0,x,y);
      // frame inset by one pixel
      int xo = 1;
      int x1 = xo;
      int x2 = (x - x1 - 1) - xo;
      int y1 = xo;
      int y2 = (y - y1 - 1) - xo;
      int xi1 = x1+2;
      int xi2 = x2-2;
      int yi1 = y1+2;
      int yi2 = y2-2;
      // red outer frame, white inner frame, red fill
      g.setColor(Color.red);
      g.drawLine(x1,y1,x2,y1); // top
      g.drawLine(x2,y1,x2,y2); // right
      g.drawLine(x1,y2,x2,y2); // bottom
      g.drawLine(x1,y1,x1,y2); // left
      g.setColor(Color.white);
      x1++;
      x2--;
      y1++;
      y2--;
      g.drawLine(x1,y1,x2,y1); // top
      g.drawLine(x2,y1,x2,y2); // right
      g.drawLine(x1,y2,x2,y2); // bottom
      g.drawLine(x1,y1,x1,y2); // left
      x1++;
      y1++;
      g.setColor(Color.red);
      g.fillRect(x1,y1,x2-x1,y2-y1);
      return i;
    }
    public Image getButtonImage()
    {
      // The environment background color is used both for the icon's fill and for withBackground.
      Image i = createIcon(Environment.getBackgroundColor());
      return withBackground(i,Environment.getBackgroundColor());
    }
  }
}
