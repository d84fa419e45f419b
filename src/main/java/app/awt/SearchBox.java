/*
 * A panel that stacks a search field on top, then an optional 20-pixel suggestions row, then an
 * optional navigation bar with a clear button at its right edge. `setBounds` and `computeHeight`
 * both depend on which optional rows are visible, so visibility changes made through
 * `setNavigationVisible` recompute the height and relayout. Clicks from the search field are
 * passed on to registered `ClickListener`s unchanged. Actions from the clear button become
 * `ClickEvent` code 5, and any other action, such as a suggestions cancel, becomes code 1.
 * `dispose3` hides, removes and releases each child and drops the listener list.
 */
package app.awt;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import app.document.DocumentViewer;
import app.util.Environment;
import ji.v1event.ClickEvent;
import ji.v1event.ClickListener;
import ji.v1event.NavigationListener;

import valritor.logging.jiLogManager;

public class SearchBox extends ji.v1base.BasePanel implements ActionListener, ClickListener {
   private SearchBox2 searchField;
   private SearchField suggestions;
   private NavigationBar navBar;
   private ClearButton clearButton;
   private String title;
   /**
    * When false, the search field's own preferred height is left out of `computeHeight`, so only
    * the visible optional rows add height.
    */
   private boolean autoHeight = true;

   /**
    * Registered `ClickListener`s, each held once. This becomes null after `dispose3`.
    */
   private Vector listeners;

   public SearchBox(String sTitle, DocumentViewer documentViewer) {
      super(sTitle, null);
      listeners = new Vector();
      this.title = sTitle;
      // Search-field clicks arrive at `onClick` and are re-fired to this panel's listeners.
      this.searchField = new SearchBox2(sTitle, documentViewer, documentViewer.isAnnotationMode());
      this.searchField.addListener(this);

      this.suggestions = new SearchField(documentViewer, sTitle);
      this.suggestions.setVisible(false);
      // A cancel from the suggestions row arrives at `actionPerformed` and is fired as a
      // `ClickEvent` with code 1.
      this.suggestions.addCancelListener((ActionListener) this);

      this.navBar = new NavigationBar(sTitle, documentViewer);
      this.navBar.setVisible(false);

      this.clearButton = new ClearButton(sTitle, 1343, documentViewer);
      this.clearButton.setVisible(false);
      clearButton.addButtonListener(this);

      setDecorationType(0);

      add(this.searchField);
      add(this.suggestions);
      add(this.navBar);
      add(this.clearButton);
   }

   /**
    * Each child is hidden, removed, released and set to null before the base `dispose3` runs. Any
    * exception is logged under the panel title rather than thrown.
    */
   @Override
   public void dispose3() {
      try {
         if (this.searchField != null) {
            remove(this.searchField);
            this.searchField.dispose();
            this.searchField = null;
         }

         if (this.suggestions != null) {
            this.suggestions.setVisible(false);
            remove(this.suggestions);
            this.suggestions.dispose3();
            this.suggestions = null;
         }

         if (this.navBar != null) {
            this.navBar.setVisible(false);
            remove(this.navBar);
            this.navBar.clear();
            this.navBar = null;
         }

         if (this.clearButton != null) {
            this.clearButton.setVisible(false);
            remove(this.clearButton);
            this.clearButton.release();
            this.clearButton = null;
         }

         if (this.listeners != null) {
            this.listeners.removeAllElements();
            this.listeners = null;
         }

         super.dispose3();
      } catch (Exception ex) {
         jiLogManager.handleException(this.title, ex);
      }
   }

   /**
    * Text equal to the current text leaves the field untouched, but `startSearch` still starts a
    * text update.
    */
   public void setText(String sText, boolean startSearch) {
      if (this.searchField != null) {
         if (!this.searchField.getText2().equals(sText)) {
            this.searchField.setText(sText);
         }
         if (startSearch) {
            this.searchField.startTextUpdate();
         }
      }
   }

   public void reset() {
      if (this.searchField != null) {
         this.searchField.reset();
      }
   }

   public void setAutoHeight(boolean autoHeight) {
      this.autoHeight = autoHeight;
   }

   public void setSuggestionsVisible(boolean bVisible) {
      this.suggestions.setVisible(bVisible);
   }

   /**
    * Showing navigation first hides suggestions, and `showSuggestion` hides navigation, so these
    * paths never leave both rows shown. The height is then recomputed while x, y and width are
    * kept.
    */
   public void setNavigationVisible(boolean bVisible) {
      if (bVisible && this.suggestions.isVisible()) {
         this.suggestions.setVisible(false);
      }
      navBar.setVisible(bVisible);
      clearButton.setVisible(bVisible);

      Rectangle r = getBounds();
      r.height = computeHeight();
      setBounds(r);
   }

   public void addNavigationListener(NavigationListener l) {
      this.navBar.addListener(l);
   }

   public void removeNavigationListener(NavigationListener l) {
      this.navBar.removeListener(l);
   }

   /**
    * Example: with height 60 and only suggestions visible, the field gets 0..40 and suggestions
    * get 40..60. With only navigation visible, the bar's height of 20 is subtracted instead, so
    * the bar sits at y=40 and is at least 72 wide, with an 18x18 clear button flush with the right
    * edge.
    */
   @Override
   public void setBounds(int x, int y, int width, int height) {
      super.setBounds(x, y, width, height);

      int curX = 0;
      int curY = 0;

      int y0 = height;
      if (this.suggestions.isVisible()) {
         y0 -= 20;
      }
      if (this.navBar.isVisible()) {
         y0 -= this.navBar.getHeight();
      }

      // position the search field
      this.searchField.setBounds(curX, curY, width, y0);
      curY += y0;

      if (this.suggestions.isVisible()) {
         this.suggestions.setBounds(curX, curY, width, 20);
         curY += 20;
      }
      if (this.navBar.isVisible()) {
         Dimension dim = this.navBar.getPreferredSize();
         if (dim.height < this.navBar.getHeight())
            dim.height = this.navBar.getHeight();
         if (dim.width < this.navBar.getWidth())
            dim.width = this.navBar.getWidth();
         Environment.applyBounds(this.navBar, new Rectangle(curX, curY, dim.width, dim.height));

         Rectangle rect = new Rectangle();
         rect.width = 18;
         rect.height = 18;
         rect.x = width - rect.width;
         rect.y = curY;
         Environment.applyBounds(this.clearButton, rect);
      }
   }

   /**
    * The width comes from the search field's preferred size. The height also counts the optional
    * rows.
    */
   @Override
   public Dimension getPreferredSize() {
      Dimension preferredSize = this.searchField.getPreferredSize();

      preferredSize.height = computeHeight();

      return preferredSize;
   }

   /**
    * Example: if the field prefers height 22 and navigation is visible, the result is 22+20=42.
    * With `autoHeight` off, it is 0+20=20.
    */
   private int computeHeight() {
      Dimension preferredSize = this.searchField.getPreferredSize();

      if (!this.autoHeight)
         preferredSize.height = 0;

      if (this.suggestions.isVisible()) {
         preferredSize.height += 20;
      }
      if (this.navBar.isVisible()) {
         preferredSize.height += this.navBar.getHeight();
      }
      return preferredSize.height;
   }

   /**
    * Counts from 0 to 98 show the suggestions row with that icon state and hide navigation. A
    * negative count or one of 99 or more leaves visibility unchanged, but the row is always
    * refreshed.
    */
   public void showSuggestion(int nCount) {
      if (nCount < 99 && nCount >= 0) {
         this.suggestions.setVisible(true);
         this.suggestions.setIconState(nCount);
         setNavigationVisible(false);
      }
      this.suggestions.refresh();
   }

   public boolean isSuggestionsVisible() {
      return this.suggestions.isVisible();
   }

   public void actionPerformed(ActionEvent e) {
      if (e.getSource() == clearButton) {
         fireEvent(new ClickEvent(this, 5));
      } else {
         fireEvent(new ClickEvent(this, 1));
      }
   }

   /**
    * Ignored after `dispose3` has cleared the list, and for a listener already registered.
    */
   public void addListener(ClickListener l) {
      if (this.listeners != null && !this.listeners.contains(l))
         this.listeners.addElement(l);
   }

   public void onClick(ClickEvent evt) {
      fireEvent(evt);
   }

   /**
    * Every listener receives the same event object, in the order they were added.
    */
   private void fireEvent(ClickEvent evt) {
      if (evt != null && this.listeners != null) {
         for (int i = 0; i < this.listeners.size(); i++) {
            ((ClickListener) this.listeners.elementAt(i)).onClick(evt);
         }
      }
   }

   /**
    * An 18x18 button drawn as a white cross on a red square, shown to the right of the navigation
    * bar.
    */
   class ClearButton extends Button2 {
      @Override
      protected final void paintButton(Graphics g) {
         super.paintButton(g);
      }

      public ClearButton(String sTitle, int iconId, DocumentViewer m_documentViewer) {
         super("clearsearchbutton", sTitle, iconId, m_documentViewer);
      }

      /**
       * The cross is two 2-pixel-thick diagonals. At width 18, `span` is 18-6=12, so one stroke
       * runs from (2,2) to (14,14) and a second from (3,2) to (15,14).
       */
      private Image createIcon(Color color, boolean flag) {
         Dimension dim = getButtonSize();
         int width = dim.width;
         int height = dim.height;
         Image cacheImage = createBuffer(width, height);
         Graphics g = cacheImage.getGraphics();
         ComponentUtils.enableAntialiasing(g, title);
         try {
            int offset = 2;
            int top = 2;
            int span = width - offset * 3;
            g.setColor(Color.red);
            g.fillRect(0, 0, width, height);

            g.setColor(Color.black);
            g.drawRect(0, 0, width - 1, height - 1);

            g.setColor(Color.white);
            g.drawLine(offset, top, offset + span, top + span);
            g.drawLine(1 + offset, top, 1 + offset + span, top + span);
            g.drawLine(offset, top + span, offset + span, top);
            g.drawLine(1 + offset, top + span, 1 + offset + span, top);
         } catch (Exception ex) {
         } finally {
            g.dispose();
         }
         return cacheImage;
      }

      @Override
      protected Image getButtonImage() {
         // The drawn icon is placed on the environment's background colour by `withBackground`.
         return withBackground(createIcon(Environment.getBackgroundColor(), false), Environment.getBackgroundColor());
      }
   }
}
