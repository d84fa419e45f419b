/*
 * Holds parameter children and keeps an OrderedProperties map from each parameter's type to its
 * value for lookups. addChild records each typed parameter as it is added, and getValueMap builds
 * the map from the current children only if nothing has created it yet. The map stores values as
 * they were when recorded, so later edits to a parameter are not reflected.
 */
package ji.parser.xml.tag;

import java.util.Iterator;
import java.util.List;

import app.util.OrderedProperties;
import ji.parser.xml.XmlNode;

public class jiParameterList extends XmlNode {

    private static final long serialVersionUID = -5556562731004096739L;

    private static final Object[][] childTypes = { { "parameter",
            new jiParameter().getClass() }, };

    /**
     * Created lazily, either by the first typed parameter passed to addChild or by getValueMap;
     * null until then.
     */
    private OrderedProperties valueMap;

    public jiParameterList(String tag) {
        super(tag);

        registerTagClasses(childTypes);
    }

    public jiParameterList() {
        this("parameterList");
    }

    public boolean equals(Object obj) {
        // A parameter list does not comply with the rules used in xmlnode
        // for value and attribute comparison. This parameter list equals
        // given Object if obj is a parameterlist itself.
        return (obj instanceof jiParameterList);
    }

    @Override
    public synchronized void addChild(XmlNode node) {
        super.addChild(node);
        if (node instanceof jiParameter) {
            jiParameter parameter = (jiParameter) node;

            // Parameters without a type are kept as children but left out of the map.
            if (parameter.getType() != null) {
                if (valueMap == null) {
                    valueMap = new OrderedProperties(true);
                }

                valueMap.put(parameter.getType(), parameter.getParameterValue());
            }
        }
    }
    
    /**
     * Forces the map to exist so containsKey can run; the key is compared with parameter types.
     */
    public boolean hasValue(String key) {
        if (valueMap == null) {
            getValueMap();
        }
        return valueMap.containsKey(key);
    }

    /**
     * Built only while still null, from every parameter child in order; after that the same map is
     * returned and kept current only by addChild.
     */
    public OrderedProperties getValueMap() {
        if (valueMap == null) {
            valueMap = new OrderedProperties(true);

            List parameters = getChildrenNamed("parameter");
            jiParameter parameter = null;

            for (Iterator iterator = parameters.iterator(); iterator.hasNext();) {
                parameter = (jiParameter) iterator.next();

                valueMap.put(parameter.getType(), parameter.getParameterValue());
            }
        }
        return valueMap;
    }
}
