/*
 * Loads a multi-language text table and draws its texts. Calls must go in order: load parses the
 * data, getSelected and select pick a language, activate keeps that language's texts and sets the
 * font, and setTarget gives the Graphics that draw uses. Lines are split on '\n', so a trailing
 * newline adds no empty text.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The text table: its first line names the languages, separated by spaces; every further line is
 * one text, its id the line number from 0, with one version per language separated by '|'.
 */
public final class ResourceManager {
    private static String locale;
    private static String[] languages;
    private static String[] lines;
    private static String[] texts;
    private static int selected;
    private static Font font;
    private static Graphics target;

    /**
     * The device locale comes from the system property, or from the MIDlet where the platform
     * gives it there.
     */
    public static void init(MIDlet midlet) {
        locale = System.getProperty("microedition.locale");
        if (locale == null) {
            locale = midlet.getAppProperty("microedition.locale");
        }
    }

    public static int load(byte[] data) throws IOException {
        String[] all = split(new String(data, "UTF-8"), '\n');
        languages = split(all[0], ' ');
        lines = new String[all.length - 1];
        System.arraycopy(all, 1, lines, 0, lines.length);
        // Returns how many languages the first line names.
        return languages.length;
    }

    public static int getSelected(int fallback) {
        for (int i = 0; i < languages.length; ++i) {
            // The first language whose name starts the locale wins: locale en-US with languages
            // "en fr" gives 0. With no locale or no match, the result is fallback.
            if (locale != null && locale.startsWith(languages[i])) {
                return i;
            }
        }
        return fallback;
    }

    public static void select(int language) {
        selected = language;
    }

    public static void activate(int style) {
        texts = new String[lines.length];
        for (int i = 0; i < lines.length; ++i) {
            // Each text keeps the part at the selected language's position in its line.
            texts[i] = split(lines[i], '|')[selected];
        }
        font = Font.getFont(Font.FACE_SYSTEM, style, Font.SIZE_MEDIUM);
    }

    public static void setTarget(Object g) {
        target = (Graphics) g;
    }

    public static Resource get(int id, Resource out) {
        if (out == null) {
            // A new holder is made only when none is passed in.
            out = new Resource();
        }
        out.text = texts[id];
        return out;
    }

    public static void draw(Resource r, int x, int y, int anchor) {
        target.setFont(font);
        target.drawString(r.text, x, y, anchor);
    }

    private static String[] split(String s, char separator) {
        Vector parts = new Vector();
        int start = 0;
        // Empty parts between separators are kept, but an empty last part is dropped: "a||b" gives
        // a, empty, b, while "a|" gives only a.
        for (int end; (end = s.indexOf(separator, start)) != -1; start = end + 1) {
            parts.addElement(s.substring(start, end));
        }
        if (start < s.length()) {
            parts.addElement(s.substring(start));
        }
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }
}
