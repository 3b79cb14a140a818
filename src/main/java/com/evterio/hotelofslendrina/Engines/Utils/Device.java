/*
 * Static wrappers over the Java runtime and Android system services: processor count, opening a
 * link, vibration and the clipboard. openURL and vibrate get their context from Main.getContext,
 * while the clipboard methods use the context the caller passes.
 */
package com.evterio.hotelofslendrina.Engines.Utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;

import com.evterio.hotelofslendrina.Activities.Main.Core.Main;

/**
 * Device services for the engine and for scripts.
 */
public class Device {

    public static int availableProcessors() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * Opens the url in whatever app handles it, such as the browser.
     */
    public static void openURL(String url) {
        Context context = Main.getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a context that is not an Activity needs a new task, and
        // startActivity throws if no app handles the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Pattern of off/on durations in milliseconds, played once.
     */
    public static void vibrate(long[] pattern) {
        // A repeat index of -1 makes the pattern play once.
        vibrate(pattern, -1);
    }

    /**
     * repeat is the pattern index to loop from, or -1 to play once.
     */
    public static void vibrate(long[] pattern, int repeat) {
        Vibrator vibrator = (Vibrator) Main.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // Without a vibrator service, nothing happens.
        if (vibrator != null) vibrator.vibrate(pattern, repeat);
    }

    public static void setClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // "text" is only the clip's label; the clipboard content is the text argument.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * The first item of the clipboard as text, or "" when it holds nothing.
     */
    public static String getClipboard(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) return "";
        // coerceToText also turns a URI or intent item into text, so items that are not plain text
        // still give a string.
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text == null ? "" : text.toString();
    }
}
