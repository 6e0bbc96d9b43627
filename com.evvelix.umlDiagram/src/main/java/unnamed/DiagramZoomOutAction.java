package unnamed;

import org.eclipse.draw2d.ScalableLayeredPane;
import org.eclipse.draw2d.Viewport;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.ui.actions.ZoomOutAction;

/**
 * Zooms the diagram out. The actions are created before the viewer, so the
 * action starts with a ZoomManager of its own and takes the viewer's one
 * when it first runs.
 */
public class DiagramZoomOutAction extends ZoomOutAction {

	private DiagramEditorPart part;

	public DiagramZoomOutAction(DiagramEditorPart part, SequenceDiagram diagram) {
		super(new ZoomManager(new ScalableLayeredPane(), new Viewport()));
		this.part = part;
	}

	public void run() {
		EditPartViewer viewer = (EditPartViewer) part.getSite().getSelectionProvider();
		ZoomManager manager = (ZoomManager) viewer.getProperty(ZoomManager.class.toString());
		if (manager != null && manager != zoomManager) {
			zoomManager.removeZoomListener(this);
			zoomManager = manager;
			zoomManager.addZoomListener(this);
		}
		super.run();
	}
}
