/*
 * Stand-in for media3's GlUtil.GlException (not served by any registry here): a task of a
 * renderer failed.
 */
package unnamed;

public class TaskException extends Exception {
    public TaskException(String message) {
        super(message);
    }
}
