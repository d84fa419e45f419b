package ji.parser.xml;

import ji.parser.xml.type.jiTranslatableNode;

/**
 * A Helper to get formated text from a node.
 */
public class XmlNodes {
    
    public static String getNodeText(XmlNode node, String atr) {
        // instanceof is false for null, so a null node falls through to the null check. atr is
        // used only by translatable nodes; other nodes return their decoded value.
        if(node instanceof jiTranslatableNode) {
            return ((jiTranslatableNode) node).getTranslatedValue(atr);
        }
        if(node == null) {
            return null;
        }
        return node.getValue();
    }
    
}
