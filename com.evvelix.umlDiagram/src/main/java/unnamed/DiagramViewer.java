package unnamed;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.editparts.ScalableRootEditPart;
import org.eclipse.gef.ui.parts.GraphicalViewerImpl;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A scrolling graphical viewer whose control is a ScrollableCanvas. As an
 * EditPartOwner it hands out the other viewer of its edit domain.
 */
public class DiagramViewer extends GraphicalViewerImpl implements EditPartOwner {

	public DiagramViewer(String name) {
		setRootEditPart(new ScalableRootEditPart());
	}

	public Control createControl(Composite parent) {
		ScrollableCanvas canvas = new ScrollableCanvas(parent, getLightweightSystem());
		setControl(canvas);
		installRootFigure();
		return canvas;
	}

	protected void setRootFigure(IFigure figure) {
		super.setRootFigure(figure);
		installRootFigure();
	}

	private void installRootFigure() {
		ScrollableCanvas canvas = (ScrollableCanvas) getControl();
		if (canvas == null || getRootFigure() == null)
			return;
		if (getRootFigure() instanceof Viewport)
			canvas.setViewport((Viewport) getRootFigure());
		else
			canvas.setContents(getRootFigure());
	}

	/**
	 * Scrolls the canvas so that the part's figure is visible.
	 */
	public void reveal(EditPart part) {
		super.reveal(part);
		IFigure figure = ((GraphicalEditPart) part).getFigure();
		Rectangle bounds = figure.getBounds().getCopy();
		figure.translateToAbsolute(bounds);
		ScrollableCanvas canvas = (ScrollableCanvas) getControl();
		Rectangle visible = new Rectangle(canvas.getViewport().getClientArea());
		visible.setLocation(0, 0);
		if (!visible.contains(bounds.getTopLeft()))
			canvas.scrollTo(canvas.getViewport().getViewLocation().x + bounds.x - 20,
					canvas.getViewport().getViewLocation().y + bounds.y - 20);
	}

	/**
	 * Makes this viewer the owner of a DiagramEditPart set as its contents.
	 */
	public void setContents(EditPart part) {
		if (part instanceof DiagramEditPart)
			((DiagramEditPart) part).setOwner(this);
		super.setContents(part);
	}

	/**
	 * Builds the parts of the contents again from the model.
	 */
	public void refresh() {
		if (getContents() != null)
			setContents(getContents().getModel());
	}

	public void setEditDomain(EditDomain domain) {
		super.setEditDomain(domain);
		if (domain instanceof DiagramEditDomain && !((DiagramEditDomain) domain).viewers.contains(this))
			((DiagramEditDomain) domain).viewers.add(this);
	}

	public EditPartViewer getViewer() {
		return ((DiagramEditDomain) getEditDomain()).getOtherViewer(this);
	}
}
