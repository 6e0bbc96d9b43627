/*
 * Serves as a serializable base for model objects, giving each instance its own list of
 * property-change listeners, while four public static flags are shared across all instances.
 */
package unnamed;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

/**
 * Serializable base of the diagram model: property-change support and the
 * static flags shared by the editor.
 */
public class EditorSettings implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Static, so one value is shared by every instance and is never written into a serialized
     * model.
     */
    public static boolean flag;

    public static boolean enabled;

    public static boolean alternate;

    public static boolean flowToggle;

    /**
     * PropertyChangeSupport fires no event when the old and new values are equal and non-null.
     */
    private PropertyChangeSupport listeners = new PropertyChangeSupport(this);

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        listeners.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        listeners.removePropertyChangeListener(listener);
    }

    public void firePropertyChange(String property, Object oldValue, Object newValue) {
        listeners.firePropertyChange(property, oldValue, newValue);
    }
}
