package valritor.util;

/**
 * Status object handed to a resource load or to Decoder.decode. It is a LoadStatus, so both
 * kinds go through the same parameter of a load.
 */
public class AnnotationManager extends LoadStatus{
}
