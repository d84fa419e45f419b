package ji.conversation.control;

import ji.conversation.Marker;

/**
 * Marker used to indicate mandatory user input is required.
 */
public class UserInputRequiredException extends Exception implements Marker {
    /** Input status code; only 5, 6 and 8 are accepted. */
    private int status;

    private String fieldName;

    /**
     * Any status other than 5, 6 or 8 makes the constructor throw IllegalArgumentException, so no
     * instance holds another status.
     */
    public UserInputRequiredException(String fieldName, int status){
        super("User input required:  " + fieldName);
        this.fieldName=fieldName;
        this.status=status;
        if (this.status!=5 && this.status!=6 && this.status!=8){
            throw new IllegalArgumentException("Invalid input status: " + status + ".  Use statics MISSING, INVALID or INSUFFICIENT");
        }
    }

    public String getFieldName() {
        return fieldName;
    }
}
