package com.app.wayo.components.map;

import com.squareup.picasso.Target;

import java.util.HashSet;
import java.util.Set;

/**
 * Singleton class used to keep PicassoTarget for each Marker
 * in set, thus preventing from Garbage Collector removing
 * the marker image from Google Maps
 */
public class MarkersProtection {

    /**
     * The set is static but is created only by the constructor. getInstance must run before
     * addTarget or removeTarget.
     */
    private static Set<Target> protectedFromGarbageCollectorTargets;
    private static MarkersProtection instance;

    private MarkersProtection() {
        protectedFromGarbageCollectorTargets = new HashSet<>();
    }

    /**
     * Lazy creation with no locking.
     */
    public static MarkersProtection getInstance() {
        if (instance == null) {
            instance = new MarkersProtection();
        }
        return instance;
    }

    public static void addTarget(Target target) {
        // Being a HashSet, adding the same target twice keeps one entry, and one removeTarget
        // releases it.
        protectedFromGarbageCollectorTargets.add(target);
    }

    public static void removeTarget(Target target) {
        protectedFromGarbageCollectorTargets.remove(target);
    }
}
