package unnamed;

/**
 * A class implementing an interface.
 */
public class ImplementsRelation extends Relation {

    private static final long serialVersionUID = 1L;

    public ImplementsRelation(Lifeline source, Lifeline target) {
        super(source, target);
    }
}
