package unnamed;

import java.util.ArrayList;

/**
 * A lifeline of a sequence diagram: one class of the trace. Lifelines are
 * equal when their names are.
 */
public class Lifeline extends EditorSettings {

    private static final long serialVersionUID = 1L;

    private String name;

    private Class type;

    private MessageAnchor anchor;

    private boolean user;

    private boolean marked;

    private boolean active;

    SequenceDiagram diagram;

    private ArrayList outgoingRelations = new ArrayList();

    private ArrayList incomingRelations = new ArrayList();

    public Lifeline(String name) {
        this.name = name;
    }

    public Lifeline(Class type) {
        this(type.getName());
        this.type = type;
    }

    public Lifeline(String name, MessageAnchor anchor, boolean user) {
        this(name);
        this.anchor = anchor;
        this.user = user;
    }

    public String getName() {
        return name;
    }

    /** The name without its package. */
    public String getShortName() {
        return name.substring(name.lastIndexOf('.') + 1);
    }

    /** The class, for lifelines made from a Class; null otherwise. */
    public Class getType() {
        return type;
    }

    public boolean isServer() {
        return !user;
    }

    public void setUser(boolean user) {
        this.user = user;
    }

    public MessageAnchor getAnchor() {
        return anchor;
    }

    public void setAnchor(MessageAnchor anchor) {
        this.anchor = anchor;
    }

    /** The model of the lifeline's messages: its anchor. */
    public MessageAnchor getModel() {
        return anchor;
    }

    public void setDiagram(SequenceDiagram diagram) {
        this.diagram = diagram;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    /** A lifeline is locked while its diagram is. */
    public boolean isLocked() {
        return diagram != null && diagram.isLocked();
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void addOutgoingRelation(Relation relation) {
        outgoingRelations.add(relation);
    }

    public void addIncomingRelation(Relation relation) {
        incomingRelations.add(relation);
    }

    public void clearRelations() {
        outgoingRelations.clear();
        incomingRelations.clear();
    }

    public boolean equals(Object o) {
        return o instanceof Lifeline && name.equals(((Lifeline) o).name);
    }

    public int hashCode() {
        return name.hashCode();
    }
}
