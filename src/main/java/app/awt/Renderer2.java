package app.awt;

/**
 * The text substitutions an annotation host hands to the parser: a list of
 * app.annotate.Substitution entries, walked with cursor and read with get.
 */
public class Renderer2 extends ObjectList {

    public Renderer2(String name) {
        super(name);
    }
}
