/*
 * Base of the SVG node tree. During construction each node parses its DOM element into a style,
 * registers its id with the shared ElementRegistry and builds its children through createNode.
 * When the root draws, updateStyles walks the tree top-down, so each node merges its style with
 * its parent's resolved computed style and caches an inherited clip path. draw then clips the
 * canvas and calls the subclass's drawContent, and the getPath supplied by each subclass is the
 * source of bounds, clipping and hit testing. The transform helpers rewrite the local style
 * transform, optionally making up for ancestor transforms.
 */
package svg;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Basic implementation of SVG node.
 */
public abstract class SvgNode {
    /**
     * Zero marks the root; every node with a parent gets the parent's depth plus one.
     */
    protected int depth;
    public ElementRegistry document;
    /**
     * Set by paint-server subclasses; group path merges skip nodes where it is true.
     */
    protected boolean isResource;
    protected boolean visible = true;
    public String tagName = "";
    public String elementId;
    public SvgNode parent;
    public SvgStyle style;
    /**
     * In this class it is only read by resolveStyle, which moves a non-null value by the parent's
     * transform and folds it into the clip cache.
     */
    public Path path = null;
    /**
     * Null until resolveStyle runs. Drawing, fill and stroke checks and the transformed geometry
     * all read it, so they need updateStyles first.
     */
    public SvgStyle computedStyle = null;
    public List<SvgNode> children = new ArrayList<>();
    /**
     * Contours of this node's path plus the ancestors' cached clips in parent coordinates;
     * getClipPath intersects it into each clip it returns.
     */
    protected Path clipPathCache = null;

    boolean enabled = true;

    public SvgNode(ElementRegistry document, Element element, SvgNode parent, int depth) {
        init(document, element, parent, depth);
    }

    /**
     * Tag names are matched exactly and case-sensitively. An unknown tag returns null, which init
     * and insertFromString leave out, so its whole subtree is skipped.
     */
    public static SvgNode createNode(ElementRegistry document, Element element, SvgNode parent, int depth) {
        String tag = element.getTagName();
        if (tag.equals("svg")) {
            return new GroupElement(document, element, parent, depth);
        } else if (tag.equals("style")) {
            return new StyleElement(document, element, parent, depth);
        } else if (tag.equals("g")) {
            return new SvgGroup(document, element, parent, depth);
        } else if (tag.equals("use")) {
            return new UseElement(document, element, parent, depth);
        } else if (tag.equals("symbol")) {
            return new SymbolElement(document, element, parent, depth);
        } else if (tag.equals("defs")) {
            return new DefsElement(document, element, parent, depth);
        } else if (tag.equals("line")) {
            return new SvgLine(document, element, parent, depth);
        } else if (tag.equals("circle")) {
            return new SvgCircle(document, element, parent, depth);
        } else if (tag.equals("ellipse")) {
            return new SvgEllipse(document, element, parent, depth);
        } else if (tag.equals("polyline")) {
            return new SvgPolyline(document, element, parent, depth);
        } else if (tag.equals("polygon")) {
            return new SvgPolygon(document, element, parent, depth);
        } else if (tag.equals("rect")) {
            return new RectElement(document, element, parent, depth);
        } else if (tag.equals("path")) {
            return new VectorPath(document, element, parent, depth);
        } else if (tag.equals("text")) {
            return new SvgText(document, element, parent, depth);
        } else if (tag.equals("linearGradient")) {
            return new SvgLinearGradient(document, element, parent, depth);
        } else if (tag.equals("radialGradient")) {
            return new SvgRadialGradient(document, element, parent, depth);
        } else if (tag.equals("stop")) {
            return new StopElement(document, element, parent, depth);
        } else if (tag.equals("clipPath")) {
            return new SvgClipPath(document, element, parent, depth);
        } else if (tag.equals("tspan")) {
            return new SvgTspan(document, element, parent, depth);
        } else if (tag.equals("image")) {
            return new SvgImage(document, element, parent, depth);
        } else if (tag.equals("frame")) {
            return new SvgFrame(document, element, parent, depth);
        }
        return null;
    }

    public SvgNode getRoot() {
        // The registry's root is whichever node last claimed it in init, not found by walking up
        // the parents.
        return document.rootElement;
    }

    /**
     * The url's id must name a paint-server node. The root's path bounds are passed as base
     * bounds, which the linear gradient uses only for userSpaceOnUse units.
     */
    protected Shader getShader(String url) {
        String id = SvgStyle.extractUrlId(url);
        SvgPaintServer shader = (SvgPaintServer) document.getElementById(id);
        return shader.createShader(getRoot().getPathBounds(), this);
    }

    public RectF getTransformedBounds() {
        Path path = getTransformedPath();
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        return bounds;
    }

    /**
     * The subclass path is moved by the full computed transform, which needs computedStyle already
     * resolved.
     */
    public Path getTransformedPath() {
        Path p = getPath();
        Matrix m;
        m = computedStyle.transform;
        if (m != null) p.transform(m);
        return p;
    }

    /**
     * A visible, fillable node counts as filled only when its computed fill is a paint that
     * hasPaint accepts.
     */
    public boolean hasFill() {
        if (!isFillable())
            return false;
        return SvgStyle.hasPaint(computedStyle.fill);
    }

    public boolean hasId() {
        if (style == null) return false;
        return !SvgUtils.isEmpty(style.id);
    }

    public boolean hasParent() {
        return parent != null;
    }

    public boolean hasStroke() {
        if (!isStrokable())
            return false;
        return SvgStyle.hasPaint(computedStyle.stroke);
    }

    public void init(ElementRegistry document, Element element, SvgNode parent, int depth) {
        this.document = document;
        if (element != null)
            tagName = element.getTagName();
        this.parent = parent;
        // The depth argument matters only for a node without a parent; children always take their
        // parent's depth plus one.
        this.depth = (parent != null) ? (parent.depth + 1) : (depth);
        style = new SvgStyle(element);

        // A parentless node with depth 0 becomes the registry root, and a later such node replaces
        // it.
        if (isRoot())
            document.rootElement = this;
        if (isStyleElement())
            document.currentElement = this;

        elementId = style.id;
        // Ids are registered before the children are built, so the node is already in the registry
        // while its descendants are constructed.
        if (hasId()) {
            document.putElement(elementId, this);
        }
        style.applyStyleClasses(document);
        children = new ArrayList<>();
        if (element == null)
            return;
        int nodeCount = element.getChildNodes().getLength();
        for (int i = 0; i < nodeCount; ++i) {
            Node child = element.getChildNodes().item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                // The depth passed here is not used, because init recomputes it from this node as
                // the parent.
                SvgNode childNode = SvgNode.createNode(document, (Element) child, this, depth + 1);
                if (childNode != null)
                    children.add(childNode);
            }
        }
    }

    public boolean isClipPath() {
        return tagName.equals("clipPath");
    }

    public boolean isDefs() {
        return tagName.equals("defs");
    }

    public boolean isPaintServerNode() {
        return isResource;
    }

    /**
     * Coordinates are truncated toward zero, so 3.9 tests pixel 3 and -0.5 tests pixel 0.
     */
    public boolean containsPoint(float x, float y) {
        Region clip = getClipRegion();
        return clip.contains((int) x, (int) y);
    }

    public boolean isRoot() {
        // Only a parentless node created with depth 0 has depth zero.
        return depth == 0;
    }

    public boolean isStyleElement() {
        return tagName.equals("style");
    }

    /**
     * This runs pre-order: each node resolves before its children, which read parent.computedStyle
     * and parent.clipPathCache.
     */
    public void updateStyles() {
        resolveStyle();
        for (SvgNode child : children) {
            if (child != null)
                child.updateStyles();
        }
    }

    /**
     * Resolve node's style
     */
    public void resolveStyle() {
        // Roots, defs and clip paths use their own style object as the computed one, so nothing is
        // inherited into them.
        if (parent == null || isDefs() || isClipPath()) {
            computedStyle = style;
            return;
        }
        computedStyle = getStyle().merge(parent.computedStyle);
        // The cache becomes this node's path moved by the parent's transform plus the parent's
        // cache. When neither exists, clipPathCache keeps the value it already had.
        if (parent.clipPathCache != null) {
            clipPathCache = new Path();
            Path clip = clipPathCache;
            if (path != null) {
                clip.addPath(path);
                Matrix m = parent.computedStyle.transform;
                if (m != null) {
                    clip.transform(m);
                }
            }
            clip.addPath(parent.clipPathCache);
        } else if (path != null) {
            clipPathCache = new Path();
            Path clip = clipPathCache;
            clip.addPath(path);
            Matrix m = parent.computedStyle.transform;
            if (m != null) {
                clip.transform(m);
            }
        }
    }

    /**
     * Translate node by (dx; dy) point
     *
     * @param dx          translation by x-axis
     * @param dy          translation by y-axis
     * @param inViewSpace true for the view transform, false for the local style
     */
    public void translate(float dx, float dy, boolean inViewSpace) {
        Matrix m = new Matrix();
        m.postTranslate(dx, dy);
        if (inViewSpace)
            applyViewTransform(m);
        else
            applyLocalTransform(m);
    }

    public void translateAligned(float x, float y, Alignment alignment) {
        // A view-space move whose offset comes from the transformed bounds.
        translateAlignedTo(x, y, alignment, true);
    }

    public void translateAlignedTo(float x, float y, Alignment alignment, boolean inViewSpace) {
        // The bounds follow the same inViewSpace flag as translate(), so the offset is measured in
        // the space the move is applied in.
        RectF bounds = (inViewSpace) ? (getTransformedBounds()) : (getLocalBounds());
        PointF start = new PointF(x, y);
        PointF end = Alignment.offsetFor(bounds, start, alignment);
        translate(end.x, end.y, inViewSpace);
    }

    public abstract void drawContent(Canvas canvas, Paint paint);

    /**
     * The new local transform is P⁻¹·m·P·L, with P the parent transform and L the old local one,
     * so that m acts after the full transform in view space. With a parent scale of 2, a view
     * translation of 10 becomes a local translation of 5.
     */
    public void applyViewTransform(Matrix m) {
        Matrix parentTransform = new Matrix();
        // With no parent the identity is used, so view space and local space coincide.
        if (hasParent())
            parentTransform = parent.computedStyle.getTransform();
        Matrix transform = new Matrix(style.getTransform());
        Matrix parentTransformInv = new Matrix();
        parentTransform.invert(parentTransformInv);
        Matrix localTransform = new Matrix(parentTransformInv);
        localTransform.preConcat(m);
        localTransform.preConcat(parentTransform);
        localTransform.preConcat(transform);
        style.transform = localTransform;
        // Only this branch re-resolves styles; applyLocalTransform leaves computedStyle as it was
        // until the next updateStyles, which the root's draw runs.
        updateStyles();
    }

    public void applyLocalTransform(Matrix m) {
        Matrix currentTransform = new Matrix(style.getTransform());
        // postConcat applies m after the existing local transform, in the parent's coordinates.
        currentTransform.postConcat(m);
        style.transform = currentTransform;
    }

    public void clearChildren() {
        // Only the direct children's ids leave the registry; the ids of deeper descendants stay
        // registered.
        for (SvgNode child : children) {
            String childElementId = child.elementId;
            if (childElementId != null)
                document.removeElement(childElementId);
        }
        children.clear();
    }

    public void removeChild(SvgNode child) {
        if (!children.contains(child))
            return;
        children.remove(child);
        String childElementId = child.elementId;
        if (childElementId != null)
            document.removeElement(childElementId);
    }

    /**
     * Rotate node around the given pivot point.
     *
     * @param degrees     rotation factor
     * @param center      rotation's pivot point
     * @param degreeUnits true if the rotation is given in degrees, false if in radians (converted to degrees)
     * @param inViewSpace true for the view transform, false for the local style
     */
    public void rotate(float degrees, PointF center, boolean degreeUnits, boolean inViewSpace) {
        Matrix m = new Matrix();
        // Radians are converted to degrees, so PI/2 becomes 90.
        if (!degreeUnits) degrees = (float) (degrees * 180.0f / Math.PI);
        m.postRotate(degrees, center.x, center.y);
        if (inViewSpace)
            applyViewTransform(m);
        else
            applyLocalTransform(m);
    }

    public SvgNode appendFromString(String xml) {
        return insertFromString(xml, -1);
    }

    /**
     * Call setAttributeDeep(name, Object, shouldInherit) with shouldInherit = false.
     *
     * @param name SVG/CSS attribute name
     * @param val  value of attribute
     */
    public void setAttribute(String name, Object val) {
        setAttributeDeep(name, val, false);
    }

    public SvgNode insertFromString(String xml, int index) {
        Document document = SvgUtils.parseXml(xml);
        Element newElement = document.getDocumentElement();
        // A depth above 0 stops the new node claiming the root. It is built against this tree's
        // registry, so any ids it holds are registered there. A null result from an unknown tag is
        // not added and is returned as is.
        SvgNode newNode = SvgNode.createNode(this.document, newElement, this, depth + 1);
        if (newNode == null)
            return null;
        // A negative index appends, while an index past the list size makes add throw.
        if (index >= 0)
            children.add(index, newNode);
        else
            children.add(newNode);
        return newNode;
    }

    /**
     * Align node relative to the root element's bounds.
     */
    public void alignToViewport(Alignment alignment) {
        // The target point is the root bounds' top-left moved back by the alignment offset and
        // handed to translateAligned in view space.
        RectF bounds = document.rootElement.getPathBounds();
        PointF start = new PointF(bounds.left, bounds.top);
        PointF end = Alignment.offsetFor(bounds, start, alignment);
        translateAligned(-end.x + bounds.left, -end.y + bounds.top, alignment);
    }

    /**
     * Set attribute by name with possibility of setting it to children (children would
     * inherit this attribute). Only STYLE attribute will be modified.
     *
     * @param name   SVG/CSS attribute name
     * @param val    value of attribute
     * @param parent should attribute be reset to children
     */
    public void setAttributeDeep(String name, Object val, boolean parent) {
        // val must be non-null for toString. Only the style changes, so computed styles reflect it
        // after the next updateStyles. The flag shadows the parent field inside this method.
        style.setAttribute(name, val.toString());
        if (parent) {
            for (SvgNode child : children) {
                child.setAttributeDeep(name, val, parent);
            }
        }
    }

    public NodeAnimator createHandle(AnimationListener animationListener) {
        return new NodeAnimator(this, animationListener);
    }

    public Paint applyFill(Paint paint) {
        /* Fill */
        paint.setStyle(Paint.Style.FILL);
        // A url paint sets a shader and leaves the colour as the caller set it; a value that
        // hasPaint rejects sets neither a shader nor a colour.
        if (SvgStyle.isUrl(computedStyle.fill)) {
            paint.setShader(getShader(computedStyle.fill));
        } else if (SvgStyle.hasPaint(computedStyle.fill)) {
            paint.setColor(computedStyle.getFillColor());
        }

        return paint;
    }

    public Paint applyStroke(Paint paint) {
        /* Stroke */
        paint.setStyle(Paint.Style.STROKE);
        if (SvgStyle.isUrl(computedStyle.stroke)) {
            Shader shader = getShader(computedStyle.stroke);
            paint.setShader(shader);
        } else if (SvgStyle.hasPaint(computedStyle.stroke)) {
            paint.setColor(computedStyle.getStrokeColor());
        }
        paint.setStrokeWidth(computedStyle.strokeWidth);
        paint.setStrokeCap(computedStyle.getStrokeCap());
        paint.setStrokeJoin(computedStyle.getStrokeJoin());
        float miter = computedStyle.strokeMiterlimit;
        // A non-positive miter limit keeps the paint's existing miter.
        if (miter > 0) {
            paint.setStrokeMiter(miter);
        }

        /* Dash path */
        float[] dashArray = computedStyle.strokeDasharray;
        if (dashArray != null && dashArray.length > 0) {
            /* Dash offset */
            float[] dashOffset = computedStyle.strokeDashoffset;
            // Only the first dash offset value is used.
            float offset = 0;
            if (dashOffset != null && dashOffset.length > 0)
                offset = dashOffset[0];
            /* Dash array length must be even - doubling first element */
            if (dashArray.length == 1)
                computedStyle.strokeDasharray = new float[]{dashArray[0], dashArray[0]};
            DashPathEffect dash = new DashPathEffect(computedStyle.strokeDasharray, offset);
            paint.setPathEffect(dash);
        }

        return paint;
    }

    public boolean isVisible() {
        return visible;
    }

    public void scale(float scaleX, float scaleY, PointF anchor, boolean inViewSpace) {
        // postScale with a pivot keeps the anchor point fixed while everything else scales away
        // from it.
        Matrix m = new Matrix();
        m.postScale(scaleX, scaleY, anchor.x, anchor.y);
        if (inViewSpace)
            applyViewTransform(m);
        else
            applyLocalTransform(m);
    }

    public void scaleAligned(float scaleX, float scaleY, Alignment alignment, boolean inViewSpace) {
        /* Determine bounds */
        RectF bounds = (inViewSpace) ? (getTransformedBounds()) : (getLocalBounds());
        /* Determine start point */
        PointF start = new PointF(bounds.left, bounds.top);
        /* Determine effective scaling anchor */
        PointF end = Alignment.offsetFor(bounds, start, alignment);
        // The anchor is the top-left corner minus the alignment offset, so the alignment picks
        // which point of the bounds stays in place.
        PointF anchor = new PointF(bounds.left - end.x, bounds.top - end.y);
        scale(scaleX, scaleY, anchor, inViewSpace);
    }

    public boolean isFillable() {
        // Line tags and invisible nodes are never filled.
        return !(tagName.equals("line") || !visible);
    }

    public boolean isStrokable() {
        return visible;
    }

    public void setDisplay(boolean value) {
        String displ = "none";
        if (value)
            displ = "";
        // display none makes draw skip the node and its subtree; an empty value counts as
        // displayed.
        style.display = displ;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isDisplayed() {
        return SvgUtils.isEmpty(style.display) || !style.display.equals("none");
    }

    public void remove() {
        // Children are cleared first so their ids leave the registry, and removeChild on the
        // parent then drops this node's id as well.
        clearChildren();
        if (parent != null)
            parent.removeChild(this);
    }

    /**
     * Dispatch drawing to the drawContent() method.
     *
     * @param canvas Canvas object on which node will be drawn
     * @param paint  pre-configured paint - might not be sufficient for drawing
     */
    public void draw(Canvas canvas, Paint paint) {
        /* Update styles */
        if (isRoot())
            updateStyles();
        /* If node is not visible */
        if (!visible)
            return;
        if (!isDisplayed())
            return;
        /* Apply clip */
        Path clip = getClipPath(computedStyle.transform);
        boolean clipped = false;
        if (clip != null && !clip.isEmpty()) {
            // save and restore bracket drawContent only when clipping, so the clip does not stay
            // on the canvas for siblings.
            canvas.save();
            canvas.clipPath(clip);
            clipped = true;
        }

        drawContent(canvas, paint);
        if (clipped)
            canvas.restore();
    }

    /**
     * Convenient function that handles fill and stroke. Might not be applicable
     * for all SVG nodes.
     *
     * @param canvas Canvas object on which node will be drawn
     * @param paint  pre-configured paint - might not be sufficient for drawing
     */
    protected void drawShape(Canvas canvas, Paint paint) {
        // Fill is drawn before stroke, each with a freshly reset paint, so the stroke sits on top
        // and keeps none of the fill's shader or colour.
        Path tPath = getTransformedPath();
        /* Draw */
        if (hasFill()) {
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint = applyFill(paint);
            canvas.drawPath(tPath, paint);
        }
        if (hasStroke()) {
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint = applyStroke(paint);
            canvas.drawPath(tPath, paint);
        }
    }

    public void fitTo(RectF target, Alignment alignment) {
        fitTo(target, alignment, true);
    }

    /**
     * Fit bounds of node to given ones.
     *
     * @param target      target bounds
     * @param alignment   alignment of shape inside of its bounds (scaling anchor)
     * @param inViewSpace should node be fit to bounds (true) or should be bounds zoomed (false)
     */
    public void fitTo(RectF target, Alignment alignment, boolean inViewSpace) {
        /* Determine source bounds */
        RectF source = (inViewSpace) ? (getTransformedBounds()) : (getLocalBounds());
        // The alignment decides where the resized source sits in the target, and sx and sy are
        // viewport size over source size, so a 50-wide source in a 100-wide viewport gives 2.
        RectF viewport = Alignment.computeViewport(source.width(), source.height(), target.width(), target.height(), alignment);
		/* Translation */
        float dx = viewport.left + target.left;
        float dy = viewport.top + target.top;
		/* Scaling */
        float sx = viewport.width() / source.width();
        float sy = viewport.height() / source.height();
		/* Apply transformations */
        alignment = Alignment.TopLeft;
        scaleAligned(sx, sy, alignment, inViewSpace);
        translateAlignedTo(dx, dy, alignment, inViewSpace);
    }

    public RectF getPathBounds() {
        // These bounds ignore every transform, because they come from getPath alone.
        Path p = getPath();
        RectF bounds = new RectF();
        p.computeBounds(bounds, true);
        return bounds;
    }

    public PointF getCenter() {
        // The centre of the untransformed path bounds.
        RectF bounds = getPathBounds();
        return new PointF(bounds.centerX(), bounds.centerY());
    }

    public Path getClipPath(Matrix transform) {
        /* Apply all clip-paths (element may belong to multiple clips) */
        List<String> clipPaths = computedStyle.clipPathRefs;
        int clipPathCount = clipPaths.size();
        Path cumulativePath = null;
        if (clipPathCount > 0) {
            /* OP.INTERSECT of all clip-paths */
            for (String cr : clipPaths) {
                // Each reference drops its first character and must name an SvgClipPath, whose own
                // transformed path is used.
                SvgClipPath clipPath = (SvgClipPath) document.getElementById(cr.substring(1));
                Path clipAreaPath = clipPath.getTransformedPath();
                if (cumulativePath == null)
                    cumulativePath = clipAreaPath;
                else
                    cumulativePath.op(clipAreaPath, Path.Op.INTERSECT);
            }
        }
        /* Transform the combined clip-paths */
        if (cumulativePath != null && transform != null && !transform.isIdentity()) {
            // The intersected clips are moved once by the given matrix; an identity matrix is
            // skipped.
            cumulativePath.transform(transform);
        }

        /* Include all ancestor clip-paths into this element's clipping */
        Path ancestorCachedClip = clipPathCache;
        if (ancestorCachedClip != null) {
            if (cumulativePath == null) {
                cumulativePath = new Path();
                // The cache is copied so the path returned to callers is separate from the stored
                // cache.
                cumulativePath.addPath(clipPathCache);
            } else {
                cumulativePath.op(ancestorCachedClip, Path.Op.INTERSECT);
            }
        }

        // Null when there are no clip references and no inherited cache.
        return cumulativePath;
    }

    public abstract Path getPath();

    public RectF getLocalBounds() {
        Path path = getLocalPath();
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        return bounds;
    }

    public Path getLocalPath() {
        Path path = getPath();
        // Only the node's own style transform is applied, without anything inherited, which is
        // what the local-space variants of the helpers measure.
        Matrix transform = style.transform;
        if (transform != null) path.transform(transform);
        return path;
    }

    public List<SvgNode> findByClasses(List<String> classNames) {
        List<SvgNode> registry = new ArrayList<>();

		/* If this node is part of searched classes, add it to the result */
        if (style.className != null) {
            for (String cname : classNames) {
                // The whole class value is compared with each name ignoring case, so a value such
                // as "a b" matches neither "a" nor "b". Unlike findByTagName, this node itself can
                // match.
                if (style.className.equalsIgnoreCase(cname)) {
                    registry.add(this);
                    break;
                }
            }
        }

		/* Do the same for all children */
        for (SvgNode child : children) {
            registry.addAll(child.findByClasses(classNames));
        }

        return registry;
    }

    public List<SvgNode> findByTagName(String tag) {
        List<SvgNode> registry = new ArrayList<>();
		/* Collect matching descendants */
        for (SvgNode child : children) {
            // Only descendants are searched, in pre-order, and this node itself is never included.
            if (child.tagName.equals(tag))
                registry.add(child);
            registry.addAll(child.findByTagName(tag));
        }

        return registry;
    }

    public RectF getClippedBounds() {
        Path p = getClippedPath();
        RectF bounds = new RectF();
        p.computeBounds(bounds, true);
        return bounds;
    }

    public Path getClippedPath() {
        // The transformed path is intersected with the clip only when that clip exists and is
        // non-empty.
        Path path = getTransformedPath();
        Path clip = getClipPath(computedStyle.transform);
        if (clip != null && !clip.isEmpty()) {
            path.op(clip, Path.Op.INTERSECT);
        }
        return path;
    }

    public Region getClipRegion() {
        Region region = new Region();
        Path path = getClippedPath();
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        // The clipped path is rasterised within its own bounds after they are truncated to ints,
        // so an edge at 10.7 becomes 10.
        Region bRegion = new Region((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
        region.setPath(path, bRegion);
        return region;
    }

    public SvgStyle getStyle() {
        return style;
    }
}
