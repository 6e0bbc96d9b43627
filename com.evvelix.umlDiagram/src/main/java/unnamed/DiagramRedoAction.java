package unnamed;

import org.eclipse.gef.ui.actions.RedoAction;

/**
 * Redoes the last undone command on the diagram's command stack.
 */
public class DiagramRedoAction extends RedoAction {

	public DiagramRedoAction(DiagramEditorPart part, SequenceDiagram diagram) {
		super(part);
	}
}
