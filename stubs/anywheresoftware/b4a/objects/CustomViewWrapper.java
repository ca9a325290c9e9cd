// Stand-in for the B4A runtime, which no registry serves.
package anywheresoftware.b4a.objects;

import android.view.View;
import android.view.ViewGroup;

public class CustomViewWrapper {
    /**
     * Puts the view where the base panel stood in its parent, with the base's place and size.
     */
    public static void replaceBaseWithView2(PanelWrapper base, View view) {
        ViewGroup parent = (ViewGroup) base.getObject().getParent();
        int index = parent.indexOfChild(base.getObject());
        parent.removeViewAt(index);
        parent.addView(view, index, base.getObject().getLayoutParams());
    }
}
