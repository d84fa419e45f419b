/*
 * Tracks a consumed flag, an index and a count of potential questions. reset zeroes all three and
 * also runs from the constructor.
 */
package ji.conversation.model;

public class QuestionData {

    private boolean consumed = false;
    private int index = 0;
    private int potentialQuestionCount = 0;

    public QuestionData() {
        reset();
    }

    public void reset() {
        consumed = false;
        index = 0;
        potentialQuestionCount = 0;
    }

    public boolean getConsumed() {
        return consumed;
    }

    public void setConsumed(boolean consumed) {
        this.consumed = consumed;
    }

    public void incrementIndex() {
        ++index;
    }

    public void incrementPotentialQuestionCount() {
        ++potentialQuestionCount;
    }

    /**
     * True when no potential questions were counted, or when some were and incrementIndex has run
     * at least once. For example, a count of 2 with index 0 gives false.
     */
    public boolean isAvailable() {
        return (potentialQuestionCount == 0) || ((potentialQuestionCount > 0) && (index > 0));
    }

    @Override
    public String toString() {
        return "QuestionData [consumed=" + consumed + ", index=" + index + ", potentialQuestionCount=" + potentialQuestionCount + "]";
    }
}
