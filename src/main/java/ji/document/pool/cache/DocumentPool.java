package ji.document.pool.cache;

import ji.pool.Pool;

/**
 * A pool of viewer documents shared by the applets of one virtual machine.
 * DocumentPoolFactory.GlobalDocumentPool is the one in use.
 */
public interface DocumentPool extends Pool
{
}
