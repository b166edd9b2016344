package com.melbelio.GL20;

/**
 * The same rotation as GL20_Rotation3D, under the name the renderer's camera uses.
 */
public class Rotation3DM extends GL20_Rotation3D {
}
