/*
 * Drives the library the way a Unity host would, in one Robolectric test that prints instead of
 * asserting. It builds an activity and hands it to UnityPlayer. It seeds a purchase service with
 * two products and registers it. It then prints the display answers from SimpleDisplayQuery and
 * LeiaDisplayManager, and walks the purchase steps through IAPFragment. Between purchase steps
 * runUnitysLooper drains the main looper, so that whatever a step queued there runs, and its reply
 * is printed, before the next step starts.
 */
package com.selvaria.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.selvaria.android.lights.LeiaDisplayManager;
import com.selvaria.android.lights.LeiaSDK;
import com.selvaria.android.lights.SimpleDisplayQuery;
import com.selvaria.client.purchase.IAPFragment;
import com.selvaria.client.purchase.IAPProduct;
import com.selvaria.client.purchase.TestInterface;
import com.selvaria.leialoft.StandInPurchaseService;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Plays the Unity game's part on the tablet, through the library's public calls only, with
 * Robolectric as the Android host and the stand-ins in stubs/. Each answer is printed on a line.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void playTheGame() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Published through the static field a Unity host fills in, before any library call below
        // runs.
        UnityPlayer.currentActivity = activity;
        StandInPurchaseService store = new StandInPurchaseService();
        store.addProduct("gem.pack", "Gem pack", "A hundred gems", "2.99");
        store.addProduct("level.two", "Level two", "The second level", "0.99");
        // Both products are added before register, so they are in place before the fragment first
        // reaches the service.
        store.register(activity.getApplication());

        SimpleDisplayQuery query = new SimpleDisplayQuery(activity);
        System.out.println("screen resolution: " + Arrays.toString(query.getScreenResolution()));
        System.out.println("views: " + Arrays.toString(query.getNumAvailableViews()));
        System.out.println("view resolution: " + Arrays.toString(query.getViewResolution()));
        System.out.println("alignment offset: " + query.getAlignmentOffset());
        System.out.println("view sharpening: " + Arrays.toString(query.getViewSharpening()));
        System.out.println("disparity: " + query.GetSystemDisparity());

        LeiaDisplayManager display = LeiaSDK.getDisplayManager(activity);
        System.out.println("platform version: " + display.getPlatformVersion());
        display.registerBacklightModeListener((mode, reason) -> System.out.println("backlight changed: " + mode + " (" + reason + ")"));
        display.requestBacklightMode(LeiaDisplayManager.BacklightMode.MODE_3D);
        System.out.println("backlight mode: " + display.getBacklightMode());

        // The looper is run before IAPFragment.instance is used, so that work queued by start has
        // executed first.
        IAPFragment.start("IAPReceiver");
        runUnitysLooper();
        // Asks for three SKUs, the last of which was never added to the store; the lambda prints
        // the response status, then each returned product with its price and whether it is owned.
        IAPFragment.instance.queryProducts(Arrays.asList("gem.pack", "level.two", "no.such.product"), response -> {
            System.out.println("products: " + response.getStatus());
            for (IAPProduct product : response.getProducts()) {
                System.out.println("  " + product.getSku() + " " + product.getName() + " " + product.getPrice()
                        + (product.isPurchased() ? " owned" : " not owned"));
            }
        });
        runUnitysLooper();
        // Buys gem.pack and then asks for purchases, each followed by a looper run so its reply
        // prints before the next step.
        IAPFragment.instance.startPurchase("gem.pack");
        runUnitysLooper();
        IAPFragment.instance.queryPurchases();
        runUnitysLooper();

        System.out.println("test interface: " + TestInterface.test());
    }

    /** Runs what the library posted to the main thread, as Unity's activity would. */
    private static void runUnitysLooper() {
        // idle runs the messages already due on the main looper and then returns; messages posted
        // for a later time stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
