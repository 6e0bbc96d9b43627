package unnamed;

import org.eclipse.gef.ui.parts.GraphicalViewerKeyHandler;

/**
 * Key handler of the diagram viewers: arrow keys move the selection.
 */
public class DiagramKeyHandler extends GraphicalViewerKeyHandler {

	public DiagramKeyHandler(DiagramViewer viewer) {
		super(viewer);
	}
}
