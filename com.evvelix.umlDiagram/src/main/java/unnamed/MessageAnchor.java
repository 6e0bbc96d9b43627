package unnamed;

import java.util.ArrayList;

/**
 * The point of a lifeline that messages start from and end at. It keeps the
 * lifeline's messages in trace order.
 */
public class MessageAnchor extends EditorSettings {

    private static final long serialVersionUID = 1L;

    Lifeline lifeline;

    private ArrayList lifelines = new ArrayList();

    private ArrayList messages = new ArrayList();

    private ArrayList outgoing = new ArrayList();

    private ArrayList incoming = new ArrayList();

    private IndexRange range;

    public MessageAnchor(Lifeline lifeline) {
        this.lifeline = lifeline;
        lifelines.add(lifeline);
    }

    /** Adds a lifeline that shares this anchor. */
    public void addLifeline(Lifeline lifeline) {
        lifelines.add(lifeline);
    }

    public void addOutgoingMessage(DiagramNode node) {
        outgoing.add(node);
        messages.add(node);
    }

    public void addIncomingMessage(DiagramNode node) {
        incoming.add(node);
        // a self call is already there as an outgoing message
        if (messages.isEmpty() || messages.get(messages.size() - 1) != node) {
            messages.add(node);
        }
    }

    /** Every message starting or ending here, in trace order. */
    public ArrayList getMessages() {
        return messages;
    }

    /** The returns ending here. */
    public ArrayList getReturnMessages() {
        return select(incoming, true);
    }

    public ArrayList getOutgoingCalls() {
        return select(outgoing, false);
    }

    public ArrayList getIncomingCalls() {
        return select(incoming, false);
    }

    public ArrayList getOutgoingReturns() {
        return select(outgoing, true);
    }

    private static ArrayList select(ArrayList nodes, boolean returns) {
        ArrayList selected = new ArrayList();
        for (int i = 0; i < nodes.size(); i++) {
            DiagramNode node = (DiagramNode) nodes.get(i);
            if (node.isReturnCall() == returns) {
                selected.add(node);
            }
        }
        return selected;
    }

    public void clearRange() {
        range = null;
    }

    public void setRange(IndexRange range) {
        this.range = range;
    }
}
