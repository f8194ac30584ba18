// Stand-in for the lamp gateway device that the app drives over LongTooth; not the real gateway.
package xpod.longtooth;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An in-memory gateway seeded from gateway.xml beside this file: lamps with their mibs and vars,
 * groups, rooms, scenes, alarms (external scene triggers), programs, the Wi-Fi networks it sees
 * and its users. serve() answers each service from what was sent and what is stored. A command
 * for device "" reaches every lamp and one for a group every lamp whose _setting Group lists it;
 * Groups AddGroup and RemoveGroup edit that list and notify the peers with NotifyChanges.
 */
public final class GatewayStandIn {
	private final RegistryStandIn registry;
	private Document model;
	private String loggedIn;
	private int nextId;
	/** Each request as "Service body", in the order served. */
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

	GatewayStandIn(RegistryStandIn registry)
	{
		this.registry = registry;
		reload();
	}

	/** Forgets every change: the model is read from gateway.xml again. */
	public synchronized void reload()
	{
		model = parse(GatewayStandIn.class.getResourceAsStream("gateway.xml"));
		loggedIn = null;
		nextId = 0x100;
		received.clear();
	}

	/** The value of a lamp's var, or null. */
	public synchronized String lampVar(String lampId, String mib, String var)
	{
		Element lamp = byId("device", lampId);
		return lamp != null ? var(lamp, mib, var) : null;
	}

	/** The names (or ssids) of the rooms, groups, programs, users... stored, in order. */
	public synchronized List<String> names(String tag)
	{
		List<String> names = new ArrayList<String>();
		for (Element e : elements(collection(tag + "_collection"), tag))
		{
			names.add(text(e, tag.equals("wifi") ? "ssid" : "name"));
		}
		return names;
	}

	/**
	 * The reply to one request, or null to refuse a service the gateway does not have.
	 */
	synchronized String serve(String service, String body)
	{
		received.add(service + " " + body);
		Element in = body.trim().startsWith("<") ? parse(new ByteArrayInputStream(body.getBytes())).getDocumentElement() : null;
		switch (service)
		{
			case "GetDevices":
			case "GetUpdateDeviceCache":
				return xml(collection("device_collection"));
			case "SetAllowNewDevices":
				collection("device_collection").setAttribute("grey_list_devices", "0");
				return "200";
			case "AllowAddDevice":
				collection("device_collection").setAttribute("allow_add_seconds", body.trim());
				return "200";
			case "GetUpdateSingleDeviceCache":
				Element lamp = byId("device", text(in, "device"));
				return lamp != null ? xml(lamp) : "";
			case "GetDevicesByRoom":
				return lampList(lampsWhere("Room", text(in, "room")));
			case "GetDevicesByGroup":
				return lampList(lampsWhere("Group", text(in, "group")));
			case "SetMibVar":
			case "SetMibVarByGroup":
				return apply(in) ? "200" : "500";
			case "SetBatchMibVar":
			case "SetBatchMibVarByGroup":
				boolean all = true;
				for (Element command : elements(in, "command"))
				{
					all &= apply(command);
				}
				return all ? "200" : "500";
			case "GetRooms":
				return xml(collection("room_collection"));
			case "SetRoom":
				return store("room", in);
			case "DeleteRoom":
				return delete("room", text(in, "room"));
			case "GetGroups":
				return xml(collection("group_collection"));
			case "SetGroup":
				return store("group", in);
			case "DeleteGroup":
				String group = text(in, "group");
				for (Element l : lampsWhere("Group", group))
				{
					editGroups(l, group, false);
				}
				return delete("group", group);
			case "GetScenes":
				return xml(collection("scene_collection"));
			case "SetScene":
				return store("scene", in);
			case "DeleteScene":
				return delete("scene", text(in, "scene"));
			case "GetExternalSceneTriggers":
				return xml(collection("external_scene_trigger_collection"));
			case "SetExternalSceneTrigger":
				return store("external_scene_trigger", in);
			case "DeleteExternalSceneTrigger":
				return delete("external_scene_trigger", text(in, "external_scene_trigger"));
			case "GetPrograms":
				return xml(collection("program_collection"));
			case "SetProgram":
				Element stored = byName("program", text(in, "name"));
				if (stored != null)
				{
					stored.getParentNode().removeChild(stored);
				}
				Element program = model.createElement("program");
				copyChildren(in, program);
				collection("program_collection").appendChild(program);
				return "200";
			case "DeleteProgram":
				return remove(byName("program", text(in, "name")));
			case "cmd":
				if (!"rm /root/program.xml".equals(body.trim()))
				{
					return "500";
				}
				for (Element p : elements(collection("program_collection"), "program"))
				{
					p.getParentNode().removeChild(p);
				}
				return "200";
			case "LoginUser":
				Element user = byName("user", text(in, "name"));
				if (user == null || !text(user, "password").equals(text(in, "password")))
				{
					return "401";
				}
				loggedIn = text(user, "name");
				return "200";
			case "GetUser":
				Element current = loggedIn != null ? byName("user", loggedIn) : null;
				return current != null ? xml(current) : "500";
			case "AddUser":
				if (byName("user", text(in, "name")) != null)
				{
					return "500";
				}
				collection("user_collection").appendChild(model.importNode(in, true));
				return "200";
			case "GetUsers":
				return xml(collection("user_collection"));
			case "SetUser":
				Element known = byName("user", text(in, "name"));
				if (known == null)
				{
					return "500";
				}
				known.getParentNode().replaceChild(model.importNode(in, true), known);
				return "200";
			case "DeleteUser":
				return remove(byName("user", text(in, "name")));
			case "GetWifis":
				return xml(collection("wifi_collection"));
			case "SetWifi":
				for (Element wifi : elements(collection("wifi_collection"), "wifi"))
				{
					if (text(wifi, "ssid").equals(text(in, "ssid")))
					{
						child(wifi, "password").setTextContent(text(in, "password"));
						collection("wifi_collection").setAttribute("connected", text(in, "ssid"));
						return "200";
					}
				}
				return "500";
			case "RefreshCache":
				return "200";
			case "SetTime":
				if (!body.matches("\\d{4}\\.\\d{2}\\.\\d{2}-\\d{2}:\\d{2}:\\d{2}"))
				{
					return "500";
				}
				String[] hms = body.substring(11).split(":");
				int seconds = Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]);
				for (Element l : lamps())
				{
					setVar(l, "RgbwCurrentTime", "CurrentTime", String.valueOf(seconds));
				}
				return "200";
			default:
				return null;
		}
	}

	/**
	 * One command: its lamps get the var, or for Groups AddGroup / RemoveGroup their group list
	 * is edited and the peers are told. False when no lamp matched.
	 */
	private boolean apply(Element command)
	{
		String mib = text(command, "mib");
		String var = text(command, "var");
		String val = text(command, "val");
		String group = text(command, "group");
		String device = text(command, "device");
		List<Element> targets = group.length() > 0 ? lampsWhere("Group", group) : device.length() == 0 ? lamps() : lampsWhere(null, device);
		for (Element lamp : targets)
		{
			if (mib.equals("Groups") && (var.equals("AddGroup") || var.equals("RemoveGroup")))
			{
				editGroups(lamp, val, var.equals("AddGroup"));
				registry.notifyPeers("NotifyChanges", "<command><device>" + lamp.getAttribute("id") + "</device><mib>Groups</mib><var>" + var + "</var><val>" + val + "</val></command>");
			}
			else
			{
				setVar(lamp, mib, var, val);
			}
		}
		return !targets.isEmpty();
	}

	private void editGroups(Element lamp, String group, boolean add)
	{
		Set<String> groups = new LinkedHashSet<String>(Arrays.asList(var(lamp, "_setting", "Group").split(",")));
		groups.remove("");
		if (add)
		{
			groups.add(group);
		}
		else
		{
			groups.remove(group);
		}
		setVar(lamp, "_setting", "Group", String.join(",", groups));
	}

	/**
	 * Adds (empty id: a new id is made and returned) or replaces a room, group, scene or alarm
	 * from a command that starts with its id element. A group's command_collection is carried out,
	 * its empty group ids standing for the new id, and not stored.
	 */
	private String store(String tag, Element in)
	{
		String id = text(in, tag);
		Element item;
		if (id.length() == 0)
		{
			do
			{
				id = String.format("%04x", nextId++);
			}
			while (held(id));
			item = model.createElement(tag);
			item.setAttribute("id", id);
			collection(tag + "_collection").appendChild(item);
		}
		else
		{
			item = byId(tag, id);
			if (item == null)
			{
				return "500";
			}
			while (item.getFirstChild() != null)
			{
				item.removeChild(item.getFirstChild());
			}
		}
		copyChildren(in, item);
		item.removeChild(child(item, tag));
		if (tag.equals("group") && child(item, "command_collection") != null)
		{
			for (Element command : elements(child(item, "command_collection"), "command"))
			{
				if (text(command, "val").length() == 0)
				{
					child(command, "val").setTextContent(id);
				}
				apply(command);
			}
			item.removeChild(child(item, "command_collection"));
		}
		return id;
	}

	private String delete(String tag, String id)
	{
		return remove(byId(tag, id));
	}

	private String remove(Element item)
	{
		if (item == null)
		{
			return "500";
		}
		item.getParentNode().removeChild(item);
		return "200";
	}

	private List<Element> lamps()
	{
		return elements(collection("device_collection"), "device");
	}

	/** Lamps whose _setting var lists the value; with a null var, the lamp of that id. */
	private List<Element> lampsWhere(String settingVar, String value)
	{
		List<Element> found = new ArrayList<Element>();
		for (Element lamp : lamps())
		{
			boolean match = settingVar == null ? lamp.getAttribute("id").equals(value)
					: Arrays.asList(var(lamp, "_setting", settingVar).split(",")).contains(value);
			if (match)
			{
				found.add(lamp);
			}
		}
		return found;
	}

	private String lampList(List<Element> lamps)
	{
		Document doc = parse(new ByteArrayInputStream("<device_collection/>".getBytes()));
		for (Element lamp : lamps)
		{
			doc.getDocumentElement().appendChild(doc.importNode(lamp, true));
		}
		return xml(doc.getDocumentElement());
	}

	private Element mib(Element lamp, String name, boolean create)
	{
		for (Element mib : elements(lamp, "mib"))
		{
			if (mib.getAttribute("name").equals(name))
			{
				return mib;
			}
		}
		if (!create)
		{
			return null;
		}
		Element mib = model.createElement("mib");
		mib.setAttribute("name", name);
		lamp.appendChild(mib);
		return mib;
	}

	private String var(Element lamp, String mibName, String varName)
	{
		Element mib = mib(lamp, mibName, false);
		if (mib != null)
		{
			for (Element var : elements(mib, "var"))
			{
				if (var.getAttribute("name").equals(varName))
				{
					return var.getTextContent();
				}
			}
		}
		return "";
	}

	private void setVar(Element lamp, String mibName, String varName, String value)
	{
		Element mib = mib(lamp, mibName, true);
		for (Element var : elements(mib, "var"))
		{
			if (var.getAttribute("name").equals(varName))
			{
				var.setTextContent(value);
				return;
			}
		}
		Element var = model.createElement("var");
		var.setAttribute("name", varName);
		var.setTextContent(value);
		mib.appendChild(var);
	}

	private Element collection(String name)
	{
		return (Element) model.getElementsByTagName(name).item(0);
	}

	private Element byId(String tag, String id)
	{
		for (Element e : elements(collection(tag + "_collection"), tag))
		{
			if (e.getAttribute("id").equals(id))
			{
				return e;
			}
		}
		return null;
	}

	/** Whether any element of the model has this id. */
	private boolean held(String id)
	{
		for (Element e : elements(model, "*"))
		{
			if (e.getAttribute("id").equals(id))
			{
				return true;
			}
		}
		return false;
	}

	private Element byName(String tag, String name)
	{
		for (Element e : elements(collection(tag + "_collection"), tag))
		{
			if (text(e, "name").equals(name))
			{
				return e;
			}
		}
		return null;
	}

	private void copyChildren(Element from, Element to)
	{
		for (Node n = from.getFirstChild(); n != null; n = n.getNextSibling())
		{
			to.appendChild(model.importNode(n, true));
		}
	}

	private static Element child(Element parent, String tag)
	{
		NodeList list = parent.getElementsByTagName(tag);
		return list.getLength() > 0 ? (Element) list.item(0) : null;
	}

	private static String text(Element parent, String tag)
	{
		Element e = parent != null ? child(parent, tag) : null;
		return e != null ? e.getTextContent() : "";
	}

	private static List<Element> elements(Node parent, String tag)
	{
		NodeList list = parent instanceof Document ? ((Document) parent).getElementsByTagName(tag) : ((Element) parent).getElementsByTagName(tag);
		List<Element> found = new ArrayList<Element>();
		for (int i = 0; i < list.getLength(); ++i)
		{
			found.add((Element) list.item(i));
		}
		return found;
	}

	private static Document parse(InputStream in)
	{
		try
		{
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException("not XML", e);
		}
	}

	/**
	 * The element as XML text, written here: run alone, the classpath's javax.xml.transform is
	 * android-all's, whose factory's classes are not there.
	 */
	private static String xml(Node node)
	{
		StringBuilder out = new StringBuilder();
		write(node, out);
		return out.toString();
	}

	private static void write(Node node, StringBuilder out)
	{
		if (node.getNodeType() == Node.TEXT_NODE)
		{
			out.append(escape(node.getNodeValue()));
			return;
		}
		out.append('<').append(node.getNodeName());
		NamedNodeMap attributes = node.getAttributes();
		for (int i = 0; i < attributes.getLength(); ++i)
		{
			Node attribute = attributes.item(i);
			out.append(' ').append(attribute.getNodeName()).append("=\"").append(escape(attribute.getNodeValue())).append('"');
		}
		out.append('>');
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child.getNodeType() == Node.ELEMENT_NODE || child.getNodeType() == Node.TEXT_NODE)
			{
				write(child, out);
			}
		}
		out.append("</").append(node.getNodeName()).append('>');
	}

	private static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
