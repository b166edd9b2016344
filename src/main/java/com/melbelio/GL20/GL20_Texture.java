package com.melbelio.GL20;

/**
 * The same texture list as Texture, under the name the renderer's dome uses.
 */
public class GL20_Texture extends Texture {
}
