package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

import org.eclipse.gef.commands.Command;

public class MultiPartCommand extends Command implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The objects being manipulated, in this case {@link unnamed.DiagramNode DiagramNode}s
     */
    private DiagramNode[] parts;

    /**
     * List of affected nodes
     */
    private ArrayList affected = new ArrayList();

    private boolean cascade = true;
    private boolean refresh = true;
    private boolean select = true;
    private boolean reverse = false;

    public static boolean debugMode = false;

    /**
     * Constructor for MultiPartCommand.
     *
     * @param parts   Parts to apply changes to
     * @param select  Deselect everything and select the picked node afterwards
     * @param cascade Also apply the command to the children of the parts
     * @param refresh Refresh the diagram afterwards
     * @param reverse Mark the nodes instead of hiding them
     */
    public MultiPartCommand(DiagramNode[] parts, boolean select, boolean cascade, boolean refresh, boolean reverse) {
        super();

        this.parts = parts;

        this.select = select;
        this.cascade = cascade;
        this.refresh = refresh;
        this.reverse = reverse;

        if (debugMode) {
            EditorSettings.alternate = !EditorSettings.alternate;
        }
    }

    /**
     * Sets whether a node is selected after executing or undoing
     */
    public void setSelect(boolean select) {
        this.select = select;
    }

    /**
     * Determines whether the execution of this command should process
     * the specified node: always in reverse mode, otherwise only visible nodes.
     */
    private boolean shouldProcess(DiagramNode node) {
        boolean retVal = false;

        if (reverse || (!reverse && node.isVisible()))
            retVal = true;

        return retVal;
    }

    /**
     * Applies the transformation: marks the node in reverse mode,
     * otherwise hides it.
     */
    private void applyExecute(DiagramNode node) {
        if (reverse) {
            node.setMarked(true);
            return;
        }

        node.setVisible(false);
    }

    /**
     * Reverts the transformation: unmarks the node in reverse mode,
     * otherwise shows it again.
     */
    private void applyUndo(DiagramNode node) {
        if (reverse) {
            node.setMarked(false);
            return;
        }

        node.setVisible(true);
    }

    protected SequenceDiagram getDiagram() {
        return parts[0].getDiagram();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.gef.commands.Command#execute()
     */
    public void execute() {
        // Verify the change is a valid one
        if (parts == null || parts.length == 0)
            return;

        SequenceDiagram diagram = getDiagram();
        DiagramNode toSelect = null;  // The node we want to select and show

        if (this.select)
            toSelect = pickPrimary();

        for (int i = 0; i < parts.length; i++) {
            if (shouldProcess(parts[i])) {
                applyExecute(parts[i]);
                affected.add(parts[i]);
            }

            DiagramNode matching = parts[i].getMatchingNode();
            if (matching != null && shouldProcess(matching)) {
                applyExecute(matching);
                affected.add(matching);
            }

            if (cascade) {
                DiagramNode[] children = parts[i].getChildren();

                if (children.length > 0) {
                    // We need to create the new command to execute on the lower layers
                    MultiPartCommand mpc = new MultiPartCommand(children, false, true, false, reverse);
                    mpc.execute();

                    parts[i].setChildCommand(mpc);
                }
            }
        }

        if (refresh)
            refreshDiagram();

        if (this.select) {
            diagram.deselectAll();

            // If there is a node, select it
            if (toSelect != null)
                toSelect.setSelected(true);
        }
    }

    protected void refreshDiagram() {
        SequenceDiagram diagram = getDiagram();
        diagram.markAllLifelines();
    }

    /**
     * Picks the node to select after the command. By default the last part is
     * used; for two parts at the same position a selectable one of them is chosen.
     * The result is the message following that node, or the one before it if
     * there is no following message.
     */
    private DiagramNode pickPrimary() {
        if (parts == null || parts.length == 0)
            return null;

        SequenceDiagram diagram = getDiagram();
        DiagramNode primary = parts[parts.length - 1]; // Assume primary is bottom node

        // Do something specific for two nodes
        if (parts.length == 2) {
            long first = parts[0].getOrder();
            long second = parts[1].getOrder();
            int compare = first < second ? -1 : first == second ? 0 : 1;

            if (compare == 0) {
                primary = parts[0].isLinked()
                        ?
                        parts[1]
                        :
                        parts[0];

                if (!primary.isSelectable())
                    primary = parts[0].isLinked()
                            ?
                            parts[0]
                            :
                            parts[1];
            }
        }

        DiagramNode next = null;

        if (!primary.isVisible()) {
            // Hidden nodes are made visible for the lookup only
            primary.setVisible(true);
            next = diagram.getNextMessage(primary);
            primary.setVisible(false);
            return next;
        }

        next = diagram.getNextMessage(primary);

        if (next == null) {
            next = diagram.getPreviousMessage(primary);
        }

        return next;
    }

    /**
     * @see org.eclipse.gef.commands.Command#undo()
     */
    public void undo() {
        if (affected.size() == 0) return;

        SequenceDiagram diagram = ((DiagramNode) affected.get(0)).getDiagram();
        for (int i = 0; i < affected.size(); i++) {
            DiagramNode node = (DiagramNode) affected.get(i);

            if (node.isPermanent()) {
                continue;
            }

            if (node.getChildCommand() != null)
                node.getChildCommand().undo();

            Lifeline source = node.getSource();
            Lifeline target = node.getTarget();

            if (source.isLocked() || target.isLocked())
                continue;

            applyUndo(node);

            // Deactivate the lifelines of attached nodes
            if (node.isAttached()) {
                if (source.isActive()) source.setActive(false);

                if (target.isActive()) target.setActive(false);
            }
        }

        if (select) {
            diagram.deselectAll();

            if (affected.get(0) != null)
                ((DiagramNode) affected.get(0)).setSelected(true);
        }

        affected.clear();
    }

    public boolean getSelect() {
        return select;
    }
}
