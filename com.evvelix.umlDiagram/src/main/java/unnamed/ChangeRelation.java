package unnamed;

/**
 * A change of lifeline made by a message (caller to callee).
 */
public class ChangeRelation extends Relation {

    private static final long serialVersionUID = 1L;

    public ChangeRelation(Lifeline source, Lifeline target) {
        super(source, target);
    }
}
