// Stand-in for the B4A runtime, which no registry serves.
package anywheresoftware.b4a.keywords;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.collections.Map;

public class Common {
    /**
     * Made by the designer: _initialize, then DesignerCreateView with the base panel that it placed.
     */
    public interface DesignerCustomView {
        void _initialize(BA ba, Object tag, String eventName);

        void DesignerCreateView(PanelWrapper base, LabelWrapper lw, Map props);
    }
}
