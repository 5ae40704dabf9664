/*
 * Keeps static, shared message and nesting-depth state for busy operations. attach must run first,
 * because push and clear use the vector it creates. begin increments depth and runs execute, and
 * end decrements it.
 */
import java.util.Vector;

public abstract class BusyScope {
    private static Vector messages;
    private static Activatable listener;
    private static int depth;
    private static boolean endPending;

    public static final void attach(Activatable listener) {
        messages = new Vector(2, 5);
        BusyScope.listener = listener;
        depth = 0;
    }

    public static final void push(String message, String tab) {
        messages.addElement(message);
        listener.setActive(messages.size() - 1, tab, (byte) 11);
    }

    public static final String getMessage(int id) {
        return(String)messages.elementAt(id);
    }

    public static final void clear() {
        messages.removeAllElements();
        depth = 0;
    }

    public final void begin(boolean actionPending) {
        endPending = actionPending;
        depth++;
        execute();
    }

    public abstract void execute();

    public static void end() {
        depth--;
        Services.getSyncService().setActive(0, null, (byte) 17);
        // The second event goes out only when the outermost scope closes and the last begin passed
        // true.
        if(endPending && depth == 0) Services.getSyncService().setActive(0,null,(byte) 18);
    }
}
