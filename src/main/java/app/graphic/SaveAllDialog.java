package app.graphic;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import ji.applet.support.AppletLog;
import app.awt.LoggingThread;
import version.res.Messages;
import app.util.GeneralUtil;
import app.util.Localizer;
import ji.v1base.JiButton;
import ji.v1base.ShutdownDialog;
import valritor.util.StringUtil;

/**
 * Dialog that lets the user choose which pages to save: all pages,
 * the selected pages or a page range
 */
public class SaveAllDialog extends ShutdownDialog {
    
    private static int BASE_MARGIN = 18;

    /** OK button */
    private JiButton okButton;
    
    /** Cancel button */
    private JiButton cancelButton;

    /** True if the dialog was cancelled; false otherwise */
    private volatile boolean cancelled, running = true;
        
    /** Custom background color (may be null) */
    private Color bgColor = null;
    
    /** The main panel */
    private Panel panel = new Panel();
    
    /** The Overlay to inform when window closes */
    private Overlay listener = null;

    /** A thread used to keep the dialog in front */
    private volatile LoggingThread keeperThread = null;

    /** The selected pages as a comma delimited string */
    private String selectedPages = null;

    // Checkboxes and radio button group
    private Checkbox allCheckbox = null, selectedCheckbox = null, rangeCheckbox = null;
    private CheckboxGroup checkboxGroup = null;

    // The total number of pages in the document
    private int pageCount = 1;
    
    // Flags indicating whether or not the specified page is selected (zero-based)
    private boolean[] pageFlags = null;
    
    // Fields disabled unless range selected
    private TextField fromField, toField;
    private Label rangeLabel;
    
    // The language key used for localization, resources and logging
    private String title = null;
    
    /**
     * Creates a new SaveAllDialog
     */
    public SaveAllDialog(Frame frame, Overlay listener, String title,
                         int numberOfPages, boolean[] pageFlags, String language) {
        super(language, frame, title, true);
        init(frame, listener, title, numberOfPages, pageFlags, language);
    }
    
    /**
     * Creates a new SaveAllDialog
     */
    public SaveAllDialog(Dialog dialog, Overlay listener, String title,
                         int numberOfPages, boolean[] pageFlags, String language) {
        super(language, dialog, title, true);        
        init(dialog, listener, title, numberOfPages, pageFlags, language);
    }
    
    /**
     * Initialize all UI elements
     */
    public void init(Component parent, Overlay listener, String title,
                     int numberOfPages, boolean[] pageFlags, String language) {
        
        // Init data
        try {
            // This field receives the language key, not the title argument, and is used for
            // logging and for naming the keeper thread.
            this.title = language;
            this.pageCount = numberOfPages;
            
            // Disable keyboard mappings
            GeneralUtil.setKeysEnabled(false);
            
            // Localize the dialog and its components
            Localizer.localize(parent, language);            
            Localizer.localize(this, language);
            
            // Set the listener reference
            this.listener = listener;
            
            // Init gui
            this.getContainer().setLayout(null);
            // With a null layout, every component needs explicit bounds from layoutComponents().
            panel.setLayout(null);
            
            // Ok button
            okButton = new JiButton(language, Messages.getMessage(
                232, language));
            okButton.addActionListener(new OkListener());
            panel.add(okButton);

            // Cancel button
            cancelButton = new JiButton(language, 
                Messages.getMessage(235, language));
            cancelButton.addActionListener(new CancelListener());
            panel.add(cancelButton);
            
            // Checkboxes and group
            checkboxGroup = new CheckboxGroup();
            allCheckbox = new Checkbox(Messages.getMessage(541, language)
                + // Give user a clue about the current selection
                " (" + numberOfPages + ")", checkboxGroup, true);
            allCheckbox.addItemListener(new SelectionListener());
            panel.add(allCheckbox);
            
            // Determine the current selection and enable if necessary
            boolean selectionEnabled = false;
            String currentSelection = "";
            if(pageFlags != null) {
                
                // Pass to local variable
                this.pageFlags = new boolean[pageFlags.length];
                // The dialog keeps its own copy, so later changes to the caller's array do not
                // affect the selection.
                for(int a = 0; a < pageFlags.length; a++) {
                    this.pageFlags[a] = pageFlags[a];
                    
                    if(pageFlags[a]) {
                        selectionEnabled = true;
                        if(!GeneralUtil.isEmpty(currentSelection)) {
                            currentSelection += ",";
                        }
                        // Page numbers are shown one-based. Flags {true, false, true} give "1,3".
                        currentSelection += (a + 1);
                    }
                }
            }
            // With null or all-false flags, the selected option is disabled and gets no listener.
            if(selectionEnabled) {
                // Provide user with a clue about the current selection
                selectedCheckbox = new Checkbox(Messages.getMessage(542, language)
                    + " (" + currentSelection + ")", checkboxGroup, false);
                selectedCheckbox.setEnabled(true);
                selectedCheckbox.addItemListener(new SelectionListener());
            }
            else {
                selectedCheckbox = new Checkbox(Messages.getMessage(542, language), 
                    checkboxGroup, false);
                selectedCheckbox.setEnabled(false);
            }
            panel.add(selectedCheckbox);
            
            // Other checkboxes
            rangeCheckbox = new Checkbox(Messages.getMessage(543, language), 
                checkboxGroup, false);
            rangeCheckbox.addItemListener(new SelectionListener());
            
            // Fields
            fromField = new TextField("1");
            toField = new TextField(pageCount + "");
            rangeLabel = new Label(
                Messages.getMessage(546, language));
            
            // Add fields then disable
            panel.add(fromField);
            panel.add(toField);
            panel.add(rangeLabel);
            // The range fields start disabled because "all" is the initial choice.
            fromField.setEnabled(false);
            toField.setEnabled(false);
            rangeLabel.setEnabled(false);
            
            // Repaint
            fromField.repaint();
            toField.repaint();
            
            // Localize GUI
            Localizer.localize(fromField, language);
            Localizer.localize(toField, language);
            Localizer.localize(rangeLabel, language);
            Localizer.localize(this, language);  
            Localizer.localize(panel, language);
            Localizer.localize(allCheckbox, language);
            Localizer.localize(selectedCheckbox, language);
            Localizer.localize(rangeCheckbox, language);
            
            panel.add(rangeCheckbox);
            
            getContainer().add(panel);
                                        
            // Add close listener
            this.addWindowListener(new CloseListener());
                        
            // Layout must follow component creation because it sets bounds on every component.
            layoutComponents();
            
            // No resizing necessary
            setResizable(false);
        }
        catch(Exception e) {
            // A failure here leaves the dialog partly built; later fields may still be null.
            e.printStackTrace();
        }
    }
    
    /**
     * Updates the current selection
     */
    private final void updateSelection() {
        
        try {
            
            // All flag
            if(allCheckbox.getState()) {
                fromField.setEnabled(false);
                toField.setEnabled(false);
                rangeLabel.setEnabled(false);
            
                // pageCount 3 gives "1,2,3"; a pageCount of 0 or less gives an empty string.
                selectedPages = "";
                // We consider all pages selected
                for(int a = 0; a < pageCount; a++) {
                    if(!GeneralUtil.isEmpty(selectedPages)) {
                        selectedPages += ",";
                    }
                    
                    // Show one-based selection
                    selectedPages += (a + 1);
                }
            }
            // Selected flag
            else if(selectedCheckbox.getState()) {
                
                selectedPages = "";
                // The selected option is enabled only when init found a non-null pageFlags with at
                // least one true entry, so the array is set here in normal use.
                for(int a = 0; a < pageFlags.length; a++) {
                    
                    // Look for selected pages
                    if(pageFlags[a]) {
                        if(!GeneralUtil.isEmpty(selectedPages)) {
                            selectedPages += ",";
                        }
                        
                        // Show one-based selection
                        selectedPages += (a + 1);
                    }
                }
                
                fromField.setEnabled(false);
                toField.setEnabled(false);
                rangeLabel.setEnabled(false);
            }
            // Range flag depends on the range being defined
            else if(rangeCheckbox.getState()) {
                
                fromField.setEnabled(true);
                toField.setEnabled(true);
                rangeLabel.setEnabled(true);
                
                // Unparsable text falls back to 1 and pageCount, and the result is clamped to
                // 1..pageCount. With 10 pages, "0" to "99" gives 1..10. If from exceeds to, for
                // example 5 to 3, the loop does not run and the selection is empty.
                int lower = Math.max(GeneralUtil.parseIntOrDefault(fromField.getText(), 1), 1);
                int upper = Math.min(GeneralUtil.parseIntOrDefault(toField.getText(), pageCount), pageCount);
                
                // Generate the range as a list of values
                selectedPages = "";
                for(int a = lower; a <= upper; a++) {
                    if(!GeneralUtil.isEmpty(selectedPages)) {
                        selectedPages += ",";
                    }
                    selectedPages += a;
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Cancels the dialog and closes it
     */
    public void cancel() {
        // The flag is set before close() so that isCancelled() already returns true when the
        // listener's onResult callback runs.
        cancelled = true;
        close();
    }
    
    /**
     * Hides and disposes the dialog
     */
    @Override
    public void doDispose() {
        // Exceptions from the superclass dispose are ignored after the dialog is hidden.
        hide();
        try {
            super.dispose();
        }
        catch(Exception e) {
        }
    }
    
    /**
     * Returns the fixed dialog size
     */
    @Override
    public Dimension getSize() {
        // The size is fixed at 350 x 240 regardless of content; layoutComponents() derives all
        // positions from it.
        return new Dimension(350, 240);
    }
    
    /**
     * Layout the main components
     */
    private void layoutComponents() {
        
        // Get preferred size and tweak size
        final Dimension size = getSize();
        // Only the local copy grows to 245; getSize() still reports 240.
        size.height += 5;
        
        // Extra vertical offset
        int extra = 0;
        if(allowsReopen()) {
            // When extra space is needed, every component is shifted up by 30 px.
            extra = BASE_MARGIN + 12;
        }

        // Center dialog on current screen
        Dimension screen = getToolkit().getScreenSize();               
        setBounds((screen.width - size.width) / 2, 
            (screen.height - size.height) / 2,
            size.width, size.height);
 
        // Setup panel coordinates
        panel.setBounds(0, 0, size.width, size.height);
        
        // Buttons
        Dimension buttonSize = new Dimension(80, 25);
        int space = 20;
        int totalWidth = (2 * buttonSize.width) + space;
        // Both buttons are centred as a pair: (350 - 180) / 2 = 85, and y = 245 - 25 - 20 = 200.
        int offset = ((size.width - totalWidth) / 2);
        int y = size.height - buttonSize.height - 20;
        okButton.setBounds(offset, y - extra, buttonSize.width, buttonSize.height);
        cancelButton.setBounds(offset + buttonSize.width + space, y - extra, 
            buttonSize.width, buttonSize.height);
        
        // Checkboxes
        int checkboxY = 50;
        // Checkboxes start at half the button offset, 42 px.
        int checkboxX = offset / 2;
        int traverse = 45;
        int checkboxWidth = size.width - 20;
        int checkboxHeight = 20;
        allCheckbox.setBounds(checkboxX, checkboxY - extra, checkboxWidth, checkboxHeight);
        checkboxY += traverse;
        selectedCheckbox.setBounds(checkboxX, checkboxY - extra, checkboxWidth, checkboxHeight);
        checkboxY += traverse;
        rangeCheckbox.setBounds(checkboxX, checkboxY - extra, checkboxWidth, checkboxHeight);
        // startX = 350 - 80 - 60 = 210, which places from at 210, the label at 250 and to at 280,
        // each 30 px wide.
        int startX = size.width - 80 - (2 * 30);
        fromField.setBounds(startX, checkboxY - extra, 30, checkboxHeight);
        rangeLabel.setBounds(startX + 30 + 10, checkboxY - extra, 30, checkboxHeight);
        toField.setBounds(startX + 30 + 40, checkboxY - extra, 30, checkboxHeight);
        checkboxY += traverse;
    }
    
    /**
     * Starts the thread keeping the dialog in front, then shows the dialog
     */
    @Override
    public void show() {
        // Only one keeper thread runs at a time; show() while it is alive does not start another.
        running = true;
        if(keeperThread == null) {
            keeperThread = new LoggingThread(title, new FrontKeeperTask());
            keeperThread.setPriority(Thread.MIN_PRIORITY);
            keeperThread.start();
        }
        super.show();
    }
     
    /** Returns whether the dialog was cancelled */
    public boolean isCancelled() {
        return cancelled;
    }
    
    /**
     * Sets the background color for the dialog and its components.
     * System colors are ignored.
     */
    @Override
    public void setBackground(Color bg) {
        // bgColor only ever holds the last non-system colour.
        if(bg instanceof SystemColor == false) {
            try {
                bgColor = bg;
                super.setBackground(bg);
                panel.setBackground(bg);
                okButton.setBackground(bg);
                cancelButton.setBackground(bg);
                allCheckbox.setBackground(bg);
                selectedCheckbox.setBackground(bg);
                rangeCheckbox.setBackground(bg);
                // If this is called before init has created the components, the resulting
                // exception is caught and printed.
                if(rangeLabel != null) {
                    rangeLabel.setBackground(bg);
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
            
    /**
     * Cleans up this window
     */
    private void close() {
    	AppletLog.trace(title, "Requesting close of save all");
        
        // Close down
        if(isVisible()) {
            // Clearing running stops the front keeper loop within about one 10 ms sleep.
            running = false;
            
            // Reenable keys
            GeneralUtil.setKeysEnabled(true);
                        
            if(listener != null) {
                try {
                    // Listener failures are swallowed so that dispose() still runs.
                    listener.onResult(this, selectedPages);
                }
                catch(Exception e) {}
            }
            dispose();
        }
    }
    
    /**
     * @return The name of this component 
     */
    @Override
    public String getDialogName() {
        return "SaveAll";
    }
    
    /**
     * Contains close listener for this object
     */
    class CloseListener extends WindowAdapter {
        @Override
        public void windowClosing(WindowEvent event) {
            cancelled = true;
            close();
        }
    }
    
    /**
     * ActionListener for Cancel button
     */
    class CancelListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Only the Cancel button clears the selection; the window-close path and cancel()
            // leave selectedPages at its last computed value, so the listener should check
            // isCancelled() rather than rely on a null result.
            selectedPages = null;
            
            cancelled = true;
            close();
        }
    }

    /**
     * ItemListener for checkboxes
     */
    class SelectionListener implements ItemListener {
        public void itemStateChanged(ItemEvent e) {
            updateSelection();
        }
    }
    
    /**
     * ActionListener for OK button
     */
    class OkListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Typing in the range fields fires no item event, so the selection is recomputed here
            // to pick up the current from/to text.
            updateSelection();
            
            cancelled = false;
            close();
        }
    }
    
    /**
     * Task to keep this dialog in front for a limited time
     */
    class FrontKeeperTask implements Runnable {
        public final void run() {
            try {
                int sleepMax = 2000;
                int duration = 0;

                // Each outer pass sleeps 20 x 10 ms = 200 ms, then raises the dialog. This gives
                // about 10 raises over the 2000 ms limit.
                while(running && duration < sleepMax) {
                    try {
                        for(int a = 0; (a < 20 && running); a++) {
                            StringUtil.sleepWithLog(10, 108, SaveAllDialog.this.title);
                            duration += 10;
                        }
                        
                        // Only re-focus if enabled
                        if(running && MessageDialogs.isEnabled()) {
                            SaveAllDialog.this.toFront();
                        }
                    }
                    catch(Exception ee) {}
                }
            }
            catch(Exception e) {
                return;
            }
            finally {
                // Clearing the reference lets a later show() start a fresh keeper thread.
                keeperThread = null;
            }
        }
    }
}
