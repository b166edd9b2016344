precision mediump float;
uniform vec4 u_LightPos;
uniform vec3 u_CameraPos;
uniform vec4 u_MatDiffuse;
varying vec3 v_Position;
varying vec3 v_Normal;

// A blue glow, strongest at the rim and on the lit side, clear where the view meets it head on.
void main() {
	vec3 n = normalize(v_Normal);
	vec3 l = normalize(u_LightPos.xyz - v_Position);
	vec3 e = normalize(u_CameraPos - v_Position);
	float rim = 1.0 - max(dot(n, e), 0.0);
	float lit = 0.3 + 0.7 * max(dot(n, l), 0.0);
	gl_FragColor = vec4(u_MatDiffuse.rgb * vec3(0.4, 0.6, 1.0) * lit, rim * rim * u_MatDiffuse.a);
}
