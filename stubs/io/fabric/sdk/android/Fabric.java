package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Fabric, which no registry serves. with() only keeps the kits it is given.
 */
public class Fabric {

    private static final List<Object> kits = new ArrayList<>();

    public static void with(Context context, Object... kits) {
        Collections.addAll(Fabric.kits, kits);
    }
}
