uniform mat4 u_MVPMatrix;
uniform mat4 u_ModelMatrix;
uniform mat4 u_NormalMatrix;
attribute vec4 a_Position;
attribute vec3 a_Normal;
attribute vec2 a_TexCoordinate;
varying vec3 v_Position;
varying vec3 v_Normal;
varying vec2 v_TexCoordinate;

// Position and normal go to the fragment shader in world space.
void main() {
	v_Position = vec3(u_ModelMatrix * a_Position);
	v_Normal = vec3(u_NormalMatrix * vec4(a_Normal, 0.0));
	v_TexCoordinate = a_TexCoordinate;
	gl_Position = u_MVPMatrix * a_Position;
}
