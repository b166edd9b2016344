precision mediump float;
uniform sampler2D u_TextureA;
uniform sampler2D u_TextureC;
uniform vec4 u_LightPos;
uniform vec3 u_CameraPos;
uniform vec4 u_MatSpecular;
uniform float u_MatShine;
varying vec3 v_Position;
varying vec3 v_Normal;
varying vec2 v_TexCoordinate;

// Day map (unit 0) where the light falls, night map (unit 2) on the dark side, plus a highlight.
void main() {
	vec3 n = normalize(v_Normal);
	vec3 l = normalize(u_LightPos.xyz - v_Position);
	vec3 e = normalize(u_CameraPos - v_Position);
	float lit = max(dot(n, l), 0.0);
	float highlight = pow(max(dot(reflect(-l, n), e), 0.0), u_MatShine);
	vec4 day = texture2D(u_TextureA, v_TexCoordinate);
	vec4 night = texture2D(u_TextureC, v_TexCoordinate);
	gl_FragColor = vec4(mix(night.rgb, day.rgb, lit) + u_MatSpecular.rgb * highlight, 1.0);
}
