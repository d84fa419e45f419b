/*
 * A parameter whose value children are registered as jiEncValue, on top of the types the
 * jiParameter constructor registers.
 */
package ji.parser.xml.tag;

public class jiEncParameter extends jiParameter {

    private static final Object[][] childTypes = { { "value",
            new jiEncValue().getClass() }, };

    public jiEncParameter() {
        super();

        registerTagClasses(childTypes);
    }

    public boolean equals(Object obj) {
        return super.equals(obj);
    }
}
