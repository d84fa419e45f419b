/*
 * Empty options type; FileNetClient passes null for it, and createDocument never reads it.
 */
package ji.config;

public class PlaceholderOptions {

}
