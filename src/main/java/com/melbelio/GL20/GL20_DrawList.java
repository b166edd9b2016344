package com.melbelio.GL20;

/**
 * Draw list the renderer creates; it holds nothing yet.
 */
public class GL20_DrawList {
}
