/* Stand-in for the station framework: the drawing surface paint code writes to (never called). */
package javax.baja.gx;

public interface Graphics
{
  void push();
  void pop();
  void translate(double x, double y);
  void setBrush(BBrush brush);
  void setFont(BFont font);
  void strokeRect(double x, double y, double w, double h);
  void strokeLine(double x1, double y1, double x2, double y2);
  void drawString(String s, double x, double y);
  void drawImage(BImage image, double x, double y);
}
