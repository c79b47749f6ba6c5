/*
 * Places content of a given size inside a target area according to an alignment value. offsetFor
 * gives the translation that moves a chosen anchor of a content rectangle onto a point.
 * computeViewport gives the rectangle, relative to the target's top-left, that the content should
 * fill, either scaled or at its natural size. alignmentMatrix turns that rectangle into a Matrix
 * that maps the source rectangle onto it inside the target.
 */
package svg;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Values without NoScale are scaled uniformly to fit the view, NoScale values keep the content
 * size, and Fit stretches to the whole view.
 */
public enum Alignment {
    BottomCenter,
    BottomLeft,
    BottomRight,
    MiddleCenter,
    MiddleLeft,
    MiddleRight,
    TopCenter,
    TopLeft,
    TopRight,
    Fit,
    BottomCenterNoScale,
    BottomLeftNoScale,
    BottomRightNoScale,
    MiddleCenterNoScale,
    MiddleLeftNoScale,
    MiddleRightNoScale,
    TopCenterNoScale,
    TopLeftNoScale,
    TopRightNoScale;

    /**
     * 根据对齐方式返回点相对于内容矩形的偏移。
     *
     * @param contentBounds 内容边界。
     * @param viewBounds    参考点。
     * @param alignment     对齐方式。
     * @return 偏移量。
     */
    public static PointF offsetFor(RectF contentBounds, PointF viewBounds, Alignment alignment) {
        // viewBounds is read as a point, not a size: the base offset moves the content's top-left
        // onto it, and each case pulls it back by half or all of the content size. Content
        // (10,20)-(110,70) and point (200,100) give a base of (190,80); MiddleCenter subtracts
        // (50,25) to give (140,55), which moves the centre (60,45) onto (200,100).
        float left = contentBounds.left;
        float top = contentBounds.top;
        float width = viewBounds.x;
        float height = viewBounds.y;
        float w = contentBounds.width();
        float h = contentBounds.height();
        float w2 = w / 2;
        float h2 = h / 2;
        float dx = width - left;
        float dy = height - top;
        switch (alignment) {
            case TopLeft:
                break;
            case TopCenter:
                dx -= w2;
                break;
            case TopRight:
                dx -= w;
                break;
            case MiddleLeft:
                dy -= h2;
                break;
            case MiddleCenter:
                dx -= w2;
                dy -= h2;
                break;
            case MiddleRight:
                dx -= w;
                dy -= h2;
                break;
            case BottomLeft:
                dy -= h;
                break;
            case BottomCenter:
                dx -= w2;
                dy -= h;
                break;
            case BottomRight:
                dx -= w;
                dy -= h;
                break;
            // Fit and every NoScale value land here and get the top-left offset.
            default:
                break;
        }
        return new PointF(dx, dy);
    }

    /**
     * 返回在目标视口中显示内容的边界。
     *
     * @param contentWidth  内容宽度。
     * @param contentHeight 内容高度。
     * @param viewWidth     视口宽度。
     * @param viewHeight    视口高度。
     * @param alignment     对齐方式。
     * @return 返回内容的边界。
     */
    public static RectF computeViewport(float contentWidth, float contentHeight, float viewWidth, float viewHeight,
                                        Alignment alignment) {
        // A non-positive view dimension falls back to the content dimension.
        viewWidth = viewWidth <= 0 ? contentWidth : viewWidth;
        viewHeight = viewHeight <= 0 ? contentHeight : viewHeight;
        float left = 0, top = 0;

        if (alignment == Fit) {
            return new RectF(left, top, viewWidth, viewHeight);
        }

        float w = contentWidth;
        float h = contentHeight;
        if (viewWidth > 0) {
            // The smaller ratio keeps the aspect ratio and the whole content inside the view:
            // content 100x50 in a 200x200 view gives s = 2, size 200x100, dw = 0, dh = 100, and
            // MiddleCenter yields (0,50)-(200,150).
            float s = Math.min(viewWidth / contentWidth, viewHeight / contentHeight);
            w *= s;
            h *= s;
        }
        float dw = viewWidth - w;
        float dh = viewHeight - h;
        // Free space around the content at natural size; negative when the content is larger than
        // the view.
        float dw1 = viewWidth - contentWidth;
        float dh1 = viewHeight - contentHeight;

        // NoScale 对齐方式保持内容的原始尺寸
        switch (alignment) {
            // 居上
            case TopLeft:
                break;
            case TopCenter:
                left = dw / 2;
                break;
            case TopRight:
                left = dw;
                break;
            case TopLeftNoScale:
                w = contentWidth;
                h = contentHeight;
                break;
            case TopCenterNoScale:
                left = dw1 / 2;
                w = contentWidth;
                h = contentHeight;
                break;
            case TopRightNoScale:
                left = dw1;
                w = contentWidth;
                h = contentHeight;
                break;

            // 居中
            case MiddleLeft:
                top = dh / 2;
                break;
            case MiddleCenter:
                left = dw / 2;
                top = dh / 2;
                break;
            case MiddleRight:
                left = dw;
                top = dh / 2;
                break;
            case MiddleLeftNoScale:
                top = dh1 / 2;
                w = contentWidth;
                h = contentHeight;
                break;
            // With the same 100x50 content in a 200x200 view, dw1 = 100 and dh1 = 150, giving
            // (50,75)-(150,125).
            case MiddleCenterNoScale:
                left = dw1 / 2;
                top = dh1 / 2;
                w = contentWidth;
                h = contentHeight;
                break;
            case MiddleRightNoScale:
                top = dh1 / 2;
                left = dw1;
                w = contentWidth;
                h = contentHeight;
                break;
            case BottomRightNoScale:
                top = dh1;
                left = dw1;
                w = contentWidth;
                h = contentHeight;
                break;

            // 居下
            case BottomLeft:
                top = dh;
                break;
            case BottomCenter:
                left = dw / 2;
                top = dh;
                break;
            case BottomRight:
                left = dw;
                top = dh;
                break;
            case BottomLeftNoScale:
                top = dh1;
                w = contentWidth;
                h = contentHeight;
                break;
            case BottomCenterNoScale:
                left = dw1 / 2;
                top = dh1;
                w = contentWidth;
                h = contentHeight;
                break;
        }
        return new RectF(left, top, left + w, top + h);
    }

    /**
     * 根据对齐方式计算变换矩阵
     *
     * @param from      需要变换的矩阵的矩形
     * @param to        目标视口的矩形
     * @param alignment 对齐方式
     * @return 变换矩阵
     */
    public static Matrix alignmentMatrix(RectF from, RectF to, Alignment alignment) {
        // The viewport is built from sizes only, so its offsets are added to to's top-left below;
        // from needs non-zero width and height for finite ratios.
        RectF viewport = computeViewport(from.width(), from.height(), to.width(), to.height(), alignment);
        float ratioX = viewport.width() / from.width();
        float ratioY = viewport.height() / from.height();
        float left = to.left + viewport.left;
        float top = to.top + viewport.top;

        Matrix matrix = new Matrix();
        // Scaling about from's top-left keeps that corner fixed, so the translate only moves it
        // onto the viewport corner: from (10,10)-(110,60) into (0,0)-(200,200) with MiddleCenter
        // scales by 2 and translates by (-10,40), sending (10,10) to (0,50).
        matrix.postScale(ratioX, ratioY, from.left, from.top);
        matrix.postTranslate(left - from.left, top - from.top);
        return matrix;
    }
}
