/*
 * Serves as the base for XML-backed model classes, with DOM lookup helpers that turn missing
 * elements into defaults instead of exceptions. The helpers chain: nodeGetElements finds matches,
 * nodeGetElementNode takes the first, and nodeGetString and nodeGetInt read its text. Subclasses
 * declare their own static createFrom and override toXMLString.
 */
package com.meldetec.lt_adapter.data;

import android.util.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Data {
    private static final String TAG = "Data";
    public static Data createFrom(Node node) {
        return new Data();
    }
    /**
     * Subclasses override this and ignore the base markup.
     */
    public String toXMLString(boolean fullString) {
        String s = "";
        if (fullString) {
            // With fullString true the base emits "<data></data>"; otherwise it emits "".
            s = "<data>" + s + "</data>";
        }
        return s;
    }

    /**
     * Subclass copy methods take their own type, so they overload this method rather than override
     * it; a call through a Data reference reaches this no-op.
     */
    public void copy(Data s) {
        return;
    }

    /**
     * Searches descendants at any depth. It returns null for a null node or for any node that is
     * neither a Document nor an Element, so callers check for null.
     */
    protected static NodeList nodeGetElements(Node node, String name) {
        try {
            if (node instanceof Document) {
                return ((Document)node).getElementsByTagName(name);
            } else if (node instanceof Element) {
                return ((Element)node).getElementsByTagName(name);
            }
        } catch (NullPointerException e) {
            Log.w(TAG, "NullPointerException", e);
        }
        return null;
    }

    /**
     * Returns the first matching descendant, not necessarily a direct child. It returns null when
     * there is no match, since item(0) of an empty list is null, or when the lookup list is null.
     */
    protected static Node nodeGetElementNode(Node node,String name)
    {
        try
        {
            return nodeGetElements(node, name).item(0);
        }
        catch (NullPointerException e)
        {
            Log.w(TAG, "NullPointerException " + name, e);
            return null;
        }
    }

    /**
     * getTextContent includes text from nested elements. A missing element yields "".
     */
    protected static String nodeGetString(Node node, String name)
    {
        try
        {
            return nodeGetElementNode(node, name).getTextContent();
        }
        catch (NullPointerException e)
        {
            Log.w(TAG, "NullPointerException " + name, e);
            return "";
        }

    }

    /**
     * A present but empty element returns "", not defaultValue; only a missing element falls back.
     */
    protected static String nodeGetString(Node node, String name, String defaultValue)
    {
        try
        {
            return nodeGetElementNode(node, name).getTextContent();
        }
        catch (NullPointerException e)
        {
            Log.w(TAG, "NullPointerException " + name, e);
            return defaultValue;
        }
    }

    protected static int nodeGetInt(Node node, String name, int defaultValue)
    {
        // Uses the two-argument lookup, so a missing element yields "", which fails parsing and
        // returns defaultValue. Whitespace is not trimmed, so " 5" also returns defaultValue.
        String s = nodeGetString(node, name);
        try
        {
            return Integer.parseInt(s);
        }
        catch (NumberFormatException e)
        {
            Log.w(TAG, "NumberFormatException " + name);
            return defaultValue;
        }
    }

    @Override
    public String toString() {
        return "Data: no attribute";
    }
}
