// Stand-in for the B4A runtime, which no registry serves.
package anywheresoftware.b4a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;
import java.util.Locale;

public class BA {
    public static final Locale cul = Locale.US;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Context context;
    private final Object eventTarget;

    /**
     * The event target holds the event subs: public methods named "_" plus the lowercase event name.
     */
    public BA(Context context, Object eventTarget) {
        this.context = context;
        this.eventTarget = eventTarget;
    }

    public static void Log(String message) {
        android.util.Log.i("B4A", message);
    }

    /**
     * Runs the event sub on the main thread. A missing sub is skipped unless throwErrorIfMissingSub.
     */
    public void raiseEventFromDifferentThread(Object sender, Object container, int taskId, String event,
                                              boolean throwErrorIfMissingSub, Object[] params) {
        String name = "_" + event.toLowerCase(cul);
        mainHandler.post(() -> {
            for (Method sub : eventTarget.getClass().getMethods()) {
                if (sub.getName().equals(name)) {
                    try {
                        sub.invoke(eventTarget, params);
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException(e);
                    }
                    return;
                }
            }
            if (throwErrorIfMissingSub)
                throw new RuntimeException("Sub not found: " + event);
        });
    }

    public @interface Author {
        String value();
    }

    public @interface ShortName {
        String value();
    }

    public @interface Version {
        float value();
    }

    /** The designer properties of a custom view; the designer passes each one's value in props. */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface DesignerProperties {
        Property[] values();
    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface Property {
        String key();

        String displayName();

        String fieldType();

        String defaultValue();

        String list();
    }
}
