package unnamed;

import org.eclipse.draw2d.PositionConstants;

/**
 * Aligns the selected elements to the center of the primary selection.
 */
public class AlignCenterAction extends AlignAction {

	public AlignCenterAction(DiagramEditorPart part, SequenceDiagram diagram) {
		super(part, PositionConstants.CENTER);
	}
}
