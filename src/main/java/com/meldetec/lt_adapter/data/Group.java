/*
 * Holds a group read from an XML DOM node (its id attribute and its name and image children) plus
 * a list of commands, and writes it back as XML. createFrom does not read commands, so the list
 * starts empty and is filled by other code before toXMLString writes it out. toXMLString puts the
 * id either in an attribute around the content or in its own element ahead of it.
 */
package com.meldetec.lt_adapter.data;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Group extends Data
{
    public String id = "";
    public String groupName = "";
    public String imgId = "0";
    public ArrayList<Command> commands = new ArrayList<Command> ();

    public static Group createFrom(Node node)
    {
        Group group = new Group();

        group.id = node.getAttributes().getNamedItem("id").getTextContent();
        group.groupName = nodeGetString(node, "name");
        // The image is kept as the decimal string of the parsed int, with 0 passed as the default.
        group.imgId  = Integer.toString(nodeGetInt(node, "image", 0));

        return group;
    }

    public static List<Group> createListFrom(Node node)
    {
        List<Group> groups = new ArrayList<Group>();

        NodeList groupNodes = nodeGetElements(node, "group");

        if (groupNodes!=null)
        {
            for ( int i = 0; i < groupNodes.getLength(); ++i  )
            {
                groups.add(Group.createFrom(groupNodes.item(i)));
            }
        }

        return groups;
    }

    @Override
    public String toXMLString(boolean newConfig)
    {
        String xmlString = "";

        xmlString  += "<name>" + escapeXml(groupName) + "</name>";
        xmlString  += "<image>" + imgId + "</image>";
        // The command_collection element is written only when there is at least one command.
        if (commands.size() > 0) {
            xmlString  += "<command_collection>";
            for (Command command: commands) {
                xmlString += command.toXMLString(false);
            }
            xmlString  += "</command_collection>";
        }
        // For id 7, name A&B, image 2 and no commands, true gives <group
        // id="7"><name>A&amp;B</name><image>2</image></group> and false gives
        // <group>7</group><name>A&amp;B</name><image>2</image>.
        if (newConfig)
            xmlString = "<group id=" + '"' + escapeXml(id) + '"' + ">" + xmlString + "</group>";
        else {
            xmlString = "<group>" + escapeXml(id) + "</group>" + xmlString;
        }

        return xmlString;
    }

    @Override
    public String toString()
    {
        return "Data: [id]" + id + " [name]" + groupName + " [image]" + imgId;
    }

    /**
     * Replaces the five XML special characters with entities and returns null for null.
     */
    private static String escapeXml(String s)
    {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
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

    private static final String TAG = "Group";
}
