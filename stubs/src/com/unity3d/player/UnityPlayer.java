/* Stand-in for Unity's player (tests and the example only, not in the SDK jar): prints each
 * message the SDK sends to the game as "GameObject.Method payload" and keeps it. */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<>());

    public static void UnitySendMessage(String gameObject, String method, String payload) {
        String text = gameObject + "." + method + " " + payload;
        messages.add(text);
        System.out.println("[unity] " + text);
    }
}
