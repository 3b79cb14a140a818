/*
 * Key-value store split by value type: strings, floats, ints, Vector3, Vector2, Quaternion and
 * ColorINT values each sit in their own list of pairs, so one key can hold a separate value in
 * each list. Every type has the same trio: save updates a matching pair in place or appends one,
 * search scans for the first matching key, and delete removes what search found. Each method
 * reaches its list through a getter that creates an empty LinkedList when the field is null.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SaveGame;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;
import com.evterio.hotelofslendrina.Engines.Engine.Quaternion.Quaternion;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class SaveGameFile implements Serializable {

    /**
     * All seven lists start null and are public; read them through their getters, which replace
     * null with an empty list.
     */
    @Expose
    public List<StringPair> stringList;

    @Expose
    public List<FloatPair> floatList;

    @Expose
    public List<IntPair> intList;

    @Expose
    public List<Vector3Pair> vector3List;

    @Expose
    public List<Vector2Pair> vector2List;

    @Expose
    public List<QuaternionPair> quaternionList;

    @Expose
    public List<ColorPair> colorList;

    /**
     * Goes through each getter, so a null list is created and left empty instead of causing a
     * NullPointerException.
     */
    public void clear() {
        getStringList().clear();
        getFloatList().clear();
        getIntList().clear();
        getVector3List().clear();
        getVector2List().clear();
        getQuaternionList().clear();
        getColorList().clear();
    }

    /**
     * Upsert: an existing pair for the key gets the new value in place, otherwise a pair is
     * appended at the end; e.g. save("a","x") then save("a","y") leaves one pair a=y. Keys stay
     * unique only while every insert goes through this method, since the getter hands out the live
     * list.
     */
    public void save(String key, String value) {
        StringPair stringPair = searchString(key);
        if (stringPair != null) stringPair.setValue(value);
        else getStringList().add(new StringPair(key, value));
    }

    /**
     * Does nothing when the key is absent; otherwise removes the pair that searchString returned.
     */
    public void deleteString(String key) {
        StringPair stringPair = searchString(key);
        if (stringPair != null) getStringList().remove(stringPair);
    }

    /**
     * Linear scan in insertion order returning the first pair whose key equals the argument, or
     * null; a null argument never matches, so save with a null key appends a fresh pair each time.
     */
    public StringPair searchString(String key) {
        for (StringPair stringPair : getStringList()) if (stringPair.getKey().equals(key)) return stringPair;
        return null;
    }

    /**
     * Returns the live backing list, so edits made through it change the saved data directly.
     */
    public List<StringPair> getStringList() {
        if (stringList == null) stringList = new LinkedList<>();
        return stringList;
    }

    /**
     * Same upsert as the String overload over floatList; Java picks this overload for float
     * arguments, while an int literal goes to the int overload.
     */
    public void save(String key, float value) {
        FloatPair floatPair = searchFloat(key);
        if (floatPair != null) floatPair.setValue(value);
        else getFloatList().add(new FloatPair(key, value));
    }

    public void deleteFloat(String key) {
        FloatPair floatPair = searchFloat(key);
        if (floatPair != null) getFloatList().remove(floatPair);
    }

    public FloatPair searchFloat(String key) {
        for (FloatPair floatPair : getFloatList()) if (floatPair.getKey().equals(key)) return floatPair;
        return null;
    }

    public List<FloatPair> getFloatList() {
        if (floatList == null) floatList = new LinkedList<>();
        return floatList;
    }

    /**
     * Ints live apart from floats, so save("k", 1) and save("k", 1f) create two separate entries
     * under one key.
     */
    public void save(String key, int value) {
        IntPair intPair = searchInt(key);
        if (intPair != null) intPair.setValue(value);
        else getIntList().add(new IntPair(key, value));
    }

    public void deleteInt(String key) {
        IntPair intPair = searchInt(key);
        if (intPair != null) getIntList().remove(intPair);
    }

    public IntPair searchInt(String key) {
        for (IntPair intPair : getIntList()) if (intPair.getKey().equals(key)) return intPair;
        return null;
    }

    public List<IntPair> getIntList() {
        if (intList == null) intList = new LinkedList<>();
        return intList;
    }

    /**
     * Same upsert pattern over vector3List; the Vector2, Quaternion and ColorINT groups below
     * repeat it over their own lists.
     */
    public void save(String key, Vector3 value) {
        Vector3Pair vector3Pair = searchVector3(key);
        if (vector3Pair != null) vector3Pair.setValue(value);
        else getVector3List().add(new Vector3Pair(key, value));
    }

    public void deleteVector3(String key) {
        Vector3Pair vector3Pair = searchVector3(key);
        if (vector3Pair != null) getVector3List().remove(vector3Pair);
    }

    public Vector3Pair searchVector3(String key) {
        for (Vector3Pair vector3Pair : getVector3List()) if (vector3Pair.getKey().equals(key)) return vector3Pair;
        return null;
    }

    public List<Vector3Pair> getVector3List() {
        if (vector3List == null) vector3List = new LinkedList<>();
        return vector3List;
    }

    public void save(String key, Vector2 value) {
        Vector2Pair vector2Pair = searchVector2(key);
        if (vector2Pair != null) vector2Pair.setValue(value);
        else getVector2List().add(new Vector2Pair(key, value));
    }

    public void deleteVector2(String key) {
        Vector2Pair vector2Pair = searchVector2(key);
        if (vector2Pair != null) getVector2List().remove(vector2Pair);
    }

    public Vector2Pair searchVector2(String key) {
        for (Vector2Pair vector2Pair : getVector2List()) if (vector2Pair.getKey().equals(key)) return vector2Pair;
        return null;
    }

    public List<Vector2Pair> getVector2List() {
        if (vector2List == null) vector2List = new LinkedList<>();
        return vector2List;
    }

    public void save(String key, Quaternion value) {
        QuaternionPair quaternionPair = searchQuaternion(key);
        if (quaternionPair != null) quaternionPair.setValue(value);
        else getQuaternionList().add(new QuaternionPair(key, value));
    }

    public void deleteQuaternion(String key) {
        QuaternionPair quaternionPair = searchQuaternion(key);
        if (quaternionPair != null) getQuaternionList().remove(quaternionPair);
    }

    public QuaternionPair searchQuaternion(String key) {
        for (QuaternionPair quaternionPair : getQuaternionList()) if (quaternionPair.getKey().equals(key)) return quaternionPair;
        return null;
    }

    public List<QuaternionPair> getQuaternionList() {
        if (quaternionList == null) quaternionList = new LinkedList<>();
        return quaternionList;
    }

    public void save(String key, ColorINT value) {
        ColorPair colorPair = searchColor(key);
        if (colorPair != null) colorPair.setValue(value);
        else getColorList().add(new ColorPair(key, value));
    }

    public void deleteColor(String key) {
        ColorPair colorPair = searchColor(key);
        if (colorPair != null) getColorList().remove(colorPair);
    }

    public ColorPair searchColor(String key) {
        for (ColorPair colorPair : getColorList()) if (colorPair.getKey().equals(key)) return colorPair;
        return null;
    }

    public List<ColorPair> getColorList() {
        if (colorList == null) colorList = new LinkedList<>();
        return colorList;
    }

}
