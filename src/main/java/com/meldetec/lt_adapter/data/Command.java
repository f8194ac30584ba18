package com.meldetec.lt_adapter.data;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One mib variable write, aimed at either a device or a group.
 */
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
     * group stays empty, so this command serializes with a device element.
     */
    public Command(String device, String mib, String var, String val) {
        this.device = device;
        this.group = "";
        this.mib = mib;
        this.var = var;
        this.val = val;
    }

    public String device, group, mib, var, val;

    /**
     * group is never read from XML. Missing fields become "".
     */
    public static Command createFrom(Node node2) {
        Command s = new Command();
        s.device = nodeGetString(node2, "device");
        s.mib = nodeGetString(node2, "mib");
        s.var = nodeGetString(node2, "var");
        s.val = nodeGetString(node2, "val");
        return s;
    }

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
    public String toXMLString(boolean v) {
        String s = "";
        // A non-empty group takes precedence, and only one of group or device is emitted.
        if (group.length() > 0) {
            s += "<group>" + group + "</group>";
        } else {
            s += "<device>" + device + "</device>";
        }
        s += "<mib>" + mib + "</mib>";
        s += "<var>" + var + "</var>";
        s += "<val>" + val + "</val>";
        s = "<command>" + s + "</command>";
        return s;
    }

    @Override
    public String toString() {
        return "Command: [group]" + group + "[device]" + device + " [mib]" + mib + " [var]" + var + " [val]" + val;
    }

    /**
     * Unlike Alarm.copy, a null source throws.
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
