/*
 * Holds one text in two languages and chooses between them each time it is turned into a string,
 * so a change of the default locale takes effect on the next call.
 */
package com.evterio.hotelofslendrina.Utils.MultiLingualString;

import java.util.Locale;

/**
 * A text in English and in Portuguese; toString picks the one for the device language.
 */
public class MLString {
    private final String english;
    private final String portuguese;

    public MLString(String english, String portuguese) {
        this.english = english;
        this.portuguese = portuguese;
    }

    /**
     * Portuguese when the default locale's language is "pt", English otherwise.
     */
    @Override
    public String toString() {
        return "pt".equals(Locale.getDefault().getLanguage()) ? portuguese : english;
    }
}
