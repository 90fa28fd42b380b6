/*
 * Plain data holder for one video, read and written directly through its public fields.
 */
package com.garrobex.aolon.sdk.model;

public final class Video {
    public String id;
    public String o2Id;
    public int duration;
    public String hls;
    public Rendition[] renditions;
    public String title;
    public String description;
    public int videoOwnerId;
    public Subtitle[] subtitles;
}
