/*
 * Mutable character string stored in the OHCharDataBase it extends, where length is the storage
 * capacity. Constructors and the set overloads size the storage, then copy characters in with
 * position(0) followed by put or set. The concat and substring methods build new instances, while
 * the Local variants change this one. The text-changing methods here cache a hash from toString(),
 * which hashCode returns without rereading the characters. Splitting, replacing and JSON go
 * through a Java String copy.
 */
package com.evterio.hotelofslendrina.Engines.Native.OHString;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.evterio.hotelofslendrina.Engines.Native.Adapters.OHCharDataBase;

public class OHString extends OHCharDataBase
{
    /**
     * Cached value returned by hashCode. Characters changed without going through the methods here
     * leave it stale.
     */
    private int hash;
    public OHString()
    {
        super(0);
        hash = "".hashCode();
    }

    public OHString(int capacity)
    {
        super(capacity);
        hash = (""+capacity).hashCode();
    }

    /**
     * A null text throws NullPointerException at text.length(); an empty text leaves zero-capacity
     * storage and the hash of "".
     */
    public OHString(String text)
    {
        super(text.length());
        if (!text.isEmpty())
        {
            super.position(0);
            char[] arr = text.toCharArray();

            super.put(arr);
        }

        hash = text.hashCode();
    }

    /**
     * Copies the other string's characters and reuses its cached hash instead of recomputing it.
     */
    public OHString(OHString other)
    {
        super(other.capacity());
        if (!other.isEmpty())
        {
            super.position(0);
            super.put(other);
        }

        hash = other.hashCode();
    }

    public OHString(char[] cbuf, int off, int len)
    {
        super(len);

        if (len > 0)
        {
            super.position(0);
            super.set(0, cbuf, off, len);
        }
        hash = toString().hashCode();
    }

    public OHString(char[] cbuf)
    {
        this(cbuf, 0, cbuf.length);
        hash = toString().hashCode();
    }




    /**
     * Resizes the storage to the text length, so a shorter assignment shrinks it; an empty text
     * goes through setEmptyDB instead of a resize.
     */
    public void set(String text)
    {
        if (!text.isEmpty())
        {
            super.resize(text.length(), false);
            super.position(0);
            char[] arr = text.toCharArray();
            super.put(arr);
        }else
        {
            setEmptyDB();
        }
        hash = toString().hashCode();
    }

    /**
     * Each primitive overload stores the value's Java string form, e.g. set(42) stores "42" and
     * set(2.5f) stores "2.5".
     */
    public void set(int text)
    {
        set(""+text);
    }

    public void set(float text)
    {
        set(""+text);
    }

    public void set(double text)
    {
        set(""+text);
    }

    public void set(char text)
    {
        set(""+text);
    }

    public void set(short text)
    {
        set(""+text);
    }

    public void set(long text)
    {
        set(""+text);
    }

    public void set(boolean text)
    {
        set(text ? "true" : "false");
    }

    /**
     * Resizes to the other string's capacity and rewinds the position to 0 after copying.
     */
    public void set(OHString other)
    {
        if (!other.isEmpty())
        {
            super.resize(other.capacity(), false);
            super.position(0);
            super.put(other);
            super.position(0);
            hash = toString().hashCode();
        }else
        {
            setEmptyDB();
            hash = toString().hashCode();
        }
    }

    /**
     * A len of zero or less empties this string; otherwise len characters starting at cbuf[off]
     * are copied.
     */
    public void set(char[] cbuf, int off, int len)
    {
        if (len > 0)
        {
            super.resize(len, false);
            super.position(0);
            super.set(0, cbuf, off, len);
            hash = toString().hashCode();
        } else
        {
            setEmptyDB();
            hash = toString().hashCode();
        }
    }

    public char charAt(int idx)
    {
        return get(idx);
    }

    /**
     * Appends in place; null or empty text leaves both the characters and the hash untouched.
     */
    public void concatLocal(String text)
    {
        if (text == null) return;
        if (text.length() > 0)
        {
            char[] arr = text.toCharArray();
            super.concatLocal(arr);
            hash = toString().hashCode();
        }
    }

    public void concatLocal(OHString other)
    {
        if (other == null) return;
        if (!other.isEmptyDB())
        {
            super.concatLocal(other);
            hash = toString().hashCode();
        }
    }

    /**
     * Prepends in place, e.g. "def" after concatLocalAtStart("abc") holds "abcdef".
     */
    public void concatLocalAtStart(String text)
    {
        if (text == null) return;
        if (text.length() > 0)
        {
            char[] arr = text.toCharArray();
            super.concatLocalAtStart(arr);
            hash = toString().hashCode();
        }
    }

    public void concatLocalAtStart(OHString other)
    {
        if (other == null) return;
        if (!other.isEmptyDB())
        {
            super.concatLocalAtStart(other);
            hash = toString().hashCode();
        }
    }

    /**
     * Allocates this length plus the text length, then writes this string and then the text with
     * put from position 0. A null text throws at text.length().
     */
    public OHString concat(String text)
    {
        OHString result = new OHString(this.capacity() + text.length());

        result.position(0);
        result.put(this);


        if (!text.isEmpty())
        {
            char[] arr = text.toCharArray();

            result.put(arr);
        }
        result.hash = result.toString().hashCode();
        return result;
    }

    public OHString concat(OHString other)
    {
        OHString result = new OHString(this.capacity() + other.length());

        result.position(0);
        result.put(this);

        if (!other.isEmpty())
        {
            result.put(other);
        }
        result.hash = result.toString().hashCode();
        return result;
    }

    /**
     * Same sizing as concat, but the argument is written first, e.g. "def".concatAtStart("abc")
     * returns "abcdef"; this string is not changed.
     */
    public OHString concatAtStart(String text)
    {
        OHString result = new OHString(this.capacity() + text.length());

        result.position(0);

        if (!text.isEmpty())
        {
            char[] arr = text.toCharArray();

            result.put(arr);
        }
        result.put(this);
        result.hash = result.toString().hashCode();


        return result;
    }

    public OHString concatAtStart(OHString other)
    {
        OHString result = new OHString(this.capacity() + other.length());

        result.position(0);

        if (!other.isEmpty())
        {
            result.put(other);
        }
        result.put(this);
        result.hash = result.toString().hashCode();

        return result;
    }

    /**
     * Copies from startIdx to the end, e.g. "hello".substring(2) copies 5 - 2 = 3 characters,
     * giving "llo".
     */
    public OHString substring(int startIdx)
    {
        OHString result = new OHString(this.capacity() - startIdx);
        result.set(0, this, startIdx, (this.capacity() - startIdx));
        result.hash = result.toString().hashCode();
        return result;
    }

    /**
     * endIndex is exclusive: "hello".substring(1, 3) copies 3 - 1 = 2 characters, giving "el".
     */
    public OHString substring(int startIdx, int endIndex)
    {
        OHString result = new OHString(endIndex - startIdx);
        result.set(0, this, startIdx, (endIndex - startIdx));
        result.hash = result.toString().hashCode();
        return result;
    }

    @Override
    public void subStringLocal(int startIdx)
    {
        super.subStringLocal(startIdx);
        hash = toString().hashCode();
    }

    @Override
    public void subStringLocal(int startIdx, int endIndex)
    {
        super.subStringLocal(startIdx, endIndex);
        hash = toString().hashCode();
    }

    public boolean equalsNot(String text)
    {
        return !this.equals(text);
    }

    public boolean equalsNot(OHString other)
    {
        return !this.equals(other);
    }

    /**
     * A null text never matches. Otherwise this returns true only when the lengths match and every
     * character matches in order.
     */
    public boolean equals(String text)
    {
        if (text == null) return false;

        if (isEmptyDB() && text.isEmpty()) return true;

        if (super.capacity() != text.length()) return false;

        for (int i = 0; i < text.length(); i++)
        {
            if (this.charAt(i) != text.charAt(i)) return false;
        }

        return true;
    }

    /**
     * Identical objects and two empty storages match without reading any characters; other pairs
     * go to equalsNative.
     */
    public boolean equals(OHString other)
    {
        if (other == null) return false;
        if (other == this) return true;

        if (isEmptyDB() && other.isEmptyDB())
            return true;

        return equalsNative(other);
    }

    public boolean equalsIgnoreCase(OHString other)
    {
        if (other == null) return false;
        if (other == this) return true;

        if (isEmptyDB() && other.isEmptyDB())
            return true;

        return equalsNativeIgnoreCase(other);
    }

    public boolean equalsIgnoreCase(String text)
    {
        if (text == null) return false;

        if (isEmptyDB() && text.isEmpty()) return true;

        if (super.capacity() != text.length()) return false;

        for (int i = 0; i < text.length(); i++)
        {
            if (!charactersEqualIgnoringCase(this.charAt(i), text.charAt(i))) return false;
        }

        return true;
    }

    /**
     * Compares the upper-case forms, then the lower-case of those, so letters whose case mapping
     * is not one-to-one can still match; 'a' and 'A' both upper-case to 'A'.
     */
    static boolean charactersEqualIgnoringCase(char c1, char c2)
    {
        boolean result = true;
        if (c1 == c2) return result;

        char u1 = Character.toUpperCase(c1);
        char u2 = Character.toUpperCase(c2);

        if (u1 == u2) return result;

        return Character.toLowerCase(u1) == Character.toLowerCase(u2);
    }

    /**
     * Returns plain Java strings from String.split, so the separator is read as a regular
     * expression.
     */
    public String[] splitToString(String text)
    {
        String t = toString();
        return t.split(text);
    }

    /**
     * The separator is a regular expression, so '.' or '|' must be escaped. Trailing empty pieces
     * are dropped, e.g. "a,b,," split on "," gives ["a", "b"].
     */
    public OHString[] split(OHString other)
    { //asumo limit 0
        String t = this.toString();
        String[] arr = t.split(other.toString());

        OHString[] farr = new OHString[arr.length];
        for (int i = 0; i < arr.length; i++)
        {
            farr[i] = new OHString(arr[i]);
        }

        return farr;
    }

    public OHString[] split(String text)
    { //asumo limit 0
        String t = this.toString();
        String[] arr = t.split(text.toString());

        OHString[] farr = new OHString[arr.length];
        for (int i = 0; i < arr.length; i++)
        {
            farr[i] = new OHString(arr[i]);
        }

        return farr;
    }


    /**
     * Splits the same way as split, but each piece becomes a new JAVARuntime.OHString built from
     * its Java string.
     */
    public JAVARuntime.OHString[] splitToRuntime(OHString other)
    { //asumo limit 0
        String t = this.toString();
        String[] arr = t.split(other.toString());

        JAVARuntime.OHString[] farr = new JAVARuntime.OHString[arr.length];
        for (int i = 0; i < arr.length; i++)
        {
            farr[i] = new JAVARuntime.OHString(arr[i]);
        }

        return farr;
    }

    public JAVARuntime.OHString[] splitToRuntime(String text)
    { //asumo limit 0
        String t = this.toString();
        String[] arr = t.split(text.toString());

        JAVARuntime.OHString[] farr = new JAVARuntime.OHString[arr.length];
        for (int i = 0; i < arr.length; i++)
        {
            farr[i] = new JAVARuntime.OHString(arr[i]);
        }

        return farr;
    }

    /**
     * String.replace swaps every literal occurrence, not a regex match, and a new string is
     * returned while this one stays unchanged.
     */
    public OHString replace(String text, String replacement)
    {
        String t = this.toString();
        t = t.replace(text, replacement);
        return new OHString(t);
    }

    public OHString replace(OHString other, OHString replacement)
    {
        String t = this.toString();
        t = t.replace(other.toString(), replacement.toString());
        return new OHString(t);
    }

    /**
     * The in-place form rebuilds the text through set(String), so the storage is resized and the
     * hash recomputed.
     */
    public void replaceLocal(String text, String replacement)
    {
        String t = this.toString();
        t = t.replace(text, replacement);
        this.set(t);
    }

    public void replaceLocal(OHString other, OHString replacement)
    {
        String t = this.toString();
        t = t.replace(other.toString(), replacement.toString());
        this.set(t);
    }


    /**
     * A match returns the index of its first character, e.g. "aab".indexOf("ab"): the mismatch at
     * i=1 sends i back to 0, the scan resumes at 1, and counter reaches 2 at i=2, returning 2 - 2
     * + 1 = 1. An empty text returns -1.
     */
    public int indexOf(String text)
    {
        if (text == null) throw new NullPointerException("str can't be null");
        if (this.isEmpty()) return -1;
        if (text.isEmpty()) return -1;

        int counter = 0;

        for (int i = 0; i < this.capacity(); i++)
        {
            if (this.charAt(i) == text.charAt(counter))
                counter++;
            else
            {
                // restart the match one position after the previous start
                i -= counter;
                counter = 0;
            }

            if (counter == text.length()) return i - text.length() + 1;
        }

        return -1;
    }

    public int indexOf(OHString other)
    {
        if (other == null) throw new NullPointerException("str can't be null");
        if (this.isEmpty()) return -1;
        if (other.isEmpty()) return -1;

        return indexOfNative(other);
    }

    /**
     * Same scan as indexOf(String), but it returns true on the first full match and returns false
     * for null instead of throwing.
     */
    public boolean contains(String text)
    {
        if (text == null) return false;
        if (this.isEmpty()) return false;
        if (text.isEmpty()) return false;

        int counter = 0;

        for (int i = 0; i < this.capacity(); i++)
        {
            if (this.charAt(i) == text.charAt(counter))
                counter++;
            else
            {
                // restart the match one position after the previous start
                i -= counter;
                counter = 0;
            }

            if (counter == text.length()) return true;
        }

        return false;
    }

    public boolean contains(OHString other)
    {
        if (other == null) return false;
        if (this.isEmpty()) return false;
        if (other.isEmpty()) return false;

        return indexOfNative(other) >= 0;
    }

    /**
     * Strips leading and trailing characters at or below ' ', which includes control characters.
     * For "  ab " this gives st = 2 and len = 4, so substring(2, 4) returns "ab". When nothing is
     * stripped, the same instance is returned, not a copy.
     */
    public OHString trim()
    {
        int len = this.length();
        int st = 0;

        while ((st < len) && (this.charAt(st) <= ' '))
        {
            st++;
        }
        while ((st < len) && (this.charAt(len - 1) <= ' '))
        {
            len--;
        }
        return ((st > 0) || (len < this.length())) ? ((OHString) this).substring(st, len) : this;
    }

    public boolean isEmpty()
    {
        return capacity() == 0;
    }

    /**
     * The copy constructor does not carry over the run field, so toJAVARuntime on the copy creates
     * a new wrapper.
     */
    public OHString clone()
    {
        return new OHString(this);
    }

    public static OHString clone(OHString ohString)
    {
        if (ohString == null) return null;
        return ohString.clone();
    }

    public int length()
    {
        return capacity();
    }

    public static JsonElement serialize(OHString ohString)
    {
        if (ohString == null) return null;
        return new JsonPrimitive(ohString.toString());
    }

    /**
     * A JSON primitive gives its string form, e.g. 5 becomes "5". Any other element becomes its
     * JSON text, so an object yields its braces and fields as characters and JsonNull yields
     * "null".
     */
    public static OHString deserialize(JsonElement json)
    {
        if (json == null) return null;
        if (json.isJsonPrimitive())
        {
            String text = json.getAsJsonPrimitive().getAsString();
            if (text == null) return null;
            return new OHString(text);
        } else
        {
            String text = json.toString();
            return new OHString(text);
        }
    }

    /**
     * Reads each character into a StringBuilder, so the cost grows with length; the text-changing
     * methods call it to refresh the hash.
     */
    @Override
    public String toString()
    {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < super.capacity(); i++)
        {
            stringBuilder.append(this.get(i));
        }
        return stringBuilder.toString();
    }

    public static String toString(OHString string)
    {
        if (string == null) return null;
        return string.toString();
    }

    @Override
    public int hashCode()
    {
        return hash;
    }

    /**
     * OHString arguments go to the content comparison. Anything else, including a String, goes to
     * the base class equals rather than to equals(String).
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof OHString)
        {
            OHString other = (OHString) obj;
            return equals(other);
        }
        return super.equals(obj);
    }


    /**
     * Cached runtime wrapper, filled by setRuntime or by the first toJAVARuntime call.
     */
    JAVARuntime.OHString run;

    public void setRuntime(JAVARuntime.OHString run)
    {
        this.run = run;
    }

    /**
     * Reads the field once into a local. If no wrapper exists, it creates one around this object,
     * stores it and returns it, so later calls return the same instance.
     */
    public JAVARuntime.OHString toJAVARuntime()
    {
        JAVARuntime.OHString run = this.run;
        if (run == null) return this.run = new JAVARuntime.OHString(this);
        return run;
    }
}
