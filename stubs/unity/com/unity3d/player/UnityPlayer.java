package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's player class, which hosts this library inside a game. It holds
 * only what the library uses: the game's activity, and the messages sent to the game's objects,
 * each printed on one line and kept in {@link #sentMessages}.
 */
public class UnityPlayer {
    public static Activity currentActivity;

    /** Every message sent so far, as "gameObject.method: message". */
    public static final List<String> sentMessages = new ArrayList<>();

    /**
     * Nothing reaches a game object here, unlike Unity.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + ": " + message;
        System.out.println(line);
        sentMessages.add(line);
    }
}
