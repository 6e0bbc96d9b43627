package unnamed;

import org.eclipse.draw2d.PositionConstants;
import org.eclipse.gef.ui.actions.AlignmentAction;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Aligns the selected elements to the top of the primary selection. GEF's
 * AlignmentAction is final, so this action hands its work on to one.
 */
public class AlignTopAction extends SelectionAction {

	private AlignmentAction align;

	public AlignTopAction(DiagramEditorPart part) {
		super(part);
		align = new AlignmentAction((IWorkbenchPart) part, PositionConstants.TOP);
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
