/*
 * Stores a color profile's system code as the 2D or 3D backlight color mode in Android system
 * settings. Callers pass the mode, the profile and a Context. The write needs the WRITE_SETTINGS
 * permission. Without it, the call opens the screen where the user can grant that permission for
 * this package and writes nothing. The caller has to call again once permission is granted.
 */
package com.selvaria.android.lights;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

class ColorProfileUtil {
    private ColorProfileUtil() {
    }

    static void setColorProfile(LeiaDisplayManager.BacklightMode backlightMode, ColorProfile colorProfile, Context context) {
        // This check comes before the mode check, so an invalid mode is only rejected once write
        // permission exists.
        if (!Settings.System.canWrite(context)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            context.startActivity(intent);
        } else if (backlightMode == LeiaDisplayManager.BacklightMode.MODE_2D) {
            set2DColorProfile(context, colorProfile);
        } else if (backlightMode == LeiaDisplayManager.BacklightMode.MODE_3D) {
            set3DColorProfile(context, colorProfile);
        } else {
            // A null mode also ends here, because it matches neither constant.
            throw new IllegalArgumentException("Unexpected backlight mode " + backlightMode);
        }
    }

    private static void set2DColorProfile(Context context, ColorProfile colorProfile) {
        ContentResolver resolver = context.getContentResolver();
        // The 2D and 3D profiles use separate settings keys, so setting one leaves the other
        // unchanged.
        Settings.System.putInt(resolver, "backlight_colormode_2d", colorProfile.mSystemCode);
    }

    private static void set3DColorProfile(Context context, ColorProfile colorProfile) {
        ContentResolver resolver = context.getContentResolver();
        Settings.System.putInt(resolver, "backlight_colormode_3d", colorProfile.mSystemCode);
    }
}
