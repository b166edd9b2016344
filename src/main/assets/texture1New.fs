precision mediump float;
uniform sampler2D u_TextureA;
varying vec2 v_TexCoordinate;

// The texture as it is, alpha included.
void main() {
	gl_FragColor = texture2D(u_TextureA, v_TexCoordinate);
}
