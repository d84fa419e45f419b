/*
 * Holds one connection to the content engine and resolves its domain and object stores. The
 * constructor creates a fresh UserContext when both user and password are given, and otherwise
 * reuses the thread's current one. login must run before fetchObjectStore, because domain stays
 * null until then. login installs the context on the current thread and may push a JAAS subject;
 * logout pops it only in that case.
 */
package ji.config;

import com.filenet.api.collection.ObjectStoreSet;
import com.filenet.api.core.Connection;
import com.filenet.api.core.Domain;
import com.filenet.api.core.Factory;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.util.UserContext;

import java.util.Vector;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

public class FileNetSession {

	private Connection connection = null;
	private Domain domain;
	private String domainName;
	private ObjectStoreSet objectStores;
    private Vector cachedStores;
	private boolean connected;
	private UserContext userContext;
	private String user;
	private String password;
    private boolean subjectPushed;

	/**
	 * domainName is overwritten with the fetched domain's name during login.
	 */
	public FileNetSession(String user, String password, String domainName) {
        if (user != null && password != null) {
            userContext = new UserContext();
        } else {
            userContext = UserContext.get();
        }
		this.domain = null;
		this.user = user;
		this.password = password;
		this.domainName = domainName;
		this.objectStores = null;
		this.cachedStores = new Vector();
		this.connected = false;
        this.subjectPushed = false;
	}

	public void login(UserDetails ud, String jaas, String uri, boolean multiLogins) throws LoginException {
        connection = Factory.Connection.getConnection(uri);
        UserContext.set(userContext);

        // A subject is pushed only when the context has none and multiLogins is false, using the
        // credentials in ud.
        if (userContext.getSubject() == null && ! multiLogins) {
            Subject subject = UserContext.createSubject(connection, ud.user, ud.password, jaas);
            userContext.pushSubject(subject);
            subjectPushed = true;
        }

        domain = fetchDomain();
        domainName = domain.get_Name();
		objectStores = fetchObjectStores();
		connection.getConnectionType();

		// Set last, so any exception above leaves the session disconnected.
		connected = true;
	}

    public Domain fetchDomain() {
    	domain = Factory.Domain.fetchInstance(connection, null, null);
		return domain;
	}

	public ObjectStoreSet fetchObjectStores() {
		objectStores = domain.get_ObjectStores();
		return objectStores;
	}

	public boolean isConnected() {
		return connected;
	}

	public ObjectStore fetchObjectStore(String objectStoreName) {
        return Factory.ObjectStore.fetchInstance(domain, objectStoreName, null);
	}

    public void logout() throws LoginException {
        if (userContext != null) {
            if (subjectPushed) {
                userContext.popSubject();
            }
        }
    }

}
