package unnamed;

import org.eclipse.gef.ui.actions.SelectAllAction;

/**
 * Selects every element of the diagram.
 */
public class DiagramSelectAllAction extends SelectAllAction {

	public DiagramSelectAllAction(DiagramEditorPart part, SequenceDiagram diagram) {
		super(part);
	}
}
