package svg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Parses an SVG string into a node tree and renders or hit-tests it at a requested size.
 */
public class SvgDocument
{

    SvgNode rootElement;
    Paint paint;
    public ElementRegistry elementRegistry;
    boolean rendering = false;
    boolean cached = false;
    
    private List<SvgNode> extraElements = new ArrayList<SvgNode>();

    public SvgDocument(String svgString)
    {
        // parseXml returns null for invalid XML, so a bad string fails here with a
        // NullPointerException.
        Element documentElement = SvgUtils.parseXml(svgString).getDocumentElement();
        elementRegistry = new ElementRegistry();
        
        rootElement = SvgNode.createNode(elementRegistry, documentElement, null, 0);
        
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    }

    /**
     * Bounds cover only visible nodes, each after clipping; an empty list gives an empty
     * rectangle.
     */
    public static RectF getBounds(List<SvgNode> list)
    {
        Path clipPath = buildPath(list);

        RectF bounds = new RectF();
        clipPath.computeBounds(bounds, true);
        return bounds;
    }

    public static Path buildPath(List<SvgNode> svgNodeList)
    {

        Path clipPath = new Path();
        for (SvgNode svgNode : svgNodeList) {
            if (svgNode.isVisible()) {
                clipPath.addPath(svgNode.getClippedPath());
            }
        }

        return clipPath;
    }


    public static Bitmap renderToBitmap(List<SvgNode> list,
                                 int width, int height,
                                 Alignment alignment, Matrix matrix,
                                 int backgroundColor)
    {
        RectF bounds = getBounds(list);
        RectF viewport = Alignment.computeViewport(bounds.width(), bounds.height(), width, height, alignment);
        // Bitmap.createBitmap throws when the fitted width or height truncates to zero.
        Bitmap bitmap = Bitmap.createBitmap((int) viewport.width(), (int) viewport.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int color = backgroundColor;
        canvas.drawColor(color);
        SvgDocument.renderTo(list, canvas, width, height, alignment, matrix);
        return bitmap;
    }

    public static void renderTo(List<SvgNode> list, Canvas canvas,
                                 int width, int height,
                                 Alignment alignment, Matrix matrix)
    {
        
            RectF bounds = getBounds(list);
            RectF viewport = Alignment.computeViewport(bounds.width(), bounds.height(), width, height, alignment);
            float vw = bounds.width();
            float vh = bounds.height();
            // Zero-sized bounds give infinite or NaN scales.
            float scaleX = viewport.width() / vw;
            float scaleY = viewport.height() / vh;

            // Create a transformation matrix for positioning and scaling
            float newWidth  = viewport.width();
            float newHeight = viewport.height();
            Matrix fittingMatrix = new Matrix();
            // Moves the content's top-left corner to the origin before scaling, so for bounds left
            // 10, width 50 and viewport 100, x 10 maps to 0 and x 60 to 100.
            fittingMatrix.postTranslate(-bounds.left, -bounds.top);
            fittingMatrix.postScale(scaleX, scaleY);
            if (matrix != null) {
                fittingMatrix.postConcat(matrix);
            }
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            for (SvgNode svgNode : list) {
                SvgStyle svgStyle = svgNode.style;
                Matrix saveTransform = svgStyle.transform;
                // Fitting is pre-concatenated into each node's own transform, which is put back
                // afterwards.
                svgStyle.preConcatTransform(fittingMatrix);

                // Computed styles are rebuilt after each transform change so drawing and later use
                // see the current matrix.
                svgNode.updateStyles();
                svgNode.draw(canvas, paint);

                svgNode.style.transform = saveTransform;

                svgNode.updateStyles();
            }
    }

    /**
     * <p>Draws a list of elements to a canvas with a transformation matrix.</p>
     * 
     * This method temporarily applies the provided transformation to each element's
     * style before drawing, then restores the original transform to avoid affecting
     * subsequent draw operations.
     * 
     * @param list   The list of SVG nodes to render
     * @param canvas The canvas on which to draw
     * @param matrix The transformation matrix to apply
     */
    private void drawListWithMatrix(List<SvgNode>list, Canvas canvas, Matrix matrix)
   {
       for (SvgNode svgNode : list) {
           SvgStyle svgStyle = svgNode.style;
           Matrix saveTransform = svgStyle.transform;
           svgStyle.preConcatTransform(matrix);

           svgNode.draw(canvas, paint);

           svgNode.style.transform = saveTransform;
       }
   }
    

    /**
     * Scale comes from width alone, so a viewport of 200 for a document width 100 scales both axes
     * by 2.
     */
    public Matrix getViewMatrix(float newWidth, float newHeight, Alignment alignment)
    {
        RectF viewbox = getViewBox(newWidth, newHeight, alignment);
        SvgStyle style = rootElement.style;
        float width = style.width;
        float height = style.height;
        // Uniform scale derived from the width
        float scaleX = viewbox.width() / width;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleX);
        matrix.postTranslate(viewbox.left, viewbox.top);
        return matrix;
    }

    public SvgNode findElement(String id) {
        return this.elementRegistry.getElementById(id);
    }

    /**
     * Returns the last node, in depth-first order, whose shape holds the point, so a deeper match
     * replaces its parent.
     */
    public SvgNode hitTest(float x, float y, float width, float height, Alignment alignment, Matrix svgTransform, boolean respectPointerEvents, boolean withIdOnly)
    {
        SvgNode result = null;

        // Create a stack to simulate DFS traversal
        List<SvgNode> stack = new ArrayList<>();

        // Calculate viewport
        Matrix matrix = getViewMatrix(width, height, alignment);

        if (svgTransform != null) {
            matrix.postConcat(svgTransform);
        }
        SvgStyle style = rootElement.style;
        Matrix saveTransform = style.transform;
        // The view matrix stands in for the root transform during the search and is restored
        // before returning.
        style.transform = matrix;
        rootElement.updateStyles();



        // Start with the root element
        stack.add(elementRegistry.rootElement);

        while (stack.size() > 0) {
            // Pop an element from the stack
            SvgNode currentElement = stack.get(stack.size() - 1);
            stack.remove(stack.size() - 1);

            // Hidden or undisplayed nodes are skipped together with all their children.
            if (currentElement.isVisible() && currentElement.isDisplayed()) {
                // Check if we respect pointer events and if the element matches the filter
                if ((!(respectPointerEvents && !currentElement.isEnabled())) && (!withIdOnly || currentElement.hasId())) {

                    // Check if the point is inside the element
                    if (currentElement.containsPoint(x, y)) {
                        // If the point is within the element's bounds, update the result and clear the stack for DFS search CHILD ELEMENTS
                        result = currentElement;
                        // Clearing drops the siblings still waiting, so only the hit node's
                        // children are searched next.
                        stack.clear();
                    }
                }

                // Push children onto the stack for further processing
                stack.addAll(currentElement.children);
            }
        }

        style = rootElement.style;
        style.transform = saveTransform;
        rootElement.updateStyles();


        return result;
    }


    public SvgNode getRootElement()
    {
        return elementRegistry.rootElement;
    }


	public RectF getViewBox(float newWidth, float newHeight, Alignment alignment)
	{
		SvgStyle style = rootElement.style;
		return Alignment.computeViewport(style.width, style.height, newWidth, newHeight, alignment);
	}

    /**
     * Keeps the registry's render flag matching this document's flag.
     */
    public void setRendering(boolean rendering)
    {
        this.rendering = rendering;
        elementRegistry.setInRenderPass(rendering);
    }

    public boolean isRendering()
    {
        return rendering;
    }

    public boolean isCached()
    {
        return cached;
    }
    
    /**
     * Creates a bitmap with the default top-left alignment.
     * 
     * @param width Target width in pixels
     * @param height Target height in pixels
     * @return A bitmap sized to the fitted view box
     */
    public Bitmap createBitmap(int width, int height)
    {
        return createBitmapAligned(width, height, Alignment.TopLeft);
    }

    /**
     * Creates a bitmap with the specified alignment.
     * 
     * @param width Target width in pixels
     * @param height Target height in pixels
     * @param alignment Alignment to use for positioning the SVG content
     * @return A bitmap sized to the fitted view box
     */
    public Bitmap createBitmapAligned(int width, int height, Alignment alignment)
    {
        return this.createBitmapFiltered(width, height, alignment, null, null);
    }


    /**
     * Creates a bitmap from the SVG content with the specified dimensions,
     * alignment, and optional extra elements and transformation.
     * 
     * @param width Target width in pixels
     * @param height Target height in pixels
     * @param alignment Alignment to use for positioning the SVG content
     * @param extra Optional list of nodes to draw on top of the SVG
     * @param matrix Optional transformation matrix to apply
     * @return A bitmap sized to the fitted view box
     */
    public Bitmap createBitmapFiltered(int width, int height, Alignment alignment,
                                       List<SvgNode> extra, Matrix matrix)
    {
        // The bitmap is only the fitted view box size, not the requested width and height.
        RectF viewport = getViewBox(width, height, alignment);
        Bitmap bitmap = Bitmap.createBitmap((int) viewport.width(), (int) viewport.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        renderFitted(canvas, width, height, alignment, extra, matrix);
        return bitmap;
    }

    /**
     * <p>Renders the SVG with the specified dimensions and alignment
     * while preserving its aspect ratio.</p>
     *
     * @param canvas The canvas on which to draw
     * @param targetWidth Target width to fit in
     * @param targetHeight Target height to fit in
     * @param alignment Alignment to use when preserving aspect ratio
     * @param extraElements Optional additional elements to draw
     * @param transform Optional transformation matrix to apply
     */
    public void renderFitted(Canvas canvas,
                             int targetWidth,
                             int targetHeight,
                             Alignment alignment,
                             List<SvgNode> extraElements,
                             Matrix transform)
    {
        setRendering(true);
        RectF viewbox = getViewBox(targetWidth, targetHeight, alignment);
        SvgStyle rootStyle = rootElement.style;
        float naturalWidth = rootStyle.width;
        float naturalHeight = rootStyle.height;
        // Scales on each axis separately; a zero document width or height gives an infinite scale.
        float scaleX = viewbox.width() / naturalWidth;
        float scaleY = viewbox.height() / naturalHeight;
    
        // Create a transformation matrix for positioning and scaling
        float newWidth  = viewbox.width();
        float newHeight = viewbox.height();
        Matrix saveTransform = elementRegistry.rootElement.style.transform;
    
        // Apply caller transformation
        Matrix renderMatrix = new Matrix();

        // Unlike renderScaled, this matrix has no translation to the view box offset, so content
        // starts at the origin.
        renderMatrix.postScale(scaleX, scaleY);

        if (transform != null) {
            renderMatrix.postConcat(transform);
        }

        // Root node x,y coordinates

        float x = rootStyle.x;
        float y = rootStyle.y;
        
        // Apply x,y offset if non-zero
        if (x != 0 || y != 0) {
            // Pre-translating moves the root's x,y origin to 0 before scaling, so x 5 at scale 2
            // lands at 0, not -10.
            renderMatrix.preTranslate(-x, -y);
        }
    
        // Pre-concatenating keeps the root's own transform applied first, in document units.
        elementRegistry.rootElement.style.preConcatTransform(renderMatrix);
    
        // Draw the SVG elements
        rootElement.draw(canvas, paint);
    
        // Draw extra elements if provided
        if (extraElements != null) {
            // Extra nodes get the same matrix as the document so they line up with it.
            drawListWithMatrix(extraElements, canvas, renderMatrix);
        }
        
        // Draw document-level extra elements
        if (this.extraElements != null) {
            drawListWithMatrix(this.extraElements, canvas, renderMatrix);
        }
    
        // Restore original transform
        elementRegistry.rootElement.style.transform = saveTransform;
        rootElement.updateStyles();
        setRendering(false);
    }
    
    /**
     * Creates a bitmap with exactly the specified dimensions and draws the
     * SVG into it.
     * 
     * @param width Target width in pixels
     * @param height Target height in pixels
     * @param alignment Alignment to use for positioning the SVG content
     * @param extraElements Optional additional elements to draw
     * @param transform Optional transformation matrix to apply
     * @return A bitmap of the specified dimensions
     */
    public Bitmap createSizedBitmap(int width, int height, Alignment alignment,
                                    List<SvgNode> extraElements, Matrix transform)
    {
        // Unlike createBitmapFiltered, the bitmap is the full requested size and the content sits
        // inside it at the view box offset.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
    
        renderScaled(canvas, width, height, alignment, extraElements, transform);
        return bitmap;
    }
    
    /**
     * Renders the SVG scaled into the view box for the specified dimensions,
     * offset to the view box position.
     * 
     * @param canvas The canvas on which to draw
     * @param targetWidth Target width to scale to
     * @param targetHeight Target height to scale to
     * @param alignment Alignment to use for positioning the scaled content
     * @param extraElements Optional additional elements to draw
     * @param transform Optional transformation matrix to apply
     */
    public void renderScaled(Canvas canvas, int targetWidth, int targetHeight,
                             Alignment alignment, List<SvgNode> extraElements, Matrix transform)
    {
        setRendering(true);
        RectF viewbox = getViewBox(targetWidth, targetHeight, alignment);
        SvgStyle rootStyle = rootElement.style;
        float naturalWidth = rootStyle.width;
        float naturalHeight = rootStyle.height;
        float scaleX = viewbox.width() / naturalWidth;
        float scaleY = viewbox.height() / naturalHeight;
    
        // Create a transformation matrix for positioning and scaling
        float newWidth  = viewbox.width();
        float newHeight = viewbox.height();
        Matrix saveTransform = elementRegistry.rootElement.style.transform;
    
        // Apply caller transformation
        Matrix renderMatrix = new Matrix();

        renderMatrix.postScale(scaleX, scaleY);
        // The translation puts the content at the aligned view box position inside the full-size
        // bitmap.
        renderMatrix.postTranslate(viewbox.left, viewbox.top);
        
        
        if (transform != null) {
            renderMatrix.postConcat(transform);
        }
    
        elementRegistry.rootElement.style.preConcatTransform(renderMatrix);
    
        // Draw the SVG elements
        rootElement.draw(canvas, paint);
    
        // Draw extra elements if provided
        if (extraElements != null) {
            drawListWithMatrix(extraElements, canvas, renderMatrix);
        }
        
        // Draw document-level extra elements
        if (this.extraElements != null) {
            drawListWithMatrix(this.extraElements, canvas, renderMatrix);
        }
    
        // Restore original transform
        elementRegistry.rootElement.style.transform = saveTransform;
        rootElement.updateStyles();
        setRendering(false);
    }
}
