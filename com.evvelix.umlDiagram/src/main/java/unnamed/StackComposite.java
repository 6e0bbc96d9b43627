/*
 * Lays out its visible, non-Sash children as a stack, with the layout depending on the static
 * DiagramEditorPart.mode. A child marked through markExpanded is sized from the shared fixed size,
 * and every other child gets the area's height less that size and the spacing. The fixed size is
 * changed through setFixedSize, which notifies listeners on changeSupport. Positioning happens
 * only in layout(boolean) and computeSize, because setLayout discards any Layout it is given.
 */
package unnamed;

import java.beans.PropertyChangeSupport;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Sash;

class StackComposite extends Composite {
	private int size;
	private Control[] layoutControls = new Control[0];
	private Control expandedControl = null;
	private int spacing = 0;

	/**
	 * Used both as the property name for size-change events and as the data key that marks a child
	 * as the fixed-size control.
	 */
	private static String sizeKey = decode(""); //$NON-NLS-1$

	protected PropertyChangeSupport changeSupport = new PropertyChangeSupport(
			this);

	// XOR-decodes an encoded string constant
	private static String decode(String encoded) {
		int[] key = { 71, 3, 33, 47, 12 };
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++)
			chars[i] = (char) (chars[i] ^ key[i % 5]);
		return new String(chars).intern();
	}

	protected void notifySizeChanged(int oldValue, int newValue) {
		changeSupport.firePropertyChange(sizeKey, oldValue, newValue);
	}

	public int getFixedSize() {
		return size;
	}

	public void setFixedSize(int size) {
		// Setting an equal value returns early, so listeners only hear about real changes.
		if (size == this.size)
			return;
		int oldSize = this.size;
		this.size = size;
		notifySizeChanged(oldSize, size);
	}

	public StackComposite(Composite parent, int style) {
		// Only the SWT.BORDER bit of the caller's style reaches Composite; all other bits are
		// dropped.
		super(parent, filterStyle(style));
		addListener(SWT.Resize, new ResizeListener(this));
	}

	private static int filterStyle(int style) {
		return style & SWT.BORDER;
	}

	public Point computeSize(int wHint, int hHint, boolean changed) {
		int mode = DiagramEditorPart.mode;
		Control control[] = collectControls(true);
		int width = control.length;
		if (mode == 0) {
			// With no visible children, the hints come back unchanged, even when they are
			// SWT.DEFAULT.
			if (width == 0)
				return new Point(wHint, hHint);
			width = 0;
		}
		int height = 0;
		int vertical = getStyle() & SWT.VERTICAL;
		if (mode == 0) {
			vertical = vertical != 0 ? 1 : 0;
			// Vertical: height sums the children's preferred heights plus one spacing between each
			// pair; for heights 20, 30 and 40 with spacing 5, that gives 90 + 2*5 = 100.
			if (vertical != 0) {
				width = wHint;
				height += (control.length - 1) * getSpacing();
			} else {
				height = hHint;
				width += control.length * getSpacing();
			}
		} else {
			width = vertical;
		}
		for (int i = 0; i < control.length; i++) {
			if (vertical != 0) {
				height += control[i].computeSize(wHint, SWT.DEFAULT).y;
				if (mode == 0)
					continue;
			}
			Point size = control[i].computeSize(SWT.DEFAULT, hHint);
			// A marked child reports the fixed size as its width in place of its preferred width.
			if (control[i].getData(sizeKey) != null)
				size.x = this.size;
			width += size.x;
			if (mode != 0)
				break;
		}
		return new Point(width, height);
	}

	public int getSpacing() {
		return spacing;
	}

	public Control getExpandedControl() {
		return expandedControl;
	}

	private Control[] collectControls(boolean hideNonVisible) {
		int mode = DiagramEditorPart.mode;
		Control children[] = getChildren();
		Control control[] = new Control[0];
		for (int i = 0; i < children.length; i++) {
			// Outside mode 0, all children are returned unfiltered, including Sashes and hidden
			// ones; with no children, the empty array is returned.
			if (mode != 0)
				return children;
			if (children[i] instanceof Sash)
				continue;
			if (hideNonVisible && !children[i].getVisible())
				continue;
			// The array grows by copying one slot at a time, so children keep their z-order.
			Control temp[] = new Control[control.length + 1];
			System.arraycopy(control, 0, temp, 0, control.length);
			temp[control.length] = children[i];
			control = temp;
		}
		return control;
	}

	public void layout(boolean changed) {
		int mode = DiagramEditorPart.mode;
		Rectangle area = getClientArea();
		int extent = area.width;
		if (mode == 0) {
			if (extent == 0)
				return;
			extent = area.height;
		}
		if (extent == 0)
			return;
		Control[] current = collectControls(true);
		int count = layoutControls.length;
		if (mode == 0) {
			if (count == 0 && current.length == 0)
				return;
			// The cached list is refreshed on every mode-0 layout, and stacking starts at the
			// client area's top edge.
			layoutControls = current;
			count = layoutControls.length;
			if (count == 0)
				return;
			count = area.y;
		}
		int y = count;
		for (int i = 0; i < layoutControls.length; i++) {
			Control control = layoutControls[i];
			if (control.getData(sizeKey) != null) {
				int height = size;
				int next = height;
				int step = area.height;
				if (mode == 0) {
					// A fixed size taller than the area is capped to the area height minus one
					// spacing.
					if (height > area.height)
						height = area.height - getSpacing();
					control.setBounds(area.x, y, area.width, height);
					next = y;
					step = height + getSpacing();
				}
				y = next + step;
				if (mode != 0) {
					int rest = Math.max(area.height - size - getSpacing(), 0);
					control.setBounds(area.x, y, area.width, rest);
					y += rest + getSpacing();
				}
			} else {
				// With an area height of 200, a fixed size of 50 and spacing 4, this child gets
				// max(200 - 50 - 4, 0) = 146 pixels.
				int height = Math.max(area.height - size - getSpacing(), 0);
				control.setBounds(area.x, y, area.width, height);
				y += height + getSpacing();
			}
			// Outside mode 0, only the first cached control is positioned.
			if (mode != 0)
				break;
		}
	}

	public void markExpanded(Control control) {
		int mode = DiagramEditorPart.mode;
		// Hidden children are included, so a control can be marked before it is shown; no code
		// here clears the mark.
		Control controls[] = collectControls(false);
		for (int i = 0; i < controls.length; i++) {
			if (mode != 0)
				break;
			if (controls[i] == control) {
				controls[i].setData(sizeKey, new Boolean(true));
				return;
			}
		}
	}

	/**
	 * Overridden to ignore the layout, which keeps layout(boolean) the only positioning logic.
	 */
	public void setLayout(Layout layout) {
	}
}
