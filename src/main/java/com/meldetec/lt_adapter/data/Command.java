/*
 * Models one command that sets variable var of a mib on a device or group to val, read from and
 * written to command XML elements. createFrom fills device, mib, var and val but never group, so
 * group is non-empty only when set in code.
 */
package com.meldetec.lt_adapter.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Command extends Data {
    private static final String TAG = "Device";

    public Command() {
        device = "";
        group = "";
        mib = "";
        var = "";
        val = "";
    }

    /**
     * group starts empty, so toXMLString writes the device element for commands built this way.
     */
    public Command(String device, String mib, String var, String val) {
        this.device = device;
        this.group = "";
        this.mib = mib;
        this.var = var;
        this.val = val;
    }

    public String device, group, mib, var, val;

    public static Command createFrom(Node node) {
        Command s = new Command();
        s.device = nodeGetString(node, "device");
        s.mib = nodeGetString(node, "mib");
        s.var = nodeGetString(node, "var");
        s.val = nodeGetString(node, "val");
        return s;
    }

    /**
     * Collects command elements at any depth below node; a null or non-element node gives an empty
     * list.
     */
    public static List<Command> createListFrom(Node node) {
        List<Command> commands = new ArrayList<Command>();
        NodeList edNodes = nodeGetElements(node, "command");
        if (edNodes != null) {
            for (int i = 0; i < edNodes.getLength(); i++) {
                commands.add(createFrom(edNodes.item(i)));
            }
        }
        return commands;
    }

    @Override
    public String toXMLString(boolean fullString) {
        String s = "";
        // A non-empty group takes precedence and the device element is omitted, so group "g1" with
        // device "d1" writes only "<group>g1</group>".
        if (group.length() > 0) {
            s += "<group>" + escapeXml(group) + "</group>";
        } else {
            s += "<device>" + escapeXml(device) + "</device>";
        }
        s += "<mib>" + escapeXml(mib) + "</mib>";
        s += "<var>" + escapeXml(var) + "</var>";
        s += "<val>" + escapeXml(val) + "</val>";
        s = "<command>" + s + "</command>";
        return s;
    }

    /**
     * Escapes the XML special characters, so a typed value such as a lamp's name stays element
     * text. String.valueOf turns null into the text "null".
     */
    private static String escapeXml(String value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    @Override
    public String toString() {
        return "Command: [group]" + group + "[device]" + device + " [mib]" + mib + " [var]" + var + " [val]" + val;
    }

    /**
     * Copies all five fields and returns this. Strings are immutable, so sharing them with s is
     * harmless.
     */
    public Command copy(Command s) {
        group = s.group;
        device = s.device;
        mib = s.mib;
        var = s.var;
        val = s.val;
        return this;
    }
}
