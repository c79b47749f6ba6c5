/*
 * Declares the background, shadow query and padding calls that a shadowed view provides.
 */
package widget.shadow;

import android.graphics.drawable.Drawable;

public interface ShadowHost {

    void setBackground(Drawable drawable);

    boolean hasShadow();

    void setPadding(int left, int top, int right, int bottom);
}
