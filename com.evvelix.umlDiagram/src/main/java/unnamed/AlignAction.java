package unnamed;

import org.eclipse.gef.ui.actions.AlignmentAction;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Aligns the selected elements to a side of the primary selection. GEF's
 * AlignmentAction is final, so the align actions hand their work on to one.
 */
abstract class AlignAction extends SelectionAction {

	private AlignmentAction align;

	AlignAction(DiagramEditorPart part, int alignment) {
		super(part);
		align = new AlignmentAction((IWorkbenchPart) part, alignment);
		setId(align.getId());
		setText(align.getText());
		setToolTipText(align.getToolTipText());
		setImageDescriptor(align.getImageDescriptor());
	}

	protected boolean calculateEnabled() {
		align.update();
		return align.isEnabled();
	}

	public void run() {
		align.run();
	}
}
