/*
 * Specializes the multi-value map for LabelledData entries keyed by data name. Every reading goes
 * through getEntry, which takes the first value stored under the name and yields null unless it is
 * a LabelledData, so flag, number, list and display readings ignore extra values and values of
 * other types.
 */
package app.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class LabelledDataMap extends MultiValueMap {

    public LabelledDataMap() {
        super();
    }
    
    public LabelledData take(String dataName) {
        LabelledData data = this.getEntry(dataName);
        // Removes every value stored under the name, not just the returned first one.
        this.remove(dataName);
        return data;
    }
    
    public boolean getFlag(String dataName) {
        boolean result = false;
        LabelledData data = this.getEntry(dataName);
        
        if (data != null) {
            result = data.isTrue();
        }
         
        return result;
    }

    public int getNumber(String dataName) {
        // Gives -1 for a missing name, the same value LabelledData.asInt gives for unparsable
        // text.
        int result = -1;
        LabelledData data = this.getEntry(dataName);
        
        if (data != null) {
            result =  data.asInt();
        }
         
        return result;
    }

    public List getEntries() {
        List list = new ArrayList();
        LabelledData data = null;
        
        // Order follows the backing HashMap's key set, so it is unspecified and may differ from
        // insertion order.
        for (String dataName : (Set<String>) this.keySet()) {
            data = this.getEntry(dataName);
            
            if (data != null) {
                list.add(data);
            }
        }
        
        return list;
    }

    public LabelledData getEntry(String dataName) {
        LabelledData data = null;

        if (this.containsKey(dataName)) {
            Object value = this.get(dataName);

            if (value instanceof LabelledData) {
                data = (LabelledData) value;
            }
        }
        
        return data;
    }
    
    public String toDisplayString(String headerLabel) {
        StringBuffer buffer = new StringBuffer(headerLabel);
        LabelledData data = null;
        
        for (String dataName : (Set<String>) this.keySet()) {
            data = this.getEntry(dataName);
            
            if (data != null) {
                buffer.append("\n\t").append(data.describe());
            }
        }
        
        return buffer.toString();
    }
    
}
