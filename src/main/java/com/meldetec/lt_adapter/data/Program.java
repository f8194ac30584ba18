/*
 * Models a program made of eight curves, a pair for each of the red, green, blue and white
 * channels, each curve being a list of timed points. createFrom reads the curves from RgbwCurves
 * commands in the command_collection, and Curve.createFrom decodes each command value from hex
 * into CurvePoints. toXMLString encodes all eight curves back into commands the same way.
 * CurvePoint also converts between its fields and HH:MM or plain-number display strings. The copy
 * constructor, toXMLString and compareProgram all dereference every curve, while createFrom leaves
 * a curve null when its command is absent.
 */
package com.meldetec.lt_adapter.data;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Program extends Data
{
    public static class CurvePoint {
        /**
         * Time in seconds, shown as hours and minutes by timeStampToDisplayString.
         */
        public int timestamp;
        /**
         * On a 0-100 scale when decoded from hex, where a byte of 0-255 is scaled to it.
         */
        public int value;

        public CurvePoint(final CurvePoint curvePoint) {
            this.timestamp = curvePoint.timestamp;
            this.value = curvePoint.value;
        }

        /**
         * Takes the hex timestamp unchanged and rescales the hex byte with rounding: "7F" gives
         * 127/255*100 = 49.8, plus 0.5 is 50.3, truncated to 50.
         */
        public CurvePoint(String timestampHex, String valueHex) {
            this.timestamp = Integer.parseInt(timestampHex, 16);
            this.value = (int)((Integer.parseInt(valueHex, 16)/255.0 * 100) + 0.5);
        }

        public CurvePoint(int timestamp, int value) {
            this.timestamp = timestamp;
            this.value = value;
        }

        public String toHexString() {
            // Scales back to 0-255 by truncation: 50 gives 127.5, then 127 (7F), which the parsing
            // constructor turns back into 50.
            int scaledValue = (int)(new Double(this.value)/100.0*255);

            int digits = 6;
            // Puts two hex digits of value before six of timestamp, the layout Curve.createFrom
            // reads; value 100 at 28800 seconds gives FF007080.
            String hexString = String.format("%0"+digits+"X", this.timestamp);

            digits = 2;
            hexString = String.format("%0"+digits+"X", scaledValue)+hexString;

            return hexString;

        }

        public String timeStampToDisplayString() {
            // For 27000 seconds, hours = 7 and minutes = (27000 % 3600)/60 = 30, giving 07:30.
            Double hoursWithFraction = new Double(this.timestamp)/3600;
            Double minutesWithFraction = (new Double(this.timestamp)%3600)/60;
            int hours = hoursWithFraction.intValue();
            int minutes = minutesWithFraction.intValue();

            String hoursString = String.format("%02d", hours);
            String minutesString = String.format("%02d", minutes);
            return hoursString + ":" + minutesString;
        }

        public String valueToDisplayString() {
            return String.valueOf(this.value);
        }

        public void timestampDisplayStringToValue(String displayString) {
            // Expects HH:MM with two hour digits, taking minutes from the fourth character on;
            // 07:30 gives 7*3600 + 30*60 = 27000, and non-digits throw NumberFormatException.
            int hours = Integer.parseInt(displayString.substring(0, 2));
            int minutes =  Integer.parseInt(displayString.substring(3));
            this.timestamp = hours*3600+minutes*60;
        }

        public void valueDisplayStringToValue(String displayString) {
            // Stores the number as given, without limiting it to 0-100.
            this.value = Integer.parseInt(displayString);
        }

    }




    public static class Curve {
        public String curveName;
        public List<CurvePoint> curvePoints = new ArrayList<CurvePoint>();

        public Curve() {
        }

        /**
         * Deep copy: each point is copied, so edits to the copy leave the source untouched; the
         * source curve must not be null.
         */
        public Curve(final Curve  curve) {
            this.curveName = curve.curveName;
            this.curvePoints = new ArrayList<CurvePoint>();
            for (CurvePoint curvePoint : curve.curvePoints) {
                CurvePoint newCurvePoint = new CurvePoint(curvePoint);
                this.curvePoints.add(newCurvePoint);
            }
        }

        /**
         * Compares point by point. Curves with different numbers of points differ.
         */
        public boolean compareCurve(Curve curve){
            // Points are matched by position rather than by timestamp, and the loop stops after
            // the first difference.
            boolean same = curvePoints.size() == curve.curvePoints.size();
            for(int i = 0; same && i < curvePoints.size(); i++){
                if(curvePoints.get(i).timestamp != curve.curvePoints.get(i).timestamp){
                    same = false;
                }
                if(curvePoints.get(i).value != curve.curvePoints.get(i).value){
                    same = false;
                }
            }
            return same;
        }

        public static Curve createFrom(String hexString)
        {
            Curve curve = new Curve();

            // Each point takes eight hex characters, value first and timestamp after; leftover
            // characters short of a full point are dropped by the integer division, and an empty
            // string gives an empty curve. FF007080 decodes to one point with value 100 at 28800
            // seconds, shown as 08:00.
            int stringSizeOfCurvePoint = 8;
            int noOfPoints = hexString.length()/stringSizeOfCurvePoint;

            List<CurvePoint> curvePoints = new ArrayList<CurvePoint>();
            for (int i = 0; i < noOfPoints; i++) {
                String curvePointString = hexString.substring(i*stringSizeOfCurvePoint, (i+1)*stringSizeOfCurvePoint);
                String valueHex = curvePointString.substring(0, 2);
                String timestampHex = curvePointString.substring(2, 8);
                CurvePoint curvePoint = new CurvePoint(timestampHex, valueHex);
                curvePoints.add(curvePoint);
            }
            curve.curvePoints = curvePoints;

            return curve;
        }

        public String toHexString() {
            String hexString = "";

            // Concatenates the points in list order; an empty curve gives an empty string.
            for (CurvePoint curvePoint : curvePoints) {
                hexString += curvePoint.toHexString();
            }

            return hexString;
        }
    }

    public String programName = "";
    public Curve redCurve0;
    public Curve redCurve1;
    public Curve greenCurve0;
    public Curve greenCurve1;
    public Curve blueCurve0;
    public Curve blueCurve1;
    public Curve whiteCurve0;
    public Curve whiteCurve1;

    public Program() {}

    /**
     * Each curve is deep-copied through Curve's copy constructor, so all eight curves of the
     * source must be non-null.
     */
    public Program(final Program program)
    {
        this.programName = program.programName;

        redCurve0 = new Curve(program.redCurve0);
        redCurve1 = new Curve(program.redCurve1);

        greenCurve0 = new Curve(program.greenCurve0);
        greenCurve1 = new Curve(program.greenCurve1);

        blueCurve0 = new Curve(program.blueCurve0);
        blueCurve1 = new Curve(program.blueCurve1);

        whiteCurve0= new Curve(program.whiteCurve0);
        whiteCurve1 = new Curve(program.whiteCurve1);
    }

    public static Program createFrom(Node node)
    {
        Program program = new Program();

        // The name is read with "" passed as the default.
        program.programName = nodeGetString(node, "name", "");

        // Load commands
        Node commandsNode = nodeGetElementNode(node, "command_collection");
        // Without a command_collection, all eight curves stay null.
        if ( commandsNode != null )
        {
            List<Command> commands = Command.createListFrom(commandsNode);
            for ( Command command : commands )
            {
                // Commands with another mib or an unknown curve name are skipped; if a curve name
                // appears twice, the later command wins.
                if ( "RgbwCurves".equals(command.mib) )
                {
                    if ( "RedCurve0".equals(command.var) )
                    {
                        program.redCurve0 = Curve.createFrom(command.val);
                    }
                    else if ( "RedCurve1".equals(command.var) )
                    {
                        program.redCurve1 = Curve.createFrom(command.val);
                    }
                    else if ( "GreenCurve0".equals(command.var) )
                    {
                        program.greenCurve0 = Curve.createFrom(command.val);
                    }
                    else if ( "GreenCurve1".equals(command.var) )
                    {
                        program.greenCurve1 = Curve.createFrom(command.val);
                    }
                    else if ( "BlueCurve0".equals(command.var) )
                    {
                        program.blueCurve0 = Curve.createFrom(command.val);
                    }
                    else if ( "BlueCurve1".equals(command.var) )
                    {
                        program.blueCurve1 = Curve.createFrom(command.val);
                    }
                    else if ( "WhiteCurve0".equals(command.var) )
                    {
                        program.whiteCurve0 = Curve.createFrom(command.val);
                    }
                    else if ( "WhiteCurve1".equals(command.var) )
                    {
                        program.whiteCurve1 = Curve.createFrom(command.val);
                    }
                }
            }
        }

        return program;
    }

    public static List<Program> createListFrom(Node node)
    {
        List<Program> programs = new ArrayList<Program>();

        NodeList programNodes = nodeGetElements(node, "program");

        if (programNodes!=null)
        {
            for ( int i = 0; i < programNodes.getLength(); ++i  )
            {
                programs.add(Program.createFrom(programNodes.item(i)));
            }
        }

        return programs;
    }

    @Override
    public String toXMLString(boolean withId)
    {
        String xmlString = "";
        xmlString  += "<name>" + escapeXml(programName) + "</name>";
        List<Command> curveCommands = new ArrayList<Command>();
        // One command per curve, carrying the RgbwCurves and curve-name strings that createFrom
        // matches on, plus the curve's hex encoding; every curve must be non-null here.
        curveCommands.add(new Command("", "RgbwCurves", "RedCurve0", redCurve0.toHexString()));
        curveCommands.add(new Command("", "RgbwCurves", "RedCurve1", redCurve1.toHexString()));

        curveCommands.add(new Command("", "RgbwCurves", "GreenCurve0", greenCurve0.toHexString()));
        curveCommands.add(new Command("", "RgbwCurves", "GreenCurve1", greenCurve1.toHexString()));

        curveCommands.add(new Command("", "RgbwCurves", "BlueCurve0", blueCurve0.toHexString()));
        curveCommands.add(new Command("", "RgbwCurves", "BlueCurve1", blueCurve1.toHexString()));

        curveCommands.add(new Command("", "RgbwCurves", "WhiteCurve0", whiteCurve0.toHexString()));
        curveCommands.add(new Command("", "RgbwCurves", "WhiteCurve1", whiteCurve1.toHexString()));

        // Each command is written with true whatever withId is, and the program's own id is not
        // written.
        xmlString  += "<command_collection>";
        for (Command command : curveCommands) {
            xmlString += command.toXMLString(true);
        }
        xmlString  += "</command_collection>";


        return xmlString;
    }

    @Override
    public String toString()
    {
        return TAG + ": [program]" + programName;
    }

    public boolean compareProgram(Program program){
        boolean same = true;
        // Returns false when either program lacks any curve, so two programs that both miss the
        // same curve do not count as equal.
        if(this.redCurve0 == null || this.redCurve1 == null || program.redCurve0 == null || program.redCurve1 == null ||
           this.greenCurve0 == null || this.greenCurve1 == null || program.greenCurve0 == null || program.greenCurve1 == null ||
           this.blueCurve0 == null || this.blueCurve1 == null || program.blueCurve0 == null || program.blueCurve1 == null ||
           this.whiteCurve0 == null || this.whiteCurve1 == null || program.whiteCurve0 == null || program.whiteCurve1 == null){
            return false;
        }

        // Once same is false, && skips the remaining compareCurve calls.
        same = same && this.redCurve0.compareCurve(program.redCurve0);
        same = same && this.redCurve1.compareCurve(program.redCurve1);

        same = same && this.greenCurve0.compareCurve(program.greenCurve0);
        same = same && this.greenCurve1.compareCurve(program.greenCurve1);

        same = same && this.blueCurve0.compareCurve(program.blueCurve0);
        same = same && this.blueCurve1.compareCurve(program.blueCurve1);

        same = same && this.whiteCurve0.compareCurve(program.whiteCurve0);
        same = same && this.whiteCurve1.compareCurve(program.whiteCurve1);

        return same;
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

    private static final String TAG = "Program";
}
