package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.EditPartViewer;

/**
 * The edit domain of a DiagramEditorPart; it remembers its viewers.
 */
public class DiagramEditDomain extends DefaultEditDomain {

	private List viewers = new ArrayList();

	public DiagramEditDomain(DiagramEditorPart editorPart) {
		super(editorPart);
	}

	public void addViewer(EditPartViewer viewer) {
		super.addViewer(viewer);
		viewers.add(viewer);
	}

	public void removeViewer(EditPartViewer viewer) {
		super.removeViewer(viewer);
		viewers.remove(viewer);
	}

	/**
	 * Returns the first viewer of this domain other than the given one.
	 */
	EditPartViewer getOtherViewer(EditPartViewer viewer) {
		for (int i = 0; i < viewers.size(); i++)
			if (viewers.get(i) != viewer)
				return (EditPartViewer) viewers.get(i);
		return null;
	}
}
