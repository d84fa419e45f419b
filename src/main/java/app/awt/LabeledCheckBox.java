/*
 * Wraps an AWT checkbox in a panel registered under the given component name for focus, key and
 * mouse handling. Listeners added or removed through the overrides are attached to the inner
 * checkbox and also recorded in a private array under a lock. dispose3 undoes the registrations
 * once and drops the inner checkbox; afterwards setAuthor and getLabel2 use their null branches,
 * and the other members that reach the checkbox directly should not be called.
 */
package app.awt;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.FocusListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.util.EventListener;

import app.util.Environment;
import app.util.GeneralUtil;
import app.util.PlatformInfo;
import ji.v1base.BasePanel;
import ji.v1event.Controller;
import ji.v1event.OptionSource;

public class LabeledCheckBox extends BasePanel
{
  private ToggleBox checkBox = null;
  private EventListener[] listeners = new EventListener[0];
  /**
   * Guards every read and replacement of listeners, which is swapped for a new array rather than
   * resized.
   */
  private final Object listenersLock = new Object();
  private boolean disposed = false;
  private int width;
  private int height;
  
  private String componentName = null;

  public LabeledCheckBox(
    String name,
    String label,
    boolean initialState,
    CheckboxGroup group) 
  {
    this(name,label,initialState,group,false);
    return;
  }

  public LabeledCheckBox(
    String name,
    String label,
    boolean initialState,
    CheckboxGroup group,
    boolean transferable)  
  {
    super(name);
    // componentName holds the component name, not the label text. dispose3 needs it to unregister under
    // the same key used here.
    this.componentName = name;
    setDecorationType(0);
    setLayout(new FlowLayout());
    checkBox = new ToggleBox(label,initialState,group,transferable);
    super.add(checkBox);
    Environment.registerFocusListener(name,this);
    
    GeneralUtil.attachKeyListener(
      name,
      this);
    
    GeneralUtil.addMouseListeners(this);
    
    Environment.registerComponent(
      name, 
      checkBox,
      true);
    
    // Uses the checkbox's own addKeyListener, so the panel is not recorded in listeners; dispose3
    // removes it from the checkbox directly.
    checkBox.addKeyListener((KeyListener)this);

    return;
  }

  public Checkbox getCheckbox() 
  {
    return checkBox;
  }

  public void setChecked(boolean b)
  { 
    checkBox.setState(b);
  }  

  public void setBounds(
    int x,
    int y,
    int width,
    int height) 
  {
    this.width = width;
    this.height = height;
    // The checkbox always covers the whole panel, placed at the panel's own 0,0.
    checkBox.setBounds(
      0, 
      0, 
      this.width, 
      this.height);
      
    super.setBounds(x,y,width,height);

    return;
  }
  
  public void setBounds(Rectangle r)
  {
    setBounds(
      r.x,
      r.y,
      r.width,
      r.height);
    return;  
  }
  
  protected void addListener(
    EventListener el) 
  {
    synchronized(listenersLock) 
    {
      // Grows by one, copying the old entries and clearing the old array's slots; a listener added
      // twice is stored twice.
      EventListener[] tmp = 
        new EventListener[listeners.length + 1];
        
      int i = 0;
      
      for (; i < listeners.length; i++) 
      {
        tmp[i] = listeners[i];
        listeners[i] = null;
      }
      
      tmp[i] = el;
      listeners = tmp;
    }
    return;
  }
  
  public void dispose3() 
  {
    // The disposed flag makes repeat calls do nothing.
    if (!disposed) 
    {
      disposed = true;
      
      // removeNotify runs only when isJava15OrLater returns false for this component's name.
      if (!PlatformInfo.isJava15OrLater(componentName))
        removeNotify();      
        
      setMouseListening(false);
      releaseWheelHelper();
      removeKeyListener((KeyListener)this);
      Environment.unregisterFocusListener(
        componentName,
        this);
      GeneralUtil.detachKeyListener(
        componentName,
        this);

      GeneralUtil.detachMouseHandlers(this);
      
      Environment.registerComponent(
        componentName, 
        this,
        false);
        
      checkBox.removeKeyListener(this);
      // After this, getCheckbox returns null.
      checkBox = null;
    }
    return;
  }
  
  protected void removeListener(
    EventListener el) 
  {
    synchronized(listenersLock) 
    {
      if (listeners == null) 
      {
        return;
      }
      
      int size = 0;
      
      // Counts every entry equal to el, so all duplicates go at once: removing a from [a, b, a]
      // gives size 2 and a new array [b].
      for (int i = 0; i < listeners.length; i++) 
      if (listeners[i].equals(el)) 
      {
        size++;
      }
      
      if (size > 0) 
      {
        EventListener[] tmp = 
          new EventListener[listeners.length - size];
          
        int count = 0;
        
        for (int i = 0; i < listeners.length; i++) 
        {
          if (!listeners[i].equals(el)) 
          {
            tmp[count++] = listeners[i];
          }
          
          listeners[i] = null;
        }
        
        listeners = tmp;
      }
      
      return;
      
    }
  }
    
  /**
   * Each override records the listener and attaches it to the inner checkbox, so the listener sees
   * events from the checkbox rather than the panel itself.
   */
  public void addKeyListener(KeyListener l) 
  {
    addListener(l);
    checkBox.addKeyListener(l);
    return;
  }
  public void removeKeyListener(KeyListener l) 
  {
    removeListener(l);
    checkBox.removeKeyListener(l);
    return;
  }
  public void addFocusListener(FocusListener l) 
  {
    addListener(l);
    checkBox.addFocusListener(l);
  }
  public void removeFocusListener(FocusListener l) 
  {
    removeListener(l);
    checkBox.removeFocusListener(l);
  }

  public void addMouseListener(MouseListener l) 
  {
    addListener(l);
    checkBox.addMouseListener(l);
  }
  public void removeMouseListener(MouseListener l) 
  {
    removeListener(l);
    checkBox.removeMouseListener(l);
  }

  public void addItemChangeListener(
    ItemListener l) 
  { 
    addListener(l);
    checkBox.addItemListener(l);
    return;
  }

  /**
   * Checkbox that also serves as an OptionSource, holding a Controller and a text value kept apart
   * from its visible label.
   */
  private class ToggleBox extends Checkbox 
    implements OptionSource
  {
    Controller eventSource;
    private boolean focusable = true;
    private boolean pending = false;
    private String text = null;
    private boolean focusTransferable;
    
    public ToggleBox(
      String label,
      boolean state,
      CheckboxGroup group,
      boolean transferable) 
    {
      super(label,state,group);
      this.focusTransferable = transferable;
      return;
    }
    
    public boolean isActive() 
    {
      return pending;
    }

    public boolean isReady() 
    {      
      return focusable;
    }

    /**
     * Stores text for getLabel2 only; the label shown by the Checkbox, set in the constructor,
     * does not change.
     */
    public void setText(String text) 
    {
      this.text = text;
      return;
    }
    public String getLabel2() 
    {
      return text;
    }
    
    /**
     * With transferable false, focus traversal requests are dropped and focus stays put.
     */
    public void transferFocus()
    {
      if (focusTransferable)
        super.transferFocus();
    }   

    public Controller getOption()
    {
      return eventSource;
    }

    public void setOption(
      Controller controller)
    { 
      eventSource = controller;
    }
  }

  public void setAuthor(String s)
  {
    if (checkBox != null)
    {
      checkBox.setText(s);
    }
    return;
  }

  /**
   * Returns an empty string after dispose3, but null while the checkbox exists and setAuthor has
   * not been called.
   */
  public String getLabel2()
  {
    if (checkBox != null)
    {
      return checkBox.getLabel2();
    }
    return "";
  }
}
