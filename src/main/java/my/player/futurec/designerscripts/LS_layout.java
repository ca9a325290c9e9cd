/*
 * Runs the general layout script, which sets a scale rate and then scales every view in the
 * supplied map by it.
 */
package my.player.futurec.designerscripts;

import android.view.View;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.LayoutBuilder;
import anywheresoftware.b4a.keywords.LayoutValues;

import java.util.Map;

public class LS_layout {

    public static void LS_general(BA ba, View view,
                                  LayoutValues layoutValues, Map propertiesValues,
                                  Map<String, LayoutBuilder.ViewWrapperAndAnchor> views,
                                  int width, int height, float scale) throws Exception {
        // Must come before scaleAll so that the scaling uses this rate.
        LayoutBuilder.setScaleRate(0.3d);
        // Acts on every view in the map the caller passes in.
        LayoutBuilder.scaleAll(views);
    }
}
