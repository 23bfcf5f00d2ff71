package com.unity3d.player;

import android.app.Activity;

/**
 * Plain stand-in for the Unity engine's UnityPlayer, for builds and runs outside a Unity game:
 * only what the plug-ins call. In a game, Unity's own jar supplies the real class.
 */
public class UnityPlayer {
    public static Activity currentActivity;

    /** Prints the message that Unity would hand to the game object's method. */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + ": " + message);
    }
}
