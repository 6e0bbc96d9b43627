package unnamed;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Lays out a StackComposite when it is resized.
 */
class ResizeListener implements Listener {

	private final StackComposite composite;

	ResizeListener(StackComposite composite) {
		this.composite = composite;
	}

	public void handleEvent(Event event) {
		composite.layout(true);
	}
}
