package com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Alle functions und vars die diese Annotation haben, werden beim Autocomplete ignoriert.
 * */
@Retention(RetentionPolicy.RUNTIME)
public @interface IgnoreAutoComplete {}
