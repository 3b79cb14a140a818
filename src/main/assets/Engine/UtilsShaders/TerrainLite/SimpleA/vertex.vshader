void main() {
    vec4 local = vec4(a_vertice.x, heightAt(a_vertice.xz) * a_verticeFactor, a_vertice.z, 1.0);
    v_uv = a_vertice.xz;
    v_terrainPosition = (u_ChunkMatrix * local).xyz;
    gl_Position = u_PMatrix * u_VMatrix * u_MMatrix * vec4(v_terrainPosition, 1.0);
}
