/*
 * Holds a name, password and role read from the child elements of an XML DOM node and written back
 * as a user element. createListFrom collects every "user" child through createFrom. toXMLString
 * writes the three fields with XML escaping, and copy overwrites one User's fields with another's.
 */
package com.meldetec.lt_adapter.data;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//*
//* User class of Lighting Control Server data centre.
//*

public class User extends Data {
    private static final String TAG = User.class.getSimpleName();

    public String name;
    public String password;
    public String role;

    //*
    //* Initial User with some info.
    //*
    public User() {
        // Init data.
        this.name = "";
        this.password = "";
        // The role starts as "0" and is replaced by whatever createFrom reads.
        this.role = "0";
    }
    /**
     * Values are stored as passed, including null, which toXMLString would then write as the text
     * "null".
     */
    public User(String name, String password, String role) {
        // Init data.
        this.name = name;
        this.password = password;
        this.role = role;
    }

    public static User createFrom(Node node) {

        User user = new User();

        // All three fields are replaced from same-named child elements, so the constructor
        // defaults do not survive.
        user.name = nodeGetString(node, "name");
        user.password = nodeGetString(node, "password");
        user.role = nodeGetString(node, "role");

        return user;
    }

    public static List<User> createListFrom(Node node) {
        List<User> list = new ArrayList<>();
        NodeList childs = nodeGetElements(node, "user");
        // A null element list yields an empty list.
        if (childs != null)
            for(int i = 0; i < childs.getLength(); i++)
                list.add(User.createFrom(childs.item(i)));
        return list;
    }

    @Override
    public String toXMLString(boolean fullString) {
        // fullString is not consulted, so the output is always wrapped in a user element; for
        // example, name "a&b" gives "<user><name>a&amp;b</name>...".
        String str = "";

        str += "<name>" + escapeXml(name) + "</name>" +
                "<password>" + escapeXml(password) + "</password>" +
                "<role>" + escapeXml(role) + "</role>";

        str = "<user>" + str + "</user>";

        return str;
    }

    /**
     * Null becomes "null" through String.valueOf, and the five XML special characters become
     * entities.
     */
    private static String escapeXml(String value) {
        String s = String.valueOf(value);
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

    //*
    //* For debug.
    //*
    @Override
    public String toString() {
        String str = "User: " +
                "[name]" + name +
                " [password]" + password +
                " [role]" + role;
        return str;
    }

    //*
    //* Over members
    //*
    public void copy(User src) {
        // Assigns each field from src, so both Users then hold the same String values.
        this.name = src.name;
        this.password = src.password;
        this.role = src.role;
    }
}
