/*
 * Immutable holder for one catalog entry; the constructor stores its five strings as given, with
 * no checks, including nulls.
 */
package com.telvadex.player;

public class MediaEntry {
    public final String id;
    public final String name;
    public final String image;
    public final String extra;
    public final String categoryId;

    public MediaEntry(String id, String name, String image, String extra, String categoryId) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.extra = extra;
        this.categoryId = categoryId;
    }
}
