package ji.parser.xml;

/**
 * Listener told of each node when its end tag has been read; DocumentStreamer detaches a node the
 * listener does not accept.
 */
public interface XmlParser {

    public boolean accept(XmlNode node);
}
