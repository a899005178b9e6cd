/* Stand-in for the station framework: an editor refuses to save. */
package javax.baja.workbench;

public class CannotSaveException extends Exception
{
}
