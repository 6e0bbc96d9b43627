package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.EditPartViewer;

/**
 * The edit domain of a DiagramEditorPart; it knows the viewers using it.
 */
public class DiagramEditDomain extends DefaultEditDomain {

	/** The DiagramViewers using this domain. */
	List viewers = new ArrayList();

	public DiagramEditDomain(DiagramEditorPart editorPart) {
		super(editorPart);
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
