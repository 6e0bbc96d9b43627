/*
 * Builds a fresh array of SWT colours from a fixed RGB table, one colour per row, in table order.
 */
package unnamed;

import org.eclipse.swt.graphics.Color;

/**
 * The colours handed out to message signatures.
 */
public class ColorPalette {

    /**
     * Each row holds red, green and blue components, each within 0 to 255.
     */
    private static final int[][] RGB = { { 0, 0, 192 }, { 192, 0, 0 }, { 0, 128, 0 }, { 128, 0, 128 },
            { 0, 128, 128 }, { 160, 96, 0 }, { 96, 96, 96 }, { 0, 96, 192 } };

    public static Color[] getColors() {
        Color[] colors = new Color[RGB.length];
        for (int i = 0; i < RGB.length; i++) {
            colors[i] = new Color(RGB[i][0], RGB[i][1], RGB[i][2]);
        }
        return colors;
    }
}
