/*
 * Shows a font dialog for a panel and keeps its outcome for later queries. chooseFont optionally
 * logs its inputs and builds FontDialog2 with the panel's parent frame. After showing the dialog,
 * it copies the chosen font, acceptance, font source, fallback flag and selected index into fields
 * that the getters return. The cache flag is copied only when print support is reported.
 */
package app.graphic;

import java.awt.Font;
import java.awt.Rectangle;

import app.awt.ComponentUtils;
import app.font.FontSpec;
import app.image.ImagePanel;
import app.util.PlatformInfo;

import valritor.logging.jiLogManager;

public class FontChooser {
static Font[] fallbackFonts = null;
boolean bChosen=false;
boolean bUsedCache=false;
String fontSource=null;
boolean bFallback=false;
int selIndex;

public FontChooser () {     }
public FontSpec chooseFont (ImagePanel i2c,
String sLogFile, Font font, String sFontSource,
FontSpec fontSpec, Rectangle rect, String sFontDialogList, double dblScale,
boolean bDebug) {

FontSpec fs;
try {
if (bDebug) {
	if (font != null)
		jiLogManager.logText(sLogFile, "Font in: "+ font.toString());
	if (fontSpec != null)
		jiLogManager.logText(sLogFile, "Fontlist item: "+ fontSpec);
	jiLogManager.logText(sLogFile, "Font source in: "+ sFontDialogList);
	}
FontDialog2 dlg = new FontDialog2 (ComponentUtils.getParentFrame(i2c),
	sLogFile, font, fontSpec, rect, i2c, sFontDialogList, dblScale, bDebug);
// The dialog's results are read only after setVisible returns.
dlg.setVisible(true);
fs = dlg.getChosenFont();
bChosen = dlg.isAccepted();
fontSource = dlg.getFontSource();
bFallback = dlg.isFallback();
selIndex = dlg.getSelectedIndex();
if (bDebug) {
	jiLogManager.logText(sLogFile, "Chosen font source: "+ fontSource);
	if (fs != null)
		jiLogManager.logText(sLogFile, "Chosen font: "+ fs.toString());
	}
if (PlatformInfo.isPrintSupportedCached())
	bUsedCache = dlg.isUsedCache();

}
catch (Exception e) {
	// On any exception these fields are reset and null is returned, so isAccepted reports false
	// and getIndex reports 0; bUsedCache is not reset here.
	bChosen = false; fontSource = null; bFallback = false; selIndex = 0;
	e.printStackTrace();
	return null;
}

Object o = null;
return fs;
}

public boolean isFallback() { return bFallback; }
public boolean isAccepted() { return bChosen; }
public boolean isUsedCache() { return bUsedCache; }
public String getSource() { return fontSource; }
public int getIndex() { return selIndex; }
}
