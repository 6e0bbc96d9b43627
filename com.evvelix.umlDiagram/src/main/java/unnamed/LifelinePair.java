package unnamed;

/**
 * The user and server lifelines sharing one anchor: a model child of the
 * diagram's edit part.
 */
public class LifelinePair {

    private Lifeline first;

    private Lifeline second;

    private SequenceDiagram diagram;

    public LifelinePair(Lifeline first, Lifeline second, SequenceDiagram diagram) {
        this.first = first;
        this.second = second;
        this.diagram = diagram;
    }

    public Lifeline getFirst() {
        return first;
    }
}
