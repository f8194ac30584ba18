/*
 * Models an external scene trigger that is read from and written back to external_scene_trigger
 * XML elements, and formats its time and offset for display. createFrom reads each child element
 * through the Data helpers, with defaults, and toXMLString writes them back. fade_in is stored in
 * ten-minute units but carried as seconds in XML: it is divided by 600 on parsing and multiplied
 * by 600 on writing. The active element's three states map onto the active and _suppress pair.
 */
package com.meldetec.lt_adapter.data;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Alarm extends Data {
    private static final String TAG = "Alarm";

    /**
     * getValue is the number written to XML. createFrom maps back by indexing values(), which
     * matches because the values equal the ordinals 0, 1 and 2. Any other number throws
     * ArrayIndexOutOfBoundsException.
     */
    public enum AlarmType {
        AlarmTypeSceneOn(0),
        AlarmTypeLampOff(1),
        AlarmTypeFlashing(2);

        private int type;

        private AlarmType(int t) {
            type = t;
        }

        public int getValue() {
            return type;
        }
    }

    public String id, name, time, scene, attach_to;
    public int offset, fade_in;
    public AlarmType type;
    public ArrayList<String> weekdays;
    public boolean active, _suppress;

//    0: disable, 1: enable, 2: suppress

    public Alarm() {
        // Defaults for an alarm built in code; createFrom replaces every field except tempScene.
        id = "";
        name = "[Alarm]";
        active = true;
        _suppress = false;
        time = "00:00";
        offset = 0;
        scene = "";
        type = AlarmType.AlarmTypeSceneOn;
        fade_in = 0;
        weekdays = new ArrayList<String>();
        attach_to = "";
    }

    public static Alarm createFrom(Node node) {
        Alarm alarm = new Alarm();
        // The id attribute is required: getNamedItem returns null when it is absent, and the
        // getTextContent call then throws.
        alarm.id = node.getAttributes().getNamedItem("id").getTextContent();
        alarm.name = nodeGetString(node, "name", "Alarm");
        alarm.time = nodeGetString(node, "time", "00:00");
        alarm.offset = nodeGetInt(node, "offset", 0);
        alarm.scene = nodeGetString(node, "scene");
        alarm.type = AlarmType.values()[nodeGetInt(node, "type", 0)];
        alarm.fade_in = nodeGetInt(node, "fade_in", 0);
        alarm.attach_to = nodeGetString(node, "attach_to", "");
        // A value of 2 gives active with _suppress set, 1 gives active, and anything else,
        // including a missing or unparsable element, gives inactive.
        int activeValue = nodeGetInt(node, "active", 0);
        if (activeValue == 2) {
            alarm._suppress = true;
            alarm.active = true;
        } else {
            alarm._suppress = false;
            alarm.active = activeValue == 1;
        }

        // A weekdays element must be present. Without it, weekdayNodes is null and getLength
        // throws.
        NodeList weekdayNodes = nodeGetElements(nodeGetElementNode(node, "weekdays"), "weekday");
        for (int i = 0; i < weekdayNodes.getLength(); i++) {
            alarm.weekdays.add(weekdayNodes.item(i).getTextContent());
        }

        // convert secs to tenmins
        alarm.fade_in /= (60 * 10);
        return alarm;
    }

    /**
     * getElementsByTagName matches descendants at any depth. A null or non-element node yields
     * null from nodeGetElements, which gives an empty list.
     */
    public static List<Alarm> createListFrom(Node node) {
        List<Alarm> alarms = new ArrayList<Alarm>();
        NodeList edNodes = nodeGetElements(node, "external_scene_trigger");
        if (edNodes != null) {
            for (int i = 0; i < edNodes.getLength(); i++) {
                alarms.add(createFrom(edNodes.item(i)));
            }
        }
        return alarms;
    }

    @Override
    public String toXMLString(boolean withId) {
        String s = "";
        s += "<name>" + escapeXml(name) + "</name>";
        s += "<time>" + escapeXml(time) + "</time>";
        s += "<offset>" + String.valueOf(offset) + "</offset>";
        s += "<scene>" + escapeXml(scene) + "</scene>";
        s += "<type>" + String.valueOf(type.getValue()) + "</type>";
        // Converts the ten-minute units back to seconds, so fade_in 2 writes 1200.
        s += "<fade_in>" + String.valueOf(fade_in * 60 * 10) + "</fade_in>";
        s += "<attach_to>" + escapeXml(attach_to) + "</attach_to>";
        // Inverse of the parsing in createFrom, except that _suppress on an inactive alarm writes
        // 0 and is lost.
        s += "<active>" + ((active && _suppress) ? "2" : active ? "1" : "0") + "</active>";
        s += "<weekdays>";
        for (String weekday : weekdays) {
            s += "<weekday>" + escapeXml(weekday) + "</weekday>";
        }
        s += "</weekdays>";
        // When withId is true, the fields are nested inside an element that carries the id as an
        // attribute. When false, the id is emitted as its own element, followed by the fields as
        // siblings.
        if (withId) {
            s = "<external_scene_trigger id=\"" + escapeXml(id) + "\">" + s + "</external_scene_trigger>";
        } else {
            s = "<external_scene_trigger>" + escapeXml(id) + "</external_scene_trigger>" + s;
        }
        return s;
    }

    /**
     * Escapes the XML special characters, so a value can go in element text or in the
     * double-quoted id attribute. String.valueOf turns null into the text "null".
     */
    private static String escapeXml(String value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    @Override
    public String toString() {
        return "Alarm: [id]" + id + "[name]" + name + " [time]" + time + " [offset]" + offset + " [scene]" + scene + " [fade_id]" + fade_in + " [type]" + type + " [attach_to]" + attach_to;
    }

    /**
     * Copies every field except tempScene into this object and returns it. weekdays gets a new
     * list, so later edits to either alarm's list are not shared. A null argument leaves this
     * unchanged.
     */
    public Alarm copy(Alarm s) {
        if (s == null) {
            return this;
        }
        this.id = s.id;
        this.name = s.name;
        this.time = s.time;
        this.offset = s.offset;
        this.scene = s.scene;
        this.type = s.type;
        this.fade_in = s.fade_in;
        this.attach_to = s.attach_to;
        this.weekdays = new ArrayList<String>();
        for (String weekday : s.weekdays) {
            this.weekdays.add(weekday);
        }
        this.active = s.active;
        this._suppress = s._suppress;
        return this;
    }

    /**
     * A positive offset marks the alarm as a timer.
     */
    public boolean isTimer() {
        return offset > 0;
    }

    /**
     * Treats offset as minutes: 135 gives "2Hr 15Min".
     */
    public String getTimeHMstring() {
        String txt = String.valueOf(offset / 60) + "Hr ";
        txt += String.valueOf(offset % 60) + "Min";
        return txt;
    }

    /**
     * Minutes from now to the next occurrence of time, rolling past midnight by adding a day. With
     * now at 23:00 and time "01:30", the difference is -21.5 hours, which becomes 2.5 hours,
     * giving "2Hr 30Min". An unparsable time returns "".
     */
    public String getTimeDiffHMstring() {
        String txt = "";
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        Calendar calNow = Calendar.getInstance();
        Calendar calSet = Calendar.getInstance();
        Date date = null;
        try {
            date = dateFormat.parse(time);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            calSet.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
            calSet.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
            long timeDiff = calSet.getTimeInMillis() - calNow.getTimeInMillis();
            if (timeDiff < 0) {
                // alarm is tomorrow
                timeDiff += 24 * 3600 * 1000;
            }
            long minutesDiff = timeDiff / (60 * 1000);
            txt = String.valueOf(minutesDiff / 60) + "Hr ";
            txt += String.valueOf(minutesDiff % 60) + "Min";
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return txt;
    }

    /**
     * In 24-hour form, "9:05" prints as "09:05".
     */
    public String getTimeHMstring(boolean is24Hr) {
        String txt = "";
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        Calendar cal = Calendar.getInstance();
        Date date = null;
        try {
            date = dateFormat.parse(time);
            cal.setTime(date);

            if (is24Hr) {
                txt = String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)) + ":";
                txt += String.format("%02d", cal.get(Calendar.MINUTE));
            } else {
                // HOUR runs 0 to 11 and 0 is shown as 12: 13:05 gives "PM 01:05" and 12:05 gives
                // "PM 12:05". A parse failure returns "".
                txt = "" + ((cal.get(Calendar.AM_PM) == Calendar.AM) ? "AM " : "PM ");
                txt += String.format("%02d", cal.get(Calendar.HOUR) == 0 ? 12 : cal.get(Calendar.HOUR)) + ":";
                txt += String.format("%02d", cal.get(Calendar.MINUTE));
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return txt;
    }

    /**
     * Lazily creates a scene kept only on this object; copy and toXMLString ignore it.
     */
    public Scene getTempScene() {
        if (tempScene == null) {
            tempScene = new Scene();
        }
        return tempScene;
    }

    public Scene tempScene = null;
}
