// Stand-in for the maker's XML builder library, which no registry serves: written from the app's calls.
package ru.mw.util.xml;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Builds an XML document element by element. tag() opens a child of the current element, attr()
 * adds to the element opened last, text() writes escaped text, up() closes the current element
 * and close() closes every element still open. Null names and values are skipped.
 */
public class XMLBuilder {
    private final StringBuilder mXml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
    private final Deque<String> mOpen = new ArrayDeque<>();
    private boolean mStartTagOpen = false;

    public XMLBuilder tag(String name) {
        finishStartTag();
        mXml.append('<').append(name);
        mOpen.push(name);
        mStartTagOpen = true;
        return this;
    }

    public XMLBuilder attr(String name, String value) {
        if (mStartTagOpen && name != null && value != null) {
            mXml.append(' ').append(name).append("=\"").append(escape(value)).append('"');
        }
        return this;
    }

    public XMLBuilder attr(String name, int value) {
        return attr(name, Integer.toString(value));
    }

    public XMLBuilder text(String text) {
        if (text != null) {
            finishStartTag();
            mXml.append(escape(text));
        }
        return this;
    }

    public XMLBuilder t(String text) {
        return text(text);
    }

    public XMLBuilder up() {
        if (mOpen.isEmpty()) return this;
        String name = mOpen.pop();
        if (mStartTagOpen) {
            mXml.append("/>");
        } else {
            mXml.append("</").append(name).append('>');
        }
        mStartTagOpen = false;
        return this;
    }

    public void close() {
        while (!mOpen.isEmpty()) up();
    }

    @Override
    public String toString() {
        return mXml.toString();
    }

    private void finishStartTag() {
        if (mStartTagOpen) {
            mXml.append('>');
            mStartTagOpen = false;
        }
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
