package unnamed;

import java.io.Serializable;

/**
 * The range of visible message indexes, from the setup to the tear down of a
 * call, that an anchor is active for.
 */
public class IndexRange implements Serializable {

    private static final long serialVersionUID = 1L;

    private int start;

    private int end;

    public IndexRange(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
