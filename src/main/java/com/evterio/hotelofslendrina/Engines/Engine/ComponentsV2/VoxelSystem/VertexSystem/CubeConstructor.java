/*
 * Static helpers that append one cube face at a time to the buffers held in FaceCreationData: four
 * corner positions offset from the block cell (x, y, z), two triangles that index those corners,
 * four identical axis normals and four atlas UV pairs. Each face method takes its indices from
 * addVertice, so data.verticesAdded must equal the number of vertices already in the buffers
 * before the first call, and it grows by four per face. simulateFace adds the same per-face
 * amounts to ChunkSimData counters without writing any data, so a caller can total the sizes a set
 * of faces will need. determineBlockLocation turns blockType into the atlas tile that the UVs
 * cover.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.VertexSystem;

import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.DataSystem.ChunkSimData;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2;

public class CubeConstructor {

    /**
     * The increments match one make*Face call: four positions, four normals, two triangles and
     * four UV pairs. If a face method changes what it writes, these numbers must change with it.
     */
    public static void simulateFace(ChunkSimData data) {
        data.verticesCount += 4;
        data.normalsCount += 4;
        data.trianglesCount += 2;
        data.uvMapCount += 4;
    }

    /**
     * Builds the quad on the x + 1 plane of the cell with normal +X. Its corners run (1,0,0),
     * (1,0,1), (1,1,1), (1,1,0) relative to (x, y, z), the same order as the x + 0 face, so the
     * triangles list them reversed (f3, f2, f1) to wind the opposite way.
     */
    public static void makeLeftFace(FaceCreationData data) {
        int f1 = addVertice(data.x + 1, data.y + 0, data.z + 0, data);
        int f2 = addVertice(data.x + 1, data.y + 0, data.z + 1, data);
        int f3 = addVertice(data.x + 1, data.y + 1, data.z + 1, data);
        int f4 = addVertice(data.x + 1, data.y + 1, data.z + 0, data);

        data.triangles.put(f3, f2, f1);
        data.triangles.put(f1, f4, f3);

        data.normals.put(1.0F, 0.0F, 0.0F);
        data.normals.put(1.0F, 0.0F, 0.0F);
        data.normals.put(1.0F, 0.0F, 0.0F);
        data.normals.put(1.0F, 0.0F, 0.0F);

        Vector2 tex = determineBlockLocation(data.blockType, data.atlasSideCount);
        float xx = tex.getX();
        float yy = tex.getY();

        // Size of one tile in atlas UV space
        float pixelTextureSize = 1.0F / data.atlasSideCount;
        float textureCoordX = (xx / data.atlasSideCount);
        // textureCoordY is the far v edge of the tile, and the near edge yy / atlasSideCount is
        // recomputed inline below.
        float textureCoordY = (yy / data.atlasSideCount) + pixelTextureSize;

        // UV pairs are written in the same order as the four corners and must stay in step with
        // them. With atlasSideCount 4 and tile (0, 2), the tile size is 0.25 and u runs 0 to 0.25.
        // v runs 0.5 to 0.75, so f1 and f2 at y + 0 get v 0.75 and f3 and f4 at y + 1 get v 0.5.
        data.uvMap.put(textureCoordX, textureCoordY);
        data.uvMap.put(textureCoordX + pixelTextureSize, textureCoordY);
        data.uvMap.put(textureCoordX + pixelTextureSize, yy / data.atlasSideCount);
        data.uvMap.put(textureCoordX, yy / data.atlasSideCount);
    }

    /**
     * Same corner order as makeLeftFace, but on the x + 0 plane with normal -X, so the triangles
     * keep the listed order (f1, f2, f3). The UV block is identical.
     */
    public static void makeRightFace(FaceCreationData data) {
        int f1 = addVertice(data.x + 0, data.y + 0, data.z + 0, data);
        int f2 = addVertice(data.x + 0, data.y + 0, data.z + 1, data);
        int f3 = addVertice(data.x + 0, data.y + 1, data.z + 1, data);
        int f4 = addVertice(data.x + 0, data.y + 1, data.z + 0, data);

        data.triangles.put(f1, f2, f3);
        data.triangles.put(f3, f4, f1);

        data.normals.put(-1.0F, 0.0F, 0.0F);
        data.normals.put(-1.0F, 0.0F, 0.0F);
        data.normals.put(-1.0F, 0.0F, 0.0F);
        data.normals.put(-1.0F, 0.0F, 0.0F);

        Vector2 tex = determineBlockLocation(data.blockType, data.atlasSideCount);
        float xx = tex.getX();
        float yy = tex.getY();

        float pixelTextureSize = 1.0F / data.atlasSideCount;
        float textureCoordX = (xx / data.atlasSideCount);
        float textureCoordY = (yy / data.atlasSideCount) + pixelTextureSize;

        data.uvMap.put(textureCoordX, textureCoordY);
        data.uvMap.put(textureCoordX + pixelTextureSize, textureCoordY);
        data.uvMap.put(textureCoordX + pixelTextureSize, yy / data.atlasSideCount);
        data.uvMap.put(textureCoordX, yy / data.atlasSideCount);
    }

    /**
     * Quad on the y + 0 plane with normal -Y. Its corners run (0,0,0), (1,0,0), (1,0,1), (0,0,1)
     * and are wound in listed order.
     */
    public static void makeBottomFace(FaceCreationData data) {
        int f1 = addVertice(data.x + 0, data.y + 0, data.z + 0, data);
        int f2 = addVertice(data.x + 1, data.y + 0, data.z + 0, data);
        int f3 = addVertice(data.x + 1, data.y + 0, data.z + 1, data);
        int f4 = addVertice(data.x + 0, data.y + 0, data.z + 1, data);

        data.triangles.put(f1, f2, f3);
        data.triangles.put(f3, f4, f1);

        data.normals.put(0.0F, -1.0F, 0.0F);
        data.normals.put(0.0F, -1.0F, 0.0F);
        data.normals.put(0.0F, -1.0F, 0.0F);
        data.normals.put(0.0F, -1.0F, 0.0F);

        Vector2 tex = determineBlockLocation(data.blockType, data.atlasSideCount);
        float xx = tex.getX();
        float yy = tex.getY();

        float pixelTextureSize = 1.0F / data.atlasSideCount;
        float textureCoordX = (xx / data.atlasSideCount);
        float textureCoordY = (yy / data.atlasSideCount) + pixelTextureSize;

        data.uvMap.put(textureCoordX, textureCoordY);
        data.uvMap.put(textureCoordX + pixelTextureSize, textureCoordY);
        data.uvMap.put(textureCoordX + pixelTextureSize, yy / data.atlasSideCount);
        data.uvMap.put(textureCoordX, yy / data.atlasSideCount);
    }

    /**
     * Same corners as the bottom face raised to y + 1, so the triangles are reversed to match
     * normal +Y.
     */
    public static void makeTopFace(FaceCreationData data) {
        int f1 = addVertice(data.x + 0, data.y + 1, data.z + 0, data);
        int f2 = addVertice(data.x + 1, data.y + 1, data.z + 0, data);
        int f3 = addVertice(data.x + 1, data.y + 1, data.z + 1, data);
        int f4 = addVertice(data.x + 0, data.y + 1, data.z + 1, data);

        data.triangles.put(f3, f2, f1);
        data.triangles.put(f1, f4, f3);

        data.normals.put(0.0F, 1.0F, 0.0F);
        data.normals.put(0.0F, 1.0F, 0.0F);
        data.normals.put(0.0F, 1.0F, 0.0F);
        data.normals.put(0.0F, 1.0F, 0.0F);

        Vector2 tex = determineBlockLocation(data.blockType, data.atlasSideCount);
        float xx = tex.getX();
        float yy = tex.getY();

        float pixelTextureSize = 1.0F / data.atlasSideCount;
        float textureCoordX = (xx / data.atlasSideCount);
        float textureCoordY = (yy / data.atlasSideCount) + pixelTextureSize;

        data.uvMap.put(textureCoordX, textureCoordY);
        data.uvMap.put(textureCoordX + pixelTextureSize, textureCoordY);
        data.uvMap.put(textureCoordX + pixelTextureSize, yy / data.atlasSideCount);
        data.uvMap.put(textureCoordX, yy / data.atlasSideCount);
    }

    /**
     * Quad on the z + 1 plane with normal +Z, wound in listed corner order.
     */
    public static void makeFrontFace(FaceCreationData data) {
        int f1 = addVertice(data.x + 0, data.y + 0, data.z + 1, data);
        int f2 = addVertice(data.x + 1, data.y + 0, data.z + 1, data);
        int f3 = addVertice(data.x + 1, data.y + 1, data.z + 1, data);
        int f4 = addVertice(data.x + 0, data.y + 1, data.z + 1, data);

        data.triangles.put(f1, f2, f3);
        data.triangles.put(f3, f4, f1);

        data.normals.put(0.0F, 0.0F, 1.0F);
        data.normals.put(0.0F, 0.0F, 1.0F);
        data.normals.put(0.0F, 0.0F, 1.0F);
        data.normals.put(0.0F, 0.0F, 1.0F);

        Vector2 tex = determineBlockLocation(data.blockType, data.atlasSideCount);
        float xx = tex.getX();
        float yy = tex.getY();

        float pixelTextureSize = 1.0F / data.atlasSideCount;
        float textureCoordX = (xx / data.atlasSideCount);
        float textureCoordY = (yy / data.atlasSideCount) + pixelTextureSize;

        data.uvMap.put(textureCoordX, textureCoordY);
        data.uvMap.put(textureCoordX + pixelTextureSize, textureCoordY);
        data.uvMap.put(textureCoordX + pixelTextureSize, yy / data.atlasSideCount);
        data.uvMap.put(textureCoordX, yy / data.atlasSideCount);
    }

    /**
     * Same corners as the front face at z + 0, reversed to match normal -Z.
     */
    public static void makeBackFace(FaceCreationData data) {
        int f1 = addVertice(data.x + 0, data.y + 0, data.z + 0, data);
        int f2 = addVertice(data.x + 1, data.y + 0, data.z + 0, data);
        int f3 = addVertice(data.x + 1, data.y + 1, data.z + 0, data);
        int f4 = addVertice(data.x + 0, data.y + 1, data.z + 0, data);

        data.triangles.put(f3, f2, f1);
        data.triangles.put(f1, f4, f3);

        data.normals.put(0.0F, 0.0F, -1.0F);
        data.normals.put(0.0F, 0.0F, -1.0F);
        data.normals.put(0.0F, 0.0F, -1.0F);
        data.normals.put(0.0F, 0.0F, -1.0F);

        Vector2 tex = determineBlockLocation(data.blockType, data.atlasSideCount);
        float xx = tex.getX();
        float yy = tex.getY();

        float pixelTextureSize = 1.0F / data.atlasSideCount;
        float textureCoordX = (xx / data.atlasSideCount);
        float textureCoordY = (yy / data.atlasSideCount) + pixelTextureSize;

        data.uvMap.put(textureCoordX, textureCoordY);
        data.uvMap.put(textureCoordX + pixelTextureSize, textureCoordY);
        data.uvMap.put(textureCoordX + pixelTextureSize, yy / data.atlasSideCount);
        data.uvMap.put(textureCoordX, yy / data.atlasSideCount);
    }


    /**
     * Writes one position and returns its index, which is the value verticesAdded held before the
     * call. For example, with 8 vertices already added, the next face's corners get indices 8 to
     * 11, and its triangles reference those.
     */
    private static int addVertice(int x, int y, int z, FaceCreationData data) {
        data.vertices.put(x, y, z);
        data.verticesAdded += 1;
        return data.verticesAdded - 1;
    }

    /**
     * For example, blockType 5 and atlasSideCount 4 give value (5 - 1) / 4 = 1 and lines 1. The
     * remainder 0 becomes column 0, and the row is 4 - 1 - 1 = 2, so the tile is (0, 2).
     */
    private static Vector2 determineBlockLocation(float blockType, float atlasSideCount) {
        float value = (blockType - 1) / atlasSideCount;
        int lines = (int) value;

        // Multiplying the fractional part back out gives the column. The float division can leave
        // it just off a whole number, which Math.round corrects.
        float result = (value - lines) * atlasSideCount;
        int locationX = Math.round(result);
        // Rows are counted from the last one downward, so with atlasSideCount 4, blockTypes 1 to 4
        // all land in row 3, in columns 0 to 3.
        int locationY = (int) (atlasSideCount - lines) - 1;
        return new Vector2(locationX, locationY);
    }
}
