package com.melbelio.GL20;

import android.opengl.Matrix;

/**
 * android.opengl.Matrix under an instance the GL20 classes call through.
 */
public class GL20_Matrix extends Matrix {
}
