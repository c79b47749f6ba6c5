/*
 * Hands out nine menu color resource IDs in turn, starting again from the first after the last.
 */
package app.util2;

import com.gallatec.qualera.R;

public class ColorRotator {

    public int[] colors = {
            R.color.menuColor1,
            R.color.menuColor2,
            R.color.menuColor3,
            R.color.menuColor4,
            R.color.menuColor5,
            R.color.menuColor6,
            R.color.menuColor7,
            R.color.menuColor8,
            R.color.menuColor9,
    };

    /**
     * Holds the position of the next color per instance, so separate rotators cycle independently.
     */
    int index = 0;

    public int nextColor() {
        int c = colors[index];
        index = (index + 1) % colors.length;
        return c;
    }
}
