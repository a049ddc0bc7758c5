/*
 * Kinds of map marker that MarkerImageTarget uses to choose an icon layout.
 */
package com.app.wayo.components.map;

public enum MarkerType {
    DEFAULT, MYSELF, ACTIVE, PLACE, HISTORIC
}
