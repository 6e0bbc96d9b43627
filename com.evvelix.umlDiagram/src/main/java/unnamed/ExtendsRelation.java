package unnamed;

/**
 * A class extending a class, or an interface extending an interface.
 */
public class ExtendsRelation extends Relation {

    private static final long serialVersionUID = 1L;

    public ExtendsRelation(Lifeline source, Lifeline target) {
        super(source, target);
    }
}
