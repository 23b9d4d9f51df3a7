// Stand-in for the native engine library (a host that is not rebuilt): what the Java layer's native
// methods reach under Robolectric. Each call is recorded in Engine.calls.
package standin.engine;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Engine
{
    /** Each call as its name and arguments, separated by spaces, oldest first. */
    public static final List<String> calls = new CopyOnWriteArrayList<String>();

    /** The text the engine gives for an outgoing NFC message. */
    public static String proximityText = "";

    public static void reset()
    {
        calls.clear();
        proximityText = "";
    }

    static void record(String name, Object... args)
    {
        StringBuilder call = new StringBuilder(name);
        for (Object arg : args)
        {
            call.append(' ').append(arg);
        }
        calls.add(call.toString());
    }
}
