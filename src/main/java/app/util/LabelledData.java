/*
 * Holds one named string value with an optional label, index, translation code and key, and offers
 * typed readings of it. create builds an entry with -1 as both index and translation code, the
 * "none" marker.
 */
package app.util;

public class LabelledData {
    private String dataName = null;
    private String dataItem = null;
    private int translationCode = -1;
    private String translationKey = null;
    private String labelText = null;
    private int index = -1;
    
    public static LabelledData create(String dataName, String dataItem, String labelText) {
        return new LabelledData(dataName, dataItem, -1, -1, null, labelText);
    }
    
    public LabelledData(String dataName, String dataItem, int index, 
            int translationCode, String translationKey, 
            String labelText) {
        
        this.dataName = dataName;
        this.dataItem = dataItem;
        this.index = index;
        this.translationCode = translationCode;
        this.labelText = labelText;
        this.translationKey = translationKey;
    }
    
    public String getDataName() {
        return this.dataName;
    }
    
    /**
     * Only -1 means "no code", so 0 or any other negative code still counts as a label id.
     */
    public boolean hasLabelId() {
        return this.translationCode != -1;
    }
    
    public int getTranslationCode() {
        return this.translationCode;
    }
    
    public int getIndex() {
        return this.index;
    }
    
    public String getTranslationKey() {
        return this.translationKey;
    }

    public String getDataItem() {
        return this.dataItem;
    }
    
    public String getLabelText() {
        // Falls back to the raw data item when no label text was given.
        return labelText == null ? this.dataItem : this.labelText;
    }
    
    public boolean isTrue() {
        // Exact, case-sensitive match: "TRUE", "yes" or a null item all read as false.
        return "true".equals(this.dataItem);
    }
    
    public int asInt() {
        // Stays -1 when the item is not a decimal int, including null or "12.5", so callers get
        // the same -1 for a stored "-1" and for a failure.
        int result = -1;
        
        try {
            result = Integer.parseInt(dataItem);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        
        return result;
    }

    public String toString() {
        return "jiLabelledData ["
            + "dataName=" + dataName
            + ", dataItem=" + dataItem
            + ", translationCode=" + translationCode
            + ", translationKey=" + translationKey
            + ", labelText=" + labelText
        + "]";
    }

    public String describe() {
        return "[dataName=" + dataName
            + ", dataItem=" + dataItem
        + "]";
    }

}
