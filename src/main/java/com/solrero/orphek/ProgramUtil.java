/*
 * Static helpers for programs. One splits comma-separated text into a trimmed list. One builds a
 * Program from rows of hour, minute and value strings, spread over eight colour curves. One looks
 * up a Program by name, with a fallback. One reads the current program's eight curves from a
 * Device.
 */
package com.solrero.orphek;

import com.meldetec.lt_adapter.data.Device;
import com.meldetec.lt_adapter.data.Program;

import java.util.ArrayList;
import java.util.List;

public class ProgramUtil {

    //Name used when a program cannot be found
    public static String unknownProgramName = "Unknown Program";

    /**
     * A null input gives an empty list.
     */
    public static ArrayList<String> csvToArrayList(String csv) {
        ArrayList<String> myList = new ArrayList<>();

        if (csv != null) {
            // The pattern removes spaces around each comma. For example, " a , b,,c " splits into
            // " a", "b", "", "c ", and after skipping empty pieces and trimming the result is a,
            // b, c.
            String[] splitData = csv.split("\\s*,\\s*");
            for (int i = 0; i < splitData.length; i++) {
                if (!(splitData[i] == null) && !(splitData[i].length() == 0)) {
                    myList.add(splitData[i].trim());
                }
            }
        }
        return myList;
    }

    /**
     * Each row must hold at least three numeric strings: hour, minute and value. A non-numeric
     * entry makes Integer.parseInt throw NumberFormatException. All eight curves are created
     * first, so with a short or empty array the curves without rows stay empty.
     */
    public static Program dataArrayToProgram(ArrayList<ArrayList<String>> dataArray, String currentProgramName) {
        Program program = new Program();
        program.programName = currentProgramName;

        program.redCurve0 = new Program.Curve();
        program.redCurve1 = new Program.Curve();
        program.greenCurve0 = new Program.Curve();
        program.greenCurve1 = new Program.Curve();
        program.blueCurve0 = new Program.Curve();
        program.blueCurve1 = new Program.Curve();
        program.whiteCurve0 = new Program.Curve();
        program.whiteCurve1 = new Program.Curve();
        // Row ranges: 0–3 go to red0, 3–6 to red1, 8–11 to green0, 11–14 to green1, 16–19 to
        // blue0, 19–22 to blue1, 24–27 to white0 and 27–30 to white1. Rows 7, 15 and 23 go to no
        // curve, and rows past 30 are ignored.
        for (int position = 0; position < dataArray.size(); position++)
        {
            //RedCurve0
            if (position >= 0 && position  <= 3)
            {
                // A point's time is in seconds since midnight. For example, the row "07", "30",
                // "80" becomes time 7*3600 + 30*60 = 27000 with value 80.
                Program.CurvePoint curvePoint = new Program.CurvePoint((Integer.parseInt(dataArray.get(position).get(0)) * 3600 +
                                Integer.parseInt(dataArray.get(position).get(1)) * 60),
                        Integer.parseInt(dataArray.get(position).get(2)));
                program.redCurve0.curvePoints.add(curvePoint);
            }
            //RedCurve1
            if (position >= 3 && position  <= 6)
            {
                // Row 3 is in both red ranges, so it is both the last point of red0 and the first
                // point of red1. Rows 11, 19 and 27 are shared the same way by the other colours.
                Program.CurvePoint curvePoint = new Program.CurvePoint((Integer.parseInt(dataArray.get(position).get(0)) * 3600 +
                                Integer.parseInt(dataArray.get(position).get(1)) * 60),
                        Integer.parseInt(dataArray.get(position).get(2)));
                program.redCurve1.curvePoints.add(curvePoint);
            }
            //GreenCurve0
            if (position >= 8 && position  <= 11)
            {
                Program.CurvePoint curvePoint = new Program.CurvePoint((Integer.parseInt(dataArray.get(position).get(0)) * 3600 +
                                Integer.parseInt(dataArray.get(position).get(1)) * 60),
                        Integer.parseInt(dataArray.get(position).get(2)));
                program.greenCurve0.curvePoints.add(curvePoint);
            }
            //GreenCurve1
            if (position >= 11 && position  <= 14)
            {
                Program.CurvePoint curvePoint = new Program.CurvePoint((Integer.parseInt(dataArray.get(position).get(0)) * 3600 +
                                Integer.parseInt(dataArray.get(position).get(1)) * 60),
                        Integer.parseInt(dataArray.get(position).get(2)));
                program.greenCurve1.curvePoints.add(curvePoint);
            }
            //BlueCurve0
            if (position >= 16 && position  <= 19)
            {
                Program.CurvePoint curvePoint = new Program.CurvePoint((Integer.parseInt(dataArray.get(position).get(0)) * 3600 +
                                Integer.parseInt(dataArray.get(position).get(1)) * 60),
                        Integer.parseInt(dataArray.get(position).get(2)));
                program.blueCurve0.curvePoints.add(curvePoint);
            }
            //BlueCurve1
            if (position >= 19 && position  <= 22)
            {
                Program.CurvePoint curvePoint = new Program.CurvePoint((Integer.parseInt(dataArray.get(position).get(0)) * 3600 +
                                Integer.parseInt(dataArray.get(position).get(1)) * 60),
                        Integer.parseInt(dataArray.get(position).get(2)));
                program.blueCurve1.curvePoints.add(curvePoint);
            }
            //WhiteCurve0
            if (position >= 24 && position  <= 27)
            {
                Program.CurvePoint curvePoint = new Program.CurvePoint((Integer.parseInt(dataArray.get(position).get(0)) * 3600 +
                                Integer.parseInt(dataArray.get(position).get(1)) * 60),
                        Integer.parseInt(dataArray.get(position).get(2)));
                program.whiteCurve0.curvePoints.add(curvePoint);
            }
            //WhiteCurve1
            if (position >= 27 && position  <= 30)
            {
                Program.CurvePoint curvePoint = new Program.CurvePoint((Integer.parseInt(dataArray.get(position).get(0)) * 3600 +
                        Integer.parseInt(dataArray.get(position).get(1)) * 60),
                        Integer.parseInt(dataArray.get(position).get(2)));
                program.whiteCurve1.curvePoints.add(curvePoint);
            }
        }

        return program;
    }

    /**
     * Scans the whole list without stopping, so if several programs share a name the last one
     * wins.
     */
    public static Program getProgramByProgramName(String programName, List<Program> programArrayList) {
        Program program = null;
        for (Program p : programArrayList) {
            if (p.programName.equals(programName)) {
                program = p;
            }
        }
        // With no match, returns a new Program named unknownProgramName that is not added to the
        // list.
        if (program == null) {
            program = new Program();
            program.programName = unknownProgramName;
        }
        return program;
    }

    /**
     * Builds a new Program whose eight curves are each made from the device's "RgbwCurves"
     * variable of the same name. programName is not set here.
     */
    public static Program getCurrentProgram(Device device) {
        Program currentprogram = new Program();

        currentprogram.redCurve0 = Program.Curve.createFrom(device.getMibVar("RgbwCurves", "RedCurve0","0"));
        currentprogram.redCurve1 = Program.Curve.createFrom(device.getMibVar("RgbwCurves", "RedCurve1","0"));
        currentprogram.greenCurve0 = Program.Curve.createFrom(device.getMibVar("RgbwCurves", "GreenCurve0", "0"));
        currentprogram.greenCurve1 = Program.Curve.createFrom(device.getMibVar("RgbwCurves", "GreenCurve1", "0"));
        currentprogram.blueCurve0 = Program.Curve.createFrom(device.getMibVar("RgbwCurves", "BlueCurve0", "0"));
        currentprogram.blueCurve1 = Program.Curve.createFrom(device.getMibVar("RgbwCurves", "BlueCurve1","0"));
        currentprogram.whiteCurve0 = Program.Curve.createFrom(device.getMibVar("RgbwCurves", "WhiteCurve0", "0"));
        currentprogram.whiteCurve1 = Program.Curve.createFrom(device.getMibVar("RgbwCurves", "WhiteCurve1","0"));

        return currentprogram;
    }
}
