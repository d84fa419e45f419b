package ji.parser.xml;

/**
 * Marks an object that holds a value; XmlNode is one. It declares no members.
 */
public interface ValueHolder {
}
