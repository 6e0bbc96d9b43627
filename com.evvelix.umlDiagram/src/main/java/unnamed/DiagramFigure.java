package unnamed;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.XYLayout;

/**
 * The figure of a whole diagram; its children are placed by their bounds.
 */
public class DiagramFigure extends Figure {

	public DiagramFigure() {
		setLayoutManager(new XYLayout());
	}
}
