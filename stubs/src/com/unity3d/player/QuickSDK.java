/*
 * Stand-in for the Unity bridge that the game's Unity side provides: it keeps and prints each
 * event that the SDK relays to the game, so a run or a test can read what the game received.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class QuickSDK {
    /** Each relayed event as "name|data", oldest first. */
    public static final List<String> received = new ArrayList<>();

    public static void DealCallback(String event, String data) {
        received.add(event + "|" + data);
        System.out.println("game received " + event + ": " + data);
    }
}
