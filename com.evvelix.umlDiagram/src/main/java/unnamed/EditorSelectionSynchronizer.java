package unnamed;

import org.eclipse.gef.ui.parts.SelectionSynchronizer;

/**
 * Synchronizes the selection of the viewers of a UMLDiagramEditor.
 */
public class EditorSelectionSynchronizer extends SelectionSynchronizer {
}
