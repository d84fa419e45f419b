/*
 * Holds a repository user's credentials, an optional UserContext and a JAAS flag.
 */
package ji.config;

import com.filenet.api.util.UserContext;

public class UserDetails implements ji.repository.RepositoryUser {
    public String user;
    public String password;
    public UserContext userContext;
    public boolean useJaas;
    
    public UserDetails(String user, String password) {
    	setCredentials(user, password);
    }
    
    
    /**
     * The password is masked with one asterisk per character, so its length still shows.
     */
    public String toString() {
        
        StringBuffer sb = new StringBuffer("jiCEUserDetails:  user=");
        sb.append(user).append("; pass=");
        if (password == null) {
            sb.append("<null>");
        } else { 
            for (int ii = 0; ii < password.length(); ii++) {
                sb.append("*");
            }
        }
        sb.append("; ").append(userContext);
        
        return sb.toString();
    }


	public void setCredentials(String user, String pass) {
		this.user = user;
		this.password = pass;
		// useJaas is true only when the password is exactly the string "useJAAS".
		this.useJaas = "useJAAS".equals(password);
	}


	/**
	 * Any other argument, including null, leaves the current context unchanged.
	 */
	public void setUserContext(Object context) {
		if (context instanceof UserContext) {
			this.userContext = (UserContext) context;
		}
	}   
    
}
