/*
 * A parameter list tagged documentParameter whose parameter children are jiEncParameter nodes.
 */
package ji.parser.xml.tag;

public class jiDocumentParameterNode extends jiParameterList {

    private static final long serialVersionUID = -3599902516833911826L;

    private static final Object[][] childTypes = {
            { "parameter", new jiEncParameter().getClass() }, };

    public jiDocumentParameterNode() {
        super("documentParameter");
        registerTagClasses(childTypes);
    }

    /**
     * Name and value are set before addChild so the list's value map records both; exceptions from
     * setName or setParameterValue propagate.
     */
    public void addParameter(String key, String value) throws Exception {
        jiEncParameter parameter = new jiEncParameter();
        parameter.setName(key);
        parameter.setParameterValue(value);

        addChild(parameter);
    }
}
