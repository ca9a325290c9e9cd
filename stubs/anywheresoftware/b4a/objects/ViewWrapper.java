// Stand-in for the B4A runtime, which no registry serves.
package anywheresoftware.b4a.objects;

import android.view.View;

import anywheresoftware.b4a.BA;

public class ViewWrapper<T extends View> {
    private T object;

    public T getObject() {
        return object;
    }

    public void setObject(T object) {
        this.object = object;
    }

    /**
     * Binds the view to its event name; no event of the view itself is raised here.
     */
    public void innerInitialize(BA ba, String eventName, boolean keepOldObject) {
    }
}
