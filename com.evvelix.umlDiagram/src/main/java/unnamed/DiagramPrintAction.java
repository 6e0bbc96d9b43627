/*
 * A GEF print action bound to the given diagram editor part.
 */
package unnamed;

import org.eclipse.gef.ui.actions.PrintAction;

/**
 * Prints the diagram.
 */
public class DiagramPrintAction extends PrintAction {

	public DiagramPrintAction(DiagramEditorPart part, SequenceDiagram diagram) {
		super(part);
	}
}
