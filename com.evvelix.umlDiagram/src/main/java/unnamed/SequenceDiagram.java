package unnamed;

import com.evvelix.aspect.ISequenceDataJoinPoint;
import com.evvelix.aspect.ISequenceJoinPoint;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.graphics.Color;

/**
 * The SequenceDiagram class serves as an internal representation of a sequence
 * diagram. The SequenceDiagram class contains all the lifelines and diagram
 * nodes available for displaying the diagram. It also provides a means for the
 * layout store of the diagram to be converted to a byte array.
 */
@SuppressWarnings({ "all", "unchecked", "cast" })
public class SequenceDiagram extends EditorSettings {

    private static final long serialVersionUID = 1L;

    private List joinPoints;

    private ArrayList lifelines = new ArrayList();

    private ArrayList messages = new ArrayList();

    private boolean dataJoinPoints = false;

    private ArrayList relations = new ArrayList();

    private LayoutStore layoutStore = new LayoutStore();

    private String diagramName;

    private boolean loaded;

    private boolean expanded;

    private boolean simplified;

    private boolean collapsed;

    private boolean reversed;

    private boolean locked;

    private transient HashMap colorCache = new HashMap();

    private transient ArrayList colorPool = new ArrayList();

    private boolean autoLayout = true;

    private HashMap properties = new HashMap();

    private String rootName;

    private String typeName;

    private String packageName;

    private boolean hidden = false;

    private boolean highlighted = false;

    private boolean cachingEnabled = false;

    private ArrayList cachedMessages = new ArrayList();

    public static int count;

    private static String[] STRINGS;

    // The strings of this class are stored XOR-encoded.
    static {
        String[] encoded = { "", "", "", "", "", "", "", "", "" };
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            decoded[n] = decode(encoded[n]);
        }
        STRINGS = decoded;
    }

    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 49;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 105;
                    break;
                default:
                    key = 30;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Set whether the visible messages of this sequence diagram are cached.
     * Enabling the cache clears the cached messages.
     * 
     * @param enabled
     */
    public void setCachingEnabled(boolean enabled) {
        cachingEnabled = enabled;
        if (cachingEnabled) {
            cachedMessages.clear();
        }
    }

    public SequenceDiagram() {
        super();
        if (EditorSettings.flag) {
            count++;
        }
    }

    public SequenceDiagram(List joinPoints) {
        super();
        this.joinPoints = joinPoints;
        if (count != 0) {
            EditorSettings.flag = !EditorSettings.flag;
        }
    }

    /**
     * Returns the list of join points associated with this sequence diagram.
     * 
     * @return the list of join points
     */
    public List getJoinPoints() {
        return joinPoints;
    }

    /**
     * Retrieve the list of lifeline pairs in this sequence diagram. Each
     * lifeline that has an anchor is paired with a new lifeline of the same
     * name sharing that anchor.
     * 
     * @param useServer
     *            true to only pair lifelines that are server lifelines
     * @return the list of LifelinePair objects
     */
    public ArrayList getPairs(boolean useServer) {
        ArrayList pairs = new ArrayList();
        for (int i = 0; i < lifelines.size(); i++) {
            Lifeline lifeline = (Lifeline) lifelines.get(i);
            if (!useServer || lifeline.isServer()) {
                MessageAnchor anchor = lifeline.getAnchor();
                if (anchor != null) {
                    Lifeline user = new Lifeline(lifeline.getName(), anchor, true);
                    anchor.addLifeline(user);
                    Lifeline server = lifeline;
                    server.setUser(false);
                    pairs.add(new LifelinePair(user, server, this));
                }
            }
        }
        return pairs;
    }

    private void addRelation(Relation relation) {
        boolean containsRelation = relations.contains(relation);
        if (!containsRelation) {
            relations.add(relation);
            relation.getSource().addOutgoingRelation(relation);
            relation.getTarget().addIncomingRelation(relation);
        } else {
            int index = relations.indexOf(relation);
            Relation old = (Relation) relations.get(index);
            old.setTarget(relation.getTarget());
            old.setSource(relation.getSource());
            old.getSource().addOutgoingRelation(old);
            old.getTarget().addIncomingRelation(old);
        }
    }

    /**
     * Add a lifeline to this sequence diagram and add a message anchor to the
     * lifeline so that is can see what messages it is connected to.
     * 
     * @param lifeline
     *            the lifeline to add
     */
    public void addLifeline(Lifeline lifeline) {
        lifelines.add(lifeline);
        MessageAnchor anchor = new MessageAnchor(lifeline);
        lifeline.setAnchor(anchor);
        lifeline.setDiagram(this);
    }

    /**
     * Retrieve a list of all lifelines currently in this sequence diagram.
     * 
     * @return the list of lifelines
     */
    public ArrayList getLifelines() {
        return lifelines;
    }

    /**
     * Get the lifeline in this sequence diagram corresponding to the given
     * name.
     * 
     * @param name
     *            the lifeline's name
     * @return the lifeline if it is found, null if not
     */
    public Lifeline getLifeline(String name) {
        Lifeline found = null;
        int index = lifelines.indexOf(new Lifeline(name));
        if (index != -1) {
            found = (Lifeline) lifelines.get(index);
        }
        return found;
    }

    /**
     * Retrieve a list of lifelines in this diagram with the given short name.
     * 
     * @param name
     *            the name of the lifeline
     * @return a list of all lifelines that are matched
     */
    public ArrayList getLifelinesNamed(String name) {
        ArrayList found = new ArrayList();
        for (int i = 0; i < lifelines.size(); i++) {
            Lifeline lifeline = (Lifeline) lifelines.get(i);
            String lName = lifeline.getShortName();
            if (name.equals(lName)) {
                found.add(lifeline);
            }
        }
        return found;
    }

    /**
     * Get all lifelines in this diagram that start with the given prefix.
     * 
     * @param prefix
     *            the prefix to search for
     * @return a list of all lifelines that match the given prefix
     */
    public ArrayList getLifelinesStartingWith(String prefix) {
        ArrayList found = new ArrayList();
        for (int i = 0; i < lifelines.size(); i++) {
            Lifeline lifeline = (Lifeline) lifelines.get(i);
            String lName = lifeline.getShortName();
            if (lName.startsWith(prefix)) {
                found.add(lifeline);
            }
        }
        return found;
    }

    /**
     * Retrieve a list of all the visible diagram nodes that represent the
     * messages contained by this sequence diagram.
     * 
     * @return the list of visible diagram nodes
     */
    public final ArrayList getVisibleMessages() {
        ArrayList msgs = cachingEnabled ? cachedMessages : getEnabledMessages();
        if (cachingEnabled) {
            if (msgs.isEmpty()) {
                cachedMessages = getEnabledMessages();
            }
            msgs = cachedMessages;
        }
        return msgs;
    }

    private ArrayList getEnabledMessages() {
        ArrayList enabled = new ArrayList();
        int i = 0;
        while (i < messages.size()) {
            DiagramNode node = (DiagramNode) messages.get(i);
            if (node.isVisible()) {
                enabled.add(node);
            }
            i++;
        }
        return enabled;
    }

    /**
     * Retrieve a list of the join points that match the visible diagram nodes
     * of this sequence diagram.
     * 
     * @return the list of matching join points
     */
    public final ArrayList getMatchingJoinPoints() {
        ArrayList nodes = getVisibleMessages();
        ArrayList matchingJoinPoints = new ArrayList();
        for (int i = 0; i < nodes.size(); i++) {
            DiagramNode node = (DiagramNode) nodes.get(i);
            for (int j = 0; j < joinPoints.size(); j++) {
                ISequenceJoinPoint jp = (ISequenceJoinPoint) joinPoints.get(j);
                if (node.getIndex() == jp.getIndex()) {
                    matchingJoinPoints.add(jp);
                    break;
                }
            }
        }
        return matchingJoinPoints;
    }

    /**
     * Retrieve all messages in this sequence diagram that are not hidden and
     * are selected, highlighted or marked.
     * 
     * @return an array of DiagramNode objects
     */
    public DiagramNode[] getSelectedMessages() {
        ArrayList selectedMessages = new ArrayList();
        for (int i = 0; i < messages.size(); i++) {
            DiagramNode node = (DiagramNode) messages.get(i);
            if (!node.isHidden()) {
                boolean selected = node.isSelected();
                if (selected || node.isHighlighted()) {
                    selectedMessages.add(node);
                } else if (node.isMarked()) {
                    selectedMessages.add(node);
                }
            }
        }
        return (DiagramNode[]) selectedMessages.toArray(new DiagramNode[selectedMessages.size()]);
    }

    public DiagramNode[] getMessagesWithPrefix() {
        ArrayList selectedMessages = new ArrayList();
        for (int i = 0; i < messages.size(); i++) {
            DiagramNode node = (DiagramNode) messages.get(i);
            if (!node.isHidden()) {
                if (node.getMethodName().startsWith(STRINGS[4])) {
                    selectedMessages.add(node);
                }
            }
        }
        return (DiagramNode[]) selectedMessages.toArray(new DiagramNode[selectedMessages.size()]);
    }

    /**
     * Clear the simplified state of the sequence diagram and fire a change.
     */
    public void resetSimplified() {
        simplified = false;
        firePropertyChange(STRINGS[3], null, null);
    }

    /**
     * Fire an update of the sequence diagram.
     */
    public void fireUpdate() {
        firePropertyChange(STRINGS[6], null, null);
    }

    /**
     * Fire a refresh of the sequence diagram.
     */
    public void fireRefresh() {
        firePropertyChange(STRINGS[7], null, null);
    }

    /**
     * Rebuild the relations of the sequence diagram and fire a change.
     */
    public void simplifyAndFire() {
        refreshRelations();
        firePropertyChange(STRINGS[5], null, null);
    }

    /**
     * Fire a change to the relations in the sequence diagram.
     */
    public void fireRelationChange() {
        refreshRelations();
        firePropertyChange(STRINGS[2], null, null);
    }

    private void refreshRelations() {
        rebuildRelations();
        simplified = false;
    }

    private void rebuildRelations() {
        int i = 0;
        while (i < relations.size()) {
            Relation relation = (Relation) relations.get(i);
            relation.getSource().clearRelations();
            relation.getTarget().clearRelations();
            i++;
        }
        relations.clear();
        ArrayList nodes = getVisibleMessages();
        for (int j = 0; j < nodes.size(); j++) {
            DiagramNode node = (DiagramNode) nodes.get(j);
            Lifeline start = node.isReturnCall() ? node.getEndLifeline() : node.getStartLifeline();
            Lifeline end = node.isReturnCall() ? node.getStartLifeline() : node.getEndLifeline();
            if (!start.equals(end)) {
                addRelation(new ChangeRelation(start, end));
            }
        }
    }

    /**
     * Create the sequence diagram's internal message representation: one
     * diagram node per join point, connected to the anchors of its lifelines,
     * with each return linked to its matching call.
     */
    public void buildMessages() {
        messages.clear();
        cachedMessages.clear();
        if (joinPoints.size() > 0) {
            if (joinPoints.get(0) instanceof ISequenceDataJoinPoint) dataJoinPoints = true;
        }
        Stack stack = new Stack();
        for (int i = 0; i < joinPoints.size(); i++) {
            ISequenceJoinPoint jp = (ISequenceJoinPoint) joinPoints.get(i);
            int start = lifelines.indexOf(new Lifeline(jp.getThisClass()));
            int end = lifelines.indexOf(new Lifeline(jp.getTargetClass()));
            Lifeline lStart = (Lifeline) lifelines.get(start);
            Lifeline lEnd = (Lifeline) lifelines.get(end);
            boolean returnCall = jp.isReturnCall();
            boolean topToBottom = start <= end;
            if (returnCall) topToBottom = !topToBottom;
            MessageAnchor startAnchor = returnCall ? lEnd.getAnchor() : lStart.getAnchor();
            MessageAnchor endAnchor = returnCall ? lStart.getAnchor() : lEnd.getAnchor();
            int setupIndex = -1;
            int tearDownIndex = -1;
            if (returnCall) {
                tearDownIndex = messages.size();
            } else {
                setupIndex = messages.size();
            }
            DiagramNode node = null;
            if (dataJoinPoints) {
                ISequenceDataJoinPoint dataJoinPoint = (ISequenceDataJoinPoint) jp;
                node = new DiagramNode(returnCall, topToBottom, jp.isSelfCall(), startAnchor, endAnchor, jp.getIndex(), jp.hashCode(), jp.getUniqueCallCode(), jp.getThreadId(), jp.getSourceLocation(), jp.getWithinType(), jp.getCallSignature(), setupIndex, tearDownIndex, dataJoinPoint.getThisInstance(), dataJoinPoint.getTargetInstance());
            } else {
                node = new DiagramNode(returnCall, topToBottom, jp.isSelfCall(), startAnchor, endAnchor, jp.getIndex(), jp.hashCode(), jp.getUniqueCallCode(), jp.getThreadId(), jp.getSourceLocation(), jp.getWithinType(), jp.getCallSignature(), setupIndex, tearDownIndex, null, null);
            }
            node.setStartTime(jp.getStartTime());
            node.setEndTime(jp.getEndTime());
            node.setLoopCount(jp.getNumberOfTimesCalledInLoop());
            startAnchor.addOutgoingMessage(node);
            endAnchor.addIncomingMessage(node);
            if (!returnCall) {
                if (jp.getMatchingJoinPoint() != null) {
                    stack.push(node);
                }
            }
            if (returnCall) {
                DiagramNode parentNode = (DiagramNode) stack.pop();
                parentNode.setMatchingNode(node);
                node.setMatchingNode(parentNode);
            }
            messages.add(node);
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setAutoCollapse(boolean value) {

    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Clear the simplified state of the sequence diagram.
     */
    public void reset() {
        simplified = false;
        resetSimplified();
    }

    /**
     * Mark the sequence diagram as simplified and give the anchor of each
     * visible return message the index range of that message.
     */
    public void simplify() {

        simplified = true;

        // walk through visible messages and build list of anchors whose range
        // is set
        ArrayList visibleMessages = getVisibleMessages();
        for (int i = 0; i < visibleMessages.size(); i++) {
            DiagramNode node = (DiagramNode) visibleMessages.get(i);
            if (node.isReturnCall()) {
                node.getAnchor().clearRange();
            }
        }
        ArrayList collapsedAnchors = new ArrayList();
        for (int i = 0; i < visibleMessages.size(); i++) {
            DiagramNode node = (DiagramNode) visibleMessages.get(i);
            if (node.isReturnCall()) {
                int setup = firstIndexOf(node);
                int teardown = lastIndexOf(node);
                IndexRange range = new IndexRange(setup, teardown);
                node.getAnchor().setRange(range);
                collapsedAnchors.add(node.getAnchor());
            }
        }
        for (int i = 0; i < collapsedAnchors.size(); i++) {
            MessageAnchor anchor = (MessageAnchor) collapsedAnchors.get(i);
            anchor.firePropertyChange(STRINGS[8], null, null);
        }
    }

    /**
     * Get the index of the given node among the visible messages. A message
     * matches when it has the same call id and the same return state.
     * 
     * @param node
     *            the node whose index we want to find
     * @return the index of the message in the array, or 0 if not found
     */
    public int indexOfMessage(DiagramNode node) {
        ArrayList messages = getVisibleMessages();
        for (int i = 0; i < messages.size(); i++) {
            DiagramNode cNode = (DiagramNode) messages.get(i);
            if (node.getCallId() == cNode.getCallId() && cNode.isReturnCall() == node.isReturnCall()) {
                return i;
            }
        }
        return 0;
    }

    private int firstIndexOf(DiagramNode node) {
        ArrayList messages = getVisibleMessages();
        for (int i = 0; i < messages.size(); i++) {
            DiagramNode cNode = (DiagramNode) messages.get(i);
            if (node.getCallId() == cNode.getCallId()) {
                return i;
            }
        }
        return -1;
    }

    private int lastIndexOf(DiagramNode node) {
        ArrayList messages = getVisibleMessages();
        for (int i = messages.size() - 1; i >= 0; i--) {
            DiagramNode cNode = (DiagramNode) messages.get(i);
            if (node.getCallId() == cNode.getCallId()) {
                return i;
            }
        }
        return -1;
    }

    private int getStartIndex(DiagramNode node) {
        return node.isReturnCall() ? node.getMatchingNode().getSetupIndex() : node.getSetupIndex();
    }

    private int getEndIndex(DiagramNode node) {
        return node.isReturnCall() ? node.getTearDownIndex() : node.getMatchingNode() == null ? node.getSetupIndex() : node.getMatchingNode().getTearDownIndex();
    }

    /**
     * If a lifeline doesn't exist based on the given lifeline description then
     * add that lifeline to this diagram.
     * 
     * @param l
     *            the lifeline we must contain
     * @return null if the lifeline got added, the existing lifeline otherwise
     */
    public Lifeline getOrAddLifeline(Lifeline l) {
        if (!lifelines.contains(l)) {
            lifelines.add(l);
            l.setDiagram(this);
            return null;
        } else {
            return (Lifeline) lifelines.get(lifelines.indexOf(l));
        }
    }

    /**
     * Collect all supertypes for the given lifeline.
     * 
     * @param lifeline
     *            the current lifeline
     * @return a list of all supertypes for the given lifeline
     */
    private ArrayList collectSupertypes(Lifeline lifeline) {
        ArrayList supertypes = new ArrayList();
        Class type = lifeline.getType();
        if (type == null) {
            return supertypes;
        }
        Class superClazz = type.getSuperclass();
        if (superClazz != null && !STRINGS[0].equals(superClazz.getName())) {
            supertypes.addAll(collectSuperclass(lifeline));
        }
        if (type.getInterfaces().length > 0) {
            supertypes.addAll(collectInterfaces(lifeline));
        }
        return supertypes;
    }

    private ArrayList collectSuperclass(Lifeline lifeline) {
        ArrayList supertypes = new ArrayList();
        Class superClazz = lifeline.getType().getSuperclass();
        Lifeline superLifeline = new Lifeline(superClazz);
        Lifeline lifelineUsed = getOrAddLifeline(superLifeline);
        if (lifelineUsed == null) lifelineUsed = superLifeline;
        supertypes.add(lifelineUsed);
        ExtendsRelation relation = new ExtendsRelation(lifeline, lifelineUsed);
        addRelation(relation);
        supertypes.addAll(collectSupertypes(lifelineUsed));
        return supertypes;
    }

    private ArrayList collectInterfaces(Lifeline lifeline) {
        ArrayList supertypes = new ArrayList();
        Class[] interfaceArray = lifeline.getType().getInterfaces();
        for (int i = 0; i < interfaceArray.length; i++) {
            Lifeline superLifeline = new Lifeline(interfaceArray[i]);
            Lifeline lifelineUsed = getOrAddLifeline(superLifeline);
            if (lifelineUsed == null) lifelineUsed = superLifeline;
            supertypes.add(lifelineUsed);
            Relation relation = null;
            if (lifeline.getType().isInterface()) {
                relation = new ExtendsRelation(lifeline, lifelineUsed);
            } else {
                relation = new ImplementsRelation(lifeline, lifelineUsed);
            }
            addRelation(relation);
            if (interfaceArray[i].getInterfaces().length > 0) {
                supertypes.addAll(collectInterfaces(lifelineUsed));
            }
        }
        return supertypes;
    }

    /**
     * Return whether this sequence diagram is simplified or not.
     * 
     * @return true if it is simplified, false if not
     */
    public boolean isSimplified() {
        return simplified;
    }

    /**
     * Compute the super types for a given lifeline and refresh the diagram.
     * 
     * @param lifeline
     *            the lifeline to find supertypes for
     * @return a list of supertypes for the given lifeline
     */
    ArrayList computeSupertypes(Lifeline lifeline) {
        ArrayList supertypes = collectSupertypes(lifeline);
        fireRefresh();
        return supertypes;
    }

    /**
     * Return the current position of the given lifeline.
     * 
     * @param lifeline
     *            lifeline
     */
    Point getLayoutPosition(Lifeline lifeline) {
        String name = lifeline.getName();
        Point position = layoutStore.getPosition(name);
        if (position == null) {
            layoutStore.setPosition(name, layoutStore.computePosition(lifeline));
        }
        position = layoutStore.getPosition(name);
        return position;
    }

    /**
     * Retrieve the next visible message in this sequence diagram beyond the
     * given diagram node. If no next message exists then null is returned.
     * 
     * @param node
     *            the diagram node whose next message is retrieved
     * @return the next message after the given one, or null
     */
    public DiagramNode getNextMessage(DiagramNode node) {
        DiagramNode next = null;
        int index = indexOfMessage(node);
        ArrayList messages = getVisibleMessages();
        if (index + 1 < messages.size()) {
            next = (DiagramNode) messages.get(index + 1);
        }
        return next;
    }

    /**
     * Get the previous message in this sequence diagram.
     * 
     * @param node
     *            the diagram node whose previous message is retrieved
     * @return the previous message before the given one, or null
     */
    public DiagramNode getPreviousMessage(DiagramNode node) {
        DiagramNode previous = null;
        int index = indexOfMessage(node);
        ArrayList messages = getVisibleMessages();
        if (index > 0) {
            previous = (DiagramNode) messages.get(index - 1);
        }
        return previous;
    }

    /**
     * Get the messages nested in a call that repeat the class name and call
     * signature of an earlier visible message nested in the same call.
     * 
     * @return a DiagramNode array containing all repeated messages
     */
    public DiagramNode[] getOverlappingMessages() {
        ArrayList overlappingMessages = new ArrayList();
        int i = 0;
        while (i < messages.size()) {
            DiagramNode node1 = (DiagramNode) messages.get(i);
            if (!node1.isReturnCall()) {
                int depth = getEndIndex(node1);
                if (depth != i + 1) {
                    ArrayList subnodes = node1.getAnchor().getMessages();
                    ArrayList overlapping = new ArrayList();
                    int j = 0;
                    while (j < subnodes.size()) {
                        DiagramNode node2 = (DiagramNode) subnodes.get(j);
                        if (!node2.isReturnCall() && node2.isVisible()) {
                            int node2Depth = getStartIndex(node2);
                            // stop at the first message outside the call
                            if (node2Depth >= depth) {
                                break;
                            }
                            if (node2Depth > i) {
                                overlapping.add(node2);
                            }
                        }
                        j++;
                    }
                    j = 0;
                    while (j < overlapping.size() - 1) {
                        DiagramNode node2 = (DiagramNode) overlapping.get(j);
                        String path1 = node2.getCallSignature();
                        String name1 = node2.getClassName();
                        int k = j + 1;
                        while (k < overlapping.size()) {
                            DiagramNode node3 = (DiagramNode) overlapping.get(k);
                            String path2 = node3.getCallSignature();
                            if (path1.equals(path2)) {
                                String name2 = node3.getClassName();
                                if (name1.equals(name2)) {
                                    overlappingMessages.add(node3);
                                }
                            }
                            k++;
                        }
                        j++;
                    }
                }
            }
            i++;
        }
        return (DiagramNode[]) overlappingMessages.toArray(new DiagramNode[overlappingMessages.size()]);
    }

    /**
     * Search for the given message within this sequence diagram by using its
     * class name and method signature.
     * 
     * @param className
     *            the fully qualified class name
     * @param methodName
     *            the simple method name
     * @param types
     *            the parameterized types
     */
    public DiagramNode findMessage(String className, String methodName, String[] types) {
        DiagramNode found = null;
        for (int i = 0; i < messages.size(); i++) {
            DiagramNode node = (DiagramNode) messages.get(i);
            if (node.getClassName().equals(className)) {
                if (node.getMethodName().equals(methodName)) {
                    String[] msgTypes = node.getParameterTypes();
                    if (java.util.Arrays.equals(msgTypes, types)) {
                        found = node;
                        break;
                    }
                }
            }
        }
        return found;
    }

    /**
     * Return the enclosing call of the given diagram node.
     * 
     * @param node
     *            the diagram node whose enclosing call we want to get
     * @return the enclosing node if one exists, null if not
     */
    public DiagramNode findEnclosingMessage(DiagramNode node) {
        if (node.isReturnCall()) {
            throw new RuntimeException(STRINGS[1]);
        }
        int depth = getStartIndex(node);
        if (depth == 0) {
            return null;
        }
        for (int i = depth - 1; i >= 0; i--) {
            DiagramNode cNode = (DiagramNode) messages.get(i);
            if (!cNode.isReturnCall()) {
                DiagramNode parent = cNode.getMatchingNode();
                if (cNode.getClassName().equals(node.getCallerClassName())) {
                    if (parent == null) return cNode;
                    if (parent.getTearDownIndex() >= depth) return cNode;
                }
            }
        }
        return null;
    }

    /**
     * Get all messages that are between the given node's setup and its matching
     * tear down. Only visible messages are included.
     * 
     * @param node
     *            the sequence diagram node
     */
    public DiagramNode[] getMessagesBetween(DiagramNode node) {
        ArrayList subnodes = new ArrayList();
        int startIndex = getStartIndex(node);
        int endIndex = getEndIndex(node);
        if (startIndex == endIndex) {
            return (DiagramNode[]) subnodes.toArray(new DiagramNode[subnodes.size()]);
        }
        if (endIndex == startIndex + 1) {
            return (DiagramNode[]) subnodes.toArray(new DiagramNode[subnodes.size()]);
        }
        startIndex += 1;
        for (int i = startIndex; i < endIndex; i++) {
            DiagramNode mes = (DiagramNode) messages.get(i);
            if (mes.isVisible()) {
                subnodes.add(mes);
            }
        }
        return (DiagramNode[]) subnodes.toArray(new DiagramNode[subnodes.size()]);
    }

    /**
     * Get all calls that are not hidden and whose time is less than the given
     * value.
     * 
     * @param maxTime
     *            the upper bound, exclusive
     * @return a DiagramNode[] array of the matching messages
     */
    public DiagramNode[] getMessagesBefore(int maxTime) {
        ArrayList msgs = new ArrayList();
        for (int j = 0; j < messages.size(); j++) {
            DiagramNode mes = (DiagramNode) messages.get(j);
            if (mes.isReturnCall()) {
                continue;
            }
            if (!mes.isHidden()) {
                long time = mes.getTime();
                if (time < maxTime) {
                    msgs.add(mes);
                }
            }
        }
        return (DiagramNode[]) msgs.toArray(new DiagramNode[msgs.size()]);
    }

    /**
     * Returns true if a visible message lies between the given message's start
     * and end, false if not.
     * 
     * @param node
     *            the potential parent message
     */
    public boolean hasNestedMessages(DiagramNode node) {
        int startDepth = getStartIndex(node);
        int endDepth = getEndIndex(node);
        if (startDepth != endDepth && endDepth != startDepth + 1) {
            for (int i = startDepth + 1; i < endDepth; i++) {
                DiagramNode child = (DiagramNode) messages.get(i);
                if (child.isVisible()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true if the given message had child messages, false if not.
     * 
     * @param node
     *            the potential parent message
     */
    public boolean hasChildren(DiagramNode node) {
        int startDepth = getStartIndex(node);
        int endDepth = getEndIndex(node);
        if (startDepth != endDepth && endDepth != startDepth + 1) {
            return true;
        }
        return false;
    }

    /**
     * Return all messages that occur within the given node's method scope.
     * 
     * @param node
     *            the node to get all messages in the method scope of
     * @return the list of sub messages contained within the method scope
     */
    public DiagramNode[] getSubMessages(DiagramNode node) {
        return collectMessagesInRange(node, node.getAnchor().getMessages(), false);
    }

    /**
     * Return all messages within the given node's method scope that are not
     * hidden.
     * 
     * @param node
     *            the node to get visible messages in the method scope of
     * @return the list of sub messages contained within the method scope
     */
    public DiagramNode[] getVisibleSubMessages(DiagramNode node) {
        DiagramNode[] subMessages = getSubMessages(node);
        ArrayList visible = new ArrayList();
        for (int i = 0; i < subMessages.length; i++) {
            if (!subMessages[i].isHidden()) {
                visible.add(subMessages[i]);
            }
        }
        return (DiagramNode[]) visible.toArray(new DiagramNode[visible.size()]);
    }

    /**
     * Return all return messages of the given node's anchor that occur between
     * the given node's call and return.
     * 
     * @param node
     *            the node to get all messages in the method scope of
     * @return the list of sub messages contained within the method scope
     */
    public DiagramNode[] getReturnSubMessages(DiagramNode node) {
        return collectMessagesInRange(node, node.getAnchor().getReturnMessages(), true);
    }

    private DiagramNode[] collectMessagesInRange(DiagramNode node, ArrayList messages, boolean returns) {
        ArrayList subnodes = new ArrayList();
        int startIndex = getStartIndex(node);
        int endIndex = getEndIndex(node);
        for (int i = 0; i < messages.size(); i++) {
            DiagramNode child = (DiagramNode) messages.get(i);
            int childDepth = getStartIndex(child);
            if (childDepth <= startIndex || childDepth >= endIndex) {
                continue;
            }
            if (child.isReturnCall() != returns) {
                continue;
            }
            subnodes.add(child);
        }
        return (DiagramNode[]) subnodes.toArray(new DiagramNode[subnodes.size()]);
    }

    /**
     * Retrieve the list of all lifelines in this diagram that are not connected
     * to any messages.
     * 
     * @param useServer
     *            true if retrieving lifelines in server view
     * @return the list of unconnected lifelines
     */
    public Lifeline[] getUnconnectedLifelines(boolean useServer) {
        ArrayList unconnected = new ArrayList();
        ArrayList pairs = getPairs(useServer);
        for (int i = 0; i < pairs.size(); i++) {
            LifelinePair pair = (LifelinePair) pairs.get(i);
            Lifeline lifeline = pair.getFirst();
            MessageAnchor anchor = lifeline.getAnchor();
            boolean untouched;
            if (useServer) {
                untouched = anchor.getOutgoingCalls().size() == 0;
                if (untouched) {
                    untouched = anchor.getReturnMessages().size() == 0;
                }
            } else {
                untouched = anchor.getIncomingCalls().size() == 0;
                if (untouched) {
                    untouched = anchor.getOutgoingReturns().size() == 0;
                }
            }
            if (untouched) {
                unconnected.add(lifeline);
            }
        }
        return (Lifeline[]) unconnected.toArray(new Lifeline[unconnected.size()]);
    }

    /**
     * Mark all unconnected lifelines in the server view.
     */
    public void markAllLifelines() {
        Lifeline[] unconnected = getUnconnectedLifelines(true);
        for (int i = 0; i < unconnected.length; i++) {
            unconnected[i].setMarked(true);
        }
    }

    /**
     * Get the properties for this sequence diagram.
     */
    public HashMap getProperties() {
        return properties;
    }

    /**
     * Set the properties for this sequence diagram.
     * 
     * @param properties
     *            the properties to set
     */
    public void setProperties(HashMap properties) {
        this.properties = properties;
    }

    /**
     * Get the root name for this sequence diagram.
     */
    public String getRootName() {
        return rootName;
    }

    /**
     * Set the root name for this sequence diagram.
     * 
     * @param rootName
     *            the root name to set
     */
    public void setRootName(String rootName) {
        this.rootName = rootName;
    }

    /**
     * Get the package name section for this sequence diagram.
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * Set the package name for this sequence diagram.
     * 
     * @param packageName
     *            the package name to set
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Get the type name for this sequence diagram.
     */
    public String getTypeName() {
        return typeName;
    }

    /**
     * Set the type name for this sequence diagram.
     * 
     * @param typeName
     *            the type name to set
     */
    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * Whether the join points of this diagram are data join points.
     */
    public boolean hasDataJoinPoints() {
        return dataJoinPoints;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void fillColorPool() {
        Color[] colors = ColorPalette.getColors();
        for (int i = 0; i < colors.length; i++) {
            colorPool.add(colors[i]);
        }
    }

    public void clearColors() {
        colorCache.clear();
        colorPool.clear();
    }

    public Color getColor(String sig) {
        Color color = (Color) colorCache.get(sig);
        if (color == null) {
            color = colorPool.size() > 0 ? (Color) colorPool.remove(0) : new Color(null, 0, 0, 0);
            colorCache.put(sig, color);
        }
        return color;
    }

    public LayoutStore getLayoutStore() {
        return layoutStore;
    }

    public void setLayoutStore(LayoutStore layoutStore) {
        this.layoutStore = layoutStore;
    }

    public byte[] toBytes() throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream os = new ObjectOutputStream(baos);
        os.writeObject(layoutStore);
        os.flush();
        return baos.toByteArray();
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public String getDiagramName() {
        return diagramName;
    }

    public void setDiagramName(String diagramName) {
        this.diagramName = diagramName;
    }

    public boolean isAutoLayout() {
        return autoLayout;
    }

    public void setAutoLayout(boolean autoLayout) {
        this.autoLayout = autoLayout;
    }

    private ISequenceJoinPoint findJoinPointByIndex(long index) {
        ISequenceJoinPoint joinPoint = null;
        int size = joinPoints.size();
        if (index < (size % 2)) {
            for (int i = 0; i < size; i++) {
                ISequenceJoinPoint jp = (ISequenceJoinPoint) joinPoints.get(i);
                if (index == jp.getIndex()) {
                    return jp;
                }
            }
        } else {
            for (int i = size - 1; i >= 0; i--) {
                ISequenceJoinPoint jp = (ISequenceJoinPoint) joinPoints.get(i);
                if (index == jp.getIndex()) {
                    joinPoint = jp;
                    break;
                }
            }
        }
        return joinPoint;
    }

    /**
     * Change the given diagram node to be a self call.
     * 
     * @param node
     *            the selected diagram node
     */
    public void makeSelfCall(DiagramNode node) {
        node.makeSelfCall();
        ISequenceJoinPoint jp = findJoinPointByIndex(node.getIndex());
        jp.changeToSelfCall();
    }

    /**
     * Redirect the source of this join point.
     * 
     * @param node
     *            the selected diagram node
     */
    public void redirectSource(DiagramNode node, Lifeline end) {
        node.setSource(end);
        ISequenceJoinPoint jp = findJoinPointByIndex(node.getIndex());
        jp.resetSource(end.getName());
    }

    /**
     * Redirect the target of this join point.
     * 
     * @param node
     *            the selected diagram node
     */
    public void redirectTarget(DiagramNode node, Lifeline start) {
        node.setTarget(start);
        ISequenceJoinPoint jp = findJoinPointByIndex(node.getIndex());
        jp.resetTarget(start.getName());
    }

    /**
     * Return whether this sequence diagram is collapsed or not.
     * 
     * @return true if it is collapsed, false if not
     */
    public boolean isCollapsed() {
        return collapsed;
    }

    public void toggleCollapsed() {
        collapsed = !collapsed;
        simplifyAndFire();
    }

    /**
     * Return whether the mode that ChangeCommand toggles (collapsed) is on.
     */
    public boolean isModeActive() {
        return collapsed;
    }

    /**
     * Deselect every message of this sequence diagram.
     */
    public void deselectAll() {
        for (int i = 0; i < messages.size(); i++) {
            ((DiagramNode) messages.get(i)).setSelected(false);
        }
    }

    /**
     * Return whether this sequence diagram is reversed or not.
     * 
     * @return true if it is reversed, false if not
     */
    public boolean isReversed() {
        return reversed;
    }

    public void toggleReversed() {
        reversed = !reversed;
        fireUpdate();
    }
}
