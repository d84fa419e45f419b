package ji.filter;

/**
 * Marks a filter that keeps per-session settings.
 */
public interface SettingsOwner
{
}
