package unnamed;

import org.eclipse.gef.ui.actions.DirectEditAction;

/**
 * Starts direct editing of the selected element.
 */
public class DiagramDirectEditAction extends DirectEditAction {

	public DiagramDirectEditAction(DiagramEditorPart part) {
		super(part);
	}
}
