package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.LightweightSystem;
import org.eclipse.draw2d.RangeModel;
import org.eclipse.swt.widgets.Composite;

/**
 * A FigureCanvas whose horizontal scrolling can be followed by another one.
 */
public class ScrollableCanvas extends FigureCanvas {

	public ScrollableCanvas(Composite parent, LightweightSystem lws) {
		super(parent, lws);
	}

	/**
	 * Scrolls the given canvas horizontally whenever this canvas scrolls.
	 */
	public void linkTo(final ScrollableCanvas other) {
		final RangeModel range = getViewport().getHorizontalRangeModel();
		range.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				if (RangeModel.PROPERTY_VALUE.equals(event.getPropertyName()) && !other.isDisposed())
					other.scrollToX(range.getValue());
			}
		});
	}
}
