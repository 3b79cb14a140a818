/*
 * Refers to a tag by GUID, and only the GUID is exposed for Gson. The Tag object is a cache
 * resolved through the game settings' tag system. getTag looks the tag up again whenever the GUID
 * is empty or differs from the cached tag's GUID. The setters keep the GUID and the cache
 * consistent.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentUtils;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Engine.TagSystem.Tag;
import com.evterio.hotelofslendrina.Engines.Native.OHString.OHString;

import java.io.Serializable;

public class TagReference implements Serializable {
    @Expose
    public OHString guid = null;
    private Tag tag=null;
    public TagReference(){
    }

    public TagReference(OHString guid){
        this.guid=guid;
    }

    public OHString getTagGUID(){
        return guid;
    }

    public void setTagGUID(OHString tagGUID){
        guid=tagGUID;
    }

    public void setTagGUID(String tagGUID){
        guid=new OHString(tagGUID);
    }

    /**
     * The name is looked up in the tag system; an unknown name clears both the GUID and the cached
     * tag rather than keeping the old tag.
     */
    public void setTagName(OHString tagName){
        Tag newTag = Engine.getGameSettings().getTagSystem().getTagByName(tagName);
        if(newTag!=null){
            guid=newTag.getGuid();
            tag=newTag;
        }else{
            tag=null;
            guid=null;
        }
    }

    /**
     * Same as the OHString overload, but the lookup takes a plain String name.
     */
    public void setTagName(String tagName){
        Tag newTag = Engine.getGameSettings().getTagSystem().getTagByName(tagName);
        if(newTag!=null){
            guid=newTag.getGuid();
            tag=newTag;
        }else{
            tag=null;
            guid=null;
        }
    }

    public boolean compareTag(String tagName){
        Tag selfTag = getTag();
        if(selfTag!=null) {
            // Compares by name against the resolved tag; a reference without a resolvable tag
            // never matches, even for a null name.
            return selfTag.getName().equals(tagName);
        }
        return false;
    }

    public boolean compareTag(Tag otherTag){
        Tag selfTag = getTag();
        if(selfTag!=null) {
            // Identity comparison: true only for the very Tag instance that the tag system
            // returned, not for an equal copy.
            if (selfTag == otherTag)
                return true;
            else
                return false;
        }
        return false;
    }

    public void setTag(Tag tag){
        this.tag=tag;
        if(tag!=null){
            // The GUID is cloned, so it stays independent of the tag's own GUID object.
            guid = tag.getGuid().clone();
        }else{
            guid=null;
        }
    }

    public Tag getTag() {
        // An empty or missing GUID always yields null, whatever tag was cached before.
        if(guid==null || guid.isEmpty()) {
            tag=null;
        }else{
            // Looks the tag up again when the GUID was changed through setTagGUID or the public
            // field, so the cache follows the GUID.
            if(tag==null || !tag.getGuid().equals(guid)) {
                tag = Engine.getGameSettings().getTagSystem().getTagByGUID(guid);
            }
        }
        return tag;
    }

    @Override
    public TagReference clone(){
        // Copies only the GUID; the copy resolves its tag on its first getTag call.
        return new TagReference(OHString.clone(guid));
    }
}
