package app.util2;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Fades and shrinks a page as it slides away from the centre.
 */
public class ViewPagerTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        float visible = Math.max(0f, 1f - Math.abs(position));
        page.setAlpha(visible);
        page.setScaleX(0.85f + 0.15f * visible);
        page.setScaleY(0.85f + 0.15f * visible);
    }
}
