/*
 * Looks up a fixed set of attribute and uniform locations in one linked program when constructed
 * and keeps them in public final int fields. OpenGL ES reports -1 for names the program does not
 * declare, so one instance serves any shader variant regardless of which variables it uses.
 * RenderPass creates one per successful compile through newShaderAttributes, and subclasses can
 * add their own fields.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.Generic;

import com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES;

import java.lang.reflect.Field;

public class ShaderAttributes
{
    /**
     * Fields starting with u_ hold uniform locations and those starting with a_ hold vertex
     * attribute locations; getLoc picks the query from that prefix.
     */
    public final int u_PMatrix;
    public final int u_IPMatrix;
    public final int u_VMatrix;
    public final int u_IVMatrix;
    public final int u_MMatrix;
    public final int u_fogColor;
    public final int u_fogLengths;
    public final int u_cameraPosition;
    public final int u_ambientColor;
    public final int u_lightBuffer;
    public final int u_screenOptions;

    public final int a_vertice;
    public final int a_normal;
    public final int a_uv;
    public final int a_tangent;
    public final int a_bitangent;
    public final int a_color;

    public final int u_enableAnim;
    //forward shading
    public final int u_lights;
    public final int u_lightDirection;
    public final int u_lightType;
    public final int u_lightColors;
    public final int u_lightDiameter;
    public final int u_lightIntensity;
    //forward vertex shading
    public final int u_shadowMap;
    public final int u_lightSpaceMatrix;
    public final int u_lightShadowConfig;
    //forward pixel shading
    public final int u_pixelLights;
    //jointAnim
    public final int u_vertexBindMatrix;
    public final int a_jointWeights;
    public final int a_jointIds;
    //deffered
    public final int u_In0;
    public final int u_In1;
    public final int u_In2;
    public final int u_In3;
    //pos
    public final int u_depthIn;
    public final int u_textureIn;
    public final int u_matID;
    public final int u_near;
    public final int u_far;
    //bones
    public final int u_boneTexture;
    public final int u_boneTextureCount;


    /**
     * The program id must be valid for both OpenGL ES queries; RenderPass calls this while the
     * program is bound.
     */
    public ShaderAttributes(int mProgram)
    {
        u_PMatrix = getLoc(mProgram, "u_PMatrix");
        u_IPMatrix = getLoc(mProgram, "u_IPMatrix");
        u_VMatrix = getLoc(mProgram, "u_VMatrix");
        u_IVMatrix = getLoc(mProgram, "u_IVMatrix");
        u_MMatrix = getLoc(mProgram, "u_MMatrix");
        u_fogColor = getLoc(mProgram, "u_fogColor");
        u_fogLengths = getLoc(mProgram, "u_fogLengths");
        u_cameraPosition = getLoc(mProgram, "u_cameraPosition");
        u_ambientColor = getLoc(mProgram, "u_ambientColor");
        u_lightBuffer = getLoc(mProgram, "u_lightBuffer");
        u_screenOptions = getLoc(mProgram, "u_screenOptions");
        
        a_vertice = getLoc(mProgram, "a_vertice");
        a_normal = getLoc(mProgram, "a_normal");
        a_uv = getLoc(mProgram, "a_uv");
        a_tangent = getLoc(mProgram, "a_tangent");
        a_bitangent = getLoc(mProgram, "a_bitangent");
        a_color = getLoc(mProgram, "a_color");

        u_enableAnim = getLoc(mProgram, "u_enableAnim");
        
        u_lights = getLoc(mProgram, "u_lights");
        u_lightDirection = getLoc(mProgram, "u_lightDirection");
        u_lightType = getLoc(mProgram, "u_lightType");
        u_lightColors = getLoc(mProgram, "u_lightColors");
        u_lightDiameter = getLoc(mProgram, "u_lightDiameter");
        u_lightIntensity = getLoc(mProgram, "u_lightIntensity");
        
        u_shadowMap = getLoc(mProgram, "u_shadowMap");
        u_lightSpaceMatrix = getLoc(mProgram, "u_lightSpaceMatrix");
        u_lightShadowConfig = getLoc(mProgram, "u_lightShadowConfig");
        
        u_pixelLights = getLoc(mProgram, "u_pixelLights");

        u_vertexBindMatrix = getLoc(mProgram, "u_vertexBindMatrix");
        a_jointWeights = getLoc(mProgram, "a_jointWeights");
        a_jointIds = getLoc(mProgram, "a_jointIds");

        u_In0 = getLoc(mProgram, "u_In0");
        u_In1 = getLoc(mProgram, "u_In1");
        u_In2 = getLoc(mProgram, "u_In2");
        u_In3 = getLoc(mProgram, "u_In3");

        u_depthIn = getLoc(mProgram, "u_depthIn");
        u_textureIn = getLoc(mProgram, "u_textureIn");
        u_matID = getLoc(mProgram, "u_matID");
        u_near = getLoc(mProgram, "u_near");
        u_far = getLoc(mProgram, "u_far");

        u_boneTexture = getLoc(mProgram, "u_boneTexture");
        u_boneTextureCount = getLoc(mProgram, "u_boneTextureCount");
    }

    /**
     * Dispatches on the name prefix, e.g. "a_uv" goes to glGetAttribLocation, "u_near" to
     * glGetUniformLocation, and a name like "uv" throws.
     */
    public int getLoc(int program, String name)
    {
        if (name.startsWith("a_"))
        {
            return OGLES.glGetAttribLocation(program, name);
        } else if (name.startsWith("u_"))
        {
            return OGLES.glGetUniformLocation(program, name);
        }
        throw new RuntimeException("Illegal name exception, must start's with a_ or u_");
    }

    /**
     * Prints each field declared directly on ShaderAttributes through reflection; fields added by
     * subclasses are not listed, and getDeclaredFields gives no guaranteed order.
     */
    public void dump()
    {
        System.out.println(ShaderAttributes.class.getSimpleName() + " Fields");
        Field[] fields = ShaderAttributes.class.getDeclaredFields();
        Field field;
        for (int i = 0; i < fields.length; i++)
        {
            field = fields[i];
            try
            {
                // getInt works because every declared field is a public int.
                int value = field.getInt(this);
                System.out.println(field.getName() + ": " + value);
            } catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
        }
    }
}
