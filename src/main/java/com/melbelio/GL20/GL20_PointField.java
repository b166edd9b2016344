package com.melbelio.GL20;

/**
 * Point field the renderer declares; it holds nothing yet.
 */
public class GL20_PointField {
}
