package unnamed;

import java.io.Serializable;

/**
 * A relation from a source lifeline to a target lifeline. Two relations are
 * equal when they are of the same kind and join equal lifelines.
 */
public class Relation implements Serializable {

    private static final long serialVersionUID = 1L;

    private Lifeline source;

    private Lifeline target;

    public Relation(Lifeline source, Lifeline target) {
        this.source = source;
        this.target = target;
    }

    public Lifeline getSource() {
        return source;
    }

    public void setSource(Lifeline source) {
        this.source = source;
    }

    public Lifeline getTarget() {
        return target;
    }

    public void setTarget(Lifeline target) {
        this.target = target;
    }

    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        Relation r = (Relation) o;
        return source.equals(r.source) && target.equals(r.target);
    }

    public int hashCode() {
        return source.hashCode() * 31 + target.hashCode();
    }
}
