/* Stand-in for the station framework: what a command leaves behind for undo (nothing here). */
package javax.baja.ui;

public interface CommandArtifact
{
}
