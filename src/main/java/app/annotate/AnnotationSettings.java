/*
 * Holds the mutable option set for one annotation or stamp: private per-instance defaults, public
 * page-level values and flags, stamp menu fields, colours, font, burn and security permissions.
 * The constructor calls resetToDefaults, which copies the private defaults into the page fields
 * and gives every other public instance field a fixed starting value. copy builds a fresh instance
 * and then overwrites its public fields from this one. equals compares the instance fields, while
 * hashCode uses only identifier, pageIndex and zOrder. Callers read and write the public fields
 * directly; AnnotationHelper.computeSize, for example, reads highlighted, locked and lineWidth.
 */
package app.annotate;

import java.awt.Color;

import app.font.FontSpec;
import app.util.GeneralUtil;

public class AnnotationSettings
{
    // The Default Values
    private String theText = null;
    /**
     * Private per-instance defaults: resetToDefaults copies these into the public page and flag
     * fields, and equals compares them as well.
     */
    private String theAuthor = null;
    private String theSubject = null;
    private Color theColor = null;
    private Color theRenderColor = null;
    /**
     * Each instance gets its own FontSpec, built from the static font settings as they stand when
     * the object is created; resetToDefaults hands this same object to pageFont.
     */
    private FontSpec theFont = createDefaultFont();
    private String theRichText = null;
    private int theBorderWidth = 0;
    /**
     * The -1 rotation and page defaults are what pageRotation and pageIndex hold after every
     * reset.
     */
    private int theRotation = -1;
    private int theDefaultPage = -1;
    private boolean theDefaultVisible = true;
    private boolean theDefaultPrint = true;
    private boolean theDefaultEditable = true;
    private boolean theDefaultDeletable = true;
    private boolean theDefaultResizable = true;
    private boolean theDefaultSelectable = true;
    /**
     * Stored as an int, so the reset assigns opacity the double 1.0.
     */
    private int theDefaultOpacity = 1;

    /**
     * Page-level values, each reset from the matching private default rather than from the
     * initializers written here.
     */
    public String pageText = null;
    public String pageAuthor = null;
    public String pageSubject = null;
    public Color pageColor = null;
    public Color pageFillColor = null;
    public FontSpec pageFont = null;
    public int pageBorderWidth = 0;
    public int pageRotation = -1;
    public String pageRichText = null;

    public String identifier = null;
    /**
     * AnnotationHelper.computeSize reads this as the autoscale flag for type 4, overriding the
     * choice it made from its drawing argument.
     */
    public boolean highlighted = false;
    /**
     * Likewise read by computeSize as the autoscale flag for type 6.
     */
    public boolean locked = false;
    public boolean hidden = false;
    public boolean printable = true;
    public boolean editable = true;
    public boolean deletable = true;
    public boolean  resizable = true;
    public boolean movable = true;
    public boolean selectable = true;
    /**
     * Link, border, file, stamp and icon fields start null and are cleared to null again by every
     * reset.
     */
    public String linkUrl = null;
    public String linkTarget = null;

    public Color borderColor = null;
    public String fileName = null;
    public String stampName = null;
    public String iconName = null;

    /**
     * page index or -1 if not allowed
     */
    public int pageIndex = -1;
	
    /**
     * z-order or -1
     */
    public int zOrder = -1;
	
    /**
     * Line width or -1 to use the configured one
     */
    public int lineWidth = -1;
    
    /**
     * Three-state flags: null is kept apart from FALSE, both by equals and by copy, which gives
     * the new object its own Boolean holding the same value.
     */
    public Boolean flagA = null;
    public Boolean flagB = null;

    /**
     * The 0.0 here never survives construction, because the constructor's reset sets opacity to
     * 1.0.
     */
    public double opacity = 0.0;
    public boolean flagC = false;
    public boolean flagD = false;

    /**
     * Stamp menu entry: name, menu text and stamp text, as set from a stamp specification.
     */
    public String name = null;
    public String menuText = null;
    public String stampText = null;
    public String label = null;
    public String helpText = null;
    /**
     * Annotation type code to create (1, 7 or 11), or -1 for the default.
     */
    public int type = -1;
    public Color color = null;
    public Color lineColor = null;
    public Color fillColor = null;
    /**
     * Copied by reference; equals treats null as matching only null and otherwise uses
     * FontSpec.matches.
     */
    public FontSpec font = null;
    /**
     * Font size and height, or -1 to use the configured one.
     */
    public int fontSize = -1;
    public int fontHeight = -1;
    /**
     * Rotation starts at 0 here, unlike pageRotation, which starts at -1.
     */
    public int rotation = 0;
    /**
     * Compared in equals through GeneralUtil.sameDouble, as opacity is.
     */
    public double scale = 1.0;
    /**
     * Border flag 0 or 1, or -1 when not given.
     */
    public int border = -1;
    /**
     * Burn flags: null means not given.
     */
    public Boolean burn = null;
    public Boolean burnable = null;
    /**
     * Redaction and permission flags; the permissions start true and every reset restores them to
     * true.
     */
    public boolean reverseRedact = false;
    public boolean cutout = false;
    public boolean read = true;
    public boolean modify = true;
    public boolean print = true;
    public boolean execute = true;
    public boolean delete = true;
    public boolean modifySecurity = true;
    /**
     * Owner and password strings start null, are copied by reference and are compared with the
     * null-aware same helper.
     */
    public String owner = null;
    public String modifyPassword = null;
    public String securityPassword = null;
    public String textPassword = null;


    /**
     * Private, so outside code can adjust the font size and style statics below but not the name.
     */
    private static String defaultFontName = "arial";
    /**
     * Public statics shared by all instances; createDefaultFont reads them at each call, so a
     * change reaches only objects created afterwards.
     */
    public static int defaultFontSize = 84;
    public static boolean defaultFontBold = true;
    public static boolean defaultFontItalic = false;
    public static boolean defaultFontUnderline = false;
    
    /**
     * Field initializers run before this body, then resetToDefaults overwrites every public
     * instance field.
     */
    public AnnotationSettings()
    {
        // resetToDefaults is final, so a subclass cannot alter what runs here while the object is
        // still being built.
        this.resetToDefaults();
    }
    
    // Simply resets to default values
    public final void resetToDefaults()
    {
        // Caller edits to the page fields are undone here, since each is set from its private
        // default.
        this.pageText = this.theText;
        this.pageAuthor = this.theAuthor;
        this.pageSubject = this.theSubject;
        this.pageColor = this.theColor;
        // pageFillColor takes theRenderColor, and equals compares both of them.
        this.pageFillColor =  this.theRenderColor;
        this.pageFont = this.theFont;
        this.pageRotation = this.theRotation;
        this.pageBorderWidth = this.theBorderWidth;
        this.pageRichText = this.theRichText;

        this.printable = this.theDefaultVisible;
        this.editable = this.theDefaultPrint;
        this.deletable = this.theDefaultEditable;
        this.resizable = this.theDefaultDeletable;
        this.movable = this.theDefaultResizable;
        this.selectable = this.theDefaultSelectable;
    
        // Everything from here on is set to a fixed starting value rather than to a private
        // default.
        this.identifier = null;
        this.highlighted = false;
        this.locked = false;
        this.hidden = false;
        this.linkUrl = null;
        this.linkTarget = null;
        this.borderColor = null;
        this.fileName = null;
        this.stampName = null;
        this.iconName = null;
        // theDefaultPage is -1, so a reset leaves pageIndex at -1.
        this.pageIndex = this.theDefaultPage;
        this.zOrder = -1;
        this.flagA = null;
        this.flagB = null;
        this.lineWidth = -1;

        // Widens the int 1 to the double 1.0.
        this.opacity = theDefaultOpacity;
        this.flagC = false;
        this.flagD = false;

        this.name = null;
        this.menuText = null;
        this.stampText = null;
        this.label = null;
        this.helpText = null;
        this.type = -1;
        this.color = null;
        this.lineColor = null;
        this.fillColor = null;
        this.font = null;
        this.fontSize = -1;
        this.fontHeight = -1;
        this.rotation = 0;
        this.scale = 1.0;
        this.border = -1;
        this.burn = null;
        this.burnable = null;
        this.reverseRedact = false;
        this.cutout = false;
        this.read = true;
        this.modify = true;
        this.print = true;
        this.execute = true;
        this.delete = true;
        this.modifySecurity = true;
        this.owner = null;
        this.modifyPassword = null;
        this.securityPassword = null;
        this.textPassword = null;
    }
    
    /**
     * Returns a new object whose public fields match this one; the private defaults are not copied
     * but come from the new object's own initializers.
     */
    public AnnotationSettings copy()
    {
        // The new instance starts fully reset, and each assignment below then overwrites one
        // field.
        AnnotationSettings that = new AnnotationSettings();
        
        // Colours, fonts and strings are assigned by reference, so this object and its copy share
        // those instances.
        that.pageText = this.pageText;
        that.pageAuthor = this.pageAuthor;
        that.pageSubject = this.pageSubject;
        that.pageColor = this.pageColor;
        that.pageFillColor = this.pageFillColor;
        that.pageFont = this.pageFont;
        that.pageBorderWidth = this.pageBorderWidth;
        that.pageRotation = this.pageRotation;
        that.pageRichText = this.pageRichText;
        
        that.printable = this.printable;
        that.editable = this.editable;
        that.deletable = this.deletable;
        that.resizable = this.resizable;
        that.movable = this.movable;
        that.selectable = this.selectable;

        that.identifier = this.identifier;
        that.highlighted = this.highlighted;
        that.locked = this.locked;
        that.hidden = this.hidden;
        that.pageIndex = this.pageIndex;
        that.zOrder = this.zOrder;

        // A fresh Boolean with the same value; since Boolean.equals compares values, equals still
        // matches the original.
        if (this.flagA != null)
            that.flagA = new Boolean(this.flagA.booleanValue());

        if (this.flagB != null)
            that.flagB = new Boolean(this.flagB.booleanValue());

        that.lineWidth = this.lineWidth;
        that.linkUrl = this.linkUrl;
        that.linkTarget = this.linkTarget;

        that.borderColor = this.borderColor;
        that.fileName = this.fileName;
        that.stampName = this.stampName;
        that.iconName = this.iconName;
        that.locked = this.locked;
        that.opacity = this.opacity;
        that.flagC = this.flagC;
        that.flagD = this.flagD;

        that.name = this.name;
        that.menuText = this.menuText;
        that.stampText = this.stampText;
        that.label = this.label;
        that.helpText = this.helpText;
        that.type = this.type;
        that.color = this.color;
        that.lineColor = this.lineColor;
        that.fillColor = this.fillColor;
        that.font = this.font;
        that.fontSize = this.fontSize;
        that.fontHeight = this.fontHeight;
        that.rotation = this.rotation;
        that.scale = this.scale;
        that.border = this.border;
        that.burn = this.burn;
        that.burnable = this.burnable;
        that.reverseRedact = this.reverseRedact;
        that.cutout = this.cutout;
        that.read = this.read;
        that.modify = this.modify;
        that.print = this.print;
        that.execute = this.execute;
        that.delete = this.delete;
        that.modifySecurity = this.modifySecurity;
        that.owner = this.owner;
        that.modifyPassword = this.modifyPassword;
        that.securityPassword = this.securityPassword;
        that.textPassword = this.textPassword;

        return that;
    }
    
    
    /**
     * Compares the fields one group at a time and returns false at the first difference.
     */
    public boolean equals(Object anObject)
    {
        // The same reference short-circuits every field check.
        if(this == anObject)
            return true;
        if(anObject == null)
            return false;
        // Exact class match, so a subclass instance never equals a plain AnnotationSettings even
        // with identical fields.
        if(getClass() != anObject.getClass())
            return false;
        
        final AnnotationSettings that = (AnnotationSettings)anObject;
        if(this.locked != that.locked)
            return false;
        if(this.hidden != that.hidden)
            return false;

        // Null-aware check, written out for each object field: two nulls match, a null and a
        // non-null do not, otherwise equals decides.
        if(this.identifier == null)
        {
            if(that.identifier != null)
                return false;
        }
        else if(!this.identifier.equals(that.identifier))
            return false;

        if(this.pageIndex != that.pageIndex)
            return false;

        // A null flag and a FALSE flag count as different here.
        if(this.flagA == null)
        {
            if(that.flagA != null)
                return false;
        }
        else if(!this.flagA.equals(that.flagA))
            return false;

        if(this.flagB == null)
        {
            if(that.flagB != null)
                return false;
        }
        else if(!this.flagB.equals(that.flagB))
            return false;

        if(this.pageFillColor == null)
        {
            if(that.pageFillColor != null)
                return false;
        }
        else if(!this.pageFillColor.equals(that.pageFillColor))
            return false;

        // The private defaults are compared too, not only the public fields.
        if(this.theDefaultPage != that.theDefaultPage)
            return false;

        if(this.theRenderColor == null)
        {
            if(that.theRenderColor != null)
                return false;
        }
        else if(!this.theRenderColor.equals(that.theRenderColor))
            return false;

        if(this.theColor == null)
        {
            if(that.theColor != null)
                return false;
        }
        else if(!this.theColor.equals(that.theColor))
            return false;

        if(this.theRotation != that.theRotation)
            return false;

        // Fonts are compared with FontSpec.matches rather than equals, here and for pageFont and
        // font.
        if(this.theFont == null)
        {
            if(that.theFont != null)
                return false;
        }
        else if(!this.theFont.matches(that.theFont))
            return false;

        if(this.theRichText == null)
        {
            if(that.theRichText != null)
                return false;
        }
        else if(!this.theRichText.equals(that.theRichText))
            return false;

        if(this.theText == null)
        {
            if(that.theText != null)
                return false;
        }
        else if(!this.theText.equals(that.theText))
            return false;

        if(this.theAuthor == null)
        {
            if(that.theAuthor != null)
                return false;
        }
        else if(!this.theAuthor.equals(that.theAuthor))
            return false;

        if(this.theSubject == null)
        {
            if(that.theSubject != null)
                return false;
        }
        else if(!this.theSubject.equals(that.theSubject))
            return false;

        if(this.theBorderWidth != that.theBorderWidth)
            return false;

        if(this.theDefaultOpacity != that.theDefaultOpacity)
            return false;

        if(this.theDefaultResizable != that.theDefaultResizable)
            return false;

        if(this.theDefaultDeletable != that.theDefaultDeletable)
            return false;

        if(this.theDefaultPrint != that.theDefaultPrint)
            return false;

        if(this.theDefaultSelectable != that.theDefaultSelectable)
            return false;

        if(this.theDefaultEditable != that.theDefaultEditable)
            return false;

        if(this.theDefaultVisible != that.theDefaultVisible)
            return false;

        if(this.pageColor == null)
        {
            if(that.pageColor != null)
                return false;
        }
        else if(!this.pageColor.equals(that.pageColor))
            return false;

        if(this.pageRotation != that.pageRotation)
            return false;

        if(this.pageFont == null)
        {
            if(that.pageFont != null)
                return false;
        }
        else if(!this.pageFont.matches(that.pageFont))
            return false;

        if(this.iconName == null)
        {
            if(that.iconName != null)
                return false;
        }
        else if(!this.iconName.equals(that.iconName))
            return false;

        if(this.stampName == null)
        {
            if(that.stampName != null)
                return false;
        }
        else if(!this.stampName.equals(that.stampName))
            return false;

        if(this.lineWidth != that.lineWidth)
            return false;

        if(this.borderColor == null)
        {
            if(that.borderColor != null)
                return false;
        }
        else if(!this.borderColor.equals(that.borderColor))
            return false;

        if(this.linkUrl == null)
        {
            if(that.linkUrl != null)
                return false;
        }
        else if(!this.linkUrl.equals(that.linkUrl))
            return false;

        if(this.linkTarget == null)
        {
            if(that.linkTarget != null)
                return false;
        }
        else if(!this.linkTarget.equals(that.linkTarget))
            return false;

        if(this.pageRichText == null)
        {
            if(that.pageRichText != null)
                return false;
        }
        else if(!this.pageRichText.equals(that.pageRichText))
            return false;

        if(this.pageText == null)
        {
            if(that.pageText != null)
                return false;
        }
        else if(!this.pageText.equals(that.pageText))
            return false;

        if(this.pageSubject == null)
        {
            if(that.pageSubject != null)
                return false;
        }
        else if(!this.pageSubject.equals(that.pageSubject))
            return false;

        if(this.pageAuthor == null)
        {
            if(that.pageAuthor != null)
                return false;
        }
        else if(!this.pageAuthor.equals(that.pageAuthor))
            return false;

        if(this.pageBorderWidth != that.pageBorderWidth)
            return false;

        if(this.highlighted != that.highlighted)
            return false;

        // Doubles go through GeneralUtil.sameDouble rather than ==.
        if(!GeneralUtil.sameDouble(this.opacity, that.opacity))
            return false;

        if(this.flagC != that.flagC)
            return false;

        if(this.flagD != that.flagD)
            return false;

        if(this.movable != that.movable)
            return false;

        if(this.resizable != that.resizable)
            return false;

        if(this.editable != that.editable)
            return false;

        if(this.selectable != that.selectable)
            return false;

        if(this.deletable != that.deletable)
            return false;

        if(this.printable != that.printable)
            return false;

        if(this.fileName == null)
        {
            if(that.fileName != null)
                return false;
        }
        else if(!this.fileName.equals(that.fileName))
            return false;

        if(this.zOrder != that.zOrder)
            return false;

        // From here the helper same applies the identical null-aware rule to the remaining
        // strings, colours and Boolean burn flags.
        if(!same(this.name, that.name) || !same(this.menuText, that.menuText) || !same(this.stampText, that.stampText)
            || !same(this.label, that.label) || !same(this.helpText, that.helpText) || !same(this.owner, that.owner)
            || !same(this.modifyPassword, that.modifyPassword) || !same(this.securityPassword, that.securityPassword)
            || !same(this.textPassword, that.textPassword))
            return false;

        if(!same(this.color, that.color) || !same(this.lineColor, that.lineColor) || !same(this.fillColor, that.fillColor)
            || !same(this.burn, that.burn) || !same(this.burnable, that.burnable))
            return false;

        // A null font matches only a null font; otherwise FontSpec.matches decides.
        if(this.font == null ? that.font != null : !this.font.matches(that.font))
            return false;

        // The integers here use ==, while scale goes through sameDouble.
        if(this.type != that.type || this.fontSize != that.fontSize || this.fontHeight != that.fontHeight
            || this.rotation != that.rotation || this.border != that.border || !GeneralUtil.sameDouble(this.scale, that.scale))
            return false;

        if(this.reverseRedact != that.reverseRedact || this.cutout != that.cutout || this.read != that.read
            || this.modify != that.modify || this.print != that.print || this.execute != that.execute
            || this.delete != that.delete || this.modifySecurity != that.modifySecurity)
            return false;

        return true;
    }

    /**
     * Two nulls are equal, a null never equals a non-null, and otherwise the equals of a decides.
     */
    private static boolean same(Object a, Object b)
    {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Hashes only identifier, pageIndex and zOrder, each of which equals also compares, so equal
     * objects get equal hashes.
     */
    public int hashCode()
    {
        // A null identifier contributes 0.
        int h = this.identifier == null ? 0 : this.identifier.hashCode();
        // Example: identifier null, pageIndex 2 and zOrder -1 give 0, then 31*0+2 = 2, then 31*2-1
        // = 61.
        h = 31 * h + this.pageIndex;
        h = 31 * h + this.zOrder;
        return h;
    }

    /**
     * Builds a new FontSpec on each call from the five statics; with their starting values it
     * passes arial, 84, true, false, false.
     */
    public static FontSpec createDefaultFont()
    {
        return new FontSpec(AnnotationSettings.defaultFontName, defaultFontSize,
        defaultFontBold, defaultFontItalic, defaultFontUnderline);
    }

	
}
