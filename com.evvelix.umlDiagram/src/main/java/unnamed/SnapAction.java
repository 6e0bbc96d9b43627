package unnamed;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.SnapToGeometry;
import org.eclipse.gef.ui.actions.ToggleSnapToGeometryAction;

/**
 * Turns snapping to geometry on or off. The actions are created before the
 * viewer, so the setting is read from and written to the viewer the editor
 * shows when asked.
 */
public class SnapAction extends ToggleSnapToGeometryAction {

	private DiagramEditorPart part;

	public SnapAction(DiagramEditorPart part, SequenceDiagram diagram) {
		super(null);
		this.part = part;
	}

	private EditPartViewer getViewer() {
		return part == null ? null : (EditPartViewer) part.getSite().getSelectionProvider();
	}

	public boolean isChecked() {
		EditPartViewer viewer = getViewer();
		return viewer != null
			&& Boolean.TRUE.equals(viewer.getProperty(SnapToGeometry.PROPERTY_SNAP_ENABLED));
	}

	public void run() {
		getViewer().setProperty(SnapToGeometry.PROPERTY_SNAP_ENABLED, Boolean.valueOf(!isChecked()));
	}
}
