/*
 * Builds and runs a prompt dialog that collects one or several lines of text, then reports the
 * text and whether the user cancelled. initialize picks exactly one of four input panels (labeled,
 * multi-line, single-line with an extra component, or plain single-line). It wires OK, Cancel,
 * window-close and key listeners, and positions the window from static cascade and last-position
 * state shared by every dialog. Every confirm or cancel path sets the cancelled flag and then
 * calls close. close re-enables keys, stores the caret position, notifies the Overlay listener and
 * the InputCallback, and disposes. doDispose detaches the focus listener, fires onDestroy and
 * drops the component references.
 */
package app.graphic;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;

import ji.applet.support.AppletLog;
import app.awt.BoldLabel;
import app.awt.ComponentUtils;
import app.document.DocumentParameters;
import version.res.Messages;
import app.util.Environment;
import app.util.GeneralUtil;
import app.util.PlatformInfo;
import ji.v1base.BasePanel;
import ji.v1base.BasicTextArea;
import ji.v1base.EventTextField;
import ji.v1base.JiButton;
import ji.v1base.ShutdownDialog;

import valritor.logging.jiLogManager;

public class InputDialog extends ShutdownDialog implements FocusListener
{
   /**
    * Key code that KeyHandler.keyReleased compares against to arm the Alt shortcut; it is only
    * consulted when altEnabled is true.
    */
   private static int ALT_KEY_CODE = KeyEvent.VK_ALT;
   private JiButton okButton;
   /**
    * Localized OK caption; KeyHandler matches the pressed button's label against it to decide
    * whether Enter confirms or cancels.
    */
   private String okLabel = "";
   private JiButton cancelButton;
   /**
    * Outcome flag set by each confirm or cancel path just before close(); close passes it to
    * InputCallback.onClosed and isCancelled exposes it.
    */
   private boolean cancelled;
   /**
    * multiLine and labeled tell close(), OkListener, show and KeyHandler which panel holds the
    * text; those paths test multiLine first, then labeled, else use singleField.
    */
   private boolean multiLine=false;
   private boolean labeled=false;
   private boolean active=true;
   private Panel buttonPanel = new Panel();
   /**
    * Exactly one of singleField, multiField and labeledField is assigned by initialize; the others
    * stay null, and doDispose clears all three.
    */
   private FieldPanel singleField;
   private TextFieldPanel multiField;
   private LabeledFieldPanel labeledField;
   /**
    * Receives the entered text through onInputResult in close(); cleared in doDispose.
    */
   private Overlay resultListener = null;
   /**
    * altEnabled permits the Alt shortcut; altPressed is set by KeyHandler when Alt is released,
    * after which TextChangeListener confirms and closes on the next text change.
    */
   private boolean altEnabled=false;
   private boolean altPressed=false;
   private boolean showCancelButton=true;
   /**
    * When false, confirming with zero-length text is recorded as a cancel instead.
    */
   private boolean allowEmpty=false;
   private InputCallback inputCallback=null;
   
   /**
    * Shared by all dialogs: each centered dialog without a reusable saved position advances this
    * counter to shift itself diagonally, and a non-centered dialog resets it to zero.
    */
   static int cascadeOffset=0;
   private String title=null;
   /**
    * Caret position captured in close() before the panels are released, so getValue can still
    * answer after doDispose.
    */
   private int result=0;
   /**
    * Caret index requested by the caller; a positive value is applied to the text field and also
    * lets a centered dialog reuse the saved position.
    */
   private int selectedIndex=0;
   private boolean centered=false;
   /**
    * Last window origin shared by all dialogs, written by centerOnScreen and overwritten with the
    * actual location in close().
    */
   private static int savedX=0;
   private static int savedY=0;
   /**
    * Text component that gets initial focus; ComponentFieldPanel.addNotify also focuses it in
    * embedded mode.
    */
   Component focusComponent=null;
   
   /**
    * Frame-owned variant; all setup is delegated to initialize, exactly as in the Dialog-owned
    * constructor.
    */
   public InputDialog(Frame parent, Overlay newResultListener, String promptText, String genericLabel,
                      String confirmMessage, String defaultText, int columns, boolean multiLine,
                      boolean allowAltKey, String title, char echoChar, boolean showCancelButton,
                      boolean allowEmpty, boolean modal, InputCallback newCallback, boolean centered,
                      int selectedIndex, int explicitPreviewLines, Component explicitEditComp)
   {
      super(title, parent, promptText, modal);
      this.initialize(parent, newResultListener, promptText, genericLabel, confirmMessage,
                      defaultText, columns, multiLine, allowAltKey, title, echoChar, showCancelButton,
                      allowEmpty, newCallback, centered, selectedIndex, explicitPreviewLines, explicitEditComp);
   }
   
   public InputDialog(Dialog parent, Overlay newResultListener, String promptText, String genericLabel,
                      String confirmMessage, String defaultText, int columns, boolean multiLine,
                      boolean allowAltKey, String title, char echoChar, boolean showCancelButton,
                      boolean allowEmpty, boolean modal, InputCallback newCallback, boolean centered,
                      int selectedIndex, int explicitPreviewLines, Component explicitEditComp)
   {
      super(title, parent, promptText, modal);
      this.initialize(parent, newResultListener, promptText, genericLabel, confirmMessage,
                      defaultText, columns, multiLine, allowAltKey, title, echoChar, showCancelButton,
                      allowEmpty, newCallback, centered, selectedIndex, explicitPreviewLines, explicitEditComp);
   }
   
   /**
    * Builds the dialog after the superclass constructor: disables keys globally, creates the
    * buttons, picks the input panel, packs, wires listeners, focuses the field, positions the
    * window, applies the caret index and finally fires onInitialized. Any exception is printed and
    * leaves the dialog partly built.
    */
   public void initialize(Component parent, Overlay newResultListener, String promptText,
                          String genericLabel, String confirmMessage, String defaultText, int columns,
                          boolean multiLine, boolean allowAltKey, String title, char echoChar,
                          boolean showCancelButton, boolean allowEmpty, InputCallback newCallback, boolean centered,
                          int selectedIndex, int explicitPreviewLines, Component explicitEditComp)
   {
      try
      {
         this.title=title;
         // Paired with setKeysEnabled(true) in close(), so keys stay disabled for as long as the
         // dialog is open.
         GeneralUtil.setKeysEnabled(false);
         Environment.registerPanel(parent, title);
         this.resultListener=newResultListener;
         this.centered=centered;
         this.selectedIndex=selectedIndex;
         this.inputCallback=newCallback;
         
         this.altEnabled=allowAltKey;
         this.showCancelButton=showCancelButton;
         this.allowEmpty=allowEmpty;
         // The OK and Cancel captions come from Messages for this title; the OK text is kept
         // because KeyHandler compares button labels with it.
         this.okLabel=Messages.getMessage(232, title);
         okButton=new JiButton(title, okLabel);
         cancelButton=new JiButton(title, Messages.getMessage(235, title));
         buttonPanel.add(okButton);
         // The Cancel button is created either way, but it is only added here, and only gets
         // listeners further down, when showCancelButton is true.
         if (showCancelButton) { buttonPanel.add(cancelButton); }
         this.getContainer().setLayout(new BorderLayout());
         this.multiLine=multiLine;
         // A confirm message selects the labeled layout regardless of multiLine; its lines become
         // the labels shown above the prompt row.
         if (confirmMessage != null)
         {
            labeled=true;
            labeledField=new LabeledFieldPanel(title, this, genericLabel, confirmMessage, defaultText, columns, echoChar, showCancelButton);
            labeledField.addFocusListener(this);
            this.getContainer().add(labeledField, BorderLayout.CENTER);
            this.getContainer().add(buttonPanel, BorderLayout.SOUTH);
            this.setResizable(false);
            this.focusComponent=labeledField.getTextField();
         }
         else
         {  
            // Multi-line mode is the only layout made resizable.
            if (multiLine)
            {
               multiField = new TextFieldPanel(title, this, genericLabel, defaultText, showCancelButton, explicitPreviewLines);
               multiField.addFocusListener(this);
               this.getContainer().add(multiField, BorderLayout.CENTER);
               this.getContainer().add(buttonPanel, BorderLayout.SOUTH);
               this.setResizable(true);
               this.focusComponent=multiField.getTextField();
            }
            else
            {
               // An explicit edit component selects ComponentFieldPanel, which stacks that
               // component above the usual labels and field; it is still stored in singleField, so
               // all single-line paths apply to it.
               if (explicitEditComp != null)
               {
                  singleField = new ComponentFieldPanel(title, this, genericLabel, defaultText, columns, echoChar, showCancelButton, 
                                                        explicitEditComp);
                  singleField.addFocusListener(this);
                  this.getContainer().add(singleField, BorderLayout.CENTER);
                  this.getContainer().add(buttonPanel, BorderLayout.SOUTH);
                  this.setResizable(false);
                  this.focusComponent=singleField.getTextField();
               }
               else
               {
                  singleField = new FieldPanel(title, this, genericLabel, defaultText, columns, echoChar, showCancelButton);
                  singleField.addFocusListener(this);
                  this.getContainer().add(singleField, BorderLayout.CENTER);
                  this.getContainer().add(buttonPanel, BorderLayout.SOUTH);
                  this.setResizable(false);
                  this.focusComponent=singleField.getTextField();
               }
            }
         }
         // pack must run before centerOnScreen, which takes the window size from getSize().
         pack();
         this.addWindowListener(new WindowCloser());
         okButton.addActionListener(new OkListener());
         okButton.addKeyListener(new KeyHandler());
         if (this.focusComponent != null)
         {
            // requestFocusInWindow exists from Java 1.4 on; older runtimes fall back to
            // requestFocus.
            if (PlatformInfo.isJavaAtLeast(1,4))
            {
               focusComponent.requestFocusInWindow();
            }
            else
            {
               focusComponent.requestFocus();
            }
         }
         if (showCancelButton)
         {
            cancelButton.addActionListener(new CancelListener());
            cancelButton.addKeyListener(new KeyHandler());
         }
         centerOnScreen();
         setBackground(Environment.getTheme(title).getBackgroundColor() );
         // Only a positive index moves the caret; zero or a negative value leaves the field's
         // default caret.
         if (selectedIndex > 0)
         {
            if (labeledField != null)
            {
               labeledField.setIndex(selectedIndex);
            }
            else if (multiField != null)
            {
               multiField.setIndex(selectedIndex);
            }
            else if (singleField != null)
            {
               singleField.setIndex(selectedIndex);
            }
         }
         // Fired last, so the callback sees a fully built, packed and positioned dialog.
         if (newCallback != null)
         {
            newCallback.onInitialized(this);
         }
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
   }
   
   /**
    * Returns the live caret position of whichever panel exists; once doDispose has cleared the
    * panels, it returns the value stored by close().
    */
   public int getValue()
   {
      if(labeledField != null)
         return labeledField.getIndex();
      else if(multiField != null)
         return multiField.getIndex();
      else if(singleField != null)
         return singleField.getIndex();
      else
         return result;
   }
   
   /**
    * Redirects focus requests on the dialog to the active panel's text field; does nothing after
    * doDispose has cleared the panels.
    */
   public final void requestFocus()
   {
      if(labeledField != null)
         labeledField.requestFocus();
      else if(multiField != null)
         multiField.requestFocus();
      else if(singleField != null)
         singleField.requestFocus();
   }
   
   /**
    * initialize registers the dialog on the panel's text field, so these fire for that field and
    * are forwarded to the callback when one is set.
    */
   public void focusGained(FocusEvent event)
   {
      if (inputCallback != null)
      {
         inputCallback.onFocusGained(this, event);
      }
   }
   
   public void focusLost(FocusEvent event)
   {
      if (inputCallback != null)
      {
         inputCallback.onFocusLost(this, event);
      }
   }
   
   /**
    * Programmatic cancel with the same outcome as the Cancel button.
    */
   public void cancel()
   {
      cancelled=true;
      close();
   }
   
   @Override
   public void doDispose()
   {
      try
      {
         if (singleField != null)
         {
            singleField.removeFocusListener(this);
         }
      }
      catch (Exception e) { ; }
      try
      {
         if (labeledField != null)
         {
            labeledField.removeFocusListener(this);
         }
      }
      catch (Exception e) { ; }
      try
      {
         if (multiField != null)
         {
            multiField.removeFocusListener(this);
         }
      }
      catch (Exception e) { ; }
      try
      {
         if (inputCallback != null)
         {
            inputCallback.onDestroy();
            inputCallback=null;
         }
      }
      catch (Exception e) { ; }
      this.resultListener=null;
      this.okButton=null;
      this.cancelButton=null;
      this.buttonPanel=null;
      this.singleField=null;
      this.multiField=null;
      this.labeledField=null;
      this.focusComponent=null;
      AppletLog.trace(title, "about to call hide");
      this.hide();
      try
      {
         super.dispose();
      }
      catch (Exception ee)
      {
         jiLogManager.handleException(title, ee);
      }
   }
   
   /**
    * Computes the centred origin from the packed size plus 5 pixels of height. In centered mode it
    * either reuses the saved position (positive selectedIndex and both saved coordinates positive)
    * or adds cascadeOffset times CASCADE_STEP to both axes. Example: screen 1024x768 and pack
    * 300x145 give 300x150 and origin (362, 309); with a step of 20 and the offset advanced to 1,
    * the window lands at (382, 329).
    */
   private void centerOnScreen()
   {
      Dimension totalSize=this.getSize();
      totalSize.height+=5;
      Dimension screenSize=this.getToolkit().getScreenSize();
      int x=(screenSize.width-totalSize.width)/2;
      int y=(screenSize.height-totalSize.height)/2;
      if (centered)
      {
         if (selectedIndex > 0 && savedX > 0 && savedY > 0)
         {
            x=savedX;
            y=savedY;
         }
         else
         {
            cascadeOffset++;
            // The offset wraps to 0 once it reaches the maximum; with a maximum of 4, successive
            // dialogs get offsets 1, 2, 3, 0, 1.
            if (cascadeOffset >= DocumentParameters.getIntParam(title, DocumentParameters.MAX_CASCADE_STEPS))
            {
               cascadeOffset=0;
            }
            x=x+(cascadeOffset*DocumentParameters.getIntParam(title, DocumentParameters.CASCADE_STEP));
            y=y+(cascadeOffset*DocumentParameters.getIntParam(title, DocumentParameters.CASCADE_STEP));
         }
      }
      else
      {
         // Without centered mode the counter restarts and the plain screen centre is used.
         cascadeOffset=0;
      }
      // Stored in every case, so the next qualifying centered dialog can reopen at this spot.
      savedX=x;
      savedY=y;
      this.setBounds(x, y, totalSize.width, totalSize.height);
   }
   
   /**
    * Reapplies the theme colour, then shows through showModal(0) in both branches; a non-modal
    * dialog in an embedded environment additionally pushes focus to the active text field, chosen
    * by multiLine and labeled.
    */
   public void show()
   {
      this.setBackground(Environment.getTheme(title).getBackgroundColor());
      if (!isModal())
      {
         super.showModal(0);
         if (Environment.isEmbedded())
         {
            if(multiLine)
               Environment.requestFocusSafely(multiField.getTextField());
            else
            {
               if(labeled)
                  Environment.requestFocusSafely(labeledField.getTextField());
               else
                  Environment.requestFocusSafely(singleField.getTextField());
            }
         }
      }
      else
      {
         super.showModal(0);
      }
   }
   
   /**
    * Routed through hideSafely; doDispose reaches the window through this override as well.
    */
   public void hide()
   {
      super.hideSafely();
   }
   
   public boolean isCancelled()
   {
      return cancelled;
   }
   
   /**
    * Propagates the colour to every existing panel, the button row and both buttons; an exception,
    * for example from references already cleared by doDispose, is printed instead of thrown.
    */
   public void setBackground(Color color)
   {
      try
      {
         super.setBackground(color);
         if(singleField != null)
            singleField.setBackground(color);
         if(multiField != null)
            multiField.setBackground(color);
         if(labeledField != null)
            labeledField.setBackground(color);
         buttonPanel.setBackground(color);
         okButton.setBackground(color);
         cancelButton.setBackground(color);
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
   }
   
   /**
    * Single exit for every confirm and cancel path; the isVisible guard makes it do nothing on a
    * dialog that is not showing, so a trigger after hiding delivers no second result. Otherwise it
    * re-enables keys, records the caret and window location, hands the current text to the Overlay
    * listener and then to onClosed, and disposes. The text is delivered even when cancelled, so
    * receivers must check the flag.
    */
   private void close()
   {
      AppletLog.trace(title, "Requesting close of input");
      if(isVisible())
      {
         active=false;
         try
         {
            GeneralUtil.setKeysEnabled(true);
         }
         catch (Exception ex)
         {
         }
         // Captured before dispose clears the panels; getValue falls back to this value
         // afterwards.
         result=getValue();
         try
         {
            // The actual location, possibly moved by the user, becomes the shared saved position.
            Point eventTrace=this.getLocation();
            savedX=eventTrace.x;
            savedY=eventTrace.y;
         }
         catch (Exception ex)
         {
         }
         // Exceptions from either listener are swallowed, so dispose is still reached.
         if (resultListener != null)
         {
            try
            {
               if(multiLine)
               {
                  multiField.getTextField().getText();
                  resultListener.onInputResult(this, multiField.getTextField().getText());
               }
               else
               {
                  if(labeled)
                     resultListener.onInputResult(this, labeledField.getTextField().getText());
                  else
                     resultListener.onInputResult(this, singleField.getTextField().getText());
               }
            }
            catch (Exception ex)
            {
            }
         }
         if (inputCallback != null)
         {
            try
            {
               if(multiLine)
               {
                  multiField.getTextField().getText();
                  inputCallback.onClosed(this, multiField.getTextField().getText(), cancelled);
               }
               else
               {
                  if(labeled)
                     inputCallback.onClosed(this, labeledField.getTextField().getText(), cancelled);
                  else
                     inputCallback.onClosed(this, singleField.getTextField().getText(), cancelled);
               }
            }
            catch (Exception ex)
            {
            }
         }
         
         dispose();
      }
   }
   
   /**
    * Splits labelText at newlines into one label per non-empty line, since StringTokenizer skips
    * empty tokens. Lines starting with ^b become bold labels with those two characters stripped.
    * All labels go into a one-column grid panel added to c. Example: the lines Name and ^bRequired
    * yield a plain Name label and a bold Required label. For null text, or text made only of
    * newlines, it returns null and adds nothing.
    */
   public static Component[] createLabels(String labelText, Container c, int alignment)
   {
      Component[] labels=null;
      try
      {
         int labelCount=0;
         if (labelText != null)
         {
            StringTokenizer tok=new StringTokenizer(labelText, "\n");
            labelCount=tok.countTokens();
            if (labelCount > 0)
            {
               labels=new Component[labelCount];
            }
            String temp=null;
            int n=0;
            while (tok.hasMoreTokens())
            {
               temp=tok.nextToken();
               if (temp == null) { temp=""; }
               if (temp.startsWith("^b"))
               {
                  BoldLabel boldLabel=new BoldLabel(temp.substring(2), alignment);
                  labels[n++]=boldLabel;
               }
               else
               {
                  Label nextLabel=new Label(temp, alignment);
                  labels[n++]=nextLabel;
               }
            }
         }
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
      if (labels != null)
      {
         Panel labelPanel=new Panel(new GridLayout(labels.length, 1));
         for (int n=0; n < labels.length; n++)
         {
            labelPanel.add(labels[n]);
         }
         c.add(labelPanel);
      }
      return labels;
   }
   
   @Override
   public String getDialogName()
   {
      return("Input");
   }
   
   /**
    * Single-line input panel holding createLabels output followed by one EventTextField; focus,
    * focus-listener and caret calls act on that field and do nothing while it is null.
    */
   class FieldPanel extends BasePanel
   {
      protected EventTextField textField;
      protected boolean editable;
      protected InputDialog owner;
      protected Component labels[]=null;
      protected Panel labelPanel=null;
      
      public void requestFocus()
      {
         if(textField != null)
         {
            Environment.requestFocusSafely(textField);
         }
      }
      
      /**
       * Overridden so the dialog listens to the text field rather than to the panel itself.
       */
      public void addFocusListener(FocusListener listener)
      {
         if(textField != null)
         {
            textField.addFocusListener(listener);
         }
      }
      
      public void removeFocusListener(FocusListener listener)
      {
         if(textField != null)
         {
            textField.removeFocusListener(listener);
         }
      }
      
      /**
       * The caret helpers pass the dialog's title to ComponentUtils; getIndex answers 0 when there
       * is no field.
       */
      public void setIndex(int newIndex)
      {
         if(textField != null)
         {
            ComponentUtils.setCaretPosition(textField, newIndex, title);
         }
      }
      
      public int getIndex()
      {
         if(textField != null)
         {
            return ComponentUtils.getCaretPosition(textField, title);
         }
         return 0;
      }
      
      /**
       * TextField with label panel
       */
      public FieldPanel(String altName, InputDialog owner, String generalLabel, String defaultText, int columns, char echoChar, boolean editable)
      {
         super(altName);
         this.owner=owner;
         this.editable=editable;
         // In custom-paint mode the panel switches to FlowLayout, so labels and field flow left to
         // right.
         setDecorationType(0);
         if(isCustomPaint())
         {
            setLayout(new FlowLayout());
         }
         // Labels are added before the field, so they come first among the panel's children, which
         // ComponentFieldPanel later moves as a group.
         labels=InputDialog.createLabels(generalLabel, this, Label.LEFT);
         // The field constructor is chosen by whether defaultText is given and whether columns is
         // non-zero; zero columns leaves the width to the field's own default.
         if (defaultText != null)
         {
            if (columns != 0)
            {
               textField=new EventTextField(altName, defaultText, columns);
            }
            else
            {
               textField=new EventTextField(altName, defaultText);
            }
         }
         else
         {
            if (columns != 0)
            {
               textField=new EventTextField(altName, columns);
            }
            else
            {
               textField=new EventTextField(altName);
            }
         }
         // Any non-zero echo character masks the input, for example '*' for a password.
         if (echoChar > (char) 0)
         {
            textField.setEchoChar(echoChar);
         }
         textField.setEditable(editable);
         textField.addKeyListener(new KeyHandler());
         add(textField);
         textField.setFont(new Font("TimesRoman", Font.PLAIN, 14));
         // Enter in the field goes to EnterListener, which decides the cancel flag and closes the
         // dialog.
         textField.addActionListener(new EnterListener());
         Environment.registerPanel(this, altName);
      }
      
      public EventTextField getTextField()
      {
         return textField;
      }
      
      /**
       * Handles Enter in the text field: an empty entry counts as cancel
       * unless empty input is allowed, then the dialog is closed.
       */
      class EnterListener implements ActionListener
      {
         public EnterListener()
         {
         }

         /**
          * Reads singleField, the dialog's reference to this panel, which is assigned once
          * construction returns and so before any Enter can arrive; a ComponentFieldPanel is
          * stored there too. Example: zero-length text with allowEmpty false closes as cancelled,
          * while a single space counts as input.
          */
         public void actionPerformed(ActionEvent event)
         {
            if (singleField.getTextField().getText().length() == 0 && !allowEmpty)
            {
               cancelled=true;
            }
            else
            {
               cancelled=false;
            }
            close();
         }
      }
      
      /**
       * Fixed 5-pixel margin on every side.
       */
      public Insets getInsets()
      {
         return new Insets(5, 5, 5, 5);
      }
      
      /**
       * Also recolours the labels; any exception is ignored.
       */
      public void setBackground(Color color)
      {
         try
         {
            super.setBackground(color);
            if (labels != null)
            {
               for(int n=0; n < labels.length; n++)
               {
                   labels[n].setBackground(color);
               }       
            }
         }
         catch (Exception ex)
         {
         }
      }
   }
   
   /**
    * FieldPanel variant that places a caller-supplied component above the normal labels and text
    * field.
    */
   class ComponentFieldPanel extends FieldPanel
   {
      /**
       * TextField with label panel and an extra edit component on top
       */
      public ComponentFieldPanel(String altName, InputDialog owner, String generalLabel, String defaultText, int columns, char echoChar, boolean editable, 
                                 Component explicitEditComp)
      {
         super(altName, owner, generalLabel, defaultText, columns, echoChar, editable);
         if (explicitEditComp != null)
         {
            // The children FieldPanel built are moved into a nested panel with the same layout,
            // and this panel switches to a two-row GridBagLayout: the extra component in row 0 and
            // the nested panel in row 1, both filling their cells.
            if (this.getComponentCount() > 0)
            {
               BasePanel newPanel=new BasePanel(altName);
               newPanel.setDecorationType(0);
               Environment.applyTheme(newPanel, Environment.getTheme(altName).getBackgroundColor(), true);
               newPanel.setLayout(this.getLayout());
               // Children are copied to an array first because adding a component to newPanel
               // removes it from this panel, which would shift the indices getComponent(n) reads.
               Component[] subComps=new Component[this.getComponentCount()];
               for (int n=0; n < subComps.length; n++)
               {
                  subComps[n]=this.getComponent(n);
               }
               for (int n=0; n < subComps.length; n++)
               {
                  newPanel.add(subComps[n]);
               }
               this.setLayout(new GridBagLayout());
               GridBagConstraints gbc=new GridBagConstraints();
               int row=0;
               gbc.gridx=0;
               gbc.gridy=row++;
               gbc.fill=GridBagConstraints.BOTH;
               this.add(explicitEditComp, gbc);
               gbc.gridx=0;
               gbc.gridy=row++;
               this.add(newPanel, gbc);
               // The extra component gets the theme background only when it is a BasePanel.
               if (explicitEditComp instanceof BasePanel)
               {
                  Environment.applyTheme( (BasePanel) explicitEditComp, Environment.getTheme(altName).getBackgroundColor(), true);
               }
            }
            else
            {
               // With no existing children the component is simply inserted first.
               this.add(explicitEditComp, 0);
            }
         }
      }
      
      /**
       * When GeneralUtil.isNetscape() is true and the environment is embedded, focus is pushed to
       * the dialog's focusComponent once the peer exists; otherwise only the superclass runs.
       */
      public void addNotify()
      {
         if(GeneralUtil.isNetscape())
         {
            super.addNotify();
            if(Environment.isEmbedded())
            {
               Environment.requestFocusSafely(focusComponent);
            }
         }
         else
         {
            super.addNotify();
         }
      }
   }
   
   /**
    * Layout for dialogs with a confirm message: the generalLabel lines sit centred beside the text
    * field in a flow row at the bottom, and the confirm-message lines, with ^b marking bold ones,
    * form a grid at the top.
    */
   class LabeledFieldPanel extends BasePanel
   {
      private EventTextField textField;
      private InputDialog owner;
      private Label labels[]=null;
      private Label bottomLabels[]=null;
      private Panel topPanel=null;
      private Panel bottomPanel=null;
      private boolean editable;
      
      public void requestFocus()
      {
         if(textField != null)
         {
            Environment.requestFocusSafely(textField);
         }
      }
      
      public void addFocusListener(FocusListener listener)
      {
         if(textField != null)
         {
            textField.addFocusListener(listener);
         }
      }
      
      public void removeFocusListener(FocusListener listener)
      {
         if(textField != null)
         {
            textField.removeFocusListener(listener);
         }
      }
      
      public void setIndex(int newIndex)
      {
         if(textField != null)
         {
            ComponentUtils.setCaretPosition(textField, newIndex, title);
         }
      }
      
      public int getIndex()
      {
         if(textField != null)
         {
            return ComponentUtils.getCaretPosition(textField, title);
         }
         return 0;
      }
      
      /**
       * TextField with label panel
       */
      public LabeledFieldPanel(String altName, InputDialog owner, String generalLabel, String bottomLabel, String defaultText, int columns, char echoChar, boolean editable)
      {
         super(altName);
         this.owner=owner;
         this.editable=editable;
         setDecorationType(0);
         this.setLayout(new BorderLayout());
         Panel textPanel=new Panel(new FlowLayout());
         int n=0;
         // Unlike createLabels, the general label lines here are always plain and centred.
         try
         {
            if (generalLabel != null)
            {
               StringTokenizer tok=new StringTokenizer(generalLabel, "\n");
               int labelCount=tok.countTokens();
               if (labelCount > 0)
               {
                  labels=new Label[labelCount];
               }
               String temp=null;
               while (tok.hasMoreTokens())
               {
                  temp=tok.nextToken();
                  Label nextLabel=new Label(temp, Label.CENTER);
                  labels[n++]=nextLabel;
               }
            }
         }
         catch (Exception ex)
         {
            ex.printStackTrace();
         }
         if (labels != null)
         {
            topPanel=new Panel(new GridLayout(labels.length, 1));
            for (n=0; n < labels.length; n++)
            {
               topPanel.add(labels[n]);
            }
            textPanel.add(topPanel);
         }
         try
         {
            if (bottomLabel != null)
            {
               StringTokenizer tok=new StringTokenizer(bottomLabel, "\n");
               int labelCount=tok.countTokens();
               if (labelCount > 0)
               {
                  bottomLabels=new Label[labelCount];
               }
               String temp=null;
               n=0;
               while (tok.hasMoreTokens())
               {
                  temp=tok.nextToken();
                  Label nextLabel=null;
                  // A ^b prefix makes a bold label with the two marker characters removed.
                  if (temp.startsWith("^b"))
                  {
                     BoldLabel boldLabel=new BoldLabel(temp.substring(2), Label.CENTER);
                     bottomLabels[n++]= boldLabel;
                     nextLabel= (Label) boldLabel;
                  }
                  else
                  {
                     nextLabel=new Label(temp, Label.CENTER);
                     bottomLabels[n++]=nextLabel;
                  }
                  
               }
            }
         }
         catch (Exception ex)
         {
            ex.printStackTrace();
         }
         if (bottomLabels != null)
         {
            bottomPanel=new Panel(new GridLayout(bottomLabels.length, 1));
            for ( n=0; n < bottomLabels.length; n++)
            {
               bottomPanel.add(bottomLabels[n]);
            }
            add(bottomPanel, BorderLayout.NORTH);
         }
         if (defaultText != null)
         {
            if (columns != 0)
            {
               textField=new EventTextField(altName, defaultText, columns);
            }
            else
            {
               textField=new EventTextField(altName, defaultText);
            }
         }
         else
         {
            if (columns != 0)
            {
               textField=new EventTextField(altName, columns);
            }
            else
            {
               textField=new EventTextField(altName);
            }
         }
         if (echoChar > (char) 0)
         {
            textField.setEchoChar(echoChar);
         }
         textField.setEditable(editable);
         textField.addKeyListener(new KeyHandler());
         textPanel.add(textField);
         add(textPanel, BorderLayout.SOUTH);
         textField.setFont(new Font("TimesRoman", Font.PLAIN, 14));
         textField.addActionListener(new EnterListener());
         // In embedded environments focus is requested as soon as the panel is built.
         if(Environment.isEmbedded())
         {
            Environment.requestFocusSafely(textField);
         }
         Environment.registerPanel(this, altName);
      }
      
      public EventTextField getTextField()
      {
         return textField;
      }
      
      /**
       * Handles Enter in the text field: an empty entry counts as cancel
       * unless empty input is allowed, then the dialog is closed.
       */
      class EnterListener implements ActionListener
      {
         public EnterListener()
         {
         }

         /**
          * Same empty-input rule as FieldPanel's Enter handling, read through labeledField.
          */
         public void actionPerformed(ActionEvent event)
         {
            if (labeledField.getTextField().getText().length() == 0 && !allowEmpty)
            {
               cancelled=true;
            }
            else
            {
               cancelled=false;
            }
            close();
         }
      }
      
      public Insets getInsets()
      {
         return new Insets(5, 5, 5, 5);
      }
      
      /**
       * Recolours the bottom and top labels; any exception is ignored.
       */
      public void setBackground(Color color)
      {
         try
         {
            super.setBackground(color);
            for (int n=0; bottomLabels != null && n < bottomLabels.length; n++)
            {
               bottomLabels[n].setBackground(color);
            }
            for (int n=0; n < labels.length; n++)
            {
               labels[n].setBackground(color);
            }
         }
         catch (Exception ex)
         {
         }
      }
      
   }
   
   /*
    * Like FieldPanel, but with a multi-line text area instead of a
    * single text field; the labels are placed below the text area.
    */
   class TextFieldPanel extends BasePanel
   {
      private BasicTextArea textField;
      private boolean editable;
      private InputDialog owner;
      private Label labels[]=null;
      private Panel labelPanel=null;
      
      public void requestFocus()
      {
         if(textField != null)
         {
            Environment.requestFocusSafely(textField);
         }
      }
      
      public void addFocusListener(FocusListener listener)
      {
         if(textField != null)
         {
            textField.addFocusListener(listener);
         }
      }
      
      public void removeFocusListener(FocusListener listener)
      {
         if(textField != null)
         {
            textField.removeFocusListener(listener);
         }
      }
      
      public void setIndex(int newIndex)
      {
         if(textField != null)
         {
            ComponentUtils.setCaretPosition(textField, newIndex, title);
         }
      }
      
      public int getIndex()
      {
         if(textField != null)
         {
            return ComponentUtils.getCaretPosition(textField, title);
         }
         return 0;
      }
      
      /**
       * Text area with label panel
       */
      public TextFieldPanel(String altName, InputDialog owner, String generalLabel, String defaultText, boolean editable, int maxPreviewLines)
      {
         super(altName);
         this.owner=owner;
         this.editable=editable;
         setDecorationType(0);
         int labelCount=0;
         try
         {
            if (generalLabel != null)
            {
               StringTokenizer tok=new StringTokenizer(generalLabel, "\n");
               labelCount=tok.countTokens();
               if (labelCount > 0)
               {
                  labels=new Label[labelCount];
               }
               String temp=null;
               int n=0;
               while (tok.hasMoreTokens())
               {
                  temp=tok.nextToken();
                  Label nextLabel=new Label(temp, Label.CENTER);
                  labels[n++]=nextLabel;
               }
            }
         }
         catch (Exception ex)
         {
            ex.printStackTrace();
         }
         this.setLayout(new BorderLayout());
         // The area is 9 rows by 40 columns, or 8 by 25 in custom-paint mode; maxPreviewLines is
         // passed through from explicitPreviewLines unchanged.
         int rows=9;
         int columns=40;
         if(isCustomPaint())
         {
            rows=8;
            columns=25;
         }
         if (defaultText != null)
         {
            textField=new BasicTextArea(defaultText,
                                         rows,
                                         columns,
                                         maxPreviewLines);
         }
         else
         {
            // A null default text starts the area empty.
            textField=new BasicTextArea("",
                                        rows,
                                        columns,
                                        maxPreviewLines);
         }
         textField.setEditable(editable);
         textField.addKeyListener(new KeyHandler());
         // This text listener lets the Alt shortcut confirm on the next edit of the area.
         textField.addTextListener(new TextChangeListener());
         add(textField, BorderLayout.CENTER);
         if (labels != null)
         {
            labelPanel=new Panel();
            labelPanel.setLayout(new GridLayout(labels.length, 1));
            for (int n=0; n < labels.length; n++)
            {
               labelPanel.add(labels[n]);
            }
            // Labels sit in a one-column grid below the text area.
            add("South", labelPanel);
         }
         if(Environment.isEmbedded())
         {
            Environment.requestFocusSafely(textField);
         }
         Environment.registerPanel(this, altName);
      }
      
      public BasicTextArea getTextField()
      {
         return textField;
      }
      
      public Insets getInsets()
      {
         return new Insets(5, 5, 5, 5); //top, left, bottom, right
      }
      
      public void setBackground(Color color)
      {
         try
         {
            super.setBackground(color);
            if (labels != null)
            {
               for(int n=0; n < labels.length; n++)
               {
                   labels[n].setBackground(color);
               }       
            }
            if (labelPanel != null)
            {
               labelPanel.setBackground(color);
            }
         }
         catch (Exception ex)
         {
         }
      }
   }
   
   /**
    * This class listens to the window close event (as provided by the
    * windowClosing() method), and then simply sets cancelled to true,
    * the same as when the Cancel button is pressed.
    */
   class WindowCloser extends WindowAdapter
   {
      public void windowClosing(WindowEvent event)
      {
         cancelled=true;
         close();
      }
   }

   /**
    * This class listens to the ok button and calls close()
    */
   class OkListener implements ActionListener
   {
      public OkListener()
      {
      }

      /**
       * Applies the empty-input rule to the active field, testing multiLine first, then labeled:
       * zero-length text without allowEmpty closes as cancelled, and anything else closes as
       * confirmed.
       */
      public void actionPerformed(ActionEvent event)
      {
         AppletLog.trace(title, "OK button pressed");
         if (multiLine)
         {
            if (multiField.getTextField().getText().length() == 0 && !allowEmpty)
            {
               cancelled=true;
            }
            else
            {
               cancelled=false;
            }
         }
         else
         {
            if (labeled)
            {
               if (labeledField.getTextField().getText().length() == 0 && !allowEmpty)
               {
                  cancelled=true;
               }
               else
               {
                  cancelled=false;
               }
            }
            else
            {
               if (singleField.getTextField().getText().length() == 0 && !allowEmpty)
               {
                  cancelled=true;
               }
               else
               {
                  cancelled=false;
               }
            }
         }
         close();
      }
   }

   /*
    * This class listens to the cancel jiButton and calls close()
    */
   class CancelListener implements ActionListener
   {
      public CancelListener()
      {
      }

      public void actionPerformed(ActionEvent event)
      {
         AppletLog.trace(title, "Cancel button pressed");
         cancelled=true;
         close();
      }
   }

   class TextChangeListener implements TextListener
   {
      /**
       * Acts only after KeyHandler has seen Alt released with the shortcut enabled; any text
       * change then confirms and closes.
       */
      public void textValueChanged(TextEvent v)
      {
         if (altPressed)
         {
            cancelled=false;
            close();
         }
      }
   }
   class KeyHandler extends KeyAdapter
   {
      /**
       * Arms the Alt shortcut when Alt is released, and only when allowAltKey was passed as true.
       */
      public void keyReleased(KeyEvent event)
      {
         try
         {
            if (altEnabled && event.getKeyCode() == ALT_KEY_CODE)
            {
               altPressed=true;
            }
         }
         catch (Exception ex)
         {
         }
      }

      /**
       * Enter confirms or cancels depending on the source button's label, Escape cancels, and
       * Insert confirms without the empty-input check; any exception, including from the JiButton
       * cast, is swallowed.
       */
      public void keyPressed(KeyEvent event)
      {
         try
         {
            if (event.getKeyCode() == KeyEvent.VK_ENTER)
            {
               // Enter on the OK button confirms, on any other button it cancels
               String okLabelSimple=GeneralUtil.trim(okLabel.toLowerCase());
               String labelSimple=((JiButton) event.getSource()).getLabel();
               labelSimple=GeneralUtil.trim(labelSimple).toLowerCase();
               // Substring match after GeneralUtil.trim and lower-casing: with an OK caption of
               // OK, a button labelled Ok gives ok, contains ok and confirms, while a Cancel
               // button does not match and cancels.
               if (labelSimple.indexOf(okLabelSimple)>=0)
               {
                  if (multiLine)
                  {
                     if (multiField.getTextField().getText().length() == 0 && !allowEmpty)
                     {
                        cancelled=true;
                     }
                     else
                     {
                        cancelled=false;
                     }
                  }
                  else
                  {
                     if (labeled)
                     {
                        if (labeledField.getTextField().getText().length() == 0 && !allowEmpty)
                        {
                           cancelled=true;
                        }
                        else
                        {
                           cancelled=false;
                        }
                     }
                     else
                     {
                        if (singleField.getTextField().getText().length() == 0 && !allowEmpty)
                        {
                           cancelled=true;
                        }
                        else
                        {
                           cancelled=false;
                        }
                     }
                  }
                  close();
               }
               else
               {
                  cancelled=true;
                  close();
               }
            }
            else
            {
               if (event.getKeyCode() == KeyEvent.VK_ESCAPE)
               {
                  cancelled=true;
                  close();
               }
               else if (event.getKeyCode() == KeyEvent.VK_INSERT)
               {
                  // Insert confirms even when the text is empty, bypassing allowEmpty.
                  cancelled=false;
                  close();
               }
            }
         }
         catch (Exception ex)
         {
         }
      }
   }
}
