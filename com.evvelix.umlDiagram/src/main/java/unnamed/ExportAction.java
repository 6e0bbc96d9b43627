/*
 * Exports the editor's diagram as a PNG: after the user picks a file, it paints the printable
 * layers into an off-screen SWT image sized to their extent and saves that image's data.
 * Cancelling the dialog ends the action with no change.
 */
package unnamed;

import org.eclipse.draw2d.FreeformFigure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.editparts.LayerManager;
import org.eclipse.gef.ui.actions.WorkbenchPartAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Saves the diagram as a PNG image in the file the user picks.
 */
public class ExportAction extends WorkbenchPartAction {

	public ExportAction(DiagramEditorPart part, SequenceDiagram diagram) {
		super(part);
		setId(ActionFactory.EXPORT.getId());
		setText("Export as Image...");
	}

	protected boolean calculateEnabled() {
		return true;
	}

	public void run() {
		String path = askFile();
		if (path == null)
			return;
		EditPartViewer viewer = (EditPartViewer) getWorkbenchPart().getSite().getSelectionProvider();
		LayerManager layers = (LayerManager) viewer.getEditPartRegistry().get(LayerManager.ID);
		// The printable layers cover the whole drawing; without a layer manager the contents
		// figure is painted instead.
		IFigure figure = layers != null ? layers.getLayer(LayerConstants.PRINTABLE_LAYERS)
			: ((GraphicalEditPart) viewer.getContents()).getFigure();
		// A freeform figure's extent can start at negative coordinates, so it, not the bounds,
		// gives the area to capture.
		Rectangle bounds = figure instanceof FreeformFigure
			? ((FreeformFigure) figure).getFreeformExtent() : figure.getBounds();
		// Math.max keeps the size at least 1x1, since SWT cannot create an image with zero width
		// or height.
		Image image = new Image(null, Math.max(1, bounds.width), Math.max(1, bounds.height));
		GC gc = new GC(image);
		SWTGraphics graphics = new SWTGraphics(gc);
		// Shifting by the extent's origin maps, for example, an extent starting at (-40, 10) onto
		// the image's top-left corner.
		graphics.translate(-bounds.x, -bounds.y);
		figure.paint(graphics);
		graphics.dispose();
		gc.dispose();
		ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[] {image.getImageData()};
		loader.save(path, SWT.IMAGE_PNG);
		image.dispose();
	}

	/**
	 * Asks the user for the image file.
	 * 
	 * @return the file's path, or <code>null</code> when the user cancels
	 */
	protected String askFile() {
		FileDialog dialog = new FileDialog(getWorkbenchPart().getSite().getShell(), SWT.SAVE);
		dialog.setFilterExtensions(new String[] {"*.png"});
		return dialog.open();
	}
}
