/*
 * Provides a selection action that runs a ChangeCommand on one SequenceDiagram and labels itself
 * by that diagram's mode. Its id and both labels come from one lazily built, cached string array.
 */
package unnamed;

import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.part.WorkbenchPart;

public class DiagramAction extends SelectionAction {

    private SequenceDiagram diagram;

    public DiagramAction(WorkbenchPart part, SequenceDiagram diagram) {
        super(part);
        this.diagram = diagram;
        // The id comes from index 2 of the shared array, while indexes 0 and 1 hold the two
        // labels.
        setId(getStrings()[2]);

    }

    /**
     * Executes a {@link unnamed.ChangeCommand ChangeCommand} on the diagram
     */
    public void run() {
        ChangeCommand command = new ChangeCommand(diagram);
        execute(command);
    }

    /**
     * Updates the text of this action according to the diagram's mode and
     * always returns <code>true</code>
     */
    protected boolean calculateEnabled() {
        if (diagram.isModeActive())
            setText(getStrings()[0]);
        else
            setText(getStrings()[1]);
        // The action is always enabled, so this only serves to refresh the label each time
        // enablement is recalculated.
        return true;
    }

    private static String[] strings = null;

    private static String[] getStrings() {
        // The array is built on the first call and reused afterwards.
        if (strings == null)
            strings = new String[]{
                    decode(""),
                    decode(""),
                    decode(""),
            };
        return strings;
    }

    // Reverses the XOR encoding of the embedded strings
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles through five values by position, so index 7 gives 7 % 5 = 2, which
            // selects key 98.
            switch (i % 5) {
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 98;
                    break;
                case 3:
                    key = 121;
                    break;
                default:
                    key = 124;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns the canonical shared instance of the decoded text.
        return new String(chars).intern();
    }

}
