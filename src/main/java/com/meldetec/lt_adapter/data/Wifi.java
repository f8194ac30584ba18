/*
 * Holds an SSID, password, encryption and address, read from the child elements of an XML DOM node
 * and written back as a wifi element. createListFrom gathers each "wifi" child through createFrom.
 * toXMLString escapes and writes the four fields in a fixed order, and copy overwrites every field
 * from another Wifi.
 */
package com.meldetec.lt_adapter.data;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//*
//* Wifi class of Lighting Control Server data centre.
//*

public class Wifi extends Data {
    private static final String TAG = Wifi.class.getSimpleName();

    public String ssid;
    public String password;
    public String encryption;
    public String address;

    //*
    //* Initial Wifi with some info.
    //*
    public Wifi() {
        // Init data.
        this.ssid = "";
        this.password = "";
        this.encryption = "";
        this.address = "";
    }
    /**
     * Sets only the SSID and password; encryption and address start empty.
     */
    public Wifi(String ssid, String password) {
        // Init data.
        this.ssid = ssid;
        this.password = password;
        this.encryption = "";
        this.address = "";
    }
    public static Wifi createFrom(Node node) {

        Wifi wifi = new Wifi();

        // Each of the four fields is read from the child element of the same name, replacing the
        // empty defaults.
        wifi.ssid = nodeGetString(node, "ssid");
        wifi.password = nodeGetString(node, "password");
        wifi.encryption = nodeGetString(node, "encryption");
        wifi.address = nodeGetString(node, "address");

        return wifi;
    }

    public static List<Wifi> createListFrom(Node node) {
        List<Wifi> list = new ArrayList<>();
        NodeList childs = nodeGetElements(node, "wifi");
        // A null element list yields an empty list.
        if (childs != null)
            for(int i = 0; i < childs.getLength(); i++)
                list.add(Wifi.createFrom(childs.item(i)));
        return list;
    }

    @Override
    public String toXMLString(boolean fullString) {
        // fullString is not consulted; the output is always wrapped in a wifi element with ssid,
        // password, encryption and address in that order, e.g. ssid "x" gives
        // "<wifi><ssid>x</ssid><password>...".
        String str = "";

        str += "<ssid>" + escapeXml(ssid) + "</ssid>" +
               "<password>" + escapeXml(password) + "</password>" +
               "<encryption>" + escapeXml(encryption) + "</encryption>" +
               "<address>" + escapeXml(address) + "</address>";

        str= "<wifi>" + str + "</wifi>";

        return str;
    }

    /**
     * Null becomes the text "null" through String.valueOf, and &, <, >, " and ' become their
     * entities, so "a<b" turns into "a&lt;b".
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
        String str = "Wifi: " +
                "[ssid]" + ssid +
                " [password]" + password +
                " [encryption]" + encryption +
                " [address]" + address;
        return str;
    }

    //*
    //* Over members
    //*
    public void copy(Wifi src) {
        // Every field is overwritten from src, including empty values, so nothing from this
        // object's earlier state is kept.
        this.ssid = src.ssid;
        this.password = src.password;
        this.encryption = src.encryption;
        this.address = src.address;
    }
}
