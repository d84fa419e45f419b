package valritor.io;

/**
 * Type of GeneralUtil's ioContext slot. The slot is only declared, so the type has no members.
 */
public class IoContext {
}
