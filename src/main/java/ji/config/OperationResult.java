/*
 * Contract for repository operation results: a success flag, a message, and a returned object.
 */
package ji.config;

public interface OperationResult {

	public boolean isSuccess();
	public void setSuccess(boolean success);

	public void setMessage(String message);
	
	public void setValue(Object value);
	public Object getValue();

}
