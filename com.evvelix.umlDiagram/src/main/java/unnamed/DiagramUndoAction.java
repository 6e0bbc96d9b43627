package unnamed;

import org.eclipse.gef.ui.actions.UndoAction;

/**
 * Undoes the last command on the diagram's command stack.
 */
public class DiagramUndoAction extends UndoAction {

	public DiagramUndoAction(DiagramEditorPart part) {
		super(part);
	}
}
