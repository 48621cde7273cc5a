/*
 * Stand-in for the game's native (C++) library, which is not in this repository: the shadows
 * of the classes with native methods record each call, name and arguments, here and in the log.
 */
package net.calreto.hanpango;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class NativeGame {
    public static final List<String> CALLS = new ArrayList<String>();

    private NativeGame() {
    }

    public static synchronized void record(String name, Object... args) {
        String call = name + Arrays.toString(args);
        CALLS.add(call);
        Log.d("NativeGame", call);
    }
}
