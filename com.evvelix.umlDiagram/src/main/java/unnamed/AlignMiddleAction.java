package unnamed;

import org.eclipse.draw2d.PositionConstants;

/**
 * Aligns the selected elements to the middle of the primary selection.
 */
public class AlignMiddleAction extends AlignAction {

	public AlignMiddleAction(DiagramEditorPart part, SequenceDiagram diagram) {
		super(part, PositionConstants.MIDDLE);
	}
}
