/*
 * Holds one device parsed from an XML DOM node: its id and a two-level table from mib names to
 * variable names and string values. createFrom fills that table from the node's mib and var
 * children. createListFrom keeps only devices whose table has the DeviceID, BulbControl and
 * RgbwBulbControl mibs. The getters and setters read and write entries in the same table, and the
 * _setting mib holds the room, index, icon and group values. compareTo orders devices by the
 * _setting index, and toXMLString writes back only the id.
 */
package com.meldetec.lt_adapter.data;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Device extends Data implements Comparable<Device>
{
    public String id = "";
    /**
     * The outer key is the mib name and the inner table maps variable name to value; a variable
     * that occurs several times in one mib holds its values joined by commas.
     */
    public Hashtable<String, Hashtable<String,String> > mibCollection = new Hashtable<String, Hashtable<String,String> >();

    // returns the number of devices in the grey list
    public static int getGreyListDevicesCount(Node node_device_collection) {
        // Reads the grey_list_devices attribute of the device_collection element and returns 0
        // when the element has no attributes or lacks that one; a non-numeric value makes
        // Integer.valueOf throw NumberFormatException.
        Node node = nodeGetElementNode(node_device_collection, "device_collection");
        if (node.getAttributes() != null && node.getAttributes().getNamedItem("grey_list_devices") != null) {
            return Integer.valueOf(node.getAttributes().getNamedItem("grey_list_devices").getTextContent());
        } else {
            return 0;
        }
    }

    public static Device createFrom(Node node)
    {
        Device device = new Device();

        // The node must carry an id attribute, because getNamedItem returns null for a missing one
        // and getTextContent would then be called on null.
        device.id = node.getAttributes().getNamedItem("id").getTextContent();

        // Only element nodes are scanned for mib children; any other node type yields a device
        // with just its id.
        if (node.getNodeType() == Node.ELEMENT_NODE)
        {
            NodeList mibs = nodeGetElements(node, "mib");

            for (int i = 0; i < mibs.getLength(); ++i)
            {
                // Each mib element gets a fresh table, so two mib elements with the same name do
                // not merge: the later one replaces the earlier one in mibCollection.
                Hashtable<String, String> mibVars = new Hashtable<String, String>();
                Node mib = mibs.item(i);
                String mibName = mib.getAttributes().getNamedItem("name").getTextContent();
                NodeList mib_vars = nodeGetElements(mib, "var");
                for (int j = 0; j < mib_vars.getLength(); ++j) {
                    Node mib_var = mib_vars.item(j);
                    String var_name = mib_var.getAttributes().getNamedItem("name").getTextContent();
                    String var_val = mib_var.getTextContent();
                    // For example, two var elements named X with texts 1 and 2 end up stored as
                    // "1,2".
                    if (mibVars.containsKey(var_name)) {
                        mibVars.put(var_name, mibVars.get(var_name)+","+var_val); // repeated vars are joined with a comma on purpose
                    } else {
                        mibVars.put(var_name, var_val);
                    }
                }

                device.mibCollection.put(mibName, mibVars);
            }
        }
        return device;
    }

    public static List<Device> createListFrom(Node node)
    {
        List<Device> devices = new ArrayList<Device>();

        NodeList deviceNodes = nodeGetElements(node, "device");

        if (deviceNodes != null)
        {
            for ( int i = 0; i < deviceNodes.getLength(); ++i  )
            {
            	// A device is kept only with a DeviceID mib holding a DeviceID variable plus
            	// BulbControl and RgbwBulbControl mibs, whose contents are not checked; other
            	// devices are dropped without notice.
            	Device device = Device.createFrom(deviceNodes.item(i));
            	// only add recognized devices
            	if ( device.mibCollection.get("DeviceID")==null ||
            		 device.mibCollection.get("DeviceID").get("DeviceID")==null ||
            		 device.mibCollection.get("BulbControl")==null ||
            		 device.mibCollection.get("RgbwBulbControl")==null ){
            		
            	}
            	else
            		devices.add(device);
            }
        }

        return devices;
    }

    @Override
    public String toXMLString(boolean withId)
    {
    	// For id abc, true gives <device id="abc"></device> and false gives <device>abc</device>,
    	// with the id escaped in both.
    	if (withId)
    		return "<device id=" + '"' + escapeXml(id) + '"' + "></device>";
        return "<device>" + escapeXml(id) + "</device>";
    }

    @Override
    public String toString()
    {
        return "Data: [id]" + id + " [mib]" + mibCollection.size();
    }

    /**
     * Merges another's mibs into this device, giving each copied mib a new inner table so later
     * puts on one device's tables do not reach the other; mibs only this device has are kept.
     */
    public void copy(Device another) {
        // 1. copy the const id
        this.id = another.id;
        // 2. copy the mibcollection
        for (String mib_name: another.mibCollection.keySet()) {
            this.mibCollection.put(mib_name, new Hashtable<String, String>());
            for (String var_name : another.mibCollection.get(mib_name).keySet()) {
                String var_val = another.mibCollection.get(mib_name).get(var_name);
                this.mibCollection.get(mib_name).put(var_name, var_val);
            }
        }
    }

    public String getDeviceName() {
        return getMibVar("Node", "DescriptiveName", "");
    }

    public void setDeviceName(String deviceName) {
        putMibVar("Node", "DescriptiveName", deviceName);
    }

    /**
     * Returns the _setting Room value, or "" when the _setting mib or its Room entry is absent;
     * unlike getMibVar, a stored empty value is returned as is.
     */
    public String getRoom()
    {
        String result = "";

        if ( (mibCollection.get("_setting") != null) &&
             (mibCollection.get("_setting").get("Room") != null) )
        {
            result = mibCollection.get("_setting").get("Room");
        }

        return result;
    }

    /**
     * Same lookup as getRoom for the RoomName entry, which setRoom does not write.
     */
    public String getRoomName()
    {
        String result = "";
        if ((mibCollection.get("_setting") != null) &&
                (mibCollection.get("_setting").get("RoomName") != null))
        {
            result = mibCollection.get("_setting").get("RoomName");
        }
        return result;
    }

    public void setRoom(String value)
    {
        // Creates the _setting mib on first use so the put below has a table to write into.
        if (mibCollection.get("_setting") == null)
        {
            mibCollection.put("_setting", new Hashtable<String, String>());
        }

        mibCollection.get("_setting").put("Room", value);
    }

    /**
     * Falls back to defaultValue when the mib is missing, the variable is missing or the stored
     * value is empty; getMibVar("_setting", "index", "0") returns "0" for an index stored as "".
     */
    public String getMibVar(String mibName, String varName, String defaultValue)
    {
        String result = defaultValue;
        if ( mibCollection.get(mibName) != null )
        {
            result = mibCollection.get(mibName).get(varName);
        }

        if ( result == null || result.length() == 0 ) { result = defaultValue; }

        return result;
    }

    /**
     * Creates the mib table if needed and overwrites any earlier value; the result is always true.
     */
    public boolean putMibVar(String mibName, String varName, String varVal)
    {
        if ( mibCollection.get(mibName) == null )
        {
            mibCollection.put(mibName, new Hashtable<String, String>());
        }

        mibCollection.get(mibName).put(varName, varVal);

        return true;
    }

    /**
     * False when the mib is absent or the variable is unset; varVal must not be null, because
     * equals is called on it.
     */
    public boolean isEqualMibVar(String mibName, String varName, String varVal)
    {
        boolean result = false;

        if ( mibCollection.get(mibName) != null )
        {
            result = varVal.equals( mibCollection.get(mibName).get(varName) );
        }

        return result;

    }

    /**
     * Orders ascending by the _setting index read in base 10, a missing or empty index counting as
     * 0; indexes 3 and 5 give 3 - 5 = -2. A non-numeric index makes parseInt throw
     * NumberFormatException.
     */
    @Override
    public int compareTo(Device another) {
        int result = 0;
        Integer my_index = Integer.parseInt(getMibVar("_setting", "index", "0"), 10);
        Integer other_index = Integer.parseInt(another.getMibVar("_setting", "index", "0"), 10);
        result = my_index - other_index;
        return result;
    }

    /**
     * Shared by all devices and created lazily by getIconList.
     */
    private static int[] mIconList = null;
    private static final String TAG = "Device";

    /**
     * Escapes the five XML special characters and passes null through. For example, a&"b becomes
     * a&amp;&quot;b.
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
    public static int[] getIconList() {
        // Creates the array on the first call; later calls return that same array.
        if (mIconList == null) {
            mIconList = new int[]{};
        }
        return mIconList;
    }

    public int getIcon() {
        // Parses the _setting img value, using 0 when it is missing or empty; a non-numeric value
        // throws NumberFormatException.
        return Integer.parseInt(getMibVar("_setting", "img", "0"));
    }

    public int getIconR() {
        // Looks up the entry of getIconList at the position given by getIcon.
        return getIconList()[getIcon()];
    }

    public void setIcon(final int icon_id) {
        // Stores the number as its decimal string so getIcon can parse it back.
        putMibVar("_setting", "img", String.valueOf(icon_id));
    }

    //returns number of Devices belonging to a group
    public static int noOfDevicesInGroup(List<Device> list, String groupSearchString) {
        int noOfDevices = 0;
        for (Device device: list) {
            // Matches by substring, so searching for "1" also counts devices whose Group is "10"
            // or "1,3", and an empty search string counts every device.
            if (device.getMibVar("_setting", "Group", "").contains(groupSearchString)) {
                noOfDevices++;
            }
        }
        return noOfDevices;
    }
}
