/*
 * Implements Map over a private HashMap in which each name holds an ArrayList of values. put
 * appends instead of replacing, get returns the first value, and getAll exposes the full list,
 * while remove, values and entrySet hand out the lists themselves.
 */
package app.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MultiValueMap implements Map {

    private HashMap map = new HashMap();
	     
    public int size() {
        return this.map.size();
    }
    
    public boolean isEmpty() {
        return this.map.isEmpty();
    }
    
    public boolean containsKey(Object name) {
        return this.map.containsKey(name);
    }
    
    public boolean containsValue(Object value) {
        return this.map.containsValue(value);
    }

    public Object get(Object name) {
        Object values = null;
        Object value = this.map.get(name);
        
        // An absent name gives null here, and so does an empty list.
        if (value instanceof List) {
            List listValues = (List) value;
                
            if (!listValues.isEmpty()) {
                values = listValues.get(0);
            }
        } else {
            values = value;
        }
        
        return values;
    }
    
    public List getAll(Object name) {
        Object values = this.map.get(name);
        List result = null;
        
        // Returns the stored list itself, so changes to it change the map; an absent name gets a
        // fresh empty list that is not stored.
        if (values instanceof ArrayList) {
            result =  (ArrayList) values;
        } else {
            result = new ArrayList(1);
            
            if (values != null) {
                result.add(values);
            } 
        }
        
        return result;
    }
    
    public Object put(Object name, Object values) {
        ArrayList list = (ArrayList) this.map.get(name);
        
        // A null for a new name is ignored, but a null for an existing name is appended as an
        // element.
        if (list == null && values == null) {
            return null;
        }

        if (list == null) {
            list = new ArrayList();
            this.map.put(name, list);
        }

        // An Object[] is spread into separate values, so put("k", new String[]{"a","b"}) adds two,
        // while a List is stored as one element.
        if (values instanceof Object[]) {
            Object[] array = (Object[]) values;
            
            for (int i=0; i < array.length; ++i) {
                list.add(array[i]);
            } 
        } else {
            list.add(values);
        }
        
        return null;
    }
    
    public void addAll(Object name, List values) {
        for (Object val : values) {
            this.put(name, val);
        }
    }
    
    public Object remove(Object name) {
        // Returns the whole removed list, or null if the name was absent.
        return this.map.remove(name);
    }
    
    public void putAll(Map values) {
        Object value;
        
        for (Object nextKey : values.keySet()) {
            value = values.get(nextKey);
            
            if (value instanceof List) {
                for (Object listVal :(List) value) {
                    this.put(nextKey, listVal);
                }
            } else {
                this.put(nextKey, value);
            }
        }
    }
    
    public void clear() {
        this.map.clear();
    }
    
    public Set keySet() {
        return this.map.keySet();
    }
    
    public Collection values() {
        return this.map.values();
    }

    public Set entrySet() {
        return this.map.entrySet();
    }
    
    public String toString() {
        return this.map.toString();
    }    
}
