package unnamed;

import org.eclipse.draw2d.PositionConstants;

/**
 * Aligns the selected elements to the bottom of the primary selection.
 */
public class AlignBottomAction extends AlignAction {

	public AlignBottomAction(DiagramEditorPart part, SequenceDiagram diagram) {
		super(part, PositionConstants.BOTTOM);
	}
}
