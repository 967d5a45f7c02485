/*
 * Builds, at class load, an int table indexed by Lifecycle.Event ordinal that maps ON_STOP to 1,
 * ON_START to 2 and each other event to 0. A second table, sized to the FontSettings constants, is
 * filled at fixed indexes 0 to 3 with the values 1 to 4.
 */
package app.reader;

import androidx.lifecycle.Lifecycle;
import settings.FontSettings;

public abstract class ThemeSwitchMaps {
    public static final int[] $SwitchMap$androidx$lifecycle$Lifecycle$Event;

    static {
        int[] eventMap = new int[Lifecycle.Event.values().length];
        try {
            // Each store sits in its own try block, so a missing enum constant skips only that
            // entry instead of failing class initialisation.
            eventMap[Lifecycle.Event.ON_STOP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            eventMap[Lifecycle.Event.ON_START.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$androidx$lifecycle$Lifecycle$Event = eventMap;
        int[] fontMap = new int[FontSettings.values().length];
        try {
            fontMap[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            FontSettings light = FontSettings.LIGHT;
            fontMap[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            FontSettings light = FontSettings.LIGHT;
            fontMap[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            FontSettings light = FontSettings.LIGHT;
            fontMap[3] = 4;
        } catch (NoSuchFieldError e) {
        }
    }
}
