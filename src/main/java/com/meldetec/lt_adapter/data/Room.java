/*
 * Holds a room's id, name and image number, read from an XML DOM node by createFrom or
 * createListFrom. toXMLString writes them back in one of two layouts, putting the id either in an
 * attribute around the content or in its own element ahead of it. copy overwrites all three fields
 * from another room.
 */
package com.meldetec.lt_adapter.data;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Room extends Data
{
	public String id = "";
	public String roomName = "";
	public String imgId = "0";
	
	/**
	 * Leaves imgId at its field default "0".
	 */
	public Room()
	{
		this.id = "";
		this.roomName = "";
	}
	
	public Room( String id, String roomName, String imgId )
	{
		this.id = id;
		this.roomName = roomName;
		this.imgId = imgId;
	}

	public static Room createFrom(Node node)
	{
		Room room = new Room();
		
		room.id = node.getAttributes().getNamedItem("id").getTextContent();
		room.roomName = nodeGetString(node, "name");
		// The image is kept as the decimal string of the parsed int, with 0 passed as the default.
		room.imgId = Integer.toString(nodeGetInt(node, "image", 0));
		return room;
	}

	public static List<Room> createListFrom(Node node)
	{
		List<Room> rooms = new ArrayList<Room>();
		
		NodeList roomNodes = nodeGetElements(node, "room");

		if (roomNodes!=null)
		{
            for ( int i = 0; i < roomNodes.getLength(); ++i  )
            {
    			rooms.add(Room.createFrom(roomNodes.item(i)));
            }
		}
		
		return rooms;
	}

    @Override
	public String toXMLString(boolean newConfig)
	{
		String xmlString = "";
		
		xmlString  += "<name>" + escapeXml(roomName) + "</name>";
		xmlString  += "<image>" + this.imgId + "</image>";
        // For id 3, name Hall and image 1, true gives <room
        // id="3"><name>Hall</name><image>1</image></room> and false gives
        // <room>3</room><name>Hall</name><image>1</image>.
        if (newConfig) {
            xmlString = "<room id=" + '"' + escapeXml(id) + '"' + ">" + xmlString + "</room>";
        } else {
            xmlString = "<room>" + escapeXml(id) + "</room>" + xmlString;
        }
		
		return xmlString;
	}
		
	@Override
	public String toString()
	{
		return TAG + ": [id]" + id + " [name]" + roomName + " [image]" +imgId;
	}

	public void copy(Room another) {
		this.id = another.id;
		this.imgId = another.imgId;
		this.roomName = another.roomName;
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

	private static final String TAG = "Room";
}
