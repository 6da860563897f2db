/*
 * Shared opaque colors built with Color.rgb; colorSlow and colorBusy hold the same value.
 */
package ru.valvazo.eng.view;

import android.graphics.Color;

public class Const {

    public static int colorActive = Color.rgb(200, 200, 255);
    public static int colorSlow = Color.rgb(255, 200, 200);
    public static int colorActiveSlow = Color.rgb(255, 200, 255);

    public static int colorBusy = Color.rgb(255, 200, 200);

    public static int colorTitle = Color.rgb(255, 0, 0);

    public static int colorTransparent = Color.TRANSPARENT;
}
