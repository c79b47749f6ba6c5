/*
 * Parses SVG path data into single-command segments and replays them onto an
 * android.graphics.Path. The constructor calls reparse, so segments exist before getPath or
 * getSegments is used. parseData works on style.pathData. It rewrites exponent numbers and splits
 * the text into one letter plus its parameters. splitCommand then cuts each run into commands that
 * hold exactly paramCount values. getPath walks the segments and tracks the absolute pen position,
 * the subpath start and the last control point. Arcs are converted to the center form that
 * Canvas-style arcTo needs.
 */
package svg;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

public class VectorPath extends SvgNode {

  /**
   * Each pair is a command letter and its parameters. Commands with parameters carry exactly
   * paramCount values. A letter with no parameter text, such as z, gets an empty array. The list
   * is rebuilt on every parseData call.
   */
  List<Pair<String, Float[]>> segments;
  /**
   * getPath resets this to the pen position before each segment. After the loop it is set to the
   * final end point, unless the last command was z.
   */
  private PointF currentPoint = new PointF();

  public VectorPath(ElementRegistry registry, Element elm, SvgNode parent, int index) {
    super(registry, elm, parent, index);

    tagName = "path";

    reparse();
  }

  // 将 path 指令按参数拆分
  private List<Pair<String, Float[]>> splitCommand(String op, List<Float> params) {
    List<Pair<String, Float[]>> result = new ArrayList<>();
    // Example: op "M" with [0,0,10,10,20,0] gives M(0,0), then L(10,10) and L(20,0). Integer
    // division drops leftover values, so five values for "l" yield two commands. An n of 0 yields
    // no segment.
    int n = paramCount(op);
    int nParams = params.size();
    // Case decides absolute versus relative, so the implicit lineTo keeps the same mode as the
    // moveTo.
    boolean isAbsolute = !Character.isLowerCase(op.charAt(0));

    // 如果 moveTo 有多个参数，则拆分为 moveTo + lineTo
    if (op.equalsIgnoreCase("m") && nParams > n) {
      // moveTo
      result.add(new Pair<>(op, params.subList(0, n).toArray(new Float[0])));

      params = params.subList(n, nParams);
      op = isAbsolute ? "L" : "l";
      nParams = params.size();
      n = 2;
    }

    // 如果 op 有多个连续指令，则拆分为多个单独指令
    for (int i = 0; n > 0 && i < nParams / n; i++) {
      Float[] subParams = params.subList(i * n, i * n + n).toArray(new Float[0]);
      result.add(new Pair<>(op, subParams));
    }

    return result;
  }

  // 计算两个矢量的角度
  private static double vectorAngle(double[] u, double[] v) {
    // Returns the signed angle from u to v in [-π, π], with the sign taken from the cross product.
    // Example: u=(1,0), v=(0,1) gives acos(0)=π/2 with sign +1.
    double ux = u[0];
    double uy = u[1];
    double vx = v[0];
    double vy = v[1];

    double modU = Math.sqrt(ux * ux + uy * uy);
    double modV = Math.sqrt(vx * vx + vy * vy);

    double dot = (ux * vx + uy * vy) / (modU * modV);
    // Rounding can push the cosine slightly outside [-1, 1], where acos would return NaN.
    dot = Math.max(-1, Math.min(1, dot));

    return Math.signum(ux * vy - uy * vx) * Math.acos(dot);
  }

  // 根据 arc 参数求 canvas 绘制的 cx, cy, startAngle, sweepAngle, rx, ry 等参数
  private static float[] computeArcParams(float x1, float y1, float x2, float y2, float rx,
      float ry, float rotation, float fA, float fS) {
    // Endpoint-to-center arc conversion. The rotation arrives in degrees. Step 1 rotates the
    // half-difference of the endpoints into the ellipse's own axes.
    double phi = rotation * Math.PI / 180;
    double x = 0.5 * (x1 - x2);
    double y = 0.5 * (y1 - y2);

    double xp = Math.cos(phi) * x + Math.sin(phi) * y;
    double yp = -Math.sin(phi) * x + Math.cos(phi) * y;

    double rxSq = rx * rx;
    double rySq = ry * ry;
    double xpSq = xp * xp;
    double ypSq = yp * yp;

    double radiiCheck = xpSq / rxSq + ypSq / rySq;
    // Radii too small to span the endpoints are scaled up uniformly. Example: from (0,0) to (4,0)
    // with rx=ry=1 and no rotation, xp=-2 and radiiCheck=4, so both radii double to 2.
    if (radiiCheck > 1) {
      rx = (float) (Math.sqrt(radiiCheck) * rx);
      ry = (float) (Math.sqrt(radiiCheck) * ry);
      rxSq = rx * rx;
      rySq = ry * ry;
    }

    // step 2
    double k = fA == fS ? -1 : 1;
    double sign = k;
    double sq = ((rxSq * rySq) - (rxSq * ypSq) - (rySq * xpSq)) / ((rxSq * ypSq) + (rySq * xpSq));
    // Continuing the example, the numerator is 16-0-16=0. It clamps to 1e-7, so cyp is tiny and
    // the center lands at (2, ~0).
    sq = Math.max(1e-7, sq); // 如果sq小于一个非常小的值，就用这个非常小的值
    double coef = sign * Math.sqrt(sq);
    double cxp = coef * ((rx * yp) / ry);
    double cyp = coef * (-(ry * xp) / rx);

    // step 3
    double cx = Math.cos(phi) * cxp - Math.sin(phi) * cyp + 0.5 * (x1 + x2);
    double cy = Math.sin(phi) * cxp + Math.cos(phi) * cyp + 0.5 * (y1 + y2);

    double[] v1 = {1, 0};
    double[] v2 = {(xp - cxp) / rx, (yp - cyp) / ry};

    // step 4
    double θ1 = vectorAngle(v1, v2);
    double Δθ = vectorAngle(v2, new double[] {(-xp - cxp) / rx, (-yp - cyp) / ry});

    // 将椭圆的参数角换算为 canvas 绘制使用的实际角度
    double startRad = Math.atan2(Math.sin(θ1) * ry, Math.cos(θ1) * rx);
    double endRad = Δθ + θ1;
    Δθ = Math.atan2(ry * Math.sin(endRad), rx * Math.cos(endRad)) - startRad;

    // The sweep flag fixes direction. fS=0 needs a negative sweep and fS=1 a positive one, so a
    // full turn is added or removed.
    if (fS == 0 && Δθ > 0) {
      Δθ -= 2 * Math.PI;
    } else if (fS == 1 && Δθ < 0) {
      Δθ += 2 * Math.PI;
    }

    float startAngle = (float) (startRad * 180 / Math.PI);
    float sweepAngle = (float) (Δθ * 180 / Math.PI);

    // Order is cx, cy, start and sweep in degrees, then the possibly enlarged rx and ry.
    return new float[] {(float) cx, (float) cy, startAngle, sweepAngle, rx, ry};
  }

  // 定义每个 op 指令需要的参数个数
  private int paramCount(String op) {
    // Case-insensitive. z and any unlisted letter get 0, which makes splitCommand emit nothing for
    // them.
    switch (op.toLowerCase()) {
      case "m":
        return 2;
      case "l":
        return 2;
      case "h":
        return 1;
      case "v":
        return 1;
      case "c":
        return 6;
      case "s":
        return 4;
      case "q":
        return 4;
      case "t":
        return 2;
      case "a":
        return 7;
      default:
        return 0;
    }
  }

  // 添加 arc 路径
  private void addArc(Path path, float fromX, float fromY, float toX, float toY, float rx, float ry,
      float rotation, float fA, float fS) {
    float[] result = computeArcParams(fromX, fromY, toX, toY, rx, ry, rotation, fA, fS);
    float cx = result[0];
    float cy = result[1];
    float startAngle = result[2];
    float sweepAngle = result[3];
    rx = result[4];
    ry = result[5];

    // The oval bounds use the corrected radii, so the rect is centered on (cx, cy).
    RectF rect = new RectF(cx - rx, cy - ry, cx + rx, cy + ry);

    if (rotation == 0) {
      path.arcTo(rect, startAngle, sweepAngle);
    } else {
      // With rotation, the arc is built unrotated, then turned about the rect center, which is the
      // ellipse center. It is added as its own contour through addPath rather than joined by
      // arcTo.
      Path subPath = new Path();
      subPath.arcTo(rect, startAngle, sweepAngle);

      Matrix matrix = new Matrix();
      matrix.postRotate(rotation, rect.left + rect.width() / 2, rect.top + rect.height() / 2);

      subPath.transform(matrix);
      path.addPath(subPath);
    }
  }

  // 按空格、逗号分割参数，并拆分连写的小数，如 1.5.5 -> 1.5 .5
  private String[] tokenize(String data) {
    // Separators are runs of commas or whitespace. A leading separator yields an empty first
    // token, which is skipped below.
    String[] arr = data.split("[,\\s]+");
    List<String> result = new ArrayList<>();

    Pattern r = Pattern.compile("\\.\\d+\\.\\d+");
    for (String str : arr) {
      if (str.length() == 0) {
        continue;
      }
      Matcher m = r.matcher(str);
      if (m.find()) {
        String[] subArr = str.split("\\.");
        for (int i = 1; i < subArr.length; i++) {
          if (i == 1) {
            result.add(subArr[0] + "." + subArr[1]);
          } else {
            result.add("." + subArr[i]);
          }
        }
      } else {
        result.add(str);
      }
    }

    return result.toArray(new String[0]);
  }

  @Override
  public void drawContent(Canvas c, Paint paint) {
    drawShape(c, paint);
  }

  public List<Pair<String, Float[]>> getSegments() {
    return segments;
  }

  public void reparse() {
    // Parses the current pathData without supplying new text.
    parseData(null);
  }

  // 解析 path 指令
  public void parseData(String data) {
    // Only a non-empty argument is written to d. The string parsed below is always style.pathData.
    if (!SvgUtils.isEmpty(data)) {
      // 提供了 data 时，写入 d 属性
      setAttribute("d", data);
    }

    data = this.style.pathData;

    // 将科学计数法的小数转为定点小数，如 1e-5 -> 0.00001
    SvgUtils.RegexReplacer regexE = new SvgUtils.RegexReplacer("[\\d\\.]+E[\\-\\+]?\\d+", Pattern.CASE_INSENSITIVE) {
      @Override
      public String replacement() {
        String str = group(0);

        // Example: "1e-5" becomes "0.00001". Five decimals mean magnitudes below 0.000005 become
        // zero. This runs before signs are spaced out, so "e-5" is never split.
        return String.format(Locale.US, "%.5f", Float.valueOf(str));
      }
    };
    data = regexE.replaceAll(data);
    this.style.pathData = data;

    segments = new ArrayList<>();

    // 将每个操作符及其参数拆出来
    // 第 1 组为操作符，第 2 组为参数（可能为空）
    Pattern r = Pattern.compile("([a-z])([\\d\\.\\-,\\+\\s]*)", Pattern.CASE_INSENSITIVE);

    // 要计算的数字之间可能是空格、逗号，也可能没有任何符号，直接是数字的开头，
    // 例如：0.292 -0.235-0.455 0.143 -> 匹配到-0.235和-0.455之间缺少符号
    data = data.replace("-", " -").replace("+", " +");
    Matcher matcher = r.matcher(data);
    while (matcher.find()) {
      String op = matcher.group(1);
      String paramStr = matcher.group(2).trim();

      if (paramStr.length() == 0) {
        // A command written with no numbers, such as z, is kept with an empty array.
        segments.add(new Pair<>(op, new Float[0]));
        continue;
      }

      String[] paramStrArray = tokenize(paramStr);

      List<Float> params = new ArrayList<>();
      // If conversion throws, params stays empty, so splitCommand emits nothing and this command
      // is dropped.
      try {
        params = SvgUtils.toFloatList(paramStrArray);
      } catch (Exception e) {
      }
      segments.addAll(splitCommand(op, params));
    }
  }

  @Override
  public Path getPath() {
    // fromX/fromY mirror the Path's pen in absolute coordinates. Arcs, closes and smooth curves
    // need that absolute position.
    Path path = new Path();

    String op = "";
    float fromX = 0;
    float fromY = 0;

    // 当前子路径的起点，z 闭合后回到这里
    float startX = 0;
    float startY = 0;

    // Store points needed to draw smooth bezier curves
    float prevCPX = 0; // control point: used with s / t operation
    float prevCPY = 0;

    for (Pair<String, Float[]> item : segments) {
      String prevOp = op;
      op = item.first;
      Float[] params = item.second;

      // 调整到正确的坐标
      currentPoint = new PointF(fromX, fromY);

      // 多组参数的指令已在 splitCommand 中拆分为单独指令
      switch (op) {
        // moveTo
        case "M":
          // The subpath start is recorded so that z can return the pen here.
          startX = params[0];
          startY = params[1];
          path.moveTo(params[0], params[1]);
          fromX = startX;
          fromY = startY;
          break;
        case "m":
          startX = params[0] + fromX;
          startY = params[1] + fromY;
          path.rMoveTo(params[0], params[1]);
          fromX = startX;
          fromY = startY;
          break;

        // lineTo
        case "L":
          fromX = params[0];
          fromY = params[1];
          path.lineTo(params[0], params[1]);
          break;
        case "l":
          fromX += params[0];
          fromY += params[1];
          path.rLineTo(params[0], params[1]);
          break;

        // arc
        case "A":
          // Arc parameters run rx, ry, x-axis rotation, large-arc flag, sweep flag, then the end
          // point.
          addArc(path, fromX, fromY, params[5], params[6], params[0], params[1], params[2], params[3],
              params[4]);
          fromX = params[5];
          fromY = params[6];
          break;
        case "a": {
          addArc(path, fromX, fromY, fromX + params[5], fromY + params[6], params[0], params[1],
              params[2], params[3], params[4]);
          fromX += params[5];
          fromY += params[6];
          break;
        }

        // close
        case "Z":
        case "z":
          // The path closes back to the subpath start, so tracking resets there too.
          path.close();
          fromX = startX;
          fromY = startY;
          break;

        // horizonal
        case "H":
          fromX = params[0];
          path.lineTo(fromX, fromY);
          break;
        case "h":
          fromX += params[0];
          path.rLineTo(params[0], 0);
          break;

        // vertical
        case "V":
          fromY = params[0];
          path.lineTo(fromX, fromY);
          break;
        case "v":
          fromY += params[0];
          path.rLineTo(0, params[0]);
          break;

        // cubic
        case "C":
          prevCPX = params[2];
          prevCPY = params[3];
          fromX = params[4];
          fromY = params[5];
          path.cubicTo(params[0], params[1], params[2], params[3], params[4], params[5]);
          break;
        case "c":
          prevCPX = fromX + params[2];
          prevCPY = fromY + params[3];
          fromX += params[4];
          fromY += params[5];
          path.rCubicTo(params[0], params[1], params[2], params[3], params[4], params[5]);
          break;

        // symmetriclly continuous curve with previous shape
        case "S": {
          // If the previous command was not a cubic, the reflected point is the current point
          // itself. Example: a prior C ending at (10,10) with second control (8,6) gives cp1 =
          // (12,14).
          if (!prevOp.matches("[CcSs]")) {
            prevCPX = fromX;
            prevCPY = fromY;
          }
          // 下一个控制点是上一步操作的最后一个控制点的对称点，也就是：相对于上一段c的终点来说是对称的
          float cp1x = fromX * 2 - prevCPX;
          float cp1y = fromY * 2 - prevCPY;

          prevCPX = params[0];
          prevCPY = params[1];
          fromX = params[2];
          fromY = params[3];
          path.cubicTo(cp1x, cp1y, params[0], params[1], params[2], params[3]);
          break;
        }
        case "s": {
          if (!prevOp.matches("[CcSs]")) {
            prevCPX = fromX;
            prevCPY = fromY;
          }
          // rCubicTo takes offsets, so the reflected absolute point is shifted back by the current
          // point below.
          float rpdx = 2 * fromX - prevCPX; // 上一控制点关于当前点的对称点
          float rpdy = 2 * fromY - prevCPY;

          float rcp1x = rpdx;
          float rcp1y = rpdy;
          float rcp2x = params[0] + fromX;
          float rcp2y = params[1] + fromY;
          float destX = params[2] + fromX;
          float destY = params[3] + fromY;

          path.rCubicTo(rcp1x - fromX, rcp1y - fromY, params[0], params[1], params[2], params[3]);
          // This stores the absolute second control point so that a following S/s can reflect it.
          prevCPX = rcp2x;
          prevCPY = rcp2y;
          fromX = destX;
          fromY = destY;
          break;
        }

        // quad bezier curve
        case "Q":
          prevCPX = params[0];
          prevCPY = params[1];
          fromX = params[2];
          fromY = params[3];
          path.quadTo(params[0], params[1], params[2], params[3]);
          break;
        case "q":
          prevCPX = fromX + params[0];
          prevCPY = fromY + params[1];
          fromX += params[2];
          fromY += params[3];
          path.rQuadTo(params[0], params[1], params[2], params[3]);
          break;

        // 另外一种复合贝塞尔曲线
        case "T":
          // Reflection applies only after Q/q/T/t. Otherwise the control point collapses to the
          // current point.
          if (!prevOp.matches("[QqTt]")) {
            prevCPX = fromX;
            prevCPY = fromY;
          }
          // The reflected point is stored so that chained T commands keep reflecting it.
          prevCPX = fromX * 2 - prevCPX;
          prevCPY = fromY * 2 - prevCPY;
          fromX = params[0];
          fromY = params[1];
          path.quadTo(prevCPX, prevCPY, params[0], params[1]);
          break;
        case "t":
          if (!prevOp.matches("[QqTt]")) {
            prevCPX = fromX;
            prevCPY = fromY;
          }
          prevCPX = 2 * fromX - prevCPX;
          prevCPY = 2 * fromY - prevCPY;
          float t_destX = params[0] + fromX;
          float t_destY = params[1] + fromY;

          // The absolute control point is made relative for rQuadTo, while prevCPX stays absolute
          // for the next segment.
          path.rQuadTo(prevCPX - fromX, prevCPY - fromY, params[0], params[1]);
          fromX = t_destX;
          fromY = t_destY;
          break;
      }
    }

    // 调整到正确的坐标
    if (!op.equalsIgnoreCase("z")) {
      currentPoint = new PointF(fromX, fromY);
    }

    // The fill rule is set only when the style reports a fill.
    if (style.hasFill()) {
      path.setFillType(style.getFillRule());
    }

    return (path);
  }
}
