package unnamed;

import org.eclipse.gef.EditPartViewer;

/**
 * Owns a viewer whose contents are set again when the diagram changes.
 */
public interface EditPartOwner {

	EditPartViewer getViewer();
}
