/*
 * Delegates failure reporting to ErrorHelper.fail and returns its Void result.
 */
package R;

public abstract class Errors {

    public static final Void fail(String msg) {
        return ErrorHelper.fail(msg);
    }
}
