package unnamed;

import org.eclipse.gef.commands.Command;

/**
 * Toggles the collapsed state of a diagram; undo toggles it back.
 */
public class ChangeCommand extends Command {

    private SequenceDiagram diagram;

    public ChangeCommand(SequenceDiagram diagram) {
        this.diagram = diagram;
    }

    public void execute() {
        diagram.toggleCollapsed();
    }

    public void undo() {
        diagram.toggleCollapsed();
    }
}
