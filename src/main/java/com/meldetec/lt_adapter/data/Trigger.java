/*
 * Holds a schedule made of a time, a date and a list of weekday strings, read from an XML DOM
 * element and written back as XML. createFrom reads the time and date children and every weekday
 * under the weekdays child. toXMLString emits the same elements in the same order and wraps them
 * in a trigger element only when fullString is set, which is how Scene embeds it.
 */
package com.meldetec.lt_adapter.data;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//*
//* Trigger class of Lighting Control Server data centre.
//*

public class Trigger extends Data {
    private static final String TAG = Trigger.class.getSimpleName();

    public String time;
    public String date;
    /**
     * Keeps the order of the weekday elements, and toXMLString writes them back in that order.
     */
    public ArrayList<String> weekdays;

    //*
    //* Initial Trigger with empty data.
    //*
    public Trigger() {
        // Init data.
        this.time = "";
        this.date = "";
        this.weekdays = new ArrayList<>();
    }
    /**
     * The given list is stored by reference, so later changes the caller makes to days show up in
     * this trigger.
     */
    public Trigger(String time, String date, ArrayList<String> days) {
        // Init data.
        this.time = time;
        this.date = date;
        this.weekdays = days;
    }
    public static Trigger createFrom(Node node) {

        Trigger trigger = new Trigger();

        trigger.time = nodeGetString(node, "time");
        trigger.date = nodeGetString(node, "date");

        Node weekdays = nodeGetElementNode(node, "weekdays");
        NodeList childs = nodeGetElements(weekdays, "weekday");
        // Adds one entry per weekday element, in document order, taken from its text content.
        for(int i = 0; i < childs.getLength(); i++)
            trigger.weekdays.add(childs.item(i).getTextContent());

        return trigger;
    }

    public static List<Trigger> createListFrom(Node node) {
        List<Trigger> list = new ArrayList<>();
        NodeList childs = nodeGetElements(node, "trigger");
        if (childs != null)
            for(int i = 0; i < childs.getLength(); i++)
                list.add(Trigger.createFrom(childs.item(i)));
        return list;
    }

    @Override
    public String toXMLString(boolean fullString) {
        String str = "";

        str += "<time>" + escapeXml(time) + "</time>" +
               "<date>" + escapeXml(date) + "</date>" +
               "<weekdays>";
        for (String day: weekdays)
            str += "<weekday>" + escapeXml(day) + "</weekday>";
        str += "</weekdays>";

        // Without fullString only the inner elements are returned; for example, time "08:00",
        // empty date and weekday "Mon" give
        // "<time>08:00</time><date></date><weekdays><weekday>Mon</weekday></weekdays>".
        if (fullString)
            str= "<trigger>" + str + "</trigger>";

        return str;
    }

    /**
     * Null becomes the text "null" through String.valueOf, and &, <, >, " and ' are replaced by
     * their entities.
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
        String str = "Trigger: " +
               "[date]" + date +
                " [time]" + time +
                " [weekdays]" + weekdays.size();
        return str;
    }

    //*
    //* Over members
    //*
    public void copy(Trigger src) {
        // The weekday strings are copied into a new list, so later edits to src.weekdays do not
        // reach this trigger.
        this.date = src.date;
        time = src.time;
        this.weekdays = new ArrayList<>();
        for (String day : src.weekdays)
            this.weekdays.add(day);
    }
}
