/*
 * Models a named lighting scene read from an XML DOM element: an id, an image number, an active
 * flag, an optional Trigger and an ordered list of Command objects. createListFrom passes each
 * "scene" child to createFrom, which hands the command collection and trigger sub-elements to
 * Command and Trigger. toXMLString reverses this by asking each command and the trigger for their
 * full XML. Static helpers look up scenes by id, collect device ids and detect blinking alarms,
 * and a lazily built static list supplies four built-in scenes shared by every caller.
 */
package com.meldetec.lt_adapter.data;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//*
//* Scene class of Lighting Control Server data centre.
//*
public class Scene extends Data {
    private static final String TAG = Scene.class.getSimpleName();

    /**
     * Matched exactly by getSceneById but ignoring case by getDefaultScene.
     */
    public String id;
    public String sceneName;
    public String imgId;
    public Trigger trigger;
    /**
     * After createFrom this holds only "1" or "0"; the constructor starts it at "1".
     */
    public String active;
    public List<Command> commands;

    /**
     * Filled once by getDefaultScenes and then returned as this same list, so changes any caller
     * makes to it or its scenes stay visible to later callers.
     */
    private static ArrayList<Scene> mDefaultScenes = new ArrayList<>();

    public Scene() {
        // Init data.
        id = "";
        sceneName = "";
        imgId= "0";
        trigger = null;
        active= "1";
        commands = new ArrayList<>();
    }

    public static Scene createFrom(Node node) {

        Scene scene = new Scene();
        // The id comes from the element's "id" attribute, not from a child element.
        scene.id = node.getAttributes().getNamedItem("id").getTextContent();
        scene.sceneName = nodeGetString(node, "name");
        // The image value goes through nodeGetInt with default 0 and is stored back as its decimal
        // string.
        scene.imgId = Integer.toString(nodeGetInt(node, "image", 0));
        scene.active = nodeGetString(node, "active", "1");
        // Any value other than exactly "1" collapses to "0", so "true" or "yes" makes the scene
        // inactive.
        if (!scene.active.equals("1")) scene.active = "0";

        Node command_col = nodeGetElementNode(node, "command_collection");
        scene.commands = Command.createListFrom(command_col);

        Node triggerNode = nodeGetElementNode(node, "trigger");
        // Without a trigger element the field keeps the null set by the constructor, and
        // toXMLString then writes no trigger.
        if (triggerNode != null)
            scene.trigger = Trigger.createFrom(triggerNode);

        return scene;
    }

    public static List<Scene> createListFrom(Node node) {
        List<Scene> list = new ArrayList<>();
        NodeList childs = nodeGetElements(node, "scene");
        // When nodeGetElements yields null, the empty list is returned.
        if (childs != null)
            for(int i = 0; i < childs.getLength(); i++)
                list.add(Scene.createFrom(childs.item(i)));
        return list;
    }

    @Override
    public String toXMLString(boolean fullString) {
        String str;

        str = "<name>" + escapeXml(sceneName) + "</name>";
        str += "<image>" + escapeXml(imgId) + "</image>";
        str += "<active>" + escapeXml(active) + "</active>";
        str += "<command_collection>";
        for (Command cmd: commands)
            str += cmd.toXMLString(true);
        str += "</command_collection>";
        if (trigger != null)
            str += trigger.toXMLString(true);

        // With fullString the id becomes an attribute of a wrapping scene element. Otherwise a
        // scene element holding only the id comes before the other elements; for example, id "a"
        // and name "b" give "<scene>a</scene><name>b</name>...".
        if (fullString)
            str = "<scene id=\"" + escapeXml(id) + "\">" + str + "</scene>";
        else
            str = "<scene>" + escapeXml(id) + "</scene>" + str;

        return str;
    }

    /**
     * String.valueOf turns null into the text "null" instead of throwing, and each of the five XML
     * special characters becomes its entity, so "a&b" becomes "a&amp;b".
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
        // Reports only the number of commands, not their content.
        String str = "Scene: " +
                "[id]" + id +
                " [name]" + sceneName +
                " [image]" + imgId +
                "[command_collection]" + commands.size() +
                ((trigger != null) ? (" [trigger]" + trigger.toString()) : "");
        return str;
    }

    //*
    //* Over members.
    //*
    public boolean isFlashing() {
        return Scene.isFlashing(this);
    }
    /**
     * Returns the first scene whose id equals sceneId, comparing case-sensitively. On a miss it
     * returns a fresh empty Scene rather than null.
     */
    public static Scene getSceneById(List<Scene> scenes, String sceneId) {
        for (Scene scene: scenes) {
            if (scene.id.equals(sceneId))
                return scene;
        }
        return new Scene();
    }

    /**
     * Same search, but on a miss it returns the caller's defaultScene, which may itself be null.
     */
    public static Scene getSceneById(List<Scene> scenes, String sceneId, Scene defaultScene) {
        for (Scene scene: scenes) {
            if (scene.id.equals(sceneId))
                return scene;
        }
        return defaultScene;
    }

    /**
     * Collects each non-empty device id once, in the order the commands list them; a linear
     * contains check skips duplicates.
     */
    public static ArrayList<String> getDeviceIdsInScene(Scene scene) {
        ArrayList<String> ids = new ArrayList<>();
        for (Command cmd: scene.commands) {
            if ( cmd.device.length() > 0 &&
                    !ids.contains(cmd.device) )
                ids.add(cmd.device);
        }
        return ids;
    }

    /**
     * True as soon as any command has mib "Alarm", var "Blinking" and a value other than "0"; a
     * null value also counts as non-zero.
     */
    public static boolean isFlashing(Scene scene) {
        for (Command cmd: scene.commands) {
            if ( "Alarm".equals(cmd.mib) &&
                            "Blinking".equals(cmd.var) &&
                            !"0".equals(cmd.val) )
                return true;
        }
        return false;
    }

    public static ArrayList<Scene> getDefaultScenes() {
        // The list is built only while it is empty, so the four scenes are created on the first
        // call and the same objects are reused afterwards.
        if (mDefaultScenes.size() == 0) {
            mDefaultScenes.add(new Scene());
            Scene s = mDefaultScenes.get(0);
            s.id = "03e9";
            s.sceneName = "Relax";
            s.active = "1";
            s.commands.add(new Command("", "Alarm", "Blinking", "0"));
            s.commands.add(new Command("", "BulbControl", "LumCurrent", "77"));
            s.commands.add(new Command("", "ColourControl", "CctTarget", "2200"));
            mDefaultScenes.add(new Scene());
            s = mDefaultScenes.get(1);
            s.id = "03ea";
            s.sceneName = "Energize";
            s.active = "1";
            s.commands.add(new Command("", "Alarm", "Blinking", "0"));
            s.commands.add(new Command("", "BulbControl", "LumCurrent", "100"));
            s.commands.add(new Command("", "ColourControl", "CctTarget", "6500"));
            mDefaultScenes.add(new Scene());
            s = mDefaultScenes.get(2);
            s.id = "03eb";
            s.sceneName = "Concentrate";
            s.active = "1";
            s.commands.add(new Command("", "Alarm", "Blinking", "0"));
            s.commands.add(new Command("", "BulbControl", "LumCurrent", "191"));
            s.commands.add(new Command("", "ColourControl", "CctTarget", "4000"));
            mDefaultScenes.add(new Scene());
            s = mDefaultScenes.get(3);
            s.id = "03ec";
            s.sceneName = "Reading";
            s.active = "1";
            s.commands.add(new Command("", "Alarm", "Blinking", "0"));
            s.commands.add(new Command("", "BulbControl", "LumCurrent", "230"));
            s.commands.add(new Command("", "ColourControl", "CctTarget", "3000"));
        }
        return mDefaultScenes;
    }

    /**
     * Compares ids ignoring case, so "03E9" finds the first default scene. Returns null when no
     * default scene matches.
     */
    public static Scene getDefaultScene(String sceneId) {
        for (Scene defaultScene : getDefaultScenes()) {
            if (defaultScene.id.equalsIgnoreCase(sceneId))
                return defaultScene;
        }
        return null;
    }
}
