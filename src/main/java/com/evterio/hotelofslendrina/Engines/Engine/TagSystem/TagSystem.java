/*
 * Keeps the project's list of tags and lets callers create them, find them and delete them by
 * name, by identifier or by instance. Lookups scan linearly and return the first match, or null
 * when nothing matches. A null or empty key is rejected with a NullPointerException. Adding a tag
 * always asks the game settings to save. A delete by key asks only when it removed something,
 * while deleteTag asks on every call.
 */
package com.evterio.hotelofslendrina.Engines.Engine.TagSystem;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Native.OHString.OHString;

import java.util.ArrayList;
import java.util.List;

public class TagSystem {

    /**
     * The list is public, so code that edits it directly bypasses the requestSave calls made here.
     */
    @Expose public final List<Tag> tags = new ArrayList<>();

    /**
     * Names are not checked for uniqueness, so with duplicate names the lookups return the
     * earliest tag.
     */
    public void addTag(String name){
        if (name == null || name.isEmpty()) throw new NullPointerException("Name cant be empty or null");
        tags.add(new Tag(name));
        Engine.getGameSettings().requestSave();
    }

    public void addTag(OHString name){
        if (name == null || name.isEmpty()) throw new NullPointerException("Name cant be empty or null");
        tags.add(new Tag(name));
        Engine.getGameSettings().requestSave();
    }

    public Tag getTagByGUID(OHString guid){
        if (guid == null || guid.isEmpty()) throw new NullPointerException("GUID cant be empty or null");

        int count = tags.size();
        for (int i = 0; i < count; i++){
            Tag currentTag = tags.get(i);
            if (currentTag.getGuid().equals(guid))
                return currentTag;
        }

        return null;
    }

    /**
     * Wraps the string in an OHString first, so the comparison is made OHString to OHString, as in
     * the overload above.
     */
    public Tag getTagByGUID(String guidString){
        if (guidString == null || guidString.isEmpty()) throw new NullPointerException("GUID cant be empty or null");

        OHString guid = new OHString(guidString);

        int count = tags.size();
        for (int i = 0; i < count; i++){
            Tag currentTag = tags.get(i);
            if (currentTag.getGuid().equals(guid))
                return currentTag;
        }

        return null;
    }

    public Tag getTagByName(String name){
        if (name == null || name.isEmpty()) throw new NullPointerException("name cant be empty or null");

        int count = tags.size();
        for (int i = 0; i < count; i++){
            Tag currentTag = tags.get(i);
            // Compares the tag's OHString name with a plain String, so a match depends on how
            // OHString.equals treats a String argument.
            if (currentTag.getName().equals(name))
                return currentTag;
        }

        return null;
    }

    public Tag getTagByName(OHString name){
        if (name == null || name.isEmpty()) throw new NullPointerException("name cant be empty or null");

        int count = tags.size();
        for (int i = 0; i < count; i++){
            Tag currentTag = tags.get(i);
            if (currentTag.getName().equals(name))
                return currentTag;
        }

        return null;
    }

    public void deleteTagByName(String name){
        if (name == null || name.isEmpty()) throw new NullPointerException("name cant be empty or null");

        // The loop breaks right after the first removal, so only one tag is deleted and the index
        // shift caused by remove never affects the loop.
        for (int i = 0; i < tags.size(); i++){
            Tag tag = tags.get(i);
            if (tag.getName().equals(name)){
                tags.remove(i);
                // A save is requested only when a tag was actually removed.
                Engine.getGameSettings().requestSave();
                break;
            }
        }
    }

    public void deleteTagByName(OHString name){
        if (name == null || name.isEmpty()) throw new NullPointerException("name cant be empty or null");

        for (int i = 0; i < tags.size(); i++){
            Tag tag = tags.get(i);
            if (tag.getName().equals(name)){
                tags.remove(i);
                Engine.getGameSettings().requestSave();
                break;
            }
        }
    }

    public void deleteTagByGUID(String guid){
        if (guid == null || guid.isEmpty()) throw new NullPointerException("GUID cant be empty or null");

        for (int i = 0; i < tags.size(); i++){
            Tag tag = tags.get(i);
            // Compares the OHString identifier directly with the String argument, so a match
            // relies on OHString.equals accepting a String.
            if (tag.getGuid().equals(guid)){
                tags.remove(i);
                Engine.getGameSettings().requestSave();
                break;
            }
        }
    }

    public void deleteTagByGUID(OHString guid){
        if (guid == null || guid.isEmpty()) throw new NullPointerException("GUID cant be empty or null");

        for (int i = 0; i < tags.size(); i++){
            Tag tag = tags.get(i);
            if (tag.getGuid().equals(guid)){
                tags.remove(i);
                Engine.getGameSettings().requestSave();
                break;
            }
        }
    }

    /**
     * Removes the first element equal to tag. A save is requested even when the tag was not in the
     * list.
     */
    public void deleteTag(Tag tag){
        if (tag == null) throw new NullPointerException("Can't delete a null tag");
        tags.remove(tag);
        Engine.getGameSettings().requestSave();
    }

}
