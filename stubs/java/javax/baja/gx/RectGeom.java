/* Stand-in for the station framework: a rectangle. */
package javax.baja.gx;

public class RectGeom
{
  public RectGeom(double x, double y, double width, double height)
  {
    this.x = x; this.y = y; this.width = width; this.height = height;
  }

  public double x() { return x; }
  public double width() { return width; }

  private final double x, y, width, height;
}
