/*
 * Converts an OBJ model from the loaded project into engine assets. loadImport reads the .obj,
 * plus a sibling .mtl when the project is on disk; convertToModels splits the mesh by material
 * groups or, failing that, plain groups, and writes one .vertex and one .mat file per part under
 * the folder from getModelFolder, plus a serialized GameObject tree in a .go file that points at
 * them. loadFromProject and loadFromEngine instead return a triangulated Obj directly. All paths
 * resolve against ProjectController's loaded location, so a project must be loaded first.
 */
package com.evterio.hotelofslendrina.Engines.Utils.Models.Obj;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.evterio.hotelofslendrina.Activities.Main.Core.Main;
import com.evterio.hotelofslendrina.Core.Components.ClassExporter;
import com.evterio.hotelofslendrina.Core.Components.Console.Console;
import com.evterio.hotelofslendrina.Core.Components.ProjectController.ProjectController;
import com.evterio.hotelofslendrina.Core.Core;
import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.Material.Material;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Data.VertexData;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Data.VertexSerializer;
import com.evterio.hotelofslendrina.Engines.Utils.StringFunctions.StringUtils;

import de.javagl.obj.Obj;
import de.javagl.obj.ObjData;
import de.javagl.obj.ObjReader;
import de.javagl.obj.ObjSplitting;
import de.javagl.obj.ObjUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Map;

public class ObjImport {

    /**
     * The context is ignored; the call forwards to the scale-taking overload.
     */
    @Deprecated
    public void convertToModels(String file, Context context, float vertexsizeF) {
        convertToModels(file, vertexsizeF);
    }

    public void convertToModels(String file, float scale) {
        ObjPair objPair = this.loadImport(file);

        // Returns silently when the file is missing or cannot be opened; nothing is logged here.
        if(objPair == null) return;

        Obj obj         = objPair.obj;
        MTL mtl         = objPair.mtl;
        String fileName = StringUtils.getFileName(file, true);

        GameObject gameObject = new GameObject(fileName, new Transform());

        int createdVertexes = 0;

        Map<String, Obj> objectGroups = null;

        try {
            // Map keys become part names, .vertex and .mat file names and child GameObject names.
            objectGroups = ObjSplitting.splitByMaterialGroups(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Plain groups are tried when the material split threw or found nothing; if that fails
        // too, the error at the end is logged and nothing is written.
        if(objectGroups == null || objectGroups.isEmpty()){
            try {
                objectGroups = ObjSplitting.splitByGroups(obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(objectGroups != null){

            for (Map.Entry<String, Obj> vertexEntry : objectGroups.entrySet()) {

                // Each part is made renderable and triangulated before its arrays are taken, so
                // the indices address triangles; texture coordinates are read with two components.
                Obj vertex = ObjUtils.triangulate(ObjUtils.convertToRenderable(vertexEntry.getValue()));
                String materialName = vertexEntry.getKey();

                VertexData vertexData = new VertexData();
                vertexData.setNORMALS_ARRAY(ObjData.getNormalsArray(vertex));
                vertexData.setTEX_COORD_ARRAY(ObjData.getTexCoordsArray(vertex, 2));
                // Only positions go through VerticesPositionReducer with scale; normals and
                // texture coordinates are left unscaled.
                vertexData.setVERTICES_ARRAY(VerticesPositionReducer.reduceScaller(ObjData.getVerticesArray(vertex), scale));
                vertexData.setIndices(ObjData.getFaceVertexIndicesArray(vertex));
                vertexData.generateNormals();
                vertexData.regenerateBounding();

                // Export vertex
                exportVertex(vertexData, getModelFolder(file) + "/vertexes/", materialName);
                System.out.println("Exporting VERTEX");

                // Export material
                if(mtl == null){
                    // Without MTL data, from a missing .mtl or an asset-based project, each part
                    // gets a default material.
                    createMaterial(getModelFolder(file) + "/materials/", materialName);
                }else{
                    // The texture path is resolved against the OBJ's own folder, and the diffuse
                    // colour comes from that material's MTL entry.
                    createMaterial(getModelFolder(file) + "/materials/", materialName, StringUtils.getFileFolder(file) + "/" + mtl.searchTextureFromMaterial(materialName), ColorINT.fromMTLFile(mtl.searchDiffuseColorFromMaterial(materialName)));
                }

                // Create gameobject / prefab
                GameObject child = new GameObject(materialName, new Transform());
                // These paths must match the ones exportVertex and createMaterial write: model
                // folder, subfolder, part name and extension.
                child.addComponent(new ModelRenderer(getModelFolder(file) + "/vertexes/" + materialName + ".vertex", getModelFolder(file) + "/materials/" + materialName + ".mat"));
                gameObject.getChildren().add(child);

                createdVertexes++;
            }

            // A single part is attached directly to the root instead of a child
            if(createdVertexes == 1){
                // The lone child's renderer moves to the root and the child list is emptied, so
                // the .go holds one object with no children.
                ModelRenderer modelRenderer = (ModelRenderer) gameObject.childAt(0).findComponent(Component.Type.ModelRenderer);
                gameObject.addComponent(modelRenderer);
                gameObject.getChildren().clear();
            }

            String goJ = gameObject.serialize().toString();
            // The .go file sits beside the vertexes and materials folders and is named after the
            // model file.
            Core.classExporter.exportJson(getModelFolder(file) + "/", fileName + ".go", goJ);
        }else{
            Core.console.logError("(Exception) Failed to convert obj file (" + file + ")");
        }
    }

    /**
     * Every output file of a model goes under this folder, the OBJ's folder joined with what
     * StringUtils.getFileName(file, true) returns, so each model gets its own directory.
     */
    public static String getModelFolder(String file){
        String folder = StringUtils.getFileFolder(file);
        return folder + "/" + StringUtils.getFileName(file, true);
    }

    private void exportVertex(VertexData vertexData, String folder, String name){
        try {
            // Failures are logged, not rethrown, so convertToModels still creates this part's
            // material and renderer and carries on with the next part.
            VertexSerializer.serializeToFile(VertexSerializer.prepareProjectFile(folder + "/" + name + ".vertex"), vertexData.toVertex());
        } catch (OutOfMemoryError e){
            e.printStackTrace();
            Core.console.logError("Failed to export vertex from Obj import, out of memory error");
        }catch (Exception | Error e){
            e.printStackTrace();
            Core.console.logError("Failed to export vertex from Obj import, " + e.toString());
        }
    }

    private void createMaterial(String folder, String matName){
        Material material = new Material();
        String json = material.serializeToString();
        Core.classExporter.exportJson(folder, matName + ".mat", json, false);
    }

    private void createMaterial(String folder, String matName, String textureFile){
        Material material = new Material();
        material.updateShader();
        material.setTextureFile("Texture", textureFile);
        String json = material.serializeToString();
        Core.classExporter.exportJson(folder, matName + ".mat", json, false);
    }

    private void createMaterial(String folder, String matName, String textureFile, ColorINT color){
        Material material = new Material();
        material.updateShader();
        // Colour and texture are set in separate try blocks so a failure in one still leaves the
        // other applied and the file exported.
        try {
            material.setColor("Color", color);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            material.setTextureFile("Texture", textureFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String json = material.serializeToString();
        Core.classExporter.exportJson(folder, matName + ".mat", json, false);
    }

    private ObjPair loadImport(String filePath){
        try {

            FileInputStream fileinputStream = null;

            // A location containing @@ASSET@@ means the project lives in the app's assets: the
            // marker is removed, the path joined and its first character dropped, e.g.
            // "@@ASSET@@/Demo" plus "m.obj" gives "/Demo/m.obj", then "Demo/m.obj". No MTL is read
            // in this branch.
            if(ProjectController.getLoadedProjectLocation().contains("@@ASSET@@")){
                String fileDestination = (ProjectController.getLoadedProjectLocation().replace("@@ASSET@@", "") + "/" + filePath).substring(1);

                return new ObjPair(loadFromEngine(fileDestination),null);
            }else{
                File file = new File(ProjectController.getLoadedProjectLocation() + "/" +  filePath);
                // A missing file leaves the stream null, so the method falls through to return
                // null.
                if(file.exists()) {
                    fileinputStream = new FileInputStream(file);
                }
            }

            Reader reader = null;

            if(fileinputStream != null) {
                reader = new InputStreamReader(fileinputStream);
            }

            if(reader != null) {

                Obj obj = null;

                // A parse failure leaves obj null, yet the pair is still returned with whatever
                // MTL was found.
                try{
                    obj = ObjReader.read(reader);
                }catch (IOException e){
                    e.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }

                MTL mtl = null;

                // The MTL is looked for next to the OBJ, with every ".obj" in the path swapped for
                // ".mtl", e.g. "Models/chair.obj" becomes "Models/chair.mtl"; an upper-case
                // extension is not replaced.
                File mtlFile = new File(ProjectController.getLoadedProjectLocation() + "/" + filePath.replace(".obj", ".mtl"));

                if(mtlFile.exists()) {
                    ArrayList<String> lines = new ArrayList<String>();
                    FileInputStream fIn = new FileInputStream(mtlFile);
                    InputStreamReader isr = new InputStreamReader(fIn);
                    BufferedReader buffreader = new BufferedReader(isr);

                    String readString = buffreader.readLine();

                    while (readString != null) {
                        lines.add(readString);
                        readString = buffreader.readLine();
                    }

                    buffreader.close();
                    isr.close();
                    fIn.close();

                    mtl = new MTL(lines);

                    try {
                        // A failing toast is swallowed so the parsed MTL is still returned.
                        Main.toast("MTL File detected and applied!");
                    }catch (Exception | Error e){
                        e.printStackTrace();
                    }
                }else{
                    Main.toast("MTL file not found " + mtlFile.getAbsolutePath());
                }

                return new ObjPair(obj, mtl);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Unlike loadImport, returns the Obj already made renderable and triangulated and never reads
     * an MTL; asset-based projects go to loadFromEngine with the same path rewrite.
     */
    public Obj loadFromProject(String filePath){
        try {

            FileInputStream fileinputStream = null;
            InputStream inputStream = null;

            if(ProjectController.getLoadedProjectLocation().contains("@@ASSET@@")){
                String fileDestination = (ProjectController.getLoadedProjectLocation().replace("@@ASSET@@", "") + "/" + filePath).substring(1);
                return loadFromEngine(fileDestination);
            }else{
                File file = new File(ProjectController.getLoadedProjectLocation() + "/" +  filePath);
                if(file.exists()) {
                    fileinputStream = new FileInputStream(file);
                }
            }

            Reader reader = null;

            if(fileinputStream != null) {
                reader = new InputStreamReader(fileinputStream);
            } else if (inputStream != null) {
                reader = new java.io.InputStreamReader(inputStream);
            }

            if(reader != null) {

                Obj obj = null;

                try{
                    obj = ObjUtils.triangulate(ObjUtils.convertToRenderable(ObjReader.read(reader)));
                }catch (Exception | Error e){
                    e.printStackTrace();
                }

                if(obj != null)
                    obj.getNumFaces();

                return obj;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public Obj loadFromEngine(String filePath){
        try {

            if(filePath != null) {
                AssetManager assetManager = Main.getContext().getAssets();
                if (assetManager != null) {
                    InputStream inputStream = assetManager.open(filePath.replace("@@ASSET@@", ""));
                    if (inputStream != null) {
                        Reader reader = new InputStreamReader(inputStream);
                        return ObjUtils.triangulate(ObjUtils.convertToRenderable(ObjReader.read(reader)));
                    }
                }
            }else{
                log("Obj import error: context null");
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Writes to Logcat at debug level under the tag ObjImporter.
     */
    private void log(String message){
        Log.d("ObjImporter", message);
    }

}
