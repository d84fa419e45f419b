package valritor.util;

/**
 * Status object handed to a resource load with the request.
 */
public class LoadStatus{
}
