/*
 * Draws a configurable crosshair as an Android View and can also render the same picture into a
 * standalone square bitmap. Both onDraw and renderToBitmap paint the same layers in the same
 * order: outer ring, inner ring, then, on a canvas rotated by globalRotate about the center, main
 * arms, extra arms, ring ticks, tactical ticks and the center mark. Every layer shares one Paint
 * and one Path held as fields, so each layer calls setupPaint first to reset color, alpha, width,
 * style, dash effect and shader left over from the layer before it. Each setter stores its value,
 * clamping some of them, then calls requestLayout and invalidate, so onMeasure recomputes the size
 * from getContentSize and the view redraws.
 */
package com.norvefen.zxzs.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A single instance owns its paint state and is meant to be drawn from one thread, since every
 * draw pass mutates the shared paint and path fields.
 */
public class CrosshairView extends View {

    // 整体控制
    private int mainColor = Color.parseColor("#FF3366");
    /**
     * Fraction of full opacity, multiplied by 255 in setupPaint; for example 0.5 gives alpha 127.
     * setGlobalAlpha stores the value without clamping it to 0..1.
     */
    private float globalAlpha = 1f;
    /**
     * Degrees of clockwise canvas rotation about the center, applied to every layer except the two
     * rings; tactical tick labels rotate back by the same amount so their text stays upright.
     */
    private float globalRotate = 0f;

    // 主准线参数（始终均分）
    private String lineStyle = "solid";
    /**
     * Arms are spread evenly around the full circle, and arm 0 points straight up because the
     * angle formula subtracts π/2; setMainArms keeps this at least 1, so the 2π/mainArms division
     * always has a nonzero divisor.
     */
    private int mainArms = 4;
    /**
     * Length of each arm measured outward from centerGap; a value of 0 or less skips both arm
     * layers in onDraw and renderToBitmap.
     */
    private float armLength = 48f;
    /**
     * Radius of the empty space around the center; both the arms and the tactical ticks start at
     * this distance.
     */
    private float centerGap = 10f;
    /**
     * Selects the branch taken in drawArm; a name that matches no branch draws nothing for the
     * arms, unless lineStyle is one of the gradient styles.
     */
    private String armShape = "line";
    /**
     * Length of the arrow head along the arm; drawArm caps it at half the arm length.
     */
    private float arrowWidth = 12f;
    /**
     * Sets the width of the shaped arms rather than their length: triangles, chevrons, diamonds
     * and stars all take their widths and tip overhangs from fractions of this value.
     */
    private float triangleHeight = 15f;

    // 附加准线参数（均分，与主准线独立）
    private int extraArms = 4;
    /**
     * Degrees added to the extra arms; unlike the main arms, they start at angle 0, which points
     * along +x (to the right).
     */
    private float extraArmAngle = 0f;

    // 共用参数
    private float lineWidth = 5f;

    // 环参数
    private float outerRadius = 62f;
    /**
     * Drawn with the same ringShape as the outer ring; a value of 0 or less skips it.
     */
    private float innerRadius = 26f;
    /**
     * Selects the branch in drawRingShape; any name it does not recognise falls through to a plain
     * circle.
     */
    private String ringShape = "circle";
    /**
     * The ellipse is drawn as a circle squashed vertically by 1/ellipseRatio, so the default 1.3
     * with radius 62 gives a vertical half-axis of about 47.7; the setter keeps the value at 1 or
     * above.
     */
    private float ellipseRatio = 1.3f;
    /**
     * Capped at 40% of the ring radius when drawn, so radius 10 with cornerRadius 8 rounds by only
     * 4.
     */
    private float cornerRadius = 8f;
    /**
     * Inner edge of each trapezoid as a fraction of the ring radius; the setter clamps it to
     * 0.2–0.9.
     */
    private float trapezoidRatio = 0.6f;
    /**
     * Degrees of rotation for non-circle ring shapes only; it is applied before and independently
     * of globalRotate.
     */
    private float ringAngle = 0f;
    /**
     * Vertex count for the polygon ring; the setter clamps it to 5–10.
     */
    private int polygonSides = 6;

    // 虚线参数（dotted、dashed、dashDot 使用）
    private float dashLength = 8f;
    /**
     * Gap shared by the dotted, dashed and dashDot patterns; setDashGap keeps it at least 1, but
     * setDashPattern writes it unclamped.
     */
    private float dashGap = 4f;
    /**
     * Length of the short "dot" element in the dashDot pattern.
     */
    private float dashLength2 = 6f;
    private String dashType = "normal";

    // 渐变参数
    private int gradientStartColor = Color.parseColor("#FF3366");
    private int gradientEndColor = Color.parseColor("#FFFFFF");
    /**
     * Base segment length for the gradient arm styles; the setter keeps it at least 2, and drawArm
     * falls back to 8 if it is 0 or less.
     */
    private float gradientInterval = 8f;
    /**
     * Fraction of gradientInterval added or removed per segment step; the setter clamps it to
     * 0.05–1.
     */
    private float gradientRatio = 0.3f;
    /**
     * "grow" makes each successive varying length longer; any other value makes it shorter, with a
     * floor of 1.
     */
    private String gradientDirection = "grow";

    // 刻度线
    private int tickCount = 12;
    /**
     * Radial length of each ring tick, starting tickOffset beyond the outer ring.
     */
    private float tickLength = 14f;
    private float tickOffset = 4f;
    /**
     * Degrees added to the ring ticks, which otherwise start at +x (to the right).
     */
    private float tickAngle = 0f;

    // ===== 战术模块 =====
    private boolean tacticalTicksEnabled = false;
    private int tacticalFollowMode = 0;       // 0=主准线和附加准线 1=附加准线 2=主准线
    /**
     * Distance between tactical ticks along an arm; the setter keeps it at least 1, so the tick
     * loop always advances.
     */
    private float tacticalTickSpacing = 20f;
    /**
     * Full length of a tactical tick across the arm, split into equal halves on each side of it
     * before the style scaling.
     */
    private float tacticalTickLength = 12f;
    private int tacticalTickStyle = 0;        // 0=普通均匀 1=正弦梯度 2=关键节点 3=收缩 4=扩张
    /**
     * When on, each tactical tick is numbered by its position counted outward from the center,
     * starting at 1.
     */
    private boolean tacticalTickLabels = false;
    private float tacticalTickLabelSize = 10f;
    private boolean tacticalMilDots = false;
    /**
     * Radius of the filled dot drawn on each tactical tick.
     */
    private float tacticalMilDotSize = 5f;

    // 中心点
    private float dotRadius = 5f;
    /**
     * Selects the center mark in both draw paths; an unrecognised name draws no center mark, even
     * though dotRadius is positive.
     */
    private String centerStyle = "dot";

    // 颜色独立控制
    private boolean unifyColors = true;
    /**
     * These five per-part colors copy mainColor once, at construction; setMainColor later changes
     * only mainColor, so they keep the original value until set individually.
     */
    private int armsColor = mainColor;
    private int outerRingColor = mainColor;
    private int innerRingColor = mainColor;
    private int ticksColor = mainColor;
    private int centerDotColor = mainColor;

    /**
     * One paint is reused by every layer; any draw step that changes style or stroke width on it
     * must restore them, or the next arm or layer inherits the change.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Scratch path reset before each shape is built; it is shared by arms, rings and the center
     * mark.
     */
    private final Path path = new Path();

    public CrosshairView(Context context) {
        super(context);
    }

    public CrosshairView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CrosshairView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Flags are tested in order and the first true one wins; unifyColors overrides them all, and
     * passing all false returns mainColor.
     */
    private int pickColor(boolean isArm, boolean isOuter, boolean isInner,
                          boolean isTick, boolean isCenter) {
        if (unifyColors) return mainColor;
        if (isArm) return armsColor;
        if (isOuter) return outerRingColor;
        if (isInner) return innerRingColor;
        if (isTick) return ticksColor;
        if (isCenter) return centerDotColor;
        return mainColor;
    }

    /**
     * Resets every paint property that the layers change, so a layer never inherits the dash
     * pattern, shader or fill style of the one drawn before it.
     */
    private void setupPaint(int color, Paint.Style style) {
        paint.setColor(color);
        // Must come after setColor, because setColor also replaces the alpha with the color's own
        // alpha byte; the order here makes globalAlpha win.
        paint.setAlpha((int) (globalAlpha * 255));
        paint.setStrokeWidth(lineWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(style);
        // Cleared for every style; only the three dash styles below set a new effect, and solid
        // and gradient styles get none.
        paint.setPathEffect(null);
        paint.setShader(null);
        if ("dotted".equals(lineStyle)) {
            // Dot length scales with the stroke but never drops below 2; lineWidth 5 gives 3, and
            // the round cap stretches each dash into a dot.
            float dotLen = Math.max(2f, lineWidth * 0.6f);
            // The fallback of lineWidth + 2 applies only when dashGap is 0 or negative, which
            // setDashPattern can produce.
            float gap = dashGap > 0f ? dashGap : lineWidth + 2f;
            paint.setPathEffect(new DashPathEffect(
                    new float[]{dotLen, gap}, 0f));
            paint.setStrokeCap(Paint.Cap.ROUND);
        } else if ("dashed".equals(lineStyle)) {
            float dash = dashLength > 0 ? dashLength : 8f;
            float gap = dashGap > 0 ? dashGap : 4f;
            paint.setPathEffect(new DashPathEffect(
                    new float[]{dash, gap}, 0f));
        } else if ("dashDot".equals(lineStyle)) {
            float dash = dashLength > 0 ? dashLength : 8f;
            float gap = dashGap > 0 ? dashGap : 4f;
            float dot = dashLength2 > 0 ? dashLength2 : 6f;
            // The interval array alternates on and off lengths, so the defaults 8, 4, 6, 4 repeat
            // a long dash and a short dash every 22 px.
            paint.setPathEffect(new DashPathEffect(
                    new float[]{dash, gap, dot, gap}, 0f));
        }
    }

    /**
     * Draws one arm from startOffset to startOffset + length along an angle in radians; the caller
     * must have prepared the paint with setupPaint for the arm color.
     */
    private void drawArm(Canvas canvas, float cx, float cy,
                         float angle, float startOffset, float length) {
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        // Start and end points lie on the ray from the center; every shape below is built from
        // these two points and the unit direction (cos, sin).
        float sx = cx + cos * startOffset;
        float sy = cy + sin * startOffset;
        float ex = cx + cos * (startOffset + length);
        float ey = cy + sin * (startOffset + length);

        // Both gradient styles ignore armShape and draw the arm as a run of straight segments
        // whose lengths change step by step.
        if ("gradient".equals(lineStyle) || "gradientDashed".equals(lineStyle)) {
            paint.setPathEffect(null);
            paint.setShader(null);
            paint.setStyle(Paint.Style.STROKE);

            // +1 lengthens each step and -1 shortens it.
            float dir = "grow".equals(gradientDirection) ? 1f : -1f;
            float intv = gradientInterval > 0 ? gradientInterval : 8f;
            float drawn = 0f;
            int step = 0;
            // Stopping 1 px short of the end avoids drawing a tail shorter than a pixel.
            while (drawn < length - 1) {
                float drawLen, gapLen;
                if ("gradient".equals(lineStyle)) {
                    // For "gradient" the dash varies and the gap stays fixed. With interval 8,
                    // ratio 0.3 and "grow", dashes run 8, 10.4, 12.8; when shrinking they run 8,
                    // 5.6, 3.2, and then 0.8, which is raised to 1.
                    drawLen = intv * (1f + dir * gradientRatio * step);
                    if (drawLen < 1f) drawLen = 1f;
                    gapLen = intv;
                } else {
                    drawLen = intv;
                    // For "gradientDashed" the dash stays fixed and the gap varies by the same
                    // rule.
                    gapLen = intv * (1f + dir * gradientRatio * step);
                    if (gapLen < 1f) gapLen = 1f;
                }
                float segStartX = sx + cos * drawn;
                float segStartY = sy + sin * drawn;
                float remain = length - drawn;
                // The last segment is clipped to the arm end. Trace with length 48, interval 8,
                // ratio 0.3 and "grow": segments cover 0–8, 16–26.4 and 34.4–47.2, then drawn
                // reaches 55.2 and the loop stops.
                float actualDraw = Math.min(drawLen, remain);
                float segEndX = segStartX + cos * actualDraw;
                float segEndY = segStartY + sin * actualDraw;
                canvas.drawLine(segStartX, segStartY, segEndX, segEndY, paint);
                // Advances by the unclipped dash, which only matters on the last pass, since the
                // loop ends there anyway.
                drawn += drawLen + gapLen;
                step++;
            }
            paint.setPathEffect(null);
            paint.setShader(null);
            // Returning here skips the shape branches, so shaped arms never combine with gradient
            // styles.
            return;
        }

        if ("line".equals(armShape)) {
            canvas.drawLine(sx, sy, ex, ey, paint);
        } else if ("arrow".equals(armShape)) {
            // The head takes at most half the arm, so arrowWidth 12 on a 16 px arm shrinks to 8
            // and leaves an 8 px shaft.
            float arrowW = Math.min(arrowWidth, length * 0.5f);
            float bodyLen = length - arrowW;
            float sbx = cx + cos * (startOffset + bodyLen);
            float sby = cy + sin * (startOffset + bodyLen);
            canvas.drawLine(sx, sy, sbx, sby, paint);
            // The head's half-width is 0.35 of its length, so a 12 px head is 8.4 px wide across
            // its base.
            float ah = arrowW * 0.35f;
            // (-sin, cos) is the unit vector perpendicular to the arm; scaling it gives the offset
            // of the two base corners on either side.
            float ha = -sin * ah;
            float hb = cos * ah;
            path.reset();
            path.moveTo(ex, ey);
            path.lineTo(sbx + ha, sby + hb);
            path.lineTo(sbx - ha, sby - hb);
            path.close();
            paint.setShader(null);
            // The head is filled and then the style goes back to STROKE, so the next arm's shaft
            // is still drawn as a line.
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.STROKE);
        } else if ("triangle".equals(armShape)) {
            // Base sits at the arm start and the apex at the arm end; the base half-width is 0.4 ×
            // triangleHeight with a minimum of 1, so the default 15 gives 6.
            float h = triangleHeight;
            float w = h * 0.4f;
            if (w < 1f) w = 1f;
            float ha = -sin * w;
            float hb = cos * w;
            path.reset();
            path.moveTo(ex, ey);
            path.lineTo(sx + ha, sy + hb);
            path.lineTo(sx - ha, sy - hb);
            path.close();
            paint.setShader(null);
            // FILL_AND_STROKE also outlines the shape with lineWidth, so the visible shape is
            // larger than the path by half the stroke on every side.
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.STROKE);
        } else if ("triangleInverted".equals(armShape)) {
            // Mirror of the triangle: the apex is at the arm start and the base at the arm end.
            float h = triangleHeight;
            float w = h * 0.4f;
            if (w < 1f) w = 1f;
            float ha = -sin * w;
            float hb = cos * w;
            path.reset();
            path.moveTo(sx, sy);
            path.lineTo(ex + ha, ey + hb);
            path.lineTo(ex - ha, ey - hb);
            path.close();
            paint.setShader(null);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.STROKE);
        } else if ("diamond".equals(armShape)) {
            // The diamond's tips overhang both ends of the arm by half triangleHeight and its
            // widest point is at mid-arm; with the default 15 the tips overhang by 7.5 and the
            // half-width is 5.25, so a 48 px arm yields a 63 px diamond.
            float h = triangleHeight;
            float w = h * 0.35f;
            float tip = h * 0.5f;
            if (w < 1f) w = 1f;
            if (tip < 1f) tip = 1f;
            float ha = -sin * w;
            float hb = cos * w;
            float midX = (sx + ex) / 2f;
            float midY = (sy + ey) / 2f;
            float tipL_x = sx - cos * tip;
            float tipL_y = sy - sin * tip;
            float tipR_x = ex + cos * tip;
            float tipR_y = ey + sin * tip;
            path.reset();
            path.moveTo(tipR_x, tipR_y);
            path.lineTo(midX + ha, midY + hb);
            path.lineTo(tipL_x, tipL_y);
            path.lineTo(midX - ha, midY - hb);
            path.close();
            paint.setShader(null);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.STROKE);
        } else if ("star".equals(armShape)) {
            // Builds an eight-vertex outline along the arm: half-width 0.3h at mid-arm, half of
            // that at the 25% and 75% points, and tips overhanging each end by 0.4h. The default h
            // of 15 gives 4.5, 2.25 and 6.
            float h = triangleHeight;
            float outR = h * 0.3f;
            float inR = h * 0.4f;
            if (outR < 1f) outR = 1f;
            if (inR < 1f) inR = 1f;
            float ha = -sin * outR;
            float hb = cos * outR;
            float midX = (sx + ex) / 2f;
            float midY = (sy + ey) / 2f;
            float tipL_x = sx - cos * inR;
            float tipL_y = sy - sin * inR;
            float tipR_x = ex + cos * inR;
            float tipR_y = ey + sin * inR;
            // Here step is a quarter of the arm length, and it positions the narrower waist
            // points.
            float step = length * 0.25f;
            float pt1x = sx + cos * step;
            float pt1y = sy + sin * step;
            float pt3x = sx + cos * (length * 0.75f);
            float pt3y = sy + sin * (length * 0.75f);
            path.reset();
            path.moveTo(tipR_x, tipR_y);
            path.lineTo(pt3x + ha * 0.5f, pt3y + hb * 0.5f);
            path.lineTo(midX + ha, midY + hb);
            path.lineTo(pt1x + ha * 0.5f, pt1y + hb * 0.5f);
            path.lineTo(tipL_x, tipL_y);
            path.lineTo(pt1x - ha * 0.5f, pt1y - hb * 0.5f);
            path.lineTo(midX - ha, midY - hb);
            path.lineTo(pt3x - ha * 0.5f, pt3y - hb * 0.5f);
            path.close();
            paint.setShader(null);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.STROKE);
        } else if ("chevron".equals(armShape)) {
            // An arrowhead with a notched base: the apex is at the arm end, the base corners are
            // 0.4h either side of the start, and the notch point sits 0.3h back from mid-arm
            // toward the start.
            float h = triangleHeight;
            float w = h * 0.4f;
            float indent = h * 0.3f;
            if (w < 1f) w = 1f;
            if (indent < 1f) indent = 1f;
            float ha = -sin * w;
            float hb = cos * w;
            float midX = (sx + ex) / 2f;
            float midY = (sy + ey) / 2f;
            float indentX = midX - cos * indent;
            float indentY = midY - sin * indent;
            path.reset();
            path.moveTo(ex, ey);
            path.lineTo(sx + ha, sy + hb);
            path.lineTo(indentX, indentY);
            path.lineTo(sx - ha, sy - hb);
            path.close();
            paint.setShader(null);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.STROKE);
        } else if ("chevronInverted".equals(armShape)) {
            // Reverse of the chevron: the apex is at the arm start, the corners are at the arm
            // end, and the notch is pushed 0.3h from mid-arm toward the end.
            float h = triangleHeight;
            float w = h * 0.4f;
            float indent = h * 0.3f;
            if (w < 1f) w = 1f;
            if (indent < 1f) indent = 1f;
            float ha = -sin * w;
            float hb = cos * w;
            float midX = (sx + ex) / 2f;
            float midY = (sy + ey) / 2f;
            float indentX = midX + cos * indent;
            float indentY = midY + sin * indent;
            path.reset();
            path.moveTo(sx, sy);
            path.lineTo(ex + ha, ey + hb);
            path.lineTo(indentX, indentY);
            path.lineTo(ex - ha, ey - hb);
            path.close();
            paint.setShader(null);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.STROKE);
        }
    }

    // ===== 环形状绘制 =====
    private void drawRingShape(Canvas canvas, float cx, float cy, float radius) {
        // Callers already skip radii of 0 or less; this guard keeps the method sound for any other
        // caller.
        if (radius <= 0) return;
        // Rings have no segmented gradient form, so under the gradient styles the ring is drawn
        // solid with the current color.
        if ("gradient".equals(lineStyle) || "gradientDashed".equals(lineStyle)) {
            paint.setShader(null);
            paint.setPathEffect(null);
        }
        // The rotation is skipped for circles because rotating a circle changes nothing. The
        // restore below uses the same condition, so the save and restore stay paired only while
        // both conditions match.
        if (!"circle".equals(ringShape) && ringAngle != 0f) {
            canvas.save();
            canvas.rotate(ringAngle, cx, cy);
        }
        if ("ellipse".equals(ringShape)) {
            canvas.save();
            // Scaling the canvas also thins the stroke at the top and bottom of the ellipse: with
            // ratio 2, the horizontal extremes keep lineWidth while the vertical extremes draw at
            // half of it.
            canvas.scale(1f, 1f / ellipseRatio, cx, cy);
            canvas.drawCircle(cx, cy, radius, paint);
            canvas.restore();
        } else if ("square".equals(ringShape)) {
            // Radius is half the side length here, so the square's corners reach beyond a circle
            // of the same radius.
            canvas.drawRect(cx - radius, cy - radius,
                    cx + radius, cy + radius, paint);
        } else if ("roundedRect".equals(ringShape)) {
            float rr = Math.min(cornerRadius, radius * 0.4f);
            canvas.drawRoundRect(cx - radius, cy - radius,
                    cx + radius, cy + radius, rr, rr, paint);
        } else if ("cornerBox".equals(ringShape)) {
            // Each corner gets two strokes of armLen. With radius 62 and lineWidth 5, armLen is
            // max(21.7, 10) = 21.7 and the strokes start 40.3 from the center.
            float armLen = Math.max(radius * 0.35f, lineWidth * 2f);
            float inner = radius - armLen;
            // When armLen exceeds the radius on a small ring, the strokes start at the axes and
            // the corners join into full square edges.
            if (inner < 0) inner = 0;
            // Pairs run top-left, top-right, bottom-left, bottom-right, each drawing a vertical
            // stroke and then a horizontal stroke that meet at the corner.
            canvas.drawLine(cx - radius, cy - inner, cx - radius, cy - radius, paint);
            canvas.drawLine(cx - inner, cy - radius, cx - radius, cy - radius, paint);
            canvas.drawLine(cx + radius, cy - inner, cx + radius, cy - radius, paint);
            canvas.drawLine(cx + inner, cy - radius, cx + radius, cy - radius, paint);
            canvas.drawLine(cx - radius, cy + inner, cx - radius, cy + radius, paint);
            canvas.drawLine(cx - inner, cy + radius, cx - radius, cy + radius, paint);
            canvas.drawLine(cx + radius, cy + inner, cx + radius, cy + radius, paint);
            canvas.drawLine(cx + inner, cy + radius, cx + radius, cy + radius, paint);
        } else if ("trapezoid".equals(ringShape)) {
            // Draws four outlined quadrilaterals on the axes, each spanning from topR out to
            // radius. With radius 62 and ratio 0.6, the inner edge sits at 37.2 with half-width
            // 7.44 and the outer edge at 62 with half-width 18.6, so each piece widens outward.
            float topR = radius * trapezoidRatio;
            float bottomR = radius * 0.3f;
            float insetX = topR * 0.2f;
            // Top piece, then bottom, left and right, each built from the same numbers with the
            // axes swapped.
            path.reset();
            path.moveTo(cx - insetX, cy - topR);
            path.lineTo(cx + insetX, cy - topR);
            path.lineTo(cx + bottomR, cy - radius);
            path.lineTo(cx - bottomR, cy - radius);
            path.close();
            canvas.drawPath(path, paint);
            path.reset();
            path.moveTo(cx - insetX, cy + topR);
            path.lineTo(cx + insetX, cy + topR);
            path.lineTo(cx + bottomR, cy + radius);
            path.lineTo(cx - bottomR, cy + radius);
            path.close();
            canvas.drawPath(path, paint);
            path.reset();
            path.moveTo(cx - topR, cy - insetX);
            path.lineTo(cx - topR, cy + insetX);
            path.lineTo(cx - radius, cy + bottomR);
            path.lineTo(cx - radius, cy - bottomR);
            path.close();
            canvas.drawPath(path, paint);
            path.reset();
            path.moveTo(cx + topR, cy - insetX);
            path.lineTo(cx + topR, cy + insetX);
            path.lineTo(cx + radius, cy + bottomR);
            path.lineTo(cx + radius, cy - bottomR);
            path.close();
            canvas.drawPath(path, paint);
        } else if ("polygon".equals(ringShape)) {
            // Vertex 0 sits straight up at -π/2 and the rest follow clockwise at equal steps, for
            // example every 60° with 6 sides.
            path.reset();
            for (int i = 0; i < polygonSides; i++) {
                double angle = i * 2 * Math.PI / polygonSides - Math.PI / 2;
                float px = cx + (float) Math.cos(angle) * radius;
                float py = cy + (float) Math.sin(angle) * radius;
                if (i == 0) path.moveTo(px, py);
                else path.lineTo(px, py);
            }
            path.close();
            canvas.drawPath(path, paint);
        } else {
            canvas.drawCircle(cx, cy, radius, paint);
        }
        if (!"circle".equals(ringShape) && ringAngle != 0f) {
            canvas.restore();
        }
        // Leaves no effect or shader behind for whichever layer draws next.
        paint.setShader(null);
        paint.setPathEffect(null);
    }

    // ===== 战术刻度绘制 =====
    private void drawTacticalTicks(Canvas canvas, float cx, float cy) {
        // Both draw paths check the flag too; this check keeps the method safe to call directly.
        if (!tacticalTicksEnabled) return;
        // Mode 0 marks both arm sets, 1 marks only the extra arms and 2 only the main arms; any
        // other value marks neither.
        boolean showMainArms = (tacticalFollowMode == 0 || tacticalFollowMode == 2);
        boolean showExtraArms = (tacticalFollowMode == 0 || tacticalFollowMode == 1);
        if (showMainArms) {
            for (int i = 0; i < mainArms; i++) {
                // Uses the same angle formula as the main-arm loop, so the ticks land exactly on
                // those arms.
                double angle = i * (2 * Math.PI / mainArms) - Math.PI / 2;
                // Ticks span the arm range from centerGap to centerGap + armLength, whatever
                // armShape is.
                drawTickMarks(canvas, cx, cy, angle, centerGap, centerGap + armLength);
            }
        }
        if (showExtraArms) {
            for (int i = 0; i < extraArms; i++) {
                // Matches the angles the extra arms are drawn at: the offset converted from
                // degrees plus an even share of the full circle.
                double angle = Math.toRadians(extraArmAngle) + i * (2 * Math.PI / extraArms);
                drawTickMarks(canvas, cx, cy, angle, centerGap, centerGap + armLength);
            }
        }
    }

    /**
     * Draws ticks crossing one arm at fixed or growing intervals, styled by tacticalTickStyle; it
     * resets the paint itself, so callers need no prior setup.
     */
    private void drawTickMarks(Canvas canvas, float cx, float cy,
                               double angle, float startR, float endR) {
        setupPaint(pickColor(false, false, false, true, false), Paint.Style.STROKE);
        // Ticks are always solid, even when lineStyle is dashed or a gradient style.
        paint.setPathEffect(null);
        paint.setShader(null);
        // Ticks run perpendicular to the arm, so their direction is the arm angle plus 90°.
        double perpAngle = angle + Math.PI / 2;
        float perpCos = (float) Math.cos(perpAngle);
        float perpSin = (float) Math.sin(perpAngle);
        float dirCos = (float) Math.cos(angle);
        float dirSin = (float) Math.sin(angle);
        float baseLen = tacticalTickLength / 2f;
        // The number of plain spacings that fit on the arm; for example (58 − 10) / 20 = 2.4,
        // which truncates to 2. The far-field styles use it as the denominator of their progress.
        int totalTicks = (int) ((endR - startR) / tacticalTickSpacing);
        int tickIdx = 0;
        float r = startR;
        // Styles 3 and 4 stretch each successive gap, which places fewer ticks than totalTicks.
        boolean isFarField = (tacticalTickStyle == 3 || tacticalTickStyle == 4);
        while (r < endR) {
            tickIdx++;
            // Far-field spacing grows by half the base each step, so base 20 gives gaps of 30, 40,
            // 50 and so on. On a 10–58 range that leaves a single tick at 40, while plain spacing
            // puts ticks at 30 and 50.
            float actualSpacing = isFarField
                    ? tacticalTickSpacing * (1f + 0.5f * tickIdx)
                    : tacticalTickSpacing;
            r += actualSpacing;
            // Breaks before drawing, so no tick is ever placed beyond the arm end.
            if (r > endR) break;
            float sx = cx + dirCos * r;
            float sy = cy + dirSin * r;
            float halfLen = baseLen;
            if (tacticalTickStyle == 1) {
                // Half-length follows a sine of the tick index and stays between 0 and baseLen;
                // tick 1 gives sin(0.5) ≈ 0.48, which is about 0.74 of baseLen.
                float phase = (float) Math.sin(tickIdx * 0.5f);
                halfLen = baseLen * (0.5f + 0.5f * phase);
            } else if (tacticalTickStyle == 2) {
                // Every fifth tick is emphasised at 1.5 times baseLen and all others are shortened
                // to 0.7.
                int modulo = tickIdx % 5;
                if (modulo == 0) {
                    halfLen = baseLen * 1.5f;
                } else {
                    halfLen = baseLen * 0.7f;
                }
            } else if (tacticalTickStyle == 3) {
                // Style 3 shrinks ticks toward 0.6 of baseLen as progress nears 1. When totalTicks
                // is 0, the first 1.5× step already passes endR and breaks, so this division is
                // never reached with a zero divisor.
                float farProgress = (float) tickIdx / (float) totalTicks;
                halfLen = baseLen * (1f - 0.4f * farProgress);
            } else if (tacticalTickStyle == 4) {
                // Style 4 grows ticks from 0.6 toward the full baseLen; with totalTicks 2, tick 1
                // gets 0.8 of baseLen.
                float farProgress = (float) tickIdx / (float) totalTicks;
                halfLen = baseLen * (0.6f + 0.4f * farProgress);
            }
            // The two endpoints are symmetric about the point on the arm.
            float ex = sx - perpCos * halfLen;
            float ey = sy - perpSin * halfLen;
            float fx = sx + perpCos * halfLen;
            float fy = sy + perpSin * halfLen;
            canvas.drawLine(ex, ey, fx, fy, paint);
            if (tacticalTickLabels) {
                // Text needs FILL; the style goes back to STROKE after the label so later ticks
                // still draw as lines.
                paint.setStyle(Paint.Style.FILL);
                paint.setTextSize(tacticalTickLabelSize);
                paint.setTextAlign(Paint.Align.CENTER);
                String label = String.valueOf(tickIdx);
                float lx, ly;
                float degAngle = (float) Math.toDegrees(angle);
                // The side is chosen from the unrotated arm angle in degrees: angles from -90 to
                // 90 put the label on the +perpendicular side and all others on the opposite side,
                // offset by half the text size beyond the tick end.
                if (degAngle >= -90 && degAngle <= 90) {
                    lx = sx + perpCos * (halfLen + tacticalTickLabelSize * 0.5f);
                    ly = sy + perpSin * (halfLen + tacticalTickLabelSize * 0.5f);
                } else {
                    lx = sx - perpCos * (halfLen + tacticalTickLabelSize * 0.5f);
                    ly = sy - perpSin * (halfLen + tacticalTickLabelSize * 0.5f);
                }
                // Moves to the label point and undoes globalRotate, so the label stays upright on
                // screen while its position still follows the rotated arm.
                canvas.save();
                canvas.translate(lx, ly);
                canvas.rotate(-globalRotate);
                // Lowering the baseline by a third of the text size roughly centers the digits on
                // the anchor point.
                canvas.drawText(label, 0, paint.getTextSize() / 3f, paint);
                canvas.restore();
                paint.setStyle(Paint.Style.STROKE);
            }
            // The dot is drawn over the tick's midpoint on the arm.
            if (tacticalMilDots) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(sx, sy, tacticalMilDotSize, paint);
                paint.setStyle(Paint.Style.STROKE);
            }
        }
    }

    // ===== 核心内容 =====

    private float getContentSize() {
        // Reach of the arms plus one stroke width; the defaults give 10 + 48 + 5 = 63.
        float sL = this.centerGap + (this.armLength > 0 ? this.armLength + this.lineWidth : 0);
        if (("triangle".equals(this.armShape) || "triangleInverted".equals(this.armShape)
                || "diamond".equals(this.armShape) || "star".equals(this.armShape)
                || "chevron".equals(this.armShape)) && this.armLength > 0) {
            // Shaped arms extend past the arm ends, so their full triangleHeight is added as a
            // margin.
            sL += this.triangleHeight;
        }
        float sR = Math.max(this.outerRadius, this.innerRadius) + this.lineWidth;
        // Reach of the ring ticks; the defaults give 62 + 4 + 14 + 5 = 85.
        float sT = this.outerRadius > 0 ? this.outerRadius + this.tickOffset + this.tickLength + this.lineWidth : 0;
        float sTac = 0;
        if (this.tacticalTicksEnabled) {
            // Only counts tactical ticks if the follow mode selects an arm set that actually has
            // arms.
            boolean hasArms = ((this.tacticalFollowMode == 0 || this.tacticalFollowMode == 2) && this.mainArms > 0)
                    || ((this.tacticalFollowMode == 0 || this.tacticalFollowMode == 1) && this.extraArms > 0);
            if (hasArms) {
                sTac = this.armLength + this.centerGap + this.tacticalTickLength + 10f;
                if (this.tacticalTickLabels) sTac += this.tacticalTickLabelSize * 1.5f;
            }
        }
        float sD = this.dotRadius + this.lineWidth;
        // The largest reach among arms, rings, ring ticks, tactical ticks and center mark decides
        // the size.
        float maxVal = Math.max(sL, Math.max(sR, Math.max(sT, Math.max(sTac, sD))));
        float minSize = 100f;
        // Converts the radius to a diameter with a floor of 100; the defaults give 2 × 85 = 170.
        return Math.max(maxVal * 2, minSize);
    }

    /**
     * Returns a newly allocated square bitmap with the crosshair centered, independent of the
     * view's own size; it estimates its reach with its own formula rather than getContentSize.
     */
    public Bitmap renderToBitmap() {
        float maxR = this.outerRadius;
        // Adds the larger of arrowWidth and triangleHeight whatever armShape is; the defaults give
        // 48 + 10 + 15 = 73.
        maxR = Math.max(maxR, this.armLength + this.centerGap + Math.max(this.arrowWidth, this.triangleHeight));
        if (this.tickCount > 0 && this.outerRadius > 0) {
            // Ring tick reach with 6 px of padding; the defaults give 62 + 4 + 14 + 6 = 86.
            maxR = Math.max(maxR, this.outerRadius + this.tickOffset + this.tickLength + 6f);
        }
        if (this.tacticalTicksEnabled) {
            float tacReach = this.tacticalTickLength + 10f;
            if (this.tacticalTickLabels) tacReach += this.tacticalTickLabelSize * 1.5f;
            maxR = Math.max(maxR, this.centerGap + this.armLength + tacReach);
        }
        float halfSize = Math.max(maxR, this.dotRadius + this.lineWidth);
        // The floor of 10 keeps the bitmap non-empty when every part is zero.
        halfSize = Math.max(halfSize, 10f);
        // Adds two stroke widths and 4 px of margin, so the defaults produce 86 × 2 + 10 + 4 = 186
        // px per side.
        int bmpSize = (int) (halfSize * 2 + this.lineWidth * 2 + 4);
        Bitmap bitmap = Bitmap.createBitmap(bmpSize, bmpSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float cx = bmpSize / 2f, cy = bmpSize / 2f;

        // Rings are drawn before the rotation below, so globalRotate never turns them; only
        // ringAngle does.
        if (this.outerRadius > 0) {
            setupPaint(pickColor(false, true, false, false, false), Paint.Style.STROKE);
            drawRingShape(canvas, cx, cy, this.outerRadius);
        }
        if (this.innerRadius > 0) {
            setupPaint(pickColor(false, false, true, false, false), Paint.Style.STROKE);
            drawRingShape(canvas, cx, cy, this.innerRadius);
        }
        // Saved here and restored just before return, so the rotation covers the arms, ticks,
        // tactical ticks and center mark.
        canvas.save();
        canvas.rotate(this.globalRotate, cx, cy);
        if (this.armLength > 0 && this.mainArms > 0) {
            setupPaint(pickColor(true, false, false, false, false), Paint.Style.STROKE);
            for (int i = 0; i < this.mainArms; i++) {
                double angle = i * (2 * Math.PI / this.mainArms) - Math.PI / 2;
                drawArm(canvas, cx, cy, (float) angle, this.centerGap, this.armLength);
            }
        }
        if (this.extraArms > 0 && this.armLength > 0) {
            setupPaint(pickColor(true, false, false, false, false), Paint.Style.STROKE);
            float baseAngle = (float) Math.toRadians(this.extraArmAngle);
            for (int i = 0; i < this.extraArms; i++) {
                float angle = baseAngle + (float) (i * (2 * Math.PI / this.extraArms));
                drawArm(canvas, cx, cy, angle, this.centerGap, this.armLength);
            }
        }
        // Ring ticks start at +x plus tickAngle and are spaced evenly around the full circle.
        if (this.tickCount > 0 && this.outerRadius > 0) {
            setupPaint(pickColor(false, false, false, true, false), Paint.Style.STROKE);
            float tickStart = this.outerRadius + this.tickOffset;
            float tickEnd = tickStart + this.tickLength;
            float baseAngle = (float) Math.toRadians(this.tickAngle);
            for (int i = 0; i < this.tickCount; i++) {
                double angle = baseAngle + i * 2 * Math.PI / this.tickCount;
                float x1 = cx + (float) Math.cos(angle) * tickStart;
                float y1 = cy + (float) Math.sin(angle) * tickStart;
                float x2 = cx + (float) Math.cos(angle) * tickEnd;
                float y2 = cy + (float) Math.sin(angle) * tickEnd;
                canvas.drawLine(x1, y1, x2, y2, paint);
            }
        }
        // 绘制战术刻度（与 onDraw 保持一致）
        if (this.tacticalTicksEnabled) {
            // Runs inside the rotated canvas, which is why drawTickMarks counter-rotates its
            // labels.
            drawTacticalTicks(canvas, cx, cy);
        }
        if (this.dotRadius > 0) {
            // Each branch below sets its own style after this, so FILL here is only the starting
            // point.
            setupPaint(pickColor(false, false, false, false, true), Paint.Style.FILL);
            if ("dot".equals(this.centerStyle)) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(cx, cy, this.dotRadius, paint);
            } else if ("ring".equals(this.centerStyle)) {
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(cx, cy, this.dotRadius, paint);
            } else if ("cross".equals(this.centerStyle)) {
                paint.setStyle(Paint.Style.STROKE);
                float halfArm = this.dotRadius;
                canvas.drawLine(cx - halfArm, cy, cx + halfArm, cy, paint);
                canvas.drawLine(cx, cy - halfArm, cx, cy + halfArm, paint);
            } else if ("crossSolid".equals(this.centerStyle)) {
                float halfArm = this.dotRadius;
                paint.setStyle(Paint.Style.FILL);
                // crossSolid draws thicker lines, at 0.8 × lineWidth with a minimum of 2, then
                // restores the shared stroke width.
                float cxW = Math.max(this.lineWidth * 0.8f, 2f);
                paint.setStrokeWidth(cxW);
                canvas.drawLine(cx - halfArm, cy, cx + halfArm, cy, paint);
                canvas.drawLine(cx, cy - halfArm, cx, cy + halfArm, paint);
                paint.setStrokeWidth(this.lineWidth);
            } else if ("square".equals(this.centerStyle)) {
                float half = this.dotRadius * 0.7f;
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(cx - half, cy - half, cx + half, cy + half, paint);
            } else if ("squareSolid".equals(this.centerStyle)) {
                float half = this.dotRadius * 0.7f;
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(cx - half, cy - half, cx + half, cy + half, paint);
            } else if ("diamond".equals(this.centerStyle)) {
                float half = this.dotRadius * 0.8f;
                path.reset();
                path.moveTo(cx, cy - half);
                path.lineTo(cx + half, cy);
                path.lineTo(cx, cy + half);
                path.lineTo(cx - half, cy);
                path.close();
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(path, paint);
            } else if ("diamondSolid".equals(this.centerStyle)) {
                float half = this.dotRadius * 0.8f;
                path.reset();
                path.moveTo(cx, cy - half);
                path.lineTo(cx + half, cy);
                path.lineTo(cx, cy + half);
                path.lineTo(cx - half, cy);
                path.close();
                paint.setStyle(Paint.Style.FILL);
                canvas.drawPath(path, paint);
            } else if ("triangleUp".equals(this.centerStyle)) {
                float half = this.dotRadius * 0.9f;
                path.reset();
                path.moveTo(cx, cy - half);
                path.lineTo(cx + half, cy + half * 0.6f);
                path.lineTo(cx - half, cy + half * 0.6f);
                path.close();
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(path, paint);
            } else if ("triangleUpSolid".equals(this.centerStyle)) {
                float half = this.dotRadius * 0.9f;
                path.reset();
                path.moveTo(cx, cy - half);
                path.lineTo(cx + half, cy + half * 0.6f);
                path.lineTo(cx - half, cy + half * 0.6f);
                path.close();
                paint.setStyle(Paint.Style.FILL);
                canvas.drawPath(path, paint);
            }
        }
        // Balances the save before the rotation so the canvas state is restored before the bitmap
        // is returned.
        canvas.restore();
        return bitmap;
    }

    /**
     * Draws the same layers in the same order as renderToBitmap, centered on the view's current
     * width and height rather than on a computed size.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        if (this.outerRadius > 0) {
            setupPaint(pickColor(false, true, false, false, false), Paint.Style.STROKE);
            drawRingShape(canvas, cx, cy, this.outerRadius);
        }
        if (this.innerRadius > 0) {
            setupPaint(pickColor(false, false, true, false, false), Paint.Style.STROKE);
            drawRingShape(canvas, cx, cy, this.innerRadius);
        }
        canvas.save();
        canvas.rotate(this.globalRotate, cx, cy);
        if (this.armLength > 0 && this.mainArms > 0) {
            setupPaint(pickColor(true, false, false, false, false), Paint.Style.STROKE);
            for (int i = 0; i < this.mainArms; i++) {
                double angle = i * (2 * Math.PI / this.mainArms) - Math.PI / 2;
                drawArm(canvas, cx, cy, (float) angle, this.centerGap, this.armLength);
            }
        }
        if (this.extraArms > 0 && this.armLength > 0) {
            setupPaint(pickColor(true, false, false, false, false), Paint.Style.STROKE);
            float baseAngle = (float) Math.toRadians(this.extraArmAngle);
            for (int i = 0; i < this.extraArms; i++) {
                float angle = (float) (baseAngle + i * (2 * Math.PI / this.extraArms));
                drawArm(canvas, cx, cy, angle, this.centerGap, this.armLength);
            }
        }
        if (this.tickCount > 0 && this.outerRadius > 0) {
            setupPaint(pickColor(false, false, false, true, false), Paint.Style.STROKE);
            float tickStart = this.outerRadius + this.tickOffset;
            float tickEnd = tickStart + this.tickLength;
            float baseAngle = (float) Math.toRadians(this.tickAngle);
            for (int i = 0; i < this.tickCount; i++) {
                double angle = baseAngle + i * 2 * Math.PI / this.tickCount;
                float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
                canvas.drawLine(cx + cos * tickStart, cy + sin * tickStart,
                        cx + cos * tickEnd, cy + sin * tickEnd, paint);
            }
        }
        if (this.tacticalTicksEnabled) {
            drawTacticalTicks(canvas, cx, cy);
        }
        if (this.dotRadius > 0) {
            // Color comes from centerDotColor unless unifyColors is on.
            setupPaint(pickColor(false, false, false, false, true), Paint.Style.FILL);
            if ("dot".equals(this.centerStyle)) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(cx, cy, this.dotRadius, paint);
            } else if ("ring".equals(this.centerStyle)) {
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(cx, cy, this.dotRadius, paint);
            } else if ("cross".equals(this.centerStyle)) {
                float halfArm = this.dotRadius;
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawLine(cx - halfArm, cy, cx + halfArm, cy, paint);
                canvas.drawLine(cx, cy - halfArm, cx, cy + halfArm, paint);
            } else if ("crossSolid".equals(this.centerStyle)) {
                float halfArm = this.dotRadius;
                paint.setStyle(Paint.Style.FILL);
                // Same thickened stroke as in renderToBitmap, restored right after the two lines.
                float cxW = Math.max(this.lineWidth * 0.8f, 2f);
                paint.setStrokeWidth(cxW);
                canvas.drawLine(cx - halfArm, cy, cx + halfArm, cy, paint);
                canvas.drawLine(cx, cy - halfArm, cx, cy + halfArm, paint);
                paint.setStrokeWidth(this.lineWidth);
            } else if ("square".equals(this.centerStyle)) {
                float half = this.dotRadius * 0.7f;
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(cx - half, cy - half, cx + half, cy + half, paint);
            } else if ("squareSolid".equals(this.centerStyle)) {
                float half = this.dotRadius * 0.7f;
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(cx - half, cy - half, cx + half, cy + half, paint);
            } else if ("diamond".equals(this.centerStyle)) {
                float half = this.dotRadius * 0.8f;
                path.reset();
                path.moveTo(cx, cy - half); path.lineTo(cx + half, cy);
                path.lineTo(cx, cy + half); path.lineTo(cx - half, cy);
                path.close();
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(path, paint);
            } else if ("diamondSolid".equals(this.centerStyle)) {
                float half = this.dotRadius * 0.8f;
                path.reset();
                path.moveTo(cx, cy - half); path.lineTo(cx + half, cy);
                path.lineTo(cx, cy + half); path.lineTo(cx - half, cy);
                path.close();
                paint.setStyle(Paint.Style.FILL);
                canvas.drawPath(path, paint);
            } else if ("triangleUp".equals(this.centerStyle)) {
                float half = this.dotRadius * 0.9f;
                path.reset();
                path.moveTo(cx, cy - half);
                path.lineTo(cx + half, cy + half * 0.6f);
                path.lineTo(cx - half, cy + half * 0.6f);
                path.close();
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(path, paint);
            } else if ("triangleUpSolid".equals(this.centerStyle)) {
                float half = this.dotRadius * 0.9f;
                path.reset();
                path.moveTo(cx, cy - half);
                path.lineTo(cx + half, cy + half * 0.6f);
                path.lineTo(cx - half, cy + half * 0.6f);
                path.close();
                paint.setStyle(Paint.Style.FILL);
                canvas.drawPath(path, paint);
            }
            // Puts the shared paint back to STROKE after the center mark, whatever style the
            // branch used.
            paint.setStyle(Paint.Style.STROKE);
        }
        // Balances the save before the rotation; without it the rotation would leak into the
        // caller's canvas.
        canvas.restore();
    }

    /**
     * resolveSize treats getContentSize as the preferred size and lets the parent's spec override
     * it: an EXACTLY spec wins and an AT_MOST spec caps it.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) getContentSize();
        int w = resolveSize(size, widthMeasureSpec);
        int h = resolveSize(size, heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    // ===== Setters =====

    public void setArmLength(float v) { armLength = v; requestLayout(); invalidate(); }
    /**
     * Every setter calls requestLayout as well as invalidate, because many of these values change
     * getContentSize and therefore the measured size.
     */
    public void setArmShape(String v) { armShape = v; requestLayout(); invalidate(); }
    /**
     * The per-part colors take effect only while unifyColors is false.
     */
    public void setArmsColor(int v) { armsColor = v; requestLayout(); invalidate(); }
    public void setArrowWidth(float v) { arrowWidth = v; requestLayout(); invalidate(); }
    public void setCenterDotColor(int v) { centerDotColor = v; requestLayout(); invalidate(); }
    public void setCenterGap(float v) { centerGap = v; requestLayout(); invalidate(); }
    public void setCenterStyle(String v) { centerStyle = v; requestLayout(); invalidate(); }
    /**
     * Rounded corners never go below 2, even when a smaller value is requested.
     */
    public void setCornerRadius(float v) { cornerRadius = Math.max(2, v); requestLayout(); invalidate(); }
    public void setDashGap(float v) { dashGap = Math.max(1, v); requestLayout(); invalidate(); }
    public void setDashLength(float v) { dashLength = Math.max(1, v); requestLayout(); invalidate(); }
    public void setDashLength2(float v) { dashLength2 = Math.max(1, v); requestLayout(); invalidate(); }
    /**
     * Sets both values from one number, with the dash 1.5 times the gap; 4 gives a dash of 6 and a
     * gap of 4. Neither value is clamped here.
     */
    public void setDashPattern(float v) { dashLength = v * 1.5f; dashGap = v; requestLayout(); invalidate(); }
    public void setDashType(String v) { dashType = v; requestLayout(); invalidate(); }
    public void setDotRadius(float v) { dotRadius = v; requestLayout(); invalidate(); }
    /**
     * Values below 1 are raised to 1, so the ellipse is never stretched vertically.
     */
    public void setEllipseRatio(float v) { ellipseRatio = Math.max(1f, v); requestLayout(); invalidate(); }
    public void setExtraArmAngle(float v) { extraArmAngle = v; requestLayout(); invalidate(); }
    public void setExtraArms(int v) { extraArms = v; requestLayout(); invalidate(); }
    /**
     * Stored as given; setupPaint multiplies it by 255 without any range check.
     */
    public void setGlobalAlpha(float v) { globalAlpha = v; requestLayout(); invalidate(); }
    public void setGlobalRotate(float v) { globalRotate = v; requestLayout(); invalidate(); }
    public void setGradientDirection(String v) { gradientDirection = v; requestLayout(); invalidate(); }
    public void setGradientEndColor(int v) { gradientEndColor = v; requestLayout(); invalidate(); }
    public void setGradientInterval(float v) { gradientInterval = Math.max(2, v); requestLayout(); invalidate(); }
    public void setGradientRatio(float v) { gradientRatio = Math.max(0.05f, Math.min(1f, v)); requestLayout(); invalidate(); }
    public void setGradientStartColor(int v) { gradientStartColor = v; requestLayout(); invalidate(); }
    public void setInnerRadius(float v) { innerRadius = v; requestLayout(); invalidate(); }
    public void setInnerRingColor(int v) { innerRingColor = v; requestLayout(); invalidate(); }
    public void setLineStyle(String v) { lineStyle = v; requestLayout(); invalidate(); }
    public void setLineWidth(float v) { lineWidth = v; requestLayout(); invalidate(); }
    /**
     * Raised to at least 1 so the arm loop never divides by zero.
     */
    public void setMainArms(int v) { mainArms = Math.max(1, v); requestLayout(); invalidate(); }
    /**
     * Changes only mainColor; the per-part colors keep their own values.
     */
    public void setMainColor(int v) { mainColor = v; requestLayout(); invalidate(); }
    public void setOuterRadius(float v) { outerRadius = v; requestLayout(); invalidate(); }
    public void setOuterRingColor(int v) { outerRingColor = v; requestLayout(); invalidate(); }
    /**
     * Clamped to 5–10 sides.
     */
    public void setPolygonSides(int v) { polygonSides = Math.max(5, Math.min(10, v)); requestLayout(); invalidate(); }
    public void setRingAngle(float v) { ringAngle = v; requestLayout(); invalidate(); }
    public void setRingShape(String v) { ringShape = v; requestLayout(); invalidate(); }
    public void setTickAngle(float v) { tickAngle = v; requestLayout(); invalidate(); }
    /**
     * A value of 0 or less skips the ring ticks entirely.
     */
    public void setTickCount(int v) { tickCount = v; requestLayout(); invalidate(); }
    public void setTickLength(float v) { tickLength = v; requestLayout(); invalidate(); }
    public void setTickOffset(float v) { tickOffset = v; requestLayout(); invalidate(); }
    public void setTicksColor(int v) { ticksColor = v; requestLayout(); invalidate(); }
    /**
     * Clamped to 0.2–0.9 of the ring radius.
     */
    public void setTrapezoidRatio(float v) { trapezoidRatio = Math.max(0.2f, Math.min(0.9f, v)); requestLayout(); invalidate(); }
    public void setTriangleHeight(float v) { triangleHeight = v; requestLayout(); invalidate(); }
    /**
     * While true, pickColor ignores every per-part color and returns mainColor.
     */
    public void setUnifyColors(boolean v) { unifyColors = v; requestLayout(); invalidate(); }

    public void setTacticalTicksEnabled(boolean b) { tacticalTicksEnabled = b; requestLayout(); invalidate(); }
    /**
     * 0 marks both arm sets, 1 only the extra arms and 2 only the main arms; other values mark
     * neither.
     */
    public void setTacticalFollowMode(int m) { tacticalFollowMode = m; requestLayout(); invalidate(); }
    /**
     * Kept at least 1 so the tick loop advances.
     */
    public void setTacticalTickSpacing(float v) { tacticalTickSpacing = Math.max(1, v); requestLayout(); invalidate(); }
    public void setTacticalTickLength(float v) { tacticalTickLength = v; requestLayout(); invalidate(); }
    /**
     * 0 plain, 1 sine-varied, 2 every fifth tick emphasised, 3 shrinking and 4 growing; styles 3
     * and 4 also widen the spacing. Any other value draws uniform ticks.
     */
    public void setTacticalTickStyle(int s) { tacticalTickStyle = s; requestLayout(); invalidate(); }
    public void setTacticalTickLabels(boolean b) { tacticalTickLabels = b; requestLayout(); invalidate(); }
    public void setTacticalTickLabelSize(float v) { tacticalTickLabelSize = v; requestLayout(); invalidate(); }
    public void setTacticalMilDots(boolean b) { tacticalMilDots = b; requestLayout(); invalidate(); }
    public void setTacticalMilDotSize(float v) { tacticalMilDotSize = v; requestLayout(); invalidate(); }

    // ===== Getters =====

    public float getArmLength() { return armLength; }
    public String getArmShape() { return armShape; }
    /**
     * Color getters return the stored per-part value even while unifyColors makes drawing use
     * mainColor.
     */
    public int getArmsColor() { return armsColor; }
    public float getArrowWidth() { return arrowWidth; }
    public int getCenterDotColor() { return centerDotColor; }
    public float getCenterGap() { return centerGap; }
    public String getCenterStyle() { return centerStyle; }
    public float getCornerRadius() { return cornerRadius; }
    public float getDashGap() { return dashGap; }
    public float getDashLength() { return dashLength; }
    public float getDashLength2() { return dashLength2; }
    /**
     * Folds dash and gap into one number, a third of their sum; the defaults 8 and 4 give 4.
     */
    public float getDashPattern() {
        return (dashLength + dashGap) / 3f;
    }
    public String getDashType() { return dashType; }
    public float getDotRadius() { return dotRadius; }
    public float getEllipseRatio() { return ellipseRatio; }
    public float getExtraArmAngle() { return extraArmAngle; }
    public int getExtraArms() { return extraArms; }
    public float getGlobalAlpha() { return globalAlpha; }
    public float getGlobalRotate() { return globalRotate; }
    public String getGradientDirection() { return gradientDirection; }
    public int getGradientEndColor() { return gradientEndColor; }
    public float getGradientInterval() { return gradientInterval; }
    public float getGradientRatio() { return gradientRatio; }
    public int getGradientStartColor() { return gradientStartColor; }
    public float getInnerRadius() { return innerRadius; }
    public int getInnerRingColor() { return innerRingColor; }
    public String getLineStyle() { return lineStyle; }
    public float getLineWidth() { return lineWidth; }
    public int getMainArms() { return mainArms; }
    public int getMainColor() { return mainColor; }
    public float getOuterRadius() { return outerRadius; }
    public int getOuterRingColor() { return outerRingColor; }
    public int getPolygonSides() { return polygonSides; }
    public float getRingAngle() { return ringAngle; }
    public String getRingShape() { return ringShape; }
    public float getTickAngle() { return tickAngle; }
    public int getTickCount() { return tickCount; }
    public float getTickLength() { return tickLength; }
    public float getTickOffset() { return tickOffset; }
    public int getTicksColor() { return ticksColor; }
    public float getTrapezoidRatio() { return trapezoidRatio; }
    public float getTriangleHeight() { return triangleHeight; }

    public boolean isTacticalTicksEnabled() { return tacticalTicksEnabled; }
    public int getTacticalFollowMode() { return tacticalFollowMode; }
    public float getTacticalTickSpacing() { return tacticalTickSpacing; }
    public float getTacticalTickLength() { return tacticalTickLength; }
    public int getTacticalTickStyle() { return tacticalTickStyle; }
    public boolean isTacticalTickLabels() { return tacticalTickLabels; }
    public float getTacticalTickLabelSize() { return tacticalTickLabelSize; }
    public boolean isTacticalMilDots() { return tacticalMilDots; }
    public float getTacticalMilDotSize() { return tacticalMilDotSize; }
    public boolean isUnifyColors() { return unifyColors; }
}
