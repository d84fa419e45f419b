/*
 * Empty abstract base that DefinitionSource extends to implement Provider.
 */
package ji.conversation.model;

import ji.conversation.Provider;

public abstract class AbstractProvider implements Provider {
}
