/*
 * Builds, draws, edits and hit-tests an ellipse annotation whose geometry lives in the inherited
 * dataProj list in normalized projection coordinates. Magic creates the shape from the start and
 * current drag points, and UpdateViewCreation draws it while it is being created. After that, the
 * Mouse handlers only record pending edits: MouseDown picks an action and handle, MouseMove queues
 * a move (moveBy) or a reshape target (reshapeBy), and MouseUp discards whatever is still queued.
 * UpdateView applies the queued edits in the editor view, then redraws the handles, outline, label
 * and the dotted leader to the nearest outline vertex. Resizing rebuilds the outline in
 * drawEllipse, and rotation turns the existing points in place.
 */
package com.calretro.epvlib.annotation;

import static com.calretro.epvlib.math.JMathUtils.JAbs;
import static com.calretro.epvlib.math.JMathUtils.JAtan2;
import static com.calretro.epvlib.math.JMathUtils.JCos;
import static com.calretro.epvlib.math.JMathUtils.JDist;
import static com.calretro.epvlib.math.JMathUtils.JEqualsRounded;
import static com.calretro.epvlib.math.JMathUtils.JMin;
import static com.calretro.epvlib.math.JMathUtils.JPow;
import static com.calretro.epvlib.math.JMathUtils.JSin;
import static com.calretro.epvlib.math.JMathUtils.JSqrt;

import com.calretro.epvlib.erbase.ERArray;
import com.calretro.epvlib.erbase.ERSettings;
import com.calretro.epvlib.math.JMathUtils;
import com.calretro.epvlib.math.Matrix4x4f;
import com.calretro.epvlib.math.Vector3f;
import com.calretro.epvlib.view.ERMobileView;
import com.calretro.epvlib.view.ERTileView;
import com.calretro.epvlib.view.ERWidget;

/**
 * dataProj layout used throughout: indices 0..8 are the nine control points (0 c2, 1 c2s, 2 s1, 3
 * c2c, 4 center, 5 c1s, 6 current, 7 c1c, 8 c1), 9..size-2 are the outline vertices in drawing
 * order, and size-1 is the label anchor. The handles shown are 1 and 5 (resize), 2 (rotate) and 4
 * (move).
 */
public class AnnotationEllipse extends AnnotationBase {

    public AnnotationEllipse(ERMobileView v, ERWidget p) {
        super(v, p);
    }

    /**
     * Chunked float buffers filled by makeArray, each at most ERMobileView.GEOMETRY_BUFFER_SIZE
     * long.
     */
    private ERArray<float[]> arrays = null;

    /**
     * Packs the closed outline into float chunks of four floats per segment (x1, y1, x2, y2). With
     * n = dataProj.size() there are n-10 outline vertices and as many segments, counting the
     * closing one, so n = 50 asks for 4·40 = 160 floats, split into full buffers plus a remainder.
     */
    private void makeArray() {
        arrays = new ERArray();
        float[] ta;
        int size = 4 * (dataProj.size() - 10);
        while (size > ERMobileView.GEOMETRY_BUFFER_SIZE) {
            ta = new float[ERMobileView.GEOMETRY_BUFFER_SIZE];
            arrays.add(ta);
            size -= ERMobileView.GEOMETRY_BUFFER_SIZE;
        }
        ta = new float[size];
        arrays.add(ta);
        String s = "";
        for (int i = 0; i < arrays.size(); i++) {
            s += arrays.get(i).length + "|";
        }
        if (m_Host != null) {
            m_Host.MyApp().clientLog("made arrays:" + s);
        }
        int acount = 0;
        int base = 0;
        float[] oval_array = arrays.get(acount++);
        // Segment i→i+1 is written at offset 4*(i-9), and the target chunk advances once that
        // offset passes the current chunk's length.
        for (int i = 9; i < dataProj.size() - 2; i++) {
            if (4 * (i - 9) - base > oval_array.length) {
                base += oval_array.length;
                oval_array = arrays.get(acount++);
            }
            oval_array[4 * (i - 9)] = dataProj.get(i).x;
            oval_array[4 * (i - 9) + 1] = dataProj.get(i).y;
            oval_array[4 * (i - 9) + 2] = dataProj.get(i + 1).x;
            oval_array[4 * (i - 9) + 3] = dataProj.get(i + 1).y;
        }
        // The closing segment from the last outline vertex (size-2) back to the first (9) fills
        // the last four floats.
        oval_array[oval_array.length - 4] = dataProj.get(dataProj.size() - 2).x;
        oval_array[oval_array.length - 3] = dataProj.get(dataProj.size() - 2).y;
        oval_array[oval_array.length - 2] = dataProj.get(9).x;
        oval_array[oval_array.length - 1] = dataProj.get(9).y;
    }

    @Override
    public void UpdateView(ERTileView view) {
        // Geometry is built lazily from the base class's stored data the first time this
        // annotation is drawn.
        if (dataProj == null) {
            makeProj(view);
            makeLabel();
        }
        if (label.endsWith("|0")) {
            makeLabel();
        }
        // Only the editor view shows handles and applies queued edits. Other views just redraw the
        // current geometry.
        selected = (view == editor);
        makeColor(selected);
        if (view == editor) {
            // Move is applied before reshape, so a reshape in the same frame measures its handles
            // from the already moved points.
            applyMoveBy();
            applyReshapeBy();
        }
        if (selected) {
            markROI(1, color, alpha);
            markROI(2, color, alpha);
            markROI(4, color, alpha);
            markROI(5, color, alpha);
            markROI(dataProj.size() - 1, color, alpha);
        }
        // Joins consecutive outline vertices. The extra segment below closes the loop from size-2
        // back to 9.
        for (int i = 9; i < dataProj.size() - 2; i++) {
            renderer.RenderLine(new float[]{dataProj.get(i).x, dataProj.get(i).y,
                        dataProj.get(i + 1).x, dataProj.get(i + 1).y},
                    1, color, alpha);
        }
        renderer.RenderLine(new float[]{dataProj.get(dataProj.size() - 2).x, dataProj.get(dataProj.size() - 2).y,
                    dataProj.get(9).x, dataProj.get(9).y},
                1, color, alpha);

        float fCharSize = GetGLCharSizeInches(ERMobileView.CHARSIZE_SMALL, m_Parent, m_Host.m_fOrientationAngle);
        Vector3f dif = new Vector3f(ROI_dist, 0, 0);
        // For type 2 the label holds two values separated by "|". The part before it is drawn as
        // Avg slightly above the anchor, and the part after it as Dev below.
        if (annotationType == 2 && !label.equals("calculating") && !label.equals("ERROR")) {
            String avg = "Avg: " + label.substring(0, label.indexOf("|"));
            String dev = "Dev: " + label.substring(label.indexOf("|") + 1);
            Vector3f pos = dataProj.get(dataProj.size() - 1);
            renderer.RenderText(avg, 3, fCharSize, -2, pos.add(new Vector3f(0, 0.6f * fCharSize, 0)).add(dif), pView, mOri, color, 0.99f);
            renderer.RenderText(dev, 3, fCharSize, -2, pos.add(new Vector3f(0, -1.0f * fCharSize, 0)).add(dif), pView, mOri, color, 0.99f);
        } else {
            renderer.RenderText(label + sufix, 3, fCharSize, -2, dataProj.get(dataProj.size() - 1).add(dif), pView, mOri, color, 0.99f);
        }
        // The nearest outline vertex is recomputed only when it was cleared, for example after the
        // label is dragged. It then serves as the end of the dotted leader line.
        if (noNearestProj) {
            getNearestPoint(dataProj.get(dataProj.size() - 1));
        }
        renderer.RenderLineDotted(new float[]{dataProj.get(dataProj.size() - 1).x, dataProj.get(dataProj.size() - 1).y},
                new float[]{nearestProj.x, nearestProj.y}, color, alpha);
    }

    /**
     * Empty in this class, so the makeLabel calls made by this class's own methods leave label
     * unchanged.
     */
    @Override
    public void makeLabel() {
    }

    @Override
    public int isThisYours(Vector3f pointProj, ERTileView view) {
        usedROI = -1;
        if (action != 0 && roi == 2) {
            return 1;
        }
        for (int i = 0; i < 9; i++) {
            // The rotate handle (2) and the center (4) can only be grabbed in the editor view.
            if ((i == 2 || i == 4) && view != editor) {
                continue;
            }
            float d1 = pointProj.sub(dataProj.get(i)).len();
            if (d1 < tolerance) {
                // usedROI records which draggable handle is under the pointer, and -1 when the hit
                // is something else.
                if (i == 1 || i == 2 || i == 4 || i == 5) {
                    usedROI = i;
                }
                return i;
            }
        }
        for (int i = 10; i < dataProj.size() - 2; i++) {
            float d1 = pointProj.sub(dataProj.get(i - 1)).len();
            if (d1 < tolerance) {
                return i + 1;
            }
            d1 = pointProj.sub(dataProj.get(i)).len();
            if (d1 < tolerance) {
                return i + 2;
            }
            // Triangle height is the perpendicular distance from the pointer to the line through
            // the two neighbouring outline vertices, so points along an edge also count as hits.
            d1 = JMathUtils.JTriangleHeight(dataProj.get(i - 1), dataProj.get(i), pointProj);
            if (d1 < tolerance) {
                return dataProj.size();
            }
        }
        float d1 = pointProj.sub(dataProj.get(dataProj.size() - 1)).len();
        if (d1 < tolerance) {
            // Hitting the label anchor stores its index in usedROI but returns the fixed code 9.
            usedROI = dataProj.size() - 1;
            return 9;
        }
        return -1;
    }

    @Override
    public float isThisYoursDist(Vector3f pointProj, ERTileView view) {
        float d1, ret = 99999;
        usedROI = -1;
        if (action != 0 && roi == 2) {
            return 1;
        }
        for (int i = 0; i < 9; i++) {
            if ((i == 2 || i == 4) && view != editor) {
                continue;
            }
            d1 = pointProj.sub(dataProj.get(i)).len();
            if (d1 < tolerance && d1 < ret) {
                if (i == 1 || i == 2 || i == 4 || i == 5) {
                    usedROI = i;
                }
                ret = d1;
                markROI(i, color, alpha);
            }
        }
        for (int i = 10; i < dataProj.size() - 2; i++) {
            d1 = pointProj.sub(dataProj.get(i - 1)).len();
            if (d1 < tolerance && d1 < ret) {
                ret = d1;
            }
            d1 = pointProj.sub(dataProj.get(i)).len();
            if (d1 < tolerance && d1 < ret) {
                ret = d1;
            }
            float tmp = JMathUtils.JTriangleHeight(dataProj.get(i - 1), dataProj.get(i), pointProj);
            if (tmp < tolerance && tmp < ret) {
                ret = tmp;
            }
        }
        d1 = pointProj.sub(dataProj.get(dataProj.size() - 1)).len();
        if (d1 < tolerance && d1 < ret) {
            usedROI = dataProj.size() - 1;
            ret = d1;
        }
        return ret != 99999 ? ret : -1;
    }

    /**
     * Applies the accumulated drag offset to every point, including the label anchor and the
     * cached nearest point, then refreshes world coordinates. moveBy holds old minus new pointer
     * position, so it is subtracted: moving from x 0.10 to 0.15 gives moveBy -0.05, and the points
     * shift by +0.05.
     */
    private void applyMoveBy() {
        if (moveBy == null) {
            return;
        }
        for (int i = 0; i < dataProj.size(); i++) {
            dataProj.set(i, dataProj.get(i).sub(moveBy));
        }
        nearestProj = nearestProj.sub(moveBy);
        Matrix4x4f p2w = pView.GetProjToWorld(mInvOri);
        nearestWorld = p2w.tra_h(nearestProj);
        ProjectedToWorld(pView, mInvOri);
        moveBy = null;
        if (annotationType == 2) {
            makeLabel();
        }
    }
    /**
     * Pending translation in projection units, summed over MouseMove events until UpdateView
     * consumes it.
     */
    protected Vector3f moveBy = null;

    /**
     * Accumulates rather than replaces, because several MouseMove events may arrive between two
     * redraws.
     */
    protected void move(Vector3f m) {
        if (moveBy == null) {
            moveBy = new Vector3f(m);
        } else {
            moveBy.inc(m);
        }
    }
    /**
     * Latest pointer target in widget-local pixels for a resize or rotate. Unlike moveBy it is
     * overwritten, since only the final position matters.
     */
    protected int[] reshapeBy = null;
    /**
     * Handle being dragged: 1 or 5 resize, 2 rotate.
     */
    protected int roi;

    protected void reshape(int x, int y, int r) {
        if (reshapeBy == null) {
            reshapeBy = new int[]{x, y};
        } else {
            reshapeBy[0] = x;
            reshapeBy[1] = y;
        }
        roi = r;
    }

    /**
     * Rotates every point except the center (4) and the label anchor (last) about the center, by
     * the angle between the grabbed handle and the pointer. Example in pixels relative to center:
     * handle (100,0), pointer (0,100) gives angle π/2, so (100,0) maps to (0,100) and lands under
     * the pointer. The rotation works in the pixel space given by p2w_f, and each result is
     * converted back with the same width/height normalization used elsewhere.
     */
    private void rotate() {
        float[] origin = (float[]) p2w_f(dataProj.get(roi));
        float[] center = (float[]) p2w_f(dataProj.get(4));
        float[] reshape = new float[]{reshapeBy[0], reshapeBy[1]};
        origin[0] -= center[0];
        origin[1] -= center[1];
        reshape[0] -= center[0];
        reshape[1] -= center[1];
        double angle = 0;
        angle = JAtan2(reshape[1], reshape[0]) - JAtan2(origin[1], origin[0]);
        for (int i = 0; i < dataProj.size() - 1; i++) {
            if (i == 4) {
                continue;
            }
            float[] t = (float[]) p2w_f(dataProj.get(i));
            t[0] -= center[0];
            t[1] -= center[1];
            float rx = (float) (t[0] * JCos((float) angle) - t[1] * JSin((float) angle));
            float ry = (float) (t[0] * JSin((float) angle) + t[1] * JCos((float) angle));
            dataProj.set(i, new Vector3f((rx + center[0] - m_nWidth / 2) / (m_nWidth / 2), -(ry + center[1] - m_nHeight / 2) / (m_nHeight / 2), 0));
        }
        ProjectedToWorld(pView, mInvOri);
        reshapeBy = null;
        if (annotationType == 2) {
            makeLabel();
        }
    }

    /**
     * For resize handles, scales the grabbed side point about the center by the ratio of pointer
     * distance to handle distance, keeping the handle's own direction. Example: handle 80 px away,
     * pointer 120 px away gives mul 1.5.
     */
    private void applyReshapeBy() {
        if (reshapeBy == null) {
            return;
        }
        if (roi == 2) {
            rotate();
            // Rotation clears reshapeBy itself, so only the nearest vertex needs refreshing here.
            getNearestPoint(dataProj.get(dataProj.size() - 1));
            return;
        }
        float[] start = p2w_f(dataProj.get(4));
        float[] temp = p2w_f(dataProj.get(roi));
        float dist1 = JSqrt((reshapeBy[0] - start[0]) * (reshapeBy[0] - start[0]) + (reshapeBy[1] - start[1]) * (reshapeBy[1] - start[1]));
        float dist2 = JSqrt((temp[0] - start[0]) * (temp[0] - start[0]) + (temp[1] - start[1]) * (temp[1] - start[1]));
        m_Host.MyApp().clientLog("dist1:" + dist1 + " dist2:" + dist2);
        if (dist2 == 0 || JAbs(dist2) < 1e-5f) {
            double d = dist1;
        }
        double mul = dist1 / dist2;
        m_Host.MyApp().clientLog("MUL:" + mul);
        float[] c2s = p2w_f(dataProj.get(1));
        float[] c2c = p2w_f(dataProj.get(3));
        float[] c1s = p2w_f(dataProj.get(5));
        float[] c1c = p2w_f(dataProj.get(7));
        if (roi == 1) {
            temp = mul_f(c2s, mul, start);
            // If scaling would collapse the side point onto the center, the edit is dropped and
            // the shape is left unchanged.
            if (JEqualsRounded(temp[0], start[0]) && JEqualsRounded(temp[1], start[1])) {
                m_Host.MyApp().clientLog("mul:" + mul + " ori:" + c2s[0] + "|" + c2s[1] + " start=" + "(" + start[0] + "," + start[1] + ")");
                m_Host.MyApp().clientLog(" temp=(" + temp[0] + "," + temp[1] + ") start=(" + start[0] + "," + start[1] + ")");
                m_Host.MyApp().clientLog("check failed");
                reshapeBy = null;
                return;
            }
            c2s = temp;
            // The opposite side point is set to the reflection of the scaled one through the
            // center, which keeps the two halves of that axis equal.
            c1c[0] = start[0] + (start[0] - c2s[0]);
            c1c[1] = start[1] + (start[1] - c2s[1]);
        } else {
            temp = mul_f(c1s, mul, start);
            if (JEqualsRounded(temp[0], start[0]) && JEqualsRounded(temp[1], start[1])) {
                m_Host.MyApp().clientLog("mul:" + mul + " ori:" + c1s[0] + "|" + c1s[1] + " start=" + "(" + start[0] + "," + start[1] + ")");
                m_Host.MyApp().clientLog(" temp=(" + temp[0] + "," + temp[1] + ") start=(" + start[0] + "," + start[1] + ")");
                m_Host.MyApp().clientLog("check failed");
                reshapeBy = null;
                return;
            }
            c1s = temp;
            c2c[0] = start[0] + (start[0] - c1s[0]);
            c2c[1] = start[1] + (start[1] - c1s[1]);
        }
        // corner_f reflects the center through the midpoint of two side points, giving s1 + s2 -
        // center: the parallelogram corner between them.
        float[] c2 = corner_f(c2s, c2c, start);
        float[] s1 = corner_f(c2s, c1s, start);
        float[] current = corner_f(c2c, c1c, start);
        float[] c1 = corner_f(c1s, c1c, start);
        float[] center = start;
        // These writes store pixel coordinates in slots 0..8. drawEllipse reads them as pixels and
        // normalizes them, so it must run immediately after.
        dataProj.set(0, new Vector3f(c2[0], c2[1], 0));
        dataProj.set(1, new Vector3f(c2s[0], c2s[1], 0));
        dataProj.set(2, new Vector3f(s1[0], s1[1], 0));
        dataProj.set(3, new Vector3f(c2c[0], c2c[1], 0));
        dataProj.set(4, new Vector3f(center[0], center[1], 0));
        dataProj.set(5, new Vector3f(c1s[0], c1s[1], 0));
        dataProj.set(6, new Vector3f(current[0], current[1], 0));
        dataProj.set(7, new Vector3f(c1c[0], c1c[1], 0));
        dataProj.set(8, new Vector3f(c1[0], c1[1], 0));
        drawEllipse();
        getNearestPoint(dataProj.get(dataProj.size() - 1));
    }

    private void markmains() {
        for (int i = 0; i < 9; i++) {
            markROI(i, new Vector3f(1, 0, 0), 1f);
        }
    }

    /**
     * Rebuilds the outline from the nine control points, which must be in pixels at this point.
     * For each quarter it divides two edges into `dots` steps and adds the intersection of paired
     * lines through opposite side points. The next quarters reuse those division points, shifted
     * or reflected through the center. The previous label anchor is kept as the last entry.
     */
    private void drawEllipse() {
        ERArray<Vector3f> data = new ERArray();
        int scale = AnnotationBase.mScale;
        float[] c2 = new float[]{dataProj.get(0).x, dataProj.get(0).y};
        float[] c2s = new float[]{dataProj.get(1).x, dataProj.get(1).y};
        float[] s1 = new float[]{dataProj.get(2).x, dataProj.get(2).y};
        float[] c2c = new float[]{dataProj.get(3).x, dataProj.get(3).y};
        float[] center = new float[]{dataProj.get(4).x, dataProj.get(4).y};
        float[] c1s = new float[]{dataProj.get(5).x, dataProj.get(5).y};
        float[] current = new float[]{dataProj.get(6).x, dataProj.get(6).y};
        float[] c1c = new float[]{dataProj.get(7).x, dataProj.get(7).y};
        float[] c1 = new float[]{dataProj.get(8).x, dataProj.get(8).y};
        // Fewer pixels per step are used for small shapes: 5 when center and current corner are
        // within 100 px on either axis, 2 within 10 px. The step is doubled on handheld devices.
        if (JAbs(center[0] - current[0]) <= 100 || JAbs(center[1] - current[1]) <= 100) {
            scale = 5;
        }
        if (JAbs(center[0] - current[0]) <= 10 || JAbs(center[1] - current[1]) <= 10) {
            scale = 2;
        }
        if (m_Host.MyApp().isHandheld()) {
            scale *= 2;
        }
        // s1 minus a side point equals the other side point minus the center, so this is the
        // shorter half-axis length divided by the step size.
        int dots = JMin((int) JDist(s1, c1s), (int) JDist(s1, c2s)) / scale;

        // Control points are normalized: x' = (x - W/2)/(W/2) and y' is negated, so with W = 800 a
        // pixel x of 600 becomes 0.5.
        data.add(new Vector3f((c2[0] - m_nWidth / 2) / (m_nWidth / 2), -(c2[1] - m_nHeight / 2) / (m_nHeight / 2), 0));
        data.add(new Vector3f((c2s[0] - m_nWidth / 2) / (m_nWidth / 2), -(c2s[1] - m_nHeight / 2) / (m_nHeight / 2), 0));
        data.add(new Vector3f((s1[0] - m_nWidth / 2) / (m_nWidth / 2), -(s1[1] - m_nHeight / 2) / (m_nHeight / 2), 0));
        data.add(new Vector3f((c2c[0] - m_nWidth / 2) / (m_nWidth / 2), -(c2c[1] - m_nHeight / 2) / (m_nHeight / 2), 0));
        data.add(new Vector3f((center[0] - m_nWidth / 2) / (m_nWidth / 2), -(center[1] - m_nHeight / 2) / (m_nHeight / 2), 0));
        data.add(new Vector3f((c1s[0] - m_nWidth / 2) / (m_nWidth / 2), -(c1s[1] - m_nHeight / 2) / (m_nHeight / 2), 0));
        data.add(new Vector3f((current[0] - m_nWidth / 2) / (m_nWidth / 2), -(current[1] - m_nHeight / 2) / (m_nHeight / 2), 0));
        data.add(new Vector3f((c1c[0] - m_nWidth / 2) / (m_nWidth / 2), -(c1c[1] - m_nHeight / 2) / (m_nHeight / 2), 0));
        data.add(new Vector3f((c1[0] - m_nWidth / 2) / (m_nWidth / 2), -(c1[1] - m_nHeight / 2) / (m_nHeight / 2), 0));
        int len = (int) JDist(c2c, center);
        float step = len / (float) dots;
        // The preallocated arrays are replaced by partial's results in the next loop.
        float[][] s_hor = new float[dots][];
        for (int i = 0; i < dots; i++) {
            s_hor[i] = new float[2];
        }
        for (int i = 0; i < dots; i++) {
            s_hor[i] = partial(c2c, center, (i + 1) * step, len);
        }
        len = (int) JDist(c2c, c2);
        step = len / (float) dots;
        float[][] s_ver = new float[dots][];
        for (int i = 0; i < dots; i++) {
            s_ver[i] = new float[2];
        }
        for (int i = 0; i < dots; i++) {
            s_ver[i] = partial(c2c, c2, (i + 1) * step, len);
        }

        // A vertex is added only when lineIntersect reports an intersection, so a quarter can hold
        // fewer than `dots` vertices.
        for (int i = 0; i < dots; i++) {
            Vector3f ret = new Vector3f();
            boolean bret = JMathUtils.lineIntersect(ret, s_ver[i][0], s_ver[i][1], c2s[0], c2s[1],
                    s_hor[i][0], s_hor[i][1], c1c[0], c1c[1]);
            if (bret) {
                data.add(ret);
            }
        }
        data.add(new Vector3f(c2s[0], c2s[1], 0));
        // Moves the edge division points across to the opposite edge and reflects the center-line
        // points through the center, ready for the next quarter, which is walked in reverse.
        for (int i = 0; i < s_ver.length; i++) {
            s_ver[i][0] += c1s[0] - c2c[0];
            s_ver[i][1] += c1s[1] - c2c[1];
        }
        for (int i = 0; i < s_ver.length; i++) {
            s_hor[i][0] = center[0] + (center[0] - s_hor[i][0]);
            s_hor[i][1] = center[1] + (center[1] - s_hor[i][1]);
        }
        for (int i = dots - 1; i >= 0; i--) {
            Vector3f ret = new Vector3f();
            boolean bret = JMathUtils.lineIntersect(ret, s_ver[i][0], s_ver[i][1], c2s[0], c2s[1],
                    s_hor[i][0], s_hor[i][1], c1c[0], c1c[1]);
            if (bret) {
                data.add(ret);
            }
        }
        data.add(new Vector3f(c1s[0], c1s[1], 0));
        for (int i = 0; i < s_ver.length; i++) {
            s_ver[i][0] = c1s[0] + (c1s[0] - s_ver[i][0]);
            s_ver[i][1] = c1s[1] + (c1s[1] - s_ver[i][1]);
        }
        for (int i = 0; i < dots; i++) {
            Vector3f ret = new Vector3f();
            boolean bret = JMathUtils.lineIntersect(ret, s_ver[i][0], s_ver[i][1], c1c[0], c1c[1],
                    s_hor[i][0], s_hor[i][1], c2s[0], c2s[1]);
            if (bret) {
                data.add(ret);
            }
        }
        data.add(new Vector3f(c1c[0], c1c[1], 0));
        for (int i = 0; i < s_ver.length; i++) {
            s_ver[i][0] += c2c[0] - c1s[0];
            s_ver[i][1] += c2c[1] - c1s[1];
        }
        for (int i = 0; i < s_ver.length; i++) {
            s_hor[i][0] = center[0] + (center[0] - s_hor[i][0]);
            s_hor[i][1] = center[1] + (center[1] - s_hor[i][1]);
        }
        for (int i = dots - 1; i >= 0; i--) {
            Vector3f ret = new Vector3f();
            boolean bret = JMathUtils.lineIntersect(ret, s_ver[i][0], s_ver[i][1], c1c[0], c1c[1],
                    s_hor[i][0], s_hor[i][1], c2s[0], c2s[1]);
            if (bret) {
                data.add(ret);
            }
        }
        data.add(new Vector3f(c2c[0], c2c[1], 0));
        // Only the outline vertices from index 9 onward are still in pixels. Entries 0..8 were
        // added already normalized.
        for (int i = 9; i < data.size(); i++) {
            data.get(i).x = (data.get(i).x - m_nWidth / 2) / (m_nWidth / 2);
            data.get(i).y = -(data.get(i).y - m_nHeight / 2) / (m_nHeight / 2);
        }
        // The old label anchor, already normalized, is carried over unchanged as the last entry.
        data.add(dataProj.get(dataProj.size() - 1));
        dataProj = data;
        ProjectedToWorld(pView, mInvOri);
        reshapeBy = null;
        makeLabel();
    }

    /**
     * Linear interpolation from a toward b at distance step out of len: a=(0,0), b=(100,0), len
     * 100, step 25 gives (25,0).
     */
    private float[] partial(float[] a, float[] b, float step, float len) {
        float[] d = new float[]{b[0] - a[0], b[1] - a[1]};
        d[0] *= step / len;
        d[1] *= step / len;
        d[0] += a[0];
        d[1] += a[1];
        return d;
    }

    private float[] corner_f(float[] s1, float[] s2, float[] c) {
        float[] m = new float[]{(s1[0] + s2[0]) / 2, (s1[1] + s2[1]) / 2};
        return new float[]{m[0] + (m[0] - c[0]), m[1] + (m[1] - c[1])};
    }

    /**
     * Integer form of corner_f. The halving truncates toward zero.
     */
    private int[] corner(int[] s1, int[] s2, int[] c) {
        int[] m = new int[]{(s1[0] + s2[0]) / 2, (s1[1] + s2[1]) / 2};
        return new int[]{m[0] + (m[0] - c[0]), m[1] + (m[1] - c[1])};
    }

    /**
     * Returns center + (point - center)·multiplier, a uniform scale about center.
     */
    private float[] mul_f(float[] point, double multiplier, float[] center) {
        float[] dif = new float[]{point[0] - center[0], point[1] - center[1]};
        dif[0] *= multiplier;
        dif[1] *= multiplier;
        float[] ret = new float[]{center[0] + dif[0], center[1] + dif[1]};
        return ret;
    }

    /**
     * Integer form of mul_f. Each scaled offset is truncated by the cast.
     */
    private int[] mul(int[] p, double m, int[] c) {
        int[] d = new int[]{p[0] - c[0], p[1] - c[1]};
        d[0] = (int) (m * d[0]);
        d[1] = (int) (m * d[1]);
        int[] ret = new int[]{c[0] + d[0], c[1] + d[1]};
        return ret;
    }

    @Override
    protected Vector3f getNearestPoint(Vector3f v) {
        Vector3f vec = dataProj.get(9);
        for (int i = 10; i < dataProj.size() - 2; i++) {
            if (dataProj.get(i).dist(v) < vec.dist(v)) {
                vec = dataProj.get(i);
            }
        }
        nearestProj = vec;
        Matrix4x4f p2w = pView.GetProjToWorld(mInvOri);
        nearestWorld = p2w.tra_h(nearestProj);
        noNearestProj = noNearestWorld = false;
        return vec;
    }

    @Override
    public void calculateDeletePos() {
        delete_pos_p = new Vector3f(dataProj.get(dataProj.size() - 1).x - 0.05f, dataProj.get(dataProj.size() - 1).y, 0);
        Matrix4x4f p2w = pView.GetProjToWorld(mInvOri);
        delete_pos_w = p2w.tra_h(delete_pos_p);
        no_delete_pos_p = false;
    }

    @Override
    protected void ResizeSelf() {
    }

    @Override
    void Magic() {
        if (prev.x == current.x && prev.y == current.y) {
            return;
        }
        int scale = AnnotationBase.mScale;
        dataProj = new ERArray();
        float[] center = new float[]{start.x, start.y};
        // Same step-size rule as in drawEllipse. For example, center (400,300) and pointer
        // (460,380) are within 100 px in x, so scale is 5. The radius is 100 and gives 20 steps,
        // or 10 on a handheld device.
        if (JAbs(center[0] - current.x) <= 100 || JAbs(center[1] - current.y) <= 100) {
            scale = 5;
        }
        if (JAbs(center[0] - current.x) <= 10 || JAbs(center[1] - current.y) <= 10) {
            scale = 2;
        }
        if (m_Host.MyApp().isHandheld()) {
            scale *= 2;
        }
        int rad = (int) JSqrt((JPow(center[0] - current.x, 2)) + (JPow(center[1] - current.y, 2)));
        // Screen y grows downward, so c2s is above the center and c1c below it. c2, s1 and c1 are
        // the top-left, top-right and bottom-right corners.
        float[] c1s = new float[]{center[0] + rad, center[1]}, c1c = new float[]{center[0], center[1] + rad},
                c2s = new float[]{center[0], center[1] - rad}, c2c = new float[]{center[0] - rad, center[1]},
                s1 = new float[]{c1s[0], c2s[1]}, c1 = new float[]{c1s[0], c1c[1]}, c2 = new float[]{c2c[0], c2s[1]};
        // current is moved to the bottom-left corner, and that adjusted value is what prev records
        // at the end.
        current = new Vector3f(c2c[0], c1c[1], 0);
        dataProj.add(new Vector3f((c2[0] - m_nWidth / 2) / (m_nWidth / 2), -(c2[1] - m_nHeight / 2) / (m_nHeight / 2), 0));
        dataProj.add(new Vector3f((c2s[0] - m_nWidth / 2) / (m_nWidth / 2), -(c2s[1] - m_nHeight / 2) / (m_nHeight / 2), 0));
        dataProj.add(new Vector3f((s1[0] - m_nWidth / 2) / (m_nWidth / 2), -(s1[1] - m_nHeight / 2) / (m_nHeight / 2), 0));
        dataProj.add(new Vector3f((c2c[0] - m_nWidth / 2) / (m_nWidth / 2), -(c2c[1] - m_nHeight / 2) / (m_nHeight / 2), 0));
        dataProj.add(new Vector3f((center[0] - m_nWidth / 2) / (m_nWidth / 2), -(center[1] - m_nHeight / 2) / (m_nHeight / 2), 0));
        dataProj.add(new Vector3f((c1s[0] - m_nWidth / 2) / (m_nWidth / 2), -(c1s[1] - m_nHeight / 2) / (m_nHeight / 2), 0));
        dataProj.add(new Vector3f((current.x - m_nWidth / 2) / (m_nWidth / 2), -(current.y - m_nHeight / 2) / (m_nHeight / 2), 0));
        dataProj.add(new Vector3f((c1c[0] - m_nWidth / 2) / (m_nWidth / 2), -(c1c[1] - m_nHeight / 2) / (m_nHeight / 2), 0));
        dataProj.add(new Vector3f((c1[0] - m_nWidth / 2) / (m_nWidth / 2), -(c1[1] - m_nHeight / 2) / (m_nHeight / 2), 0));

        int dots = (int) JMin(JAbs(s1[0] - c2s[0]), JAbs(s1[1] - c1s[1])) / scale;

        int len = (int) JAbs(c2c[0] - center[0]);
        float step = len / (float) dots;
        float[][] s_hor = new float[dots][];
        for (int i = 0; i < dots; i++) {
            s_hor[i] = new float[2];
        }
        for (int i = 0; i < dots; i++) {
            // With len equal to the radius this reduces to x = center.x - 2·rad + 2k for k =
            // (i+1)·step. The y value is the top edge, center.y - rad.
            s_hor[i][0] = ((i + 1) * step * center[0] + (len - (i + 1) * step) * c2c[0]) / len + JAbs(len - (i + 1) * step) * (c2c[0] < center[0] ? -1 : 1);
            s_hor[i][1] = center[1] + JAbs(c2c[1] - c1c[1]) * (center[1] < c1c[1] ? -1 : 1);
        }
        len = (int) JAbs(c2c[1] - c2[1]);
        step = len / (float) dots;
        float[][] s_ver = new float[dots][];
        for (int i = 0; i < dots; i++) {
            s_ver[i] = new float[2];
        }
        for (int i = 0; i < dots; i++) {
            s_ver[i][0] = c2[0];
            // These points climb the left edge: y = center.y - k, from just above the center to
            // the top-left corner.
            s_ver[i][1] = ((i + 1) * step * c2[1] + (len - (i + 1) * step) * c2c[1]) / len;
        }
        for (int i = 0; i < dots; i++) {
            Vector3f temp = new Vector3f();
            // Each top-left quarter vertex is where the line from an edge point to the top side
            // point meets the line from a top-edge point to the bottom side point.
            boolean bool = JMathUtils.lineIntersect(temp, s_ver[i][0], s_ver[i][1], c2s[0], c2s[1], s_hor[i][0], s_hor[i][1], c1c[0], c1c[1]);
            if (bool) {
                dataProj.add(temp);
            }
        }

        dataProj.add(new Vector3f(c2s[0], c2s[1], 0));
        // the remaining quarters are mirrored from the previous one around the center
        boolean ver = JAbs(c2s[0] - center[0]) < 0.0001f ? true : false;
        // Here c2s.x equals center.x, so ver is true. Each loop walks the previous quarter
        // backwards, excluding the side point just added, and reflects it across the center: first
        // horizontally, then vertically, then horizontally again.
        int size = dataProj.size();
        for (int i = size - 2; i > size - 2 - dots; i--) {
            if (ver) {
                dataProj.add(new Vector3f(center[0] + (center[0] - dataProj.get(i).x), dataProj.get(i).y, 0));
            } else {
                dataProj.add(new Vector3f(dataProj.get(i).x, center[1] + (center[1] - dataProj.get(i).y), 0));
            }
        }
        dataProj.add(new Vector3f(c1s[0], c1s[1], 0));
        size = dataProj.size();
        for (int i = size - 2; i > size - 2 - dots; i--) {
            if (!ver) {
                dataProj.add(new Vector3f(center[0] + (center[0] - dataProj.get(i).x), dataProj.get(i).y, 0));
            } else {
                dataProj.add(new Vector3f(dataProj.get(i).x, center[1] + (center[1] - dataProj.get(i).y), 0));
            }
        }
        dataProj.add(new Vector3f(c1c[0], c1c[1], 0));
        size = dataProj.size();
        for (int i = size - 2; i > size - 2 - dots; i--) {
            if (ver) {
                dataProj.add(new Vector3f(center[0] + (center[0] - dataProj.get(i).x), dataProj.get(i).y, 0));
            } else {
                dataProj.add(new Vector3f(dataProj.get(i).x, center[1] + (center[1] - dataProj.get(i).y), 0));
            }
        }
        dataProj.add(new Vector3f(c2c[0], c2c[1], 0));
        // Only the outline vertices are still in pixels. The nine control points were normalized
        // when added.
        for (int i = 9; i < dataProj.size(); i++) {
            dataProj.get(i).x = (dataProj.get(i).x - m_nWidth / 2) / (m_nWidth / 2);
            dataProj.get(i).y = -(dataProj.get(i).y - m_nHeight / 2) / (m_nHeight / 2);
        }
        Vector3f a, b;
        // Chooses the vertical pair of side points (c2s/c1c), or otherwise c2c/c1s. It keeps the
        // one with the smaller normalized y, which is lower on screen.
        if (JAbs(dataProj.get(1).x - dataProj.get(7).x) < 1e-5f) {
            a = dataProj.get(1);
            b = dataProj.get(7);
        } else {
            a = dataProj.get(3);
            b = dataProj.get(5);
        }
        if (a.y > b.y) {
            a = b;
        }
        // Normalized height spans 2 units over m_nHeight pixels, so this is the normalized length
        // of ERSettings.PPI pixels. The label anchor is placed that far below the chosen side
        // point.
        float labeld = ERSettings.PPI / m_nHeight * 2;
        dataProj.add(a.add(new Vector3f(0, -labeld, 0)));
        ProjectedToWorld(pView, mInvOri);
        makeLabel();
        // Remembers the built corner so the next call can skip an unchanged drag.
        prev.x = current.x;
        prev.y = current.y;
    }

    @Override
    void UpdateViewCreation() {
        if (start.x != -1 && current.x != -1) {
            markROI(1, color, alpha);
            markROI(2, color, alpha);
            markROI(4, color, alpha);
            markROI(5, color, alpha);
            for (int i = 9; i < dataProj.size() - 2; i++) {
                renderer.RenderLine(new float[]{dataProj.get(i).x, dataProj.get(i).y,
                            dataProj.get(i + 1).x, dataProj.get(i + 1).y
                        },
                        1, color, alpha);
            }
            renderer.RenderLine(new float[]{dataProj.get(dataProj.size() - 2).x, dataProj.get(dataProj.size() - 2).y,
                        dataProj.get(9).x, dataProj.get(9).y
                    },
                    1, color, alpha);
            float fCharSize = GetGLCharSizeInches(ERMobileView.CHARSIZE_SMALL, m_Parent, m_Host.m_fOrientationAngle);
            if (annotationType == 2 && !label.equals("calculating")) {
                String avg = "Avg: " + label.substring(0, label.indexOf("|"));
                String dev = "Dev: " + label.substring(label.indexOf("|") + 1);
                Vector3f pos = dataProj.get(dataProj.size() - 1);
                renderer.RenderText(avg, 3, fCharSize, -2, pos.add(new Vector3f(0, 0.6f * fCharSize, 0)), pView, mOri, color, 0.99f);
                renderer.RenderText(dev, 3, fCharSize, -2, pos.add(new Vector3f(0, -1.0f * fCharSize, 0)), pView, mOri, color, 0.99f);
            } else {
                renderer.RenderText(label + sufix, 3, fCharSize, -2, dataProj.get(dataProj.size() - 1), pView, mOri, color, 0.99f);
            }
        }
    }

    @Override
    protected boolean MouseDown(int x, int y, int button) {
        if (isNearPoint(w2p(x, y), dataProj.get(dataProj.size() - 1))) {
            action = 4;
            last_pos = new int[]{x, y};
        } else if (isNearPoint(w2p(x, y), dataProj.get(2))) {
            action = 2;
            roi = 2;//rotation
            last_pos = new int[]{x, y};
        } else if (isNearPoint(w2p(x, y), dataProj.get(1))) {
            action = 2;
            roi = 1;
            last_pos = new int[]{x, y};
        } else if (isNearPoint(w2p(x, y), dataProj.get(5))) {
            action = 2;
            roi = 5;
            last_pos = new int[]{x, y};
        } else if (isNearPoint(w2p(x, y), dataProj.get(4))) {
            action = 1;
            last_pos = new int[]{x, y};
        } else if (isThisYours(x, y, editor) != -1) {
            action = 1;
            last_pos = new int[]{x, y};
        }
        return true;
    }

    @Override
    protected boolean MouseMove(int x, int y, int button) {
        if (action == 1) {
            move(w2p(last_pos[0], last_pos[1]).sub(w2p(x, y)));
            last_pos = new int[]{x, y};
        } else if (action == 2) {
            // Reshape targets are stored relative to the widget origin, in the same pixel space
            // that applyReshapeBy and rotate compare against.
            reshape(x - PosX(), y - PosY(), roi);
            last_pos = new int[]{x, y};
        } else if (action == 4) {
            // Only the label anchor moves. Clearing the nearest point makes UpdateView recompute
            // the leader's end.
            moveIndex(dataProj.size() - 1, w2p(last_pos[0], last_pos[1]).sub(w2p(x, y)));
            clearNearestPoint();
            last_pos = new int[]{x, y};
        } else {
            // With no drag in progress, the call refreshes hover state such as usedROI.
            isThisYours(x, y, editor);
        }
        return true;
    }

    @Override
    protected boolean MouseUp(int x, int y, int button) {
        action = 0;
        moveBy = null;
        reshapeBy = null;
        return true;
    }
}
