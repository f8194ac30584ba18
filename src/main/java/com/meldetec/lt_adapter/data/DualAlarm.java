/*
 * Pairs two alarms into one unit: a scene-on alarm and a lamp-off alarm that refers to it through
 * its attach_to id. dualAlarmsWithAlarms builds such pairs from a flat list, and dualAlarmWith
 * builds one from two given alarms. toXMLString and isActive read both alarms and isTimer reads
 * the scene-on one, so the needed fields must be set before these are called.
 */
package com.meldetec.lt_adapter.data;

import java.util.ArrayList;

public class DualAlarm
{
    public Alarm mSceneOnAlarm;
    public Alarm mLampOffAlarm;

    public enum NewAlarmType
    {
        NewAlarmTypeAlarm(1),
        NewAlarmTypeTimer(2);

        private int type;

        private NewAlarmType(final int type)
        {
            this.type = type;
        }

        public int getValue()
        {
            return this.type;
        }
    }


    public DualAlarm()
    {
        this.mSceneOnAlarm = null;
        this.mLampOffAlarm = null;
    }

    public static ArrayList<DualAlarm> dualAlarmsWithAlarms(ArrayList<Alarm> alarms)
    {
        ArrayList<DualAlarm> dualAlarms = new ArrayList<DualAlarm>();
        // Only alarms with a non-empty attach_to become lamp-off halves, and each alarm whose id
        // equals that value becomes a scene-on half; an attach_to that matches no id yields no
        // pair, and one that matches two ids yields two.
        for (Alarm alarm : alarms) {
            if (0 == alarm.attach_to.length()) {
                continue;
            }
            for (Alarm attach_alarm : alarms) {
                if (alarm.attach_to.equals(attach_alarm.id)) {
                    DualAlarm dualAlarm = new DualAlarm();
                    dualAlarm.mSceneOnAlarm = attach_alarm;
                    dualAlarm.mLampOffAlarm = alarm;
                    dualAlarms.add(dualAlarm);
                }
            }
        }

        return dualAlarms;
    }

    public static DualAlarm dualAlarmWith( Alarm sceneOnAlarm, Alarm lampOffAlarm)
    {
        DualAlarm dualAlarm = new DualAlarm();
        dualAlarm.mSceneOnAlarm = sceneOnAlarm;
        dualAlarm.mLampOffAlarm = lampOffAlarm;

        return dualAlarm;
    }

    public String toXMLString()
    {
        String xmlString  = "";
        // Writes the scene-on command first and the lamp-off command second, each alarm serialized
        // with false passed to its toXMLString.
        xmlString += "<nested_command>";
        xmlString += "<command>";
        xmlString += mSceneOnAlarm.toXMLString(false);
        xmlString += "</command>";
        xmlString += "<command>";
        xmlString += mLampOffAlarm.toXMLString(false);
        xmlString += "</command>";
        xmlString += "</nested_command>";

        return xmlString;
    }

    public boolean isTimer()
    {
        boolean result = false;

        // Only the scene-on alarm's offset decides; the lamp-off alarm is not consulted.
        if( this.mSceneOnAlarm.offset > 0 )
        {
            result = true;
        }

        return result;
    }

    public boolean isActive()
    {
        boolean result = false;

        // For example, an active but suppressed scene-on alarm paired with an active, unsuppressed
        // lamp-off alarm still counts as active.
        if( this.mSceneOnAlarm.active && !this.mSceneOnAlarm._suppress )
        {
            result = true;
        }
        else if( this.mLampOffAlarm.active )
        {
            result = !this.mLampOffAlarm._suppress;
        }

        return result;
    }

    @Override
    public String toString() {
        return TAG;
    }

    private static final String TAG = "DualAlarm";
}
