/*
 * Builds a color picker dialog with a ColorPanel in the center and two ColorButton controls below
 * it. The panel holds a grid of 60 swatches, plus a spectrum strip and a scaling slider in the
 * normal layout. Hovering previews a color through setSample, and clicking or releasing commits it
 * through setColor, where the slider scales each channel. Buttons, Enter or Escape, a double-click
 * and requestClose set the shared accepted flag, and these paths and the window's close box all
 * end in finish, which passes the dialog and the panel's rgbText to the Overlay callback and then
 * disposes. The inner classes read the outer showHex and compactMode fields, so init sets those
 * before it builds the panel.
 */
package app.graphic;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.Toolkit;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.ColorModel;
import java.awt.image.MemoryImageSource;

import version.res.Messages;
import app.util.Environment;
import app.util.GeneralUtil;
import ji.v1base.BasePanel;
import ji.v1base.ShutdownDialog;
import ji.v1event.CompletionListener;

import valritor.logging.jiLogManager;

/**
 * Owns the two buttons, the color panel and the result state that finish reports; setBackground
 * and disposeChildren reach the children through these fields and null-check them.
 */
public class ColorChooserDialog extends ShutdownDialog {
  private ColorButton colorString;
  private ColorButton cancelButton;
  private ColorPanel colorPanel = null;
  private BasePanel buttonPanel = null;
  /**
   * Receives colorChosen from finish; when it is null, finish only disposes.
   */
  private Overlay callback = null;
  /**
   * Starts true, so closing the window before any button or key leaves it true. The title button,
   * Enter and a double-click set it false; cancel, Escape and requestClose set it true.
   */
  private boolean accepted = true;
  /**
   * Hex text of the initial color from GeneralUtil.colorToString, or null when no initial color is
   * given; cancel and Escape also reset it to null.
   */
  private String hexString = null;
  /**
   * When set, an automatic color still shows its RGB in the previews and in rgbText; otherwise
   * automatic previews fall back to theme defaults and rgbText is empty.
   */
  private boolean showHex = false;
  /**
   * Compact layout leaves out the spectrum and the slider and sets the panel's spectrumWidth to 0.
   */
  private boolean compactMode = false;
  private String title = null;
  /**
   * Lower-cased, trimmed title text; a ColorButton click whose label contains it is treated as the
   * title button.
   */
  private String matchKey = null;

  // ---------------------------------------------------------------------------------
  public ColorChooserDialog(Frame owner, Overlay listener, String text, Component pageSource, CompletionListener sourceListener, Color initial, boolean allowClear, boolean allowAutomatic, boolean useHex, boolean compact, String projectName) {
    super(projectName, owner, text, false);
    // Both constructors hand over to init, so Frame and Dialog owners get the same layout.
    init(listener, text, pageSource, sourceListener, initial, allowClear, allowAutomatic, useHex, compact, projectName);
  }

  // ---------------------------------------------------------------------------------
  public ColorChooserDialog(Dialog owner, Overlay listener, String text, Component pageSource, CompletionListener sourceListener, Color initial, boolean allowClear, boolean allowAutomatic, boolean useHex, boolean compact, String projectName) {
    super(projectName, owner, text, false);
    init(listener, text, pageSource, sourceListener, initial, allowClear, allowAutomatic, useHex, compact, projectName);
  }

  // ---------------------------------------------------------------------------------
  public void init(Overlay listener, String text, Component pageSource, CompletionListener sourceListener, Color initial, boolean allowClear, boolean allowAutomatic, boolean useHex, boolean compact, String projectName) {
    try {
      // compactMode and showHex are set first because the ColorPanel constructor branches on them.
      // Any exception is swallowed, which leaves the dialog partly built.
      this.compactMode = compact;
      this.showHex = useHex;
      if (initial != null) {
        hexString = GeneralUtil.colorToString(initial); }
      else {
        hexString = null; }
      buttonPanel = new BasePanel(projectName, new FlowLayout(FlowLayout.RIGHT));
      callback = listener;
      // The title button label comes from message 232 and also defines matchKey; the cancel label
      // comes from message 235.
      title = Messages.getString(232, projectName);
      matchKey = GeneralUtil.trim(title.toLowerCase());
      colorString = new ColorButton(projectName, title);
      // The Enter and Escape handler is attached to each button and to the dialog, so the keys
      // work whichever of them has focus.
      colorString.addKeyListener(new EnterKeyListener());
      addKeyListener(new EnterKeyListener());
      buttonPanel.add(colorString);
      cancelButton = new ColorButton(projectName, Messages.getString(235, projectName));
      cancelButton.addKeyListener(new EnterKeyListener());
      buttonPanel.add(cancelButton);
      getContainer().setLayout(new BorderLayout());
      // ColorPanel gets the parsed initial color; its constructor places every child with absolute
      // bounds and sets the preferredSize that its getSize returns.
      getContainer().add("Center", colorPanel = new ColorPanel(projectName, GeneralUtil.parseColor(hexString), allowClear, allowAutomatic));
      getContainer().add("South", buttonPanel);
      // pack runs after both regions are added; centerOnScreen packs again and then positions the
      // window from getSize.
      pack();
      addWindowListener(new WindowCloser());
      centerOnScreen();
      setResizable(false);
      // The background is applied last because this class's setBackground only reaches
      // buttonPanel, the buttons and colorPanel once they are non-null.
      setBackground(Environment.getTheme(projectName).getBackgroundColor());
    } catch (Exception e) {
    }
  }

  // ---------------------------------------------------------------------------------
  public boolean isAccepted() {
    // Exposes the flag that the button, key and mouse handlers set just before finish passes this
    // dialog to colorChosen.
    return accepted;
  }

  // ---------------------------------------------------------------------------------
  @Override
  public void doDispose() {
    // Hides first, then disposes the children and the window; each step swallows its own
    // exceptions, so a failing child does not stop the window dispose.
    try {
      hide();
      disposeChildren();
      try { super.dispose(); } catch (Exception e) { }
    } catch (Exception e) {
    }
  }

  // ---------------------------------------------------------------------------------
  @Override
  public void requestFocus() {
    // Focus moves to the title button only in embedded mode; otherwise nothing happens and
    // super.requestFocus is not called.
    try {
      if (Environment.isEmbedded())
        Environment.requestFocusSafely((Component) colorString);
    } catch (Exception e) { }
  }

  // ---------------------------------------------------------------------------------
  public void disposeChildren() {
    // Each child is disposed in its own try, so one failure does not skip the rest.
    // colorPanel.dispose3 also disposes buttonPanel, which is why only the reference is cleared
    // here.
    try {
      if (colorString != null) {
        colorString.dispose3();
        colorString = null; } } catch (Exception e) { }
    try {
      if (cancelButton != null) {
        cancelButton.dispose3();
        cancelButton = null; } } catch (Exception e) { }
    try {
      if (colorPanel != null) {
        colorPanel.dispose3();
        colorPanel = null; }
      buttonPanel = null; } catch (Exception e) { }
  }

  // ---------------------------------------------------------------------------------
  private void centerOnScreen() {
    try {
      pack(); // self-sizing
      Dimension settingSize = getSize();
      // Centers by halving the screen size and the window size. For example, a 325x250 window on a
      // 1920x1080 screen lands at (960 - 162, 540 - 125) = (798, 415).
      setBounds(Toolkit.getDefaultToolkit().getScreenSize().width/2 - settingSize.width/2, Toolkit.getDefaultToolkit().getScreenSize().height/2 - settingSize.height/2, settingSize.width, settingSize.height);
    } catch (Exception e) {
    }
  }

  // ---------------------------------------------------------------------------------
  @Override
  public Dimension getSize() {
    // When allowsReopen is true, both the compact and the normal layout return 325x250; otherwise
    // the regular AWT size is used.
    if (allowsReopen()) {
      if (compactMode)
        return new Dimension(325, 250);
      else
        return new Dimension(325, 250); }
    else
      return super.getSize();
  }

  // ---------------------------------------------------------------------------------
  @Override
  public void show() {
    try {
      // Theme defaults are applied before the window is shown; in embedded mode focus then moves
      // to the title button.
      Environment.applyDefaults(this, logName);
      super.show();
      if (Environment.isEmbedded())
        Environment.requestFocusSafely((Component) colorString);
    } catch (Exception e) {
    }
  }

  // ---------------------------------------------------------------------------------
  public void requestClose() {
    // Sets accepted to true without touching hexString, then reports through finish.
    accepted = true;
    finish();
  }

  // ------------------------------------------------------
  class SpectrumPanel extends BasePanel {
    /**
     * Row-major buffer of rowWidth by rowHeight pixels, filled on the first draw; it is null
     * before that and after dispose3.
     */
    int[] pixels = null;
    Image cachedImage = null;
    /**
     * Width of one pixel row, 4 less than the panel width because the image is inset 2 pixels on
     * every side.
     */
    int rowWidth = 0;
    int rowHeight = 0;

    public SpectrumPanel(String projectName) {
      super(projectName);
    }

    // --------------------------------------------
    @Override
    public final void dispose3() {
      // With the cached image cleared, a later paint rebuilds the buffer from the current size.
      try {
        pixels = null;
        cachedImage = null;
      } catch (Exception e) {
      }
    }

    // --------------------------------------------
    @Override
    public void paint(Graphics g) {
      try {
        super.paint(g);
        // Both paint paths draw the spectrum after the base panel, so it sits on top of the panel
        // decoration; exceptions are printed only when trace level 11 is on.
        drawSpectrum(g);
      } catch (Exception e) {
        if (jiLogManager.isTrace(11))
          e.printStackTrace();
      }
    }

    // --------------------------------------------
    @Override
    public void paintContents(Graphics g) {
      try {
        super.paintContents(g);
        drawSpectrum(g);
      } catch (Exception e) {
        if (jiLogManager.isTrace(11))
          e.printStackTrace();
      }
    }

    // -------------------------------------------------
    public final Color colorAt(Point p) {
      String methodName = "";
      try {
        Dimension useSize = getSize();
        // Subtracts the 2-pixel inset and indexes the row-major buffer. For example, point (12, 7)
        // with rowWidth 116 gives index 5*116 + 10 = 590.
        int pick = (p.y - 2) * rowWidth + (p.x - 2);
        return new Color(pixels[pick]);
      } catch (Exception e) {
      }
      // Any failure, such as no buffer yet or an index outside the array, yields black.
      return new Color(0, 0, 0);
    }

    // -------------------------------------------
    private void drawSpectrum(Graphics g) {
      try {
        // The buffer is built only while cachedImage is null, so later size changes are not picked
        // up until dispose3 clears it.
        if (cachedImage == null) {
          Dimension sz = getSize();
          sz.width -= 4; // add a little offset around outside for highlight box
          sz.height -= 4;
          pixels = new int[sz.width * sz.height];
          // Six hue bands of equal width. With the default 120-pixel panel the inner width is 116
          // and each band is 19 pixels, which leaves the last 2 columns past the sixth band; no
          // case matches there, so the previous channel values carry over.
          int subRange = sz.width/6;
          int r = 0, g0 = 0, b = 0;
          int c = 0, sub = 0;
          // Rows above halfHeight brighten from black and rows below it fade toward white. An
          // inner height below 2 makes halfHeight 0, the division below throws, and nothing is
          // drawn.
          int halfHeight = sz.height/2;
          int addFadeUpDown = 0;
          int fadeStep = 255/halfHeight;
          for (int y=0; y < sz.height; y++) {
            c = 0; // start color
            sub = 0; // sub color
            // yFade caps every channel in this row: it is 0 on the top row, which is all black,
            // and 255 from halfHeight on. With halfHeight 74, row 37 gives 37*255/74 = 127.
            int yFade = (y * 255)/halfHeight; // fade
            int subFade = 0;
            // Below the middle, addFadeUpDown rises from 0 to about 255 and acts as a floor added
            // to every channel, which pulls the bottom rows toward white.
            if (y > halfHeight)
              addFadeUpDown = ((y-halfHeight) * 255)/halfHeight;
            else
              addFadeUpDown = 0;
            // Each row starts at pure red lifted by the white floor; the bands then ramp one
            // channel at a time.
            r = 255;
            b = g0 = addFadeUpDown;
            yFade = Math.max(Math.min(yFade, 255), 0);
            for (int x=0; x < sz.width; x++) {
              if (y <= halfHeight) { // going up
                // Within a band, c runs from 0 to subRange-1 and subFade ramps from 0 toward
                // yFade. For example, row 37, band 0, c = 10 gives subFade 127*10/19 = 66, so
                // green becomes 66 while red is capped at 127, giving (127, 66, 0).
                subFade = (yFade * c)/subRange;
                // The band order is green rising, red falling, blue rising, green falling, red
                // rising and blue falling, which walks red, yellow, green, cyan, blue, magenta and
                // back toward red.
                switch (sub) {
                  case 0 : g0 = addFadeUpDown + subFade; break;
                  case 1 : r = addFadeUpDown + yFade - subFade; break;
                  case 2 : b = addFadeUpDown + subFade; break;
                  case 3 : g0 = addFadeUpDown + yFade - subFade; break;
                  case 4 : r = addFadeUpDown + subFade; break;
                  case 5 : b = addFadeUpDown + yFade - subFade; break; } }
              else { // going down
                // In the lower half the ramp spans from the white floor to 255: falling channels
                // go from 255 down to the floor, and rising ones go from the floor up to 255.
                subFade = ((255-addFadeUpDown) * c)/subRange;
                switch (sub) {
                  case 0 : g0 = addFadeUpDown + subFade; break;
                  case 1 : r = 255 - subFade; break;
                  case 2 : b = addFadeUpDown + subFade; break;
                  case 3 : g0 = 255 - subFade; break;
                  case 4 : r = addFadeUpDown + subFade; break;
                  case 5 : b = 255 - subFade; break; } }
              // Clamping to yFade keeps the top half dark; in the lower half yFade is already 255,
              // so this only bounds the values to 0..255.
              r = Math.max(Math.min(r, yFade), 0);
              g0 = Math.max(Math.min(g0, yFade), 0);
              b = Math.max(Math.min(b, yFade), 0);
              int i = y * sz.width + x;
              // Packs opaque ARGB with alpha 255 in the top byte, which matches
              // ColorModel.getRGBdefault used for the image source.
              pixels[i] = (255 << 24) | (r << 16) | (g0 << 8) | b;
              c++;
              // After subRange columns the next band starts with its counter reset.
              if (c >= subRange) {
                sub++;
                c = 0; } } }
          rowWidth = sz.width;
          rowHeight = sz.height;
          MemoryImageSource mis = new MemoryImageSource(sz.width, sz.height, ColorModel.getRGBdefault(), pixels, 0, sz.width);
          cachedImage = Toolkit.getDefaultToolkit().createImage(mis); }
        // Drawn at (2, 2) to leave the 2-pixel margin that colorAt subtracts.
        g.drawImage(cachedImage, 2, 2, null);
      } catch (Exception e) {
      }
    }
  }

  // --------------------------------------------------------------------------
  class ColorPanel extends BasePanel {
    Label[] swatchLabels = null;
    Dimension preferredSize;
    Label rgbLabel = new Label();
    Label valueLabel = new Label();
    SpectrumPanel spectrum = null;
    ColorMouseHandler colorMouseHandler = new ColorMouseHandler();
    int columns = 10;
    /**
     * Pixel width kept for the spectrum on the left; compact mode sets it to 0, so the swatches
     * start at x = 2.
     */
    int spectrumWidth = 120;
    /**
     * 10 columns by 6 shade rows make 60 swatch panels.
     */
    BasePanel[] swatches = new BasePanel[columns * 6];
    CrossIcon crossIcon = null;
    BasePanel originalPreview = null;
    ScrollBar slider;
    SliderListener sliderListener = new SliderListener();
    boolean showClear = false;
    boolean isAuto = false;
    BasePanel currentPreview = null;
    /**
     * Slider position from 0 to 100; 50 leaves the base color unchanged, and every pick resets it
     * to 50.
     */
    int sliderValue = 50;
    /**
     * Fixed divisor, so sliderValue/sliderRange is the channel multiplier.
     */
    int sliderRange = 50;
    int redValue = 0, greenValue = 0, blueValue = 0;

    public boolean isAutomatic() {
      return isAuto;
    }

    // --------------------------------------------
    @Override
    public void setBackground(Color c) {
      // Passes a non-null background on to the labels, spectrum, slider and cross icon; the swatch
      // panels are not given it here.
      try {
        if (c != null) {
          super.setBackground(c);
          if (rgbLabel != null)
            rgbLabel.setBackground(c);
          if (valueLabel != null)
            valueLabel.setBackground(c);
          if (spectrum != null)
            spectrum.setBackground(c);
          if (slider != null)
            slider.setBackground(c);
          if (crossIcon != null)
            crossIcon.setBackground(c);
          repaint(); } } catch (Exception e) {
      }
      try {
        super.setBackground(c);
        for (int i=0 ; i < swatchLabels.length ; ++i)
          if (swatchLabels[i] != null) {
            swatchLabels[i].setBackground(c);
            swatchLabels[i].repaint(); }
        repaint(); } catch (Exception e) {
      }
    }

    /**
     * A non-zero channel is scaled by sliderValue/50 and clamped to 0..255: base 200 gives 100 at
     * slider 25 and 255 at slider 75 (300, clamped). A zero channel rises only above 50, to
     * 255*(75-50)/50 = 127 at 75 and 0 at or below 50, so the slider can lift it toward white.
     */
    private final int redComponent() {
      if (redValue > 0)
        return Math.min(Math.max((redValue * (sliderValue))/sliderRange, 0), 255);
      else
        return Math.min(Math.max((255 * (sliderValue-50))/sliderRange, 0), 255);
    }

    /**
     * Same scaling as redComponent, applied to green.
     */
    private final int greenComponent() {
      if (greenValue > 0)
        return Math.min(Math.max((greenValue * (sliderValue))/sliderRange, 0), 255);
      else
        return Math.min(Math.max((255 * (sliderValue-50))/sliderRange, 0), 255);
    }

    /**
     * Same scaling as redComponent, applied to blue.
     */
    private final int blueComponent() {
      if (blueValue > 0)
        return Math.min(Math.max((blueValue * (sliderValue))/sliderRange, 0), 255);
      else
        return Math.min(Math.max((255 * (sliderValue-50))/sliderRange, 0), 255);
    }

    /**
     * Text that finish hands to the callback: the scaled channels as r, g, b, or an empty string
     * for an automatic color unless showHex is set.
     */
    public final String rgbText() {
      if (isAuto && !showHex)
        return "";
      else
        return "" + redComponent() + ", " + greenComponent() + ", " + blueComponent();
    }

    // --------------------------------------------------------
    public void setColor(int r, int g, int b, boolean auto) {
      // Stores the base color unscaled, while the label and originalPreview show the slider-scaled
      // components. In auto mode the label shows message 491 and, unless showHex is set, the
      // preview takes theme defaults instead of the color.
      try {
        redValue = r;
        greenValue = g;
        blueValue = b;
        isAuto = auto;
        if (rgbLabel != null) {
          if (auto) {
            rgbLabel.setText("  (" + Messages.getString(491, nameKey) + ")");
            if (showHex)
              originalPreview.setBackground(new Color(redComponent(), greenComponent(), blueComponent()));
            else
              Environment.applyDefaults(originalPreview, nameKey); }
          else {
            rgbLabel.setText("  (" + redComponent() + ", " + greenComponent() + ", " + blueComponent() + ")");
            originalPreview.setBackground(new Color(redComponent(), greenComponent(), blueComponent())); }
          originalPreview.repaint(); }
        // Pushes sliderValue back to the slider, so a reset to 50 by the mouse handler moves the
        // thumb too.
        slider.setValue(sliderValue);
      } catch (Exception e) { }
    }

    /**
     * Resets currentPreview to theme defaults; it runs at construction and whenever the mouse
     * leaves a pickable component, which clears the hover sample.
     */
    public void refreshSample() {
      try {
        Environment.applyDefaults(currentPreview, nameKey);
        currentPreview.repaint();
      } catch (Exception e) { }
    }

    /**
     * Shows the hovered color unscaled in valueLabel and currentPreview; it never changes the
     * stored base color, so hovering alone commits nothing.
     */
    public void setSample(int r, int g, int b, boolean auto) {
      try {
        if (valueLabel != null) {
          if (auto) {
            valueLabel.setText("(" + Messages.getString(491, nameKey) + ")");
            if (showHex)
              currentPreview.setBackground(new Color(r, g, b));
            else
              Environment.applyDefaults(currentPreview, nameKey); }
          else {
            valueLabel.setText("(" + r + ", " + g + ", " + b + ")");
            currentPreview.setBackground(new Color(r, g, b)); }
          currentPreview.repaint(); } } catch (Exception e) { }
    }

    // -------------------
    public ColorPanel(String projectName, Color initial, boolean allowClear, boolean allowAutomatic) {
      super(projectName);
      try {
        // The slider is created even in compact mode, where it is neither added nor listened to,
        // but its bounds still position the previews.
        slider = new ScrollBar(Scrollbar.HORIZONTAL, 1, projectName);
        showClear = allowClear;
        isAuto = allowAutomatic;
        currentPreview = new BasePanel(projectName);
        originalPreview = new BasePanel(projectName);
        crossIcon = new CrossIcon(projectName);
        spectrum = new SpectrumPanel(projectName);
        if (compactMode)
          spectrumWidth = 0;
        else {
          spectrum.addMouseListener(colorMouseHandler);
          spectrum.addMouseMotionListener(colorMouseHandler);
          slider.addAdjustmentListener(sliderListener); }
        rgbLabel.setAlignment(Label.LEFT);
        valueLabel.setAlignment(Label.LEFT);
        Environment.applyDefaults(rgbLabel, projectName);
        Environment.applyDefaults(valueLabel, projectName);
        spectrum.setDecorationType(0);
        currentPreview.setDecorationType(2);
        // currentPreview shows theme defaults until something is hovered.
        refreshSample();
        originalPreview.setDecorationType(2);
        crossIcon.setDecorationType(2);
        setDecorationType(0);
        setLayout(null); // manual placement of items
        // ----------------------
        int useWidth = 20;
        int useHeight = 20; // label size
        int layoutX = 0; // x start
        int layoutY = 0; // y start, top
        // col counts positions within a row; row counts finished rows and ends at 7 after the
        // extra increment below.
        int col = 0, row = 0;
        int rows = swatches.length / columns;
        int foregroundMin = 1;
        int foregroundMax = 255;
        int addFadeUpDown = 0;
        int fadeStep = 21; // amount each shade row darkens
        // set basic color list
        int[] palette = new int[columns];
        palette[0] = 0xffffffff; // white
        palette[1] = 0xffc0c0c0; // ltgray
        palette[2] = 0xff676767; // gray
        palette[3] = 0xffff0000; // red
        palette[4] = 0xffff9900; // orange
        palette[5] = 0xffffff00; // yellow
        palette[6] = 0xff00ff00; // green
        palette[7] = 0xff00ffff; // cyan
        palette[8] = 0xff0000ff; // blue
        palette[9] = 0xffff00ff; // magenta
        // subPalettes is the working copy that is darkened after each full row; palette keeps the
        // base list.
        int[] subPalettes = new int[palette.length];
        for (int i=0; i < subPalettes.length; i++)
          subPalettes[i] = palette[i];
        int base = 0;
        int shade = 0;
        int r = 255;
        int g = 255;
        int b = 255;
        // ----------------------
        for (int i=0; i < swatches.length; i++) {
          swatches[i] = new BasePanel(projectName);
          swatches[i].addMouseListener(colorMouseHandler);
          swatches[i].addMouseMotionListener(colorMouseHandler);
          swatches[i].setDecorationType(2);
          // Swatch i goes to column i % 10 and row i / 10 on a 22-pixel pitch, shifted right of
          // the spectrum by spectrumWidth + 2.
          swatches[i].setBounds(layoutX + spectrumWidth + 2, layoutY, useWidth, useHeight);
          // In compact mode the swatch colors pass through GeneralUtil.convertColor first.
          if (compactMode)
            swatches[i].setBackground(GeneralUtil.convertColor(new Color(subPalettes[base])));
          else
            swatches[i].setBackground(new Color(subPalettes[base]));
          add(swatches[i]);
          col++; // column
          base++;
          // After each row of 10, every non-zero channel of every base color drops by 21 and is
          // clamped at 0, and a channel that reaches 0 stays 0. Red 255 goes 234, 213, 192, 171,
          // 150 over the rows; gray 103 goes 82, 61, 40, 19 and then -2, which clamps to 0.
          if (base >= columns) {
            shade++;
            base = 0;
            for (int s=0; s < subPalettes.length; s++) {
              if (palette[s] != 0) {
                r = (subPalettes[s] >> 16) & 255;
                g = (subPalettes[s] >> 8) & 255;
                b = subPalettes[s] & 255;
                if (r != 0)
                  r -= fadeStep;
                if (g != 0)
                  g -= fadeStep;
                if (b != 0)
                  b -= fadeStep;
                subPalettes[s] = (255 << 24) | (Math.max(r, 0) << 16) | (Math.max(g, 0) << 8) | Math.max(b, 0); } } }
          // Row wrap: back to the left edge and 22 pixels down.
          if (col >= columns) {
            layoutX = 0;
            layoutY += 22;
            col = 0;
            row++; } // next line
          else
            layoutX += 22; } // next column
        // After 60 swatches row is 6, and this makes it 7, the slot count used below; the slider
        // row sits at 7*22 - 22 = 132, just under the sixth swatch row at 110.
        row++;
        slider.setScrollValues(sliderValue, 1, 0, 100);
        // The spectrum spans the swatch block plus the slider row: 7*22 - 2 = 152 pixels high and
        // 120 wide.
        spectrum.setBounds(0, 0, spectrumWidth, (row * 22) - 2);
        // Below the spectrum, currentPreview sits at y 154 and valueLabel at y 176, both
        // spectrumWidth wide.
        currentPreview.setBounds(0, row * 22, spectrumWidth, 20);
        valueLabel.setBounds(0, (row * 22) + 22, spectrumWidth, 20);
        int clearWidth = 0;
        if (showClear)
          clearWidth = 22;
        // With the clear icon, 22 pixels go to the icon: w becomes 88 instead of 110, and the
        // slider starts 22 pixels further right and is 22 pixels narrower.
        int w = 110-clearWidth;
        // rgbLabel fills the rest of the 220-pixel swatch width to the right of originalPreview;
        // without the icon it is 220 - 110 - 2 = 108 wide.
        rgbLabel.setBounds(spectrumWidth + w + 2, row * 22, (columns * 22) - w - 2, 20);
        slider.setBounds(spectrumWidth + 2 + clearWidth, (row * 22) - 22, (columns * 22) - 2 - clearWidth, 20);
        if (showClear) {
          crossIcon.setBounds(spectrumWidth + 2, (row * 22) - 22, 20, 20);
          crossIcon.addMouseListener(colorMouseHandler);
          crossIcon.addMouseMotionListener(colorMouseHandler); }
        originalPreview.setBounds(spectrumWidth + 2, row * 22, w, 20);
        // originalPreview first shows the initial color; the setColor call at the end replaces it
        // with the scaled or themed version.
        originalPreview.setBackground(initial);
        originalPreview.repaint();
        if (!compactMode)
          add(spectrum);
        // Compact mode drops the spectrum and the slider: the two previews split the slider's
        // slot, at x 2 and 111 with 109 pixels each when there is no icon, and the labels move
        // under them at y 154.
        if (compactMode) {
          Rectangle sliderBounds = slider.getBounds();
          currentPreview.setBounds(sliderBounds.x, sliderBounds.y, sliderBounds.width/2, sliderBounds.height);
          originalPreview.setBounds(sliderBounds.x + (sliderBounds.width/2), sliderBounds.y, sliderBounds.width/2, sliderBounds.height);
          rgbLabel.setLocation(sliderBounds.x + (sliderBounds.width/2), rgbLabel.getLocation().y);
          valueLabel.setBounds(sliderBounds.x, rgbLabel.getLocation().y, sliderBounds.width/2, 20); }
        add(currentPreview);
        add(rgbLabel);
        add(valueLabel);
        if (showClear)
          add(crossIcon);
        if (!compactMode)
          add(slider);
        add(originalPreview);
        // Commits the initial color with isAuto, which the constructor set from allowAutomatic.
        setColor(initial.getRed(), initial.getGreen(), initial.getBlue(), isAuto);
        // The normal size is (120 + 220) by (154 + 44) = 340x198; compact loses the spectrum width
        // and one 22-pixel row, giving 220x176.
        preferredSize = new Dimension(spectrumWidth + columns*22, row * 22 + 22 + 22);
        if (compactMode)
          preferredSize.height -= 22;
      } catch (Exception e) {
      }
    }

    // --------------------------------------------
    @Override
    public Dimension getSize() {
      // Returns the fixed size from the constructor instead of the current bounds.
      return preferredSize;
    }

    // --------------------------------------------
    @Override
    public Insets getInsets() {
      return new Insets(5, 5, 5, 5);
    }

    // --------------------------------------------
    private final void onSliderMoved(int val) {
      // Reads the slider value directly, then re-commits the stored base color so the label and
      // originalPreview rescale.
      sliderValue = slider.getValue();
      setColor(redValue, greenValue, blueValue, isAuto);
    }

    // --------------------------------------------
    @Override
    public final void dispose3() {
      // Also disposes the enclosing dialog's buttonPanel. Listeners come off the cross icon,
      // spectrum, slider and each swatch before they are disposed, and removeAllChildren clears
      // whatever is left.
      try {
        if (currentPreview != null) {
          currentPreview.dispose3();
          currentPreview = null; }
        if (originalPreview != null) {
          originalPreview.dispose3();
          originalPreview = null; }
        if (buttonPanel != null) {
          buttonPanel.dispose3();
          buttonPanel = null; }
        if (spectrum != null) {
          spectrum.dispose3(); }
        if (crossIcon != null) {
          remove(crossIcon);
          crossIcon.removeMouseListener(colorMouseHandler);
          crossIcon.removeMouseMotionListener(colorMouseHandler);
          crossIcon.dispose3();
          crossIcon = null; } } catch (Exception ex) { }
      try {
        if (currentPreview != null) {
          remove(spectrum);
          spectrum.dispose3();
          currentPreview = null; } } catch (Exception e) { }
      try {
        if (spectrum != null) {
          remove(spectrum);
          spectrum.removeMouseListener(colorMouseHandler);
          spectrum.removeMouseMotionListener(colorMouseHandler);
          spectrum.dispose3();
          spectrum = null; } } catch (Exception e) { }
      try {
        if (slider != null) {
          remove(slider);
          slider.removeAdjustmentListener(sliderListener);
          slider.dispose();
          slider = null; } }
      catch (Exception ex) { }
      try {
        if (swatches != null) {
          for (int i=0; i < swatches.length; i++) {
            this.remove(swatches[i]);
            swatches[i].removeMouseListener(colorMouseHandler);
            swatches[i].removeMouseMotionListener(colorMouseHandler);
            swatches[i].dispose3();
            swatches[i] = null; } }
        swatches = null; } catch (Exception e) { }
      try {
        GeneralUtil.removeAllChildren(this, nameKey); } catch (Exception e) { }
    }

    // ----------------------------------------------------------------------------
    class SliderListener implements AdjustmentListener {
      /**
       * Each slider adjustment rescales the committed color.
       */
      public final void adjustmentValueChanged(AdjustmentEvent e) {
        onSliderMoved(e.getValue());
      }
    }

    // --------------------------------------------------------------------------------------------------------------------------
    class ColorMouseHandler extends MouseAdapter implements MouseMotionListener {
      @Override
      public void mouseEntered(MouseEvent e) {
        // Entering previews at once, without waiting for motion.
        mouseMoved(e);
      }

      @Override
      public void mouseClicked(MouseEvent e) {
        // Cross icon picks are committed as automatic: with showHex they keep the current scaled
        // color; otherwise they read the spectrum pixel at the click's local coordinates.
        if (e.getSource() instanceof CrossIcon) {
          Color selectedColor;
          if (showHex)
            selectedColor = new Color(redComponent(), greenComponent(), blueComponent());
          else
            selectedColor = spectrum.colorAt(e.getPoint());
          sliderValue = 50;
          setSample(selectedColor.getRed(), selectedColor.getGreen(), selectedColor.getBlue(), true);
          setColor(selectedColor.getRed(), selectedColor.getGreen(), selectedColor.getBlue(), true); }
        else if (e.getSource() instanceof SpectrumPanel) {
          Color selectedColor = spectrum.colorAt(e.getPoint());
          sliderValue = 50;
          setSample(selectedColor.getRed(), selectedColor.getGreen(), selectedColor.getBlue(), false);
          setColor(selectedColor.getRed(), selectedColor.getGreen(), selectedColor.getBlue(), false); }
        else if (e.getSource() instanceof Component) {
          Color assignColor = ((Component) e.getSource()).getBackground();
          // Each commit resets sliderValue to 50 before setColor, so a new pick starts unscaled
          // and the thumb returns to the middle.
          sliderValue = 50;
          setSample(assignColor.getRed(), assignColor.getGreen(), assignColor.getBlue(), false);
          setColor(assignColor.getRed(), assignColor.getGreen(), assignColor.getBlue(), false); }
        // A double-click also ends the dialog with accepted false, as the title button does; the
        // first click has already committed the color.
        if (e.getClickCount() > 1) {
          accepted = false;
          finish(); } }

      @Override
      public void mouseReleased(MouseEvent e) {
        // Restores the decoration that mousePressed changed: 0 for the spectrum and 2 for the
        // others, as the constructor set them.
        if (e.getSource() instanceof BasePanel) {
          if (e.getSource().equals(spectrum))
            ((BasePanel) e.getSource()).setDecorationType(0);
          else
            ((BasePanel) e.getSource()).setDecorationType(2); }
        // Release commits again at the release point, so dragging across the spectrum and letting
        // go picks where the pointer stops; setSample is not called here.
        if (e.getSource() instanceof CrossIcon) {
          sliderValue = 50;
          if (showHex) {
            Color selectedColor = new Color(redComponent(), greenComponent(), blueComponent());
            setColor(selectedColor.getRed(), selectedColor.getGreen(), selectedColor.getBlue(), true); }
          else {
            Color selectedColor = spectrum.colorAt(e.getPoint());
            setColor(selectedColor.getRed(), selectedColor.getGreen(), selectedColor.getBlue(), true); } }
        else if (e.getSource() instanceof SpectrumPanel) {
          sliderValue = 50;
          Color selectedColor = spectrum.colorAt(e.getPoint());
          setColor(selectedColor.getRed(), selectedColor.getGreen(), selectedColor.getBlue(), false); }
        else if (e.getSource() instanceof Component) {
          sliderValue = 50;
          Color assignColor = ((Component) e.getSource()).getBackground();
          setColor(assignColor.getRed(), assignColor.getGreen(), assignColor.getBlue(), false); } }

      @Override
      public void mouseExited(MouseEvent e) {
        // Leaving clears the hover sample back to theme defaults; the committed color in
        // originalPreview stays.
        refreshSample();
      }

      @Override
      public void mousePressed(MouseEvent e) {
        // Pressed look is decoration 6 on the spectrum and 1 elsewhere; mouseReleased puts it
        // back.
        if (e.getSource() instanceof BasePanel) {
          if (e.getSource().equals(spectrum))
            ((BasePanel) e.getSource()).setDecorationType(6);
          else
            ((BasePanel) e.getSource()).setDecorationType(1); }
        mouseMoved(e);
      }

      @Override
      public void mouseDragged(MouseEvent e) {
        // Dragging keeps the hover sample following the pointer.
        mouseMoved(e);
      }

      @Override
      public void mouseMoved(MouseEvent e) {
        // Preview only: every branch goes to setSample, and the cross icon reads the spectrum
        // pixel at its own local point and flags it automatic.
        if (e.getSource() instanceof CrossIcon) {
          Color selectedColor = spectrum.colorAt(e.getPoint());
          setSample(selectedColor.getRed(), selectedColor.getGreen(), selectedColor.getBlue(), true); }
        else if (e.getSource() instanceof SpectrumPanel) {
          Color selectedColor = spectrum.colorAt(e.getPoint());
          setSample(selectedColor.getRed(), selectedColor.getGreen(), selectedColor.getBlue(), false); }
        else if (e.getSource() instanceof Component) {
          Color assignColor = ((Component) e.getSource()).getBackground();
          setSample(assignColor.getRed(), assignColor.getGreen(), assignColor.getBlue(), false); } }
    }
  }

  // ----------------------------------------------------------------------------
  class CrossIcon extends BasePanel {
    public CrossIcon(String projectName) {
      super(projectName);
    }

    // --------------------------------------------
    @Override
    public void paint(Graphics g) {
      try {
        super.paint(g);
        drawCross(g);
      } catch (Exception e) {
        if (jiLogManager.isTrace(11))
          e.printStackTrace();
      }
    }

    // --------------------------------------------
    @Override
    public void paintContents(Graphics g) {
      try {
        super.paintContents(g);
        drawCross(g);
      } catch (Exception e) {
        if (jiLogManager.isTrace(11))
          e.printStackTrace();
      }
    }

    public void drawCross(Graphics g) {
      try {
        Dimension bdrsize = getSize();
        g.setColor(Environment.getTheme(nameKey).getBorderColor());
        // The diagonals stop 5 pixels from each corner; in the 20x20 box they run from (5, 5) to
        // (15, 15) and from (15, 5) to (5, 15).
        int connerPad = 5;
        g.drawLine(connerPad, connerPad, bdrsize.width - connerPad, bdrsize.height - connerPad);
        g.drawLine(bdrsize.width - connerPad, connerPad, connerPad, bdrsize.height - connerPad);
      } catch (Exception e) { }
    }
  }

  // --------------------------------------------
  class ColorButton extends BasePanel {
    String text = null;
    Dimension buttonSize = new Dimension(80, 25);
    ButtonMouseListener buttonMouseListener = new ButtonMouseListener();
    /**
     * Background from before the press, restored on release.
     */
    Color savedBackground = null;

    public ColorButton(String projectName, String value) {
      super(projectName);
      text = value;
      setLayout(new FlowLayout());
      setDecorationType(2);
      addMouseListener(buttonMouseListener);
      setSize(buttonSize);
      setCustomInsets(new Insets(0, 0, 0, 0));
    }

    // --------------------------------------------
    @Override
    public void paint(Graphics g) {
      try {
        super.paint(g);
        drawText(g);
      } catch (Exception e) {
        if (jiLogManager.isTrace(11))
          e.printStackTrace();
      }
    }

    // --------------------------------------------
    @Override
    public void paintContents(Graphics g) {
      try {
        super.paintContents(g);
        drawText(g);
      } catch (Exception e) {
        if (jiLogManager.isTrace(11))
          e.printStackTrace();
      }
    }

    // --------------------------------------------
    public void drawText(Graphics g) {
      try {
        // Centers the label across the fixed 80-pixel width and puts the baseline near one line
        // height down: for a 15-pixel font that is 18 with CJ on (15 + 3) and 14 otherwise (15 -
        // 1).
        char[] charArray = text.toCharArray();
        int fontWidth = g.getFontMetrics().charsWidth(charArray, 0, charArray.length);
        int fontHeight = g.getFontMetrics().getHeight();
        int start = fontHeight;
        if (GeneralUtil.isCjEnabled())
          start += (fontHeight/5);
        else
          start -= (fontHeight/10);
        // The text is drawn in the theme's panel color.
        g.setColor(Environment.getTheme(nameKey).getPanelColor());
        g.drawString(text, (buttonSize.width - fontWidth)/2, start);
      } catch (Exception e) {
        if (jiLogManager.isTrace(11))
          e.printStackTrace();
      }
    }

    // --------------------------------------------
    @Override
    public Dimension getSize() {
      return buttonSize;
    }

    // --------------------------------------------
    @Override
    public Dimension getMinimumSize() {
      return getSize();
    }

    // --------------------------------------------
    @Override
    public Dimension getPreferredSize() {
      return getSize();
    }

    // --------------------------------------------
    @Override
    public void dispose3() {
      // Only detaches the mouse listener.
      try {
        removeMouseListener(buttonMouseListener);
      } catch (Exception e) { }
    }

    // -------------------------------------------------
    class ButtonMouseListener extends MouseAdapter {
      @Override
      public void mousePressed(MouseEvent e) {
        press();
      }

      @Override
      public void mouseClicked(MouseEvent e) {
        press();
        // A button whose trimmed, lower-cased label contains matchKey is the title button and sets
        // accepted false; any other button, the cancel one, sets accepted true and drops
        // hexString. Both then run finish.
        if (GeneralUtil.trim(text).toLowerCase().indexOf(matchKey) >= 0)
          accepted = false;
        else {
          accepted = true;
          hexString = null; }
        finish();
      }

      @Override
      public void mouseReleased(MouseEvent e) {
        unpress();
      }
    }

    // --------------------------------------------
    private final void press() {
      try {
        // Saves the current background and shows a darker one until unpress restores it.
        savedBackground = getBackground();
        setBackground(savedBackground.darker());
        repaint();
      } catch (Exception e) {
      }
    }

    private final void unpress() {
      try {
        // Restores only when a press has saved a background.
        if (savedBackground != null)
          setBackground(savedBackground);
        repaint();
      } catch (Exception e) {
      }
    }
  }

  // ---------------------------------------------------------------------------------------------------------
  private void finish() {
    ji.applet.support.AppletLog.trace(logName, "Requesting close of color");
    // Every close path ends here, and nothing happens unless the dialog is visible, so the report
    // only goes out for a shown dialog.
    if (isVisible()) {
      try {
        if (callback != null) {
          try {
            // The automatic flag goes to MessageDialogs before the callback gets this dialog and
            // rgbText; failures there are swallowed and dispose still runs.
            MessageDialogs.setColorPicked(colorPanel.isAutomatic());
            callback.colorChosen(this, colorPanel.rgbText());
          } catch (Exception e) { }
        }
        try {
          dispose(); } catch (Exception e) { }
      } catch (Exception e) {
      }
    }
  }

  // ---------------------------------------------------------------------------------------------------------------------------
  class WindowCloser extends WindowAdapter {
    /**
     * Closing from the window frame leaves accepted as it was, which is true unless a key, a
     * button or a double-click changed it.
     */
    @Override
    public void windowClosing(WindowEvent e) {
      try {
        finish();
      } catch (Exception ex) {
      }
    }
  }

  // -------------------------------------------------------------------------------------------------------------------------
  @Override
  public void setBackground(Color color) {
    // Also pushes the color to the button panel, the buttons and the color panel, skipping null
    // colors and children not built yet.
    try {
      if (color != null) {
        super.setBackground(color);
        if (buttonPanel != null)
          buttonPanel.setBackground(color);
        if (colorString != null)
          colorString.setBackground(color);
        if (cancelButton != null)
          cancelButton.setBackground(color);
        if (colorPanel != null)
          colorPanel.setBackground(color);
        repaint(); } } catch (Exception ex) {
    }
  }

  // ------------------------------------------------------------------------------------------------------------------------------
  @Override
  public String getDialogName() {
    // A fixed name that does not depend on the localized title.
    return "Color";
  }

  // ---------------------------------------------------------------------------------------------------------------------------
  class EnterKeyListener extends KeyAdapter {
    @Override
    public void keyPressed(KeyEvent ev) {
      try {
        // Enter sets accepted false, the same as the title button. Escape sets it true and clears
        // hexString, the same as cancel. Both end the dialog; other keys, such as Tab, are ignored.
        if (ev.getKeyCode() == KeyEvent.VK_ENTER)
          accepted = false;
        else if (ev.getKeyCode() == KeyEvent.VK_ESCAPE) {
          accepted = true;
          hexString = null; }
        else
          return;
        finish();
      } catch (Exception ex) {
      }
    }
  }
}
