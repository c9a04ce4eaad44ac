/*
 * Plain holder of public fields for one timeline zoom level, with no behaviour.
 */
package com.torralio.android.archives.model;

import java.util.List;

public class TimeLineZoomLevel {
    public int niveau;
    public int plage;
    public float scaleFactor;
    public float alphaFactor;
    public List<Integer> ponderation;
}
