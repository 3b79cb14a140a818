out vec3 v_tangent;

void main() {
    placeVertex();
    // The terrain's X axis, along which the layers' U runs.
    v_tangent = normalize(mat3(u_VMatrix * u_MMatrix * u_ChunkMatrix) * vec3(1.0, 0.0, 0.0));
}
