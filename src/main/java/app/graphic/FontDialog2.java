package app.graphic;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.List;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;

import app.font.FontSpec;
import version.res.Messages;
import valritor.logging.jiLogManager;

/**
 * Modal font picker for annotation text: a family list, a style choice and a size. The families
 * are those of the font list given (names separated by commas) or, without one, the fonts of the
 * system. Sizes are shown at the given scale and chosen back at the font's own size.
 */
public class FontDialog2 extends java.awt.Dialog {

	private final String logName;
	private final double scale;
	private final boolean debug;
	private final List families = new List(12, false);
	private final Choice style = new Choice();
	private final TextField size = new TextField(4);
	private final boolean fromList;
	private FontSpec chosen = null;
	private boolean accepted = false;

	/**
	 * @param font the font in use, or null
	 * @param fontSpec the font spec in use, or null
	 * @param bounds where the text is, to place the dialog beside it; may be null
	 * @param panel the panel showing the text
	 * @param fontList the families to offer, separated by commas, or null for the system's
	 */
	public FontDialog2(Frame owner, String logName, Font font, FontSpec fontSpec, Rectangle bounds, Component panel, String fontList, double scale,
			boolean debug) {
		super(owner, true);
		this.logName = logName;
		this.scale = scale > 0.0 ? scale : 1.0;
		this.debug = debug;
		String[] names;
		if (fontList != null && fontList.trim().length() > 0) {
			StringTokenizer t = new StringTokenizer(fontList, ",");
			names = new String[t.countTokens()];
			for (int i = 0;i < names.length;i++) {
				names[i] = t.nextToken().trim();
			}
			fromList = true;
		}
		else {
			names = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
			fromList = false;
		}
		String current = font != null ? font.getFamily() : fontSpec != null ? fontSpec.family : null;
		for (int i = 0;i < names.length;i++) {
			families.add(names[i]);
			if (names[i].equalsIgnoreCase(current)) {
				families.select(i);
			}
		}
		fillStyles();
		families.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent e) {
				fillStyles();
			}
		});
		int currentStyle = font != null ? font.getStyle() : fontSpec != null ? (fontSpec.bold ? Font.BOLD : 0) | (fontSpec.italic ? Font.ITALIC : 0) : 0;
		style.select(currentStyle & 3);
		int currentSize = font != null ? font.getSize() : fontSpec != null ? fontSpec.size : 12;
		size.setText(String.valueOf((int) Math.round(currentSize * this.scale)));

		Panel choices = new Panel(new FlowLayout(FlowLayout.LEFT));
		choices.add(style);
		choices.add(size);
		Panel buttons = new Panel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(button(Messages.getMessage(232, logName), true));
		buttons.add(button(Messages.getMessage(235, logName), false));
		Panel south = new Panel(new BorderLayout());
		south.add("North", choices);
		south.add("South", buttons);
		setLayout(new BorderLayout());
		add("Center", families);
		add("South", south);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close(false);
			}
		});
		pack();
		if (bounds != null && panel != null && panel.isShowing()) {
			java.awt.Point p = panel.getLocationOnScreen();
			setLocation(p.x + bounds.x + bounds.width, p.y + bounds.y);
		}
	}

	/**
	 * The four styles (plain, bold, italic, bold italic) by the system's face names of the
	 * selected family.
	 */
	private void fillStyles() {
		int index = Math.max(style.getSelectedIndex(), 0);
		String family = families.getSelectedIndex() >= 0 ? families.getSelectedItem() : Font.DIALOG;
		style.removeAll();
		for (int s = 0;s < 4;s++) {
			style.add(new Font(family, s, 12).getFontName());
		}
		style.select(index);
	}

	private Button button(String label, final boolean ok) {
		Button b = new Button(label);
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close(ok);
			}
		});
		return b;
	}

	/**
	 * Takes the choice (with OK) and closes.
	 */
	void close(boolean ok) {
		accepted = false;
		if (ok && families.getSelectedIndex() >= 0) {
			int shown;
			try {
				shown = Integer.parseInt(size.getText().trim());
			}
			catch (NumberFormatException e) {
				shown = 0;
			}
			if (shown > 0) {
				int fontSize = Math.max((int) Math.round(shown / scale), 1);
				int fontStyle = style.getSelectedIndex();
				Font font = new Font(families.getSelectedItem(), fontStyle, fontSize);
				chosen = new FontSpec(families.getSelectedItem(), fontSize, (fontStyle & Font.BOLD) != 0, (fontStyle & Font.ITALIC) != 0, true, font);
				accepted = true;
				if (debug) {
					jiLogManager.logText(logName, "Font chosen: " + chosen);
				}
			}
		}
		setVisible(false);
		dispose();
	}

	public FontSpec getChosenFont() {
		return chosen;
	}

	public boolean isAccepted() {
		return accepted;
	}

	/**
	 * The chosen family as a local font source, "local:" and the name; null without a choice.
	 */
	public String getFontSource() {
		return chosen != null ? "local:" + chosen.family : null;
	}

	/**
	 * True when the family came from the given list but the system lacks it, so a substitute
	 * will be drawn.
	 */
	public boolean isFallback() {
		if (chosen == null || !fromList) {
			return false;
		}
		String[] system = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		for (int i = 0;i < system.length;i++) {
			if (system[i].equalsIgnoreCase(chosen.family)) {
				return false;
			}
		}
		return true;
	}

	public int getSelectedIndex() {
		return families.getSelectedIndex();
	}

	/**
	 * True when the families came from the given list rather than from the system.
	 */
	public boolean isUsedCache() {
		return fromList;
	}
}
