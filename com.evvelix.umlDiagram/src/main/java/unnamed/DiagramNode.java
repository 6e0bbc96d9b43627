/*
 * Carries one message as the diagram shows it: the join point data copied from the trace, the two
 * anchors it runs between, and view state such as visibility, selection and marking. Direction is
 * derived from returnCall. For a call the start anchor belongs to the caller, and for a return the
 * end anchor does, so the source and target accessors swap roles. Once setMatchingNode has linked
 * the pair, a return reports the call id and order of its call, which ties both halves together.
 */
package unnamed;

import java.util.ArrayList;

/**
 * A message of a sequence diagram: one call or return join point, drawn from
 * its start anchor to its end anchor. A call and its return are linked as
 * matching nodes.
 */
public class DiagramNode extends EditorSettings {

    private static final long serialVersionUID = 1L;

    private boolean returnCall;

    private boolean topToBottom;

    private boolean selfCall;

    private MessageAnchor startAnchor;

    private MessageAnchor endAnchor;

    private long index;

    private int callCode;

    private String uniqueCallCode;

    private long threadId;

    private String sourceLocation;

    private String withinType;

    private String callSignature;

    /**
     * setupIndex and tearDownIndex bound a message's span. getChildren compares a nested call's
     * setupIndex with the tearDownIndex of that call's return.
     */
    private int setupIndex;

    private int tearDownIndex;

    private Object thisInstance;

    private Object targetInstance;

    private long startTime;

    private long endTime;

    private int loopCount;

    private DiagramNode matchingNode;

    private MultiPartCommand childCommand;

    private boolean visible = true;

    private boolean selected;

    private boolean highlighted;

    private boolean marked;

    private boolean permanent;

    public DiagramNode(boolean returnCall, boolean topToBottom, boolean selfCall, MessageAnchor startAnchor,
            MessageAnchor endAnchor, long index, int callCode, String uniqueCallCode, long threadId,
            String sourceLocation, String withinType, String callSignature, int setupIndex, int tearDownIndex,
            Object thisInstance, Object targetInstance) {
        this.returnCall = returnCall;
        this.topToBottom = topToBottom;
        this.selfCall = selfCall;
        this.startAnchor = startAnchor;
        this.endAnchor = endAnchor;
        this.index = index;
        this.callCode = callCode;
        this.uniqueCallCode = uniqueCallCode;
        this.threadId = threadId;
        this.sourceLocation = sourceLocation;
        this.withinType = withinType;
        this.callSignature = callSignature;
        this.setupIndex = setupIndex;
        this.tearDownIndex = tearDownIndex;
        this.thisInstance = thisInstance;
        this.targetInstance = targetInstance;
    }

    public boolean isReturnCall() {
        return returnCall;
    }

    public long getIndex() {
        return index;
    }

    /** The same for a call and its return. */
    public int getCallId() {
        // Before its call is linked, a return falls back to its own call code.
        return returnCall && matchingNode != null ? matchingNode.callCode : callCode;
    }

    public int getSetupIndex() {
        return setupIndex;
    }

    public int getTearDownIndex() {
        return tearDownIndex;
    }

    /** The position of the call: the same for a call and its return. */
    public long getOrder() {
        // Uses the call's setupIndex, so a linked call and its return sort under the same key.
        return returnCall && matchingNode != null ? matchingNode.setupIndex : setupIndex;
    }

    public String getCallSignature() {
        return callSignature;
    }

    /** The method name of a signature such as "void a.B.m(int, String)". */
    public String getMethodName() {
        // For "void a.B.m(int, String)" the head is "void a.B.m". Its last dot is at index 8 and
        // its last space at 4, so the name starts at 9 and is "m". Without a parenthesis, the
        // whole signature is the head.
        String head = callSignature.substring(0, paren());
        return head.substring(Math.max(head.lastIndexOf('.'), head.lastIndexOf(' ')) + 1);
    }

    /** The parameter list of the signature, with its parentheses. */
    public String getSignature() {
        // With no parenthesis, paren returns the length, so this gives an empty string.
        return callSignature.substring(paren());
    }

    public String[] getParameterTypes() {
        String params = getSignature();
        // Strips the outer parentheses, so "(int, String)" becomes "int, String". Anything shorter
        // than two characters counts as having no parameters.
        params = params.length() < 2 ? "" : params.substring(1, params.length() - 1).trim();
        // An empty list returns an empty array instead of the single blank entry that split would
        // give.
        if (params.length() == 0) {
            return new String[0];
        }
        String[] types = params.split(",");
        for (int i = 0; i < types.length; i++) {
            types[i] = types[i].trim();
        }
        return types;
    }

    private int paren() {
        int paren = callSignature.indexOf('(');
        return paren < 0 ? callSignature.length() : paren;
    }

    /** The class of the called method. */
    public String getClassName() {
        return getTarget().getName();
    }

    public String getCallerClassName() {
        return getSource().getName();
    }

    /** Messages with the same key repeat one call (or one return). */
    public String getMessageKey() {
        // The boolean prefix keeps a call and its return apart even though both share one
        // uniqueCallCode.
        return returnCall + uniqueCallCode;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /** The duration of the call. */
    public long getTime() {
        // Both times default to 0, so the result stays 0 until the setters are called.
        return endTime - startTime;
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    public DiagramNode getMatchingNode() {
        return matchingNode;
    }

    public void setMatchingNode(DiagramNode matchingNode) {
        this.matchingNode = matchingNode;
    }

    /** The anchor of the called lifeline, whose activation the message belongs to. */
    public MessageAnchor getAnchor() {
        // For a call this is the end anchor, and for a return the start anchor, because a return
        // runs from the called lifeline back to the caller.
        return returnCall ? startAnchor : endAnchor;
    }

    public Lifeline getStartLifeline() {
        return startAnchor.lifeline;
    }

    public Lifeline getEndLifeline() {
        return endAnchor.lifeline;
    }

    /** The calling lifeline. */
    public Lifeline getSource() {
        return returnCall ? getEndLifeline() : getStartLifeline();
    }

    /** The called lifeline. */
    public Lifeline getTarget() {
        return returnCall ? getStartLifeline() : getEndLifeline();
    }

    /**
     * Moves whichever anchor holds the caller for this direction, so a return still points back to
     * the new source.
     */
    public void setSource(Lifeline source) {
        if (returnCall) {
            endAnchor = source.getAnchor();
        } else {
            startAnchor = source.getAnchor();
        }
    }

    public void setTarget(Lifeline target) {
        if (returnCall) {
            startAnchor = target.getAnchor();
        } else {
            endAnchor = target.getAnchor();
        }
    }

    /** Makes the caller the called lifeline too. */
    public void makeSelfCall() {
        selfCall = true;
        // Only the target anchor is moved, which for a return is the start anchor. The caller's
        // anchor stays as it was.
        setTarget(getSource());
    }

    public SequenceDiagram getDiagram() {
        // Reached through the start lifeline, so startAnchor must already be set.
        return startAnchor.lifeline.diagram;
    }

    /**
     * The visible calls nested directly between this call and its return.
     */
    public DiagramNode[] getChildren() {
        ArrayList children = new ArrayList();
        // A message with no matching node gets an empty array.
        if (matchingNode != null) {
            DiagramNode[] nested = getDiagram().getMessagesBetween(this);
            int end = -1;
            for (int i = 0; i < nested.length; i++) {
                DiagramNode node = nested[i];
                // Keeps only calls that start after the end of the last kept one, so calls nested
                // deeper are skipped. For example, with nested calls at setupIndex 3 (return
                // tearDownIndex 6), 4 and 7: call 3 is kept and end becomes 6, 4 is skipped, and 7
                // is kept.
                if (!node.returnCall && node.setupIndex > end) {
                    children.add(node);
                    // A call without a return ends at its own setupIndex, so it covers nothing
                    // beyond itself.
                    end = node.matchingNode == null ? node.setupIndex : node.matchingNode.tearDownIndex;
                }
            }
        }
        return (DiagramNode[]) children.toArray(new DiagramNode[children.size()]);
    }

    public MultiPartCommand getChildCommand() {
        return childCommand;
    }

    public void setChildCommand(MultiPartCommand childCommand) {
        this.childCommand = childCommand;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isHidden() {
        return !visible;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    /**
     * Selectability follows visibility alone. Highlighted and marked states do not affect it.
     */
    public boolean isSelectable() {
        return visible;
    }

    /** A call that has its return. */
    public boolean isLinked() {
        // True only on the call half of a linked pair, while isAttached is true on both halves.
        return !returnCall && matchingNode != null;
    }

    public boolean isAttached() {
        return matchingNode != null;
    }

    public boolean isPermanent() {
        return permanent;
    }
}
