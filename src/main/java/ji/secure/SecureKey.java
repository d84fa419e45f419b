package ji.secure;

/**
 * A key installed through TextUtil.setSecureKeys. The keys are only stored and handed back, so
 * the type has no members.
 */
public class SecureKey {
}
