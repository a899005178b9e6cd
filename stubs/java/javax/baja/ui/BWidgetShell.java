/* Stand-in for the station framework: the top of a widget tree, where status text goes. */
package javax.baja.ui;

public interface BWidgetShell
{
  void showStatus(String status);
}
