package app.graphic;

/**
 * Graphics support an applet can hold for its viewer. The applet declares a field of this type
 * and nothing creates one yet, so it has no members.
 */
public class GraphicSupport
{
}
