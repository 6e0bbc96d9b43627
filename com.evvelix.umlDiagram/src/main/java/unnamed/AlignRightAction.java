package unnamed;

import org.eclipse.draw2d.PositionConstants;

/**
 * Aligns the selected elements to the right of the primary selection.
 */
public class AlignRightAction extends AlignAction {

	public AlignRightAction(DiagramEditorPart part) {
		super(part, PositionConstants.RIGHT);
	}
}
