/*
 * Wraps a gateway reached through the Longtooth manager: most operations send one named service
 * call, turn the response string into model objects or a success or failure callback, and keep
 * local copies of rooms, groups, scenes, devices, alarms and programs. Reads go through
 * sharedInstance() and return cached lists unless a per-kind flag marks the cache stale. Writes to
 * rooms, groups, scenes, alarms and programs set that flag again, or drop a per-room or per-group
 * device list, so the next read fetches fresh data. setMibVar and the two batch setters change
 * cached Device objects in place before their request is sent. Pushes from the gateway enter
 * through notifyFromGateway and go to the one registered observer, and logoutUser drops the user
 * and every cache.
 */
package com.meldetec.lt_adapter.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.meldetec.lt_adapter.data.Alarm;
import com.meldetec.lt_adapter.data.Command;
import com.meldetec.lt_adapter.data.Device;
import com.meldetec.lt_adapter.data.Group;
import com.meldetec.lt_adapter.data.Program;
import com.meldetec.lt_adapter.data.Room;
import com.meldetec.lt_adapter.data.Scene;
import com.meldetec.lt_adapter.data.User;
import com.meldetec.lt_adapter.data.Wifi;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Holds one shared instance, reached through sharedInstance(). The cache fields, flags and the
 * observer below are instance state, so every caller that goes through sharedInstance() reads and
 * changes the same caches.
 */
public class DeviceManager {
    private static final String TAG = "DeviceManagerCore";

    protected Handler mHandler = new Handler();
    /**
     * Every remote call in this class goes through this one manager object, which is obtained once
     * when the DeviceManager is constructed.
     */
    protected LongtoothManager mlongtoothManager = LongtoothManager.sharedInstance();

    /**
     * Observer contract for pushes from the gateway. notifyFromGateway chooses the overload by
     * whether the message parses as XML, so an implementation must handle both. Each message
     * reaches exactly one of the two.
     */
    public interface NotifyFromGatewayCallback {
        /**
         * Called when the notification from the gateway is XML.
         *
         * command: It is the command parsed from the notification message
         */
        void didReceiveNotification(Command command);
        /**
         * Called with the raw message when the notification from the gateway is not XML.
         */
        void didReceiveNotification(String notificationString);
    }
    /**
     * The single observer that notifyFromGateway reports to. While it is null, incoming
     * notifications are dropped without being parsed. registerObserver replaces it outright, so
     * only the most recently registered observer receives messages.
     */
    protected NotifyFromGatewayCallback _currentObserver = null;

    /**
     * The logged-in user as stored by setUser(User). logoutUser sets it back to null. None of the
     * remote calls in this class read it: loginUser, addUser and the other user calls take their
     * User as a parameter.
     */
    protected User mUser= null;

    /**
     * Staleness flags, one per cached list. While a flag is true, the matching get method asks the
     * gateway, and only a successful fetch sets it to false. The flags start true, so the first
     * read after construction or after logoutUser always goes to the gateway.
     */
    protected Boolean _dfGetRooms = true;
    protected Boolean _dfGetGroups = true;
    protected Boolean _dfGetScenes = true;
    protected Boolean _dfGetDevices = true;
    protected Boolean _dfGetAlarms = true;
    protected Boolean _dfGetPrograms = true;

    /**
     * Per-group and per-room device lists, keyed by group id or room id. Whether a key is present
     * is what counts as cached, so invalidation removes the key. Hashtable rejects null keys and
     * null values, so any id used here must not be null.
     */
    protected Hashtable<String, List<Device>> _cachedDevicesByGroup = new Hashtable<>();
    protected Hashtable<String, List<Device>> _cachedDevicesByRoom = new Hashtable<>();
    /**
     * The lists most recently fetched from the gateway. getRooms, getAlarms and getPrograms hand
     * out copies of these, while getGroups, getScenes and getDevices hand out the stored list
     * object itself.
     */
    protected List<Room> _cachedRooms = new ArrayList<Room>();
    protected List<Group> _cachedGroups = new ArrayList<Group>();
    protected List<Scene> _cachedScenes = new ArrayList<Scene>();
    protected List<Device> _cachedDevices = new ArrayList<Device>();
    protected List<Alarm> _cachedAlarms = new ArrayList<Alarm>();
    protected List<Program> _cachedPrograms = new ArrayList<Program>();

    /**
     * The count taken from the last getUpdateDeviceCache response. It starts at 0, and a
     * successful setAllowNewDevices sets it back to 0. Nothing else in this class changes it,
     * logoutUser included.
     */
    private int _greyListDevicesCount = 0;

    /**
     * Created lazily by sharedInstance(). The field is package-private, so code in this package
     * can also read or replace it directly.
     */
    static DeviceManager instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static DeviceManager sharedInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    protected DeviceManager() {
        Log.i(TAG, "created");
    }

    /**
     * Sends the text "rm /root/program.xml" to the service named "cmd". It then runs callback once
     * the response callback fires, whatever the response holds, including the error message, so
     * success and failure are not told apart. callback must not be null, because it is called
     * without a check. Neither _dfGetPrograms nor _cachedPrograms is changed here;
     * requestUpdateCachedProgram is what marks the program list stale.
     */
    public void resetProgramList(final Runnable callback) {
        mlongtoothManager.callService("cmd", "rm /root/program.xml", new LongtoothManager.LongtoothServiceResponseCallback() {
            @Override
            public void longtoothServiceResponseFinished(String responseString) {
                callback.run();
            }
        });
    }

    /**
     * Parses a whole XML string into a DOM Document and returns null on any parse or configuration
     * error, after logging it as a warning. Callers use the null result as their "not XML" signal:
     * notifyFromGateway and getUser branch on it, and getUpdateSingleDeviceCache fails on it. The
     * string is turned into bytes with the platform default charset before parsing.
     */
    public Document parseXMLStr(String xmlStr) {
        Document doc;

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // refuse DOCTYPE declarations so that no external entities get resolved
            try {
                // With this feature on, a document that holds any DOCTYPE declaration throws
                // SAXException and so yields null. A parser that rejects the feature name throws
                // ParserConfigurationException here; that exception is swallowed, so parsing still
                // goes ahead, just without the restriction.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // the parser does not support this feature
            }
            // Leaves entity references in the tree as EntityReference nodes instead of replacing
            // them with their text.
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // A new factory and a new builder are made on every call, so separate parses share no
            // parser state.
            doc = builder.parse(new ByteArrayInputStream(xmlStr.getBytes()));
        } catch (SAXException e) {
            Log.w(TAG, "SAXException", e);
            return null;
        } catch (IOException e) {
            Log.w(TAG, "IOException", e);
            return null;
        } catch (ParserConfigurationException e) {
            Log.w(TAG, "ParserConfigurationException", e);
            return null;
        }
        return doc;
    }


    /**
     * Appends to scene.commands the commands that would restore the device's current state, read
     * from its cached MIB variables; nothing is sent from here. For each of the three DeviceID
     * values checked, a brightness command comes first, and the second and third branches then add
     * a colour command. Every device, matched or not, then gets its current Mode and an AddSceneId
     * command carrying scene.id. Calling this twice for one device appends everything twice.
     */
    public void addDeviceToScene(Scene scene, Device device) {
        // configure command according to device type
        // ... dimmable bulb
        int currentBrightness = 0;
        // All three branches share one brightness rule. Mode "0" stores LumCurrent "0"; any other
        // Mode stores the cached LumCurrent raised to at least 12. Example: Mode "1" with
        // LumCurrent "5" gives "12", and with "40" it gives "40".
        if (device.isEqualMibVar("DeviceID", "DeviceID", "134287733")) {
            if (device.isEqualMibVar("BulbControl", "Mode", "0")) {
                // off: zero brightness
                scene.commands.add(new Command(device.id, "BulbControl", "LumCurrent", "0"));
            }
            else {
                // The cached value, or the default "0", is parsed with Integer.valueOf. A
                // non-numeric value therefore throws NumberFormatException before this branch adds
                // any command. The default "0" is raised to 12 on the next line.
                currentBrightness = Integer.valueOf(device.getMibVar("BulbControl", "LumCurrent", "0"));
                if (currentBrightness < 12) {
                    currentBrightness = 12;
                }
                scene.commands.add(new Command(device.id, "BulbControl", "LumCurrent", String.valueOf(currentBrightness)));
            }
        }

        // ... tunable white bulb
        else if (device.isEqualMibVar("DeviceID", "DeviceID", "134289243")) {
            if (device.isEqualMibVar("BulbControl", "Mode", "0")) {
                // off: zero brightness
                scene.commands.add(new Command(device.id, "BulbControl", "LumCurrent", "0"));
            }
            else {
                currentBrightness = Integer.valueOf(device.getMibVar("BulbControl", "LumCurrent", "0"));
                if (currentBrightness < 12) {
                    currentBrightness = 12;
                }
                scene.commands.add(new Command(device.id, "BulbControl", "LumCurrent", String.valueOf(currentBrightness)));
            }
            // The colour target is copied as the raw cached string, defaulting to "0", with no
            // parsing or range check. It is added whether the device's Mode is "0" or not.
            scene.commands.add(new Command(device.id, "ColourControl", "CctTarget", device.getMibVar("ColourControl", "CctTarget", "0")));
        }
        // ... rgb bulb
        else if (device.isEqualMibVar("DeviceID", "DeviceID", "134289244")) {
            if (device.isEqualMibVar("BulbControl", "Mode", "0")) {
                // off: zero brightness
                scene.commands.add(new Command(device.id, "BulbControl", "LumCurrent", "0"));
            }
            else {
                currentBrightness = Integer.valueOf(device.getMibVar("BulbControl", "LumCurrent", "0"));
                if (currentBrightness < 12) {
                    currentBrightness = 12;
                }
                scene.commands.add(new Command(device.id, "BulbControl", "LumCurrent", String.valueOf(currentBrightness)));
            }
            // Same pattern as the branch above but with HueSatTarget. The value is passed through
            // as text, so whatever format the cache holds is sent unchanged.
            scene.commands.add(new Command(device.id, "ColourControl", "HueSatTarget", device.getMibVar("ColourControl", "HueSatTarget", "0")));
        }

        // next commands are common to all devices:
        // current turned on/off state
        scene.commands.add(new Command(device.id, "BulbControl", "Mode", device.getMibVar("BulbControl", "Mode", "0")));
        // add this scene to the list of scenes this device belongs to
        scene.commands.add(new Command(device.id, "BulbScene", "AddSceneId", scene.id));
    }

    /**
     * Only appends a DelSceneId command carrying this scene id. No state commands are added and
     * nothing is sent from here.
     */
    public void removeDeviceFromScene(Scene scene, Device device) {
        // just remove this scene from the list of scenes this device belongs to
        scene.commands.add(new Command(device.id, "BulbScene", "DelSceneId", scene.id));
    }

    /**
     * Queues a Groups/AddGroup command whose value is the group id. group.id is read now, so for a
     * new group whose id is still "" the command carries "". Duplicates are not filtered: adding
     * the same device twice queues two identical commands.
     */
    public void addDeviceToGroup(Group group, Device device) {
        // to add a device to a group, use the SetGroup API with a "Groups AddGroup" parameter
        Command sendCommand = new Command();
        sendCommand.device = device.id;
        sendCommand.mib = "Groups";
        sendCommand.var = "AddGroup";
        sendCommand.val = group.id;

        // add command to group command list, it is sent with the group by setGroup
        group.commands.add(sendCommand);
    }

    /**
     * Mirror of addDeviceToGroup with the var RemoveGroup. If an add and a remove are queued for
     * the same device, both stay in the list in the order they were queued.
     */
    public void removeDeviceFromGroup(Group group, Device device) {
        // to remove a device from a group, use the SetGroup API with a "Groups RemoveGroup" parameter
        Command sendCommand = new Command();
        sendCommand.device = device.id;
        sendCommand.mib = "Groups";
        sendCommand.var = "RemoveGroup";
        sendCommand.val = group.id;

        // add command to group command list, it is sent with the group by setGroup
        group.commands.add(sendCommand);
    }

    //领取ID
    public void connectWithId(String userName, final connectWithIdCallback callback) {
        // Forwards the user name to the Longtooth manager and maps its two outcomes onto this
        // callback. A completed connection reports success, while longtoothFirstRegisterWaiting
        // reports failure. A null callback is allowed, and both outcomes are then ignored.
        mlongtoothManager.connectWithId(userName, new LongtoothManager.LongtoothConnectedCallback() {
            @Override
            public void longtoothConnected() {
                if (callback != null) {
                    callback.connectWithIdSuccess();
                }
            }

            @Override
            public void longtoothFirstRegisterWaiting() {
                if (callback != null) {
                    callback.connectWithIdFail();
                }
            }
        });
    }

    // 注册观察者，接收网关的通知
    public void registerObserver(NotifyFromGatewayCallback notifyfromGatewyCallback) {
        // Replaces any earlier observer. Passing null turns delivery off, so notifyFromGateway
        // drops messages until another observer is registered.
        _currentObserver = notifyfromGatewyCallback;
    }

    //接受网关传过来的通知
    public void notifyFromGateway(String recvString) {
        // have registered observer ?
        if(_currentObserver == null) {
            // With no observer registered, the message is dropped before it is parsed. Otherwise
            // any well-formed XML is turned into a Command and passed to the Command overload, and
            // anything that fails to parse, such as a bare "200", goes unchanged to the String
            // overload.
            return;
        }

        // make XML document.
        Document doc = parseXMLStr(recvString);

        // commands?
        if(doc != null) {
            // yes. it is commands. create Command object.
            Command command = Command.createFrom(doc);

            // 通知给观察者
            _currentObserver.didReceiveNotification(command);
        }
        else {
            // no. it is not commands. just send the string message.
            _currentObserver.didReceiveNotification(recvString);
        }
    }


    public User getUser() {
        return mUser;
    }


    /**
     * Stores the user locally only. The two-argument setUser sends a user to the gateway and does
     * not touch this field.
     */
    public void setUser(User mUser) {
        this.mUser = mUser;
    }

    /**
     * Drops the stored user and resets every cache flag to true, so each get call after this goes
     * back to the gateway. The per-room and per-group device maps are replaced with empty ones as
     * well. _greyListDevicesCount and the registered observer are left as they are.
     */
    public void logoutUser() {
        // clear user name
        mUser = null;

        // clear caches data
        _dfGetDevices  = true;
        _dfGetScenes = true;
        _dfGetGroups = true;
        _dfGetRooms = true;
        _dfGetAlarms = true;
        _dfGetPrograms = true;

        // New list objects are assigned rather than clearing the old ones, so lists already handed
        // to callers keep their contents.
        _cachedPrograms = new ArrayList<>();
        _cachedDevices = new ArrayList<>();
        _cachedGroups = new ArrayList<>();
        _cachedRooms = new ArrayList<>();
        _cachedScenes = new ArrayList<>();
        _cachedScenes = new ArrayList<>();
        _cachedAlarms = new ArrayList<>();
        _cachedDevicesByGroup = new Hashtable<String, List<Device>>();
        _cachedDevicesByRoom = new Hashtable<>();
    }

    //登入使用者
    public interface LoginUserCallback {
        void loginUserCallbackSuccess();
        void loginUserCallbackFail();
    }

    /**
     * Sends the user's XML, from toXMLString(true), to LoginUser. Only a response of exactly "200"
     * counts as success; the error message or any other text calls the failure method. This method
     * does not set mUser, whatever the outcome.
     */
    public void loginUser(User user, final LoginUserCallback callback) {
        Log.i(TAG, "Longtooth call: LoginUser");
        mlongtoothManager.callService("LoginUser", user.toXMLString(true), new LongtoothManager.LongtoothServiceResponseCallback() {
            @Override
            public void longtoothServiceResponseFinished(String responseString) {
                if(responseString.equals(Constant.LONGTOOTH_ERROR_MSG) || !responseString.equals("200")) {
                    Log.i(TAG, "Longtooth call: LoginUser fail");
                    if (callback != null) {
                        callback.loginUserCallbackFail();
                    }
                }
                else {
                    Log.i(TAG, "Longtooth call: LoginUser success");
                    if (callback != null) {
                        callback.loginUserCallbackSuccess();
                    }
                }
            }
        });
    }

    /**
     * Marks the group list and the full device list stale, so their next get calls fetch again.
     * The per-room and per-group device maps are not cleared here;
     * requestUpdateCachedDevicesByRoom drops a single room's list.
     */
    public void requestUpdateCachedDevices() {
        _dfGetGroups = true;
        _dfGetDevices = true;
    }

    /**
     * Drops one room's cached device list, so the next getDevicesByRoom for that id fetches it.
     * Null or empty ids are ignored, which also keeps Hashtable.get from throwing on a null key.
     */
    public void requestUpdateCachedDevicesByRoom(String roomId) {
        if (roomId != null && roomId.length() > 0) {
            if (_cachedDevicesByRoom.get(roomId) != null) {
                _cachedDevicesByRoom.remove(roomId);
            }
        }
    }

    /**
     * Marks the program list stale, so the next getPrograms calls the gateway.
     */
    public void requestUpdateCachedProgram() {
        _dfGetPrograms = true;
    }


    //获取房间列表
    public interface GetRoomsCallback {
        void getRoomsSuccess(List<Room> roomList);
        void getRoomsFail();
    }

    /**
     * Answers from the cache when _dfGetRooms is false and a list is held, and in either case
     * hands the caller a new ArrayList, so edits to it do not reach the cache. Otherwise it calls
     * GetRooms with an empty payload. On the error message the flag stays true, so the next call
     * retries. On any other response the parsed list is cached and the flag is cleared.
     */
    public void getRooms(final GetRoomsCallback callback) {
        Log.i(TAG, "Longtooth call: GetRooms");
        // Both conditions must hold for a cache hit, so a null cached list also forces a fetch.
        if (!_dfGetRooms && _cachedRooms != null) {
            Log.i(TAG, "Longtooth call: [cached] GetRooms success");
            if (callback != null) {
                callback.getRoomsSuccess(new ArrayList(_cachedRooms));
            }
        } else {
            mlongtoothManager.callService("GetRooms", "", new LongtoothManager.LongtoothServiceResponseCallback() {
                public void longtoothServiceResponseFinished(String responseString) {
                    if (responseString.equals(Constant.LONGTOOTH_ERROR_MSG)) {
                        Log.i(TAG, "Longtooth call: GetRooms fail");
                        if (callback != null) {
                            callback.getRoomsFail();
                        }
                    } else {
                        Log.i(TAG, "Longtooth call: GetRooms success");
                        // The parse result goes straight into Room.createListFrom, which receives
                        // null when the response is not well-formed XML.
                        List<Room> roomList = Room.createListFrom(parseXMLStr(responseString));
                        // cache it !
                        _dfGetRooms = false;
                        _cachedRooms = roomList;

                        if (callback != null) {
                            callback.getRoomsSuccess(new ArrayList(roomList));
                        }
                    }
                }
            });
        }
    }


    //设置房间
    public interface SetRoomCallback {
        void setRoomSuccess(Room room);
        void setRoomFail();
    }

    /**
     * Sends the room's XML, from toXMLString(false), wrapped in a <command> element. Any response
     * other than the error message counts as success: the room list is marked stale and the room's
     * cached device list is dropped. For a room whose id is "", the response text becomes its id,
     * and the same Room object, now updated, goes to setRoomSuccess. Example: a new room with id
     * "" and the response "12" ends with room.id "12".
     */
    public void setRoom(final Room room, final SetRoomCallback callback) {
        Log.i(TAG, "Longtooth call: SetRoom");
        mlongtoothManager.callService(Constant.SERVICE_SET_ROOM, "<command>" + room.toXMLString(false) + "</command>", new LongtoothManager.LongtoothServiceResponseCallback(){
            public void longtoothServiceResponseFinished(String responseString) {
                if(responseString.equals(Constant.LONGTOOTH_ERROR_MSG)) {
                    Log.i(TAG, "Longtooth call: SetRoom fail");
                    if(callback != null) {
                        callback.setRoomFail();
                    }
                    return;
                }
                else {
                    Log.i(TAG, "Longtooth call: SetRoom success");
                    // cache it !
                    _dfGetRooms = true;
                    // The device-list lookup uses the id as it was sent, before a new room is
                    // given its id, so for a new room this looks up the key "".
                    if (_cachedDevicesByRoom.get(room.id) != null) {
                        _cachedDevicesByRoom.remove(room.id);
                    }
                    // A new room takes the id the gateway returned, as a new group does.
                    if (room.id.equals("")) {
                        room.id = responseString;
                    }
                    if (callback != null) {
                        callback.setRoomSuccess(room);
                    }
                }
            }
        });
    }

    //删除房间
    public interface DeleteRoomCallback {
        void deleteRoomSuccess(Room room);
        void deleteRoomFail();
    }

    /**
     * Sends the room id inside <command><room>…</room></command>, and only "200" counts as
     * success. On success the room list is marked stale, that room's device list is removed from
     * the map, and the Room that was passed in is returned unchanged.
     */
    public void deleteRoom(final Room room, final DeleteRoomCallback callback) {
        Log.i(TAG, "Longtooth call: DeleteRoom");
        mlongtoothManager.callService(Constant.SERVICE_DELETE_ROOM, "<command><room>" + room.id + "</room></command>", new LongtoothManager.LongtoothServiceResponseCallback(){
            public void longtoothServiceResponseFinished(String responseString) {
                if (responseString.equals(Constant.LONGTOOTH_ERROR_MSG) || !responseString.equals("200")) {
                    Log.i(TAG, "Longtooth call: DeleteRoom fail");
                    if(callback != null) {
                        callback.deleteRoomFail();
                    }
                    return;
                }
                else {
                    Log.i(TAG, "Longtooth call: DeleteRoom success");
                    _dfGetRooms = true;
                    if (_cachedDevicesByRoom.get(room.id) != null) {
                        _cachedDevicesByRoom.remove(room.id);
                    }
                    if (callback != null) {
                        callback.deleteRoomSuccess(room);
                    }
                }
            }
        });
    }


    //获取群组列表
    public interface GetGroupsCallback {
        void getGroupsSuccess(List<Group> groups);
        void getGroupsFail();
    }
    /**
     * Same caching scheme as getRooms, except that the cached or freshly parsed list itself is
     * passed to the callback rather than a copy. A caller that changes that list therefore changes
     * _cachedGroups too, until the next fetch replaces it.
     */
    public void getGroups(final GetGroupsCallback callback) {
        Log.i(TAG, "Longtooth call: GetGroups");
        if (!_dfGetGroups && _cachedGroups != null) {
            Log.i(TAG, "Longtooth call: [cached] GetGroups success");
            if (callback != null) {
                callback.getGroupsSuccess(_cachedGroups);
            }
        } else {
            mlongtoothManager.callService("GetGroups", "", new LongtoothManager.LongtoothServiceResponseCallback() {
                public void longtoothServiceResponseFinished(String responseString) {
                    if (responseString.equals(Constant.LONGTOOTH_ERROR_MSG)) {
                        Log.i(TAG, "Longtooth call: GetGroups fail");
                        if (callback != null) {
                            callback.getGroupsFail();
                        }
                    } else {
                        Log.i(TAG, "Longtooth call: GetGroups success");
                        List<Group> groupList = Group.createListFrom(parseXMLStr(responseString));
                        // cache it !
                        _dfGetGroups = false;
                        _cachedGroups = groupList;

                        if (callback != null) {
                            callback.getGroupsSuccess(groupList);
                        }
                    }
                }
            });
        }
    }

    //设置群组
    public interface SetGroupCallback {
        void setGroupSuccess(Group group);
        void setGroupFail();
    }

    /**
     * Sends the group's XML wrapped in <command>. Success needs a non-error response that, for an
     * existing group, equals the group's id. For a new group with id "", any non-error response is
     * accepted and becomes the id. Example: id "3" with response "3" succeeds, id "3" with
     * response "200" fails, and id "" with response "9" succeeds and sets the id to "9".
     * group.commands is not cleared here.
     */
    public void setGroup(final Group group, final SetGroupCallback callback) {
        Log.i(TAG, "Longtooth call: SetGroup");
        mlongtoothManager.callService(Constant.SERVICE_SET_GROUP, "<command>" + group.toXMLString(false) + "</command>", new LongtoothManager.LongtoothServiceResponseCallback(){
            public void longtoothServiceResponseFinished(String responseString) {
                if (responseString.equals(Constant.LONGTOOTH_ERROR_MSG) || !(group.id.equals("") || responseString.equals(group.id))) {
                    Log.i(TAG, "Longtooth call: SetGroup fail");
                    if(callback != null) {
                        callback.setGroupFail();
                    }
                    return;
                }
                else {
                    Log.i(TAG, "Longtooth call: SetGroup success");
                    // cache it !
                    _dfGetGroups = true;
                    // The per-group device list is dropped under the id that was sent, so
                    // getDevicesByGroup reloads that group's members. For a new group this looks
                    // up the key "", because the id is assigned afterwards.
                    if (_cachedDevicesByGroup.get(group.id) != null) {
                        _cachedDevicesByGroup.remove(group.id);
                    }
                    if (group.id.equals("")) {
                        group.id = responseString;
                    }
                    if (callback != null) {
                        callback.setGroupSuccess(group);
                    }
                }
            }
        });
    }

    //删除群组
    public interface DeleteGroupCallback {
        void deleteGroupSuccess(Group group);
        void deleteGroupFail();
    }

    /**
     * Sends the group id inside <command><group>…</group></command>, and only "200" counts as
     * success. On success the group list is marked stale and that group's cached device list is
     * removed. The full device list and its cached MIB values are left untouched.
     */
    public void deleteGroup(final Group group, final DeleteGroupCallback callback) {
        Log.i(TAG, "Longtooth call: DeleteGroup");
        mlongtoothManager.callService(Constant.SERVICE_DELETE_GROUP, "<command><group>" + group.id + "</group></command>", new LongtoothManager.LongtoothServiceResponseCallback(){
            public void longtoothServiceResponseFinished(String responseString) {
                if (responseString.equals(Constant.LONGTOOTH_ERROR_MSG) || !responseString.equals("200")) {
                    Log.i(TAG, "Longtooth call: DeleteGroup fail");
                    if(callback != null) {
                        callback.deleteGroupFail();
                    }
                    return;
                }
                else {
                    Log.i(TAG, "Longtooth call: DeleteGroup success");
                    _dfGetGroups = true;
                    if (_cachedDevicesByGroup.get(group.id) != null) {
                        _cachedDevicesByGroup.remove(group.id);
                    }

                    if (callback != null) {
                        callback.deleteGroupSuccess(group);
                    }
                }
            }
        });
    }


    //获取场景列表
    public interface GetScenesCallback {
        void GetScenesSuccess(List<Scene> scenes);
        void GetScenesFail();
    }
    /**
     * Same caching scheme as getGroups: the cached or parsed list itself goes to the callback,
     * without copying. Only a successful fetch clears _dfGetScenes; deleteScene, setScene and
     * logoutUser set it again.
     */
    public void getScenes(final GetScenesCallback callback) {
        Log.i(TAG, "Longtooth call: GetScenes");
        if (!_dfGetScenes && _cachedScenes != null) {
            Log.i(TAG, "Longtooth call: [cached] GetScenes success");
            if (callback != null) {
                callback.GetScenesSuccess(_cachedScenes);
            }
        } else {
            mlongtoothManager.callService("GetScenes", "", new LongtoothManager.LongtoothServiceResponseCallback() {
                public void longtoothServiceResponseFinished(String responseString) {
                    if (responseString.equals(Constant.LONGTOOTH_ERROR_MSG)) {
                        Log.i(TAG, "Longtooth call: GetScenes fail");
                        if (callback != null) {
                            callback.GetScenesFail();
                        }
                    } else {
                        Log.i(TAG, "Longtooth call: GetScenes success");
                        List<Scene> scenes = Scene.createListFrom(parseXMLStr(responseString));
                        _dfGetScenes = false;
                        _cachedScenes = scenes;

                        if (callback != null) {
                            callback.GetScenesSuccess(scenes);
                        }
                    }
                }
            });
        }
    }


    //删除场景
    public interface DeleteSceneCallback {
        void deleteSceneSuccess(Scene scene);
        void deleteSceneFail();
    }

    /**
     * Sends the scene id inside <command><scene>…</scene></command>. Only "200" counts as success,
     * and success marks the scene list stale. No device cache is touched.
     */
    public void deleteScene(final Scene scene, final DeleteSceneCallback callback) {
        Log.i(TAG, "Longtooth call: DeleteScene");
        mlongtoothManager.callService(Constant.SERVICE_DELETE_SCENE, "<command><scene>" + scene.id + "</scene></command>", new LongtoothManager.LongtoothServiceResponseCallback(){
            public void longtoothServiceResponseFinished(String responseString) {
                if (responseString.equals(Constant.LONGTOOTH_ERROR_MSG) || !responseString.equals("200")) {
                    Log.i(TAG, "Longtooth call: DeleteScene fail");
                    if(callback != null) {
                        callback.deleteSceneFail();
                    }
                }
                else {
                    Log.i(TAG, "Longtooth call: DeleteScene success");
                    _dfGetScenes = true;
                    if (callback != null) {
                        callback.deleteSceneSuccess(scene);
                    }
                }
            }
        });
    }


    //设置场景
    public interface SetSceneCallback {
        void setSceneSuccess(Scene scene);
        void setSceneFail();
    }

    /**
     * Same success rule as setGroup: an existing scene needs a response equal to its id, while a
     * new scene with id "" accepts any non-error response as its new id. Success marks the scene
     * list stale and leaves the device caches and scene.commands as they are.
     */
    public void setScene(final Scene scene, final SetSceneCallback callback) {
        Log.i(TAG, "Longtooth call: SetScene");
        mlongtoothManager.callService(Constant.SERVICE_SET_SCENE, "<command>" + scene.toXMLString(false) + "</command>", new LongtoothManager.LongtoothServiceResponseCallback(){
            public void longtoothServiceResponseFinished(String responseString) {
                if(responseString.equals(Constant.LONGTOOTH_ERROR_MSG) || !(scene.id.equals("") || responseString.equals(scene.id))) {
                    Log.i(TAG, "Longtooth call: SetScene fail");
                    if(callback != null) {
                        callback.setSceneFail();
                    }
                }
                else {
                    Log.i(TAG, "Longtooth call: SetScene success");
                    _dfGetScenes = true;
                    if (scene.id.equals("")) {
                        scene.id = responseString;
                    }
                    if (callback != null) {
                        callback.setSceneSuccess(scene);
                    }
                }
            }
        });
    }

    //获取所有MIB-Var
    public interface GetDevicesCallback {
        void getDevicesSuccess(List<Device> devices);
        void getDevicesFail();
    }

    /**
     * Same caching scheme, passing the cached list object itself. setMibVar and setBatchMibVar
     * change Device objects in that list in place, so a list the caller got from here reflects
     * those local writes without another fetch. That holds until a fetch or getUpdateDeviceCache
     * replaces _cachedDevices.
     */
    public void getDevices(final GetDevicesCallback callback) {
        Log.i(TAG, "Longtooth call: GetDevices");
        if (!_dfGetDevices && _cachedDevices != null) {
            Log.i(TAG, "Longtooth call: [cached] GetDevices success");
            if (callback != null) {
                callback.getDevicesSuccess(_cachedDevices);
            }
        } else {
            mlongtoothManager.callService("GetDevices", "", new LongtoothManager.LongtoothServiceResponseCallback() {
                public void longtoothServiceResponseFinished(String responseString) {
                    if (responseString.equals(Constant.LONGTOOTH_ERROR_MSG)) {
                        Log.i(TAG, "Longtooth call: GetDevices fail");
                        if (callback != null) {
                            callback.getDevicesFail();
                        }
                    } else {
                        Log.i(TAG, "Longtooth call: GetDevices success");
                        List<Device> _cachedAllDevices = Device.createListFrom(parseXMLStr(responseString));
                        // cache it !
                        _dfGetDevices = false;
                        _cachedDevices = _cachedAllDevices;

                        if (callback != null) {
                            callback.getDevicesSuccess(_cachedAllDevices);
                        }
                    }
                }
            });
        }
    }


    //更新设备缓存
    public interface GetUpdateDeviceCacheCallback {
        void getUpdateDeviceCacheSuccess(List<Device> devices);
        void getUpdateDeviceCacheFail();
    }

    /**
     * Calls the update-device-cache service. On any non-error response it parses that response
     * three separate times: once for the list stored in _cachedDevices, once for the grey list
     * count, and once for the list passed to the callback. _dfGetDevices is left as it is, so if
     * it is still true, the next getDevices fetches again and replaces this list.
     */
    public void getUpdateDeviceCache (final GetUpdateDeviceCacheCallback callback) {
        Log.i(TAG, "Longtooth call: GetUpdateDeviceCache");
        mlongtoothManager.callService(Constant.SERVICE_GET_UPDATE_DEVICE_CACHE, "",new LongtoothManager.LongtoothServiceResponseCallback(){
            public void longtoothServiceResponseFinished(String responseString) {
                if (responseString.equals(Constant.LONGTOOTH_ERROR_MSG)) {
                    Log.i(TAG, "Longtooth call: GetUpdateDeviceCache fail");
                    if(callback != null) {
                        callback.getUpdateDeviceCacheFail();
                    }
                }
                else {
                    Log.i(TAG, "Longtooth call: GetUpdateDeviceCache success");

                    // update cached.
                    List<Device> list = Device.createListFrom(parseXMLStr(responseString));
                    // Replaced only on a non-error response. The per-room and per-group maps are
                    // not touched, so their Device objects keep whatever values they held.
                    _cachedDevices = list;

                    // update grey list device count.
                    _greyListDevicesCount = Device.getGreyListDevicesCount(parseXMLStr(responseString));

                    if(callback != null) {
                        callback.getUpdateDeviceCacheSuccess(Device.createListFrom(parseXMLStr(responseString)));
                    }
                }
            }
        });
    }

    /**
     * 弹出提示框
     * @param _this
     * @param title
     * @param msg
     * @param okLisenter
     * @param cancelLisenter
     */
    public void showDialog(
            Context _this,
            String title,
            String msg,
            DialogInterface.OnClickListener okLisenter,
            DialogInterface.OnClickListener cancelLisenter) {

        // Builds a yes/no alert that uses the platform's yes and no strings and the alert icon.
        // Either listener may be null, and that button then just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(_this)
                .setMessage(msg).setTitle(title)
                .setPositiveButton(android.R.string.yes, okLisenter)
                .setNegativeButton(android.R.string.no, cancelLisenter)
                .setIcon(android.R.drawable.ic_dialog_alert);
        // The context is cast to Activity, so passing any other Context throws ClassCastException.
        // show() is called on the current thread without switching threads, so the caller must be
        // on the UI thread. Nothing is shown if the Activity is finishing.
        Activity activity = (Activity) _this;
        if (!activity.isFinishing()) {
            builder.show();
        }
    }

    /**
     * Shows a message dialog with a single button. Unlike showDialog, it posts show() through
     * runOnUiThread, which runs the Runnable at once when already on the UI thread and queues it
     * otherwise.
     */
    public  void showMsg(Context _this, final String msg) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(_this);
        alert.setMessage(msg);
        // The listener is empty; the button still closes the dialog, because AlertDialog dismisses
        // itself when a button is clicked.
        alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        final Activity activity = (Activity) _this;
        // isFinishing is checked when this method runs, not when the queued Runnable runs.
        if (null != activity && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    alert.show();
                }
            });
        }
    }

    /**
     * Returns the count parsed by the last successful getUpdateDeviceCache, or 0 before that has
     * happened or after setAllowNewDevices succeeds.
     */
    public int getGreyListDevicesCount() {
        return _greyListDevicesCount;
    }


    //更新灰色列表
    public interface SetAllowNewDevicesCallback {
        void setAllowNewDevicesCallbackSuccess();
        void setAllowNewDevicesCallbackFail();
    }

    /**
     * Calls SetAllowNewDevices with an empty payload, and any non-error response counts as
     * success. The device caches are not refreshed here.
     */
    public void setAllowNewDevices(final SetAllowNewDevicesCallback callback) {
        Log.i(TAG, "Longtooth call: SetAllowNewDevices");
        mlongtoothManager.callService("SetAllowNewDevices", "", new LongtoothManager.LongtoothServiceResponseCallback() {
            @Override
            public void longtoothServiceResponseFinished(String responseString) {
                if (responseString.equals(Constant.LONGTOOTH_ERROR_MSG)) {
                    Log.i(TAG, "Longtooth call: SetAllowNewDevices fail");
                    if(callback != null) {
                        callback.setAllowNewDevicesCallbackFail();
                    }
                }
                else {
                    // The success callback runs before the count is reset, so
                    // getGreyListDevicesCount() called inside that callback still returns the old
                    // count.
                    Log.i(TAG, "Longtooth call: SetAllowNewDevices success");
                    if(callback != null) {
                        callback.setAllowNewDevicesCallbackSuccess();
                    }

                    // reset grey list count
                    _greyListDevicesCount = 0;
                }
            }
        });
    }


    //获取房间列表的MIB-Var
    public interface GetDevicesByRoomCallBack {
       void getDevicesByRoomSuccess(List<Device> devices);
       void getDevicesByRoomFail();
    }

    /**
     * Returns the room's cached device list if its id is a key in the map. Otherwise it calls
     * GetDevicesByRoom with the id and stores the parsed list under that id. There is no staleness
     * flag: an entry lives until setRoom, deleteRoom, requestUpdateCachedDevicesByRoom or
     * logoutUser removes it. A failed fetch stores nothing, so the next call retries. room.id must
     * not be null, because Hashtable.get throws on a null key.
     */
    public void getDevicesByRoom(final Room room, final GetDevicesByRoomCallBack callback) {
        Log.i(TAG, "Longtooth call: GetDevicesByRoom");
        if (_cachedDevicesByRoom.get(room.id) == null) {
            mlongtoothManager.callService("GetDevicesByRoom", "<command><room>" + room.id + "</room></command>", new LongtoothManager.LongtoothServiceResponseCallback() {
                public void longtoothServiceResponseFinished(String responseString) {
                    if (responseString.equals(Constant.LONGTOOTH_ERROR_MSG)) {
                        Log.i(TAG, "Longtooth call: GetDevicesByRoom fail");
                        if (callback != null) {
                            callback.getDevicesByRoomFail();
                        }
                    } else {
                        Log.i(TAG, "Longtooth call: GetDevicesByRoom success");
                        List<Device> devices = Device.createListFrom(parseXMLStr(responseString));
                        // Once stored, later calls for this id skip the gateway, and setMibVar and
                        // setBatchMibVar change the Device objects in this list in place.
                        _cachedDevicesByRoom.put(room.id, devices);

                        if (callback != null) {
                            callback.getDevicesByRoomSuccess(devices);
                        }
                    }
                }
            });
        } else {
            Log.i(TAG, "Longtooth call: [cached] GetDevicesByRoom success");
            if (callback != null) {
                // The stored list itself is passed on, not a copy.
                callback.getDevicesByRoomSuccess(_cachedDevicesByRoom.get(room.id));
            }
        }
    }


    //获取群组列表的MIB-Var
    public interface GetDevicesByGroupCallBack {
        void getDevicesByGroupSuccess(List<Device> devices);
        void getDevicesByGroupFail();
    }

    /**
     * Same scheme as getDevicesByRoom, keyed by group id. Entries are removed by setGroup,
     * deleteGroup and logoutUser. setBatchMibVarByGroup writes into the Devices of a matching
     * entry, while setMibVar leaves these lists alone.
     */
    public void getDevicesByGroup(final Group group, final GetDevicesByGroupCallBack callback) {
        Log.i(TAG, "Longtooth call: GetDevicesByGroup");
        if (_cachedDevicesByGroup.get(group.id) == null) {
            mlongtoothManager.callService("GetDevicesByGroup", "<command><group>" + group.id + "</group></command>", new LongtoothManager.LongtoothServiceResponseCallback() {
                public void longtoothServiceResponseFinished(String responseString) {
                    if (responseString.equals(Constant.LONGTOOTH_ERROR_MSG)) {
                        Log.i(TAG, "Longtooth call: GetDevicesByGroup fail");
                        if (callback != null) {
                            callback.getDevicesByGroupFail();
                        }
                    } else {
                        Log.i(TAG, "Longtooth call: GetDevicesByGroup success");
                        List<Device> devices = Device.createListFrom(parseXMLStr(responseString));
                        _cachedDevicesByGroup.put(group.id, devices);

                        if (callback != null) {
                            callback.getDevicesByGroupSuccess(devices);
                        }
                    }
                }
            });
        } else {
            Log.i(TAG, "Longtooth call: [cached] GetDevicesByGroup success");
            if (callback != null) {
                callback.getDevicesByGroupSuccess(_cachedDevicesByGroup.get(group.id));
            }
        }
    }


    //设置设备属性
    public interface SetMibVarCallback {
        void setMibVarSuccess(Command command);
        void setMibVarFail();
    }

    /**
     * Builds a command for a single device and writes the new value into every cached Device with
     * that id, in _cachedDevices and in each per-room list; only then does it send the command's
     * XML. The local writes are not undone when the gateway reports failure. Only "200" counts as
     * success, and the same Command object is passed back.
     */
    public void setMibVar(String deviceId, String mibString, String varString, String valString, final SetMibVarCallback callback) {
        Log.i(TAG, "Longtooth call: SetMibVar");
        final Command command = new Command();
        command.device = deviceId;
        command.mib = mibString;
        command.var = varString;
        command.val = valString;

        // update caches
        if (_cachedDevices != null) {
            // A device id can appear in several lists, and every match is updated, not just the
            // first. A null deviceId matches no cached device. The per-group lists are not
            // touched.
            for (Iterator it = _cachedDevices.iterator(); it.hasNext();) {
                Device aDevice = (Device)it.next();
                if (aDevice.id.equals(command.device)) {
                    aDevice.putMibVar(command.mib, command.var, command.val);
                }
            }
        }
        Iterator roomIdIterator = _cachedDevicesByRoom.keySet().iterator();
        while (roomIdIterator.hasNext()) {
            String roomId = (String)roomIdIterator.next();
            // get(roomId) cannot return null here, because the key comes from the map's own key
            // set and a Hashtable holds no null values.
            Iterator deviceIterator = _cachedDevicesByRoom.get(roomId).iterator();
            while (deviceIterator.hasNext()) {
                Device aDevice = (Device)deviceIterator.next();
                if (aDevice.id.equals(command.device)) {
                    aDevice.putMibVar(command.mib, command.var, command.val);
                }
            }
        }

        mlongtoothManager.callService(Constant.SERVICE_SET_MIB_VAR, command.toXMLString(true), new LongtoothManager.LongtoothServiceResponseCallback () {
            public void longtoothServiceResponseFinished(String responseString) {
                if (responseString.equals(Constant.LONGTOOTH_ERROR_MSG) || !responseString.equals("200")) {
                    Log.i(TAG, "Longtooth call: SetMibVar fail");
                    if (callback != null) {
                        callback.setMibVarFail();
                    }
                }
                else {
                    Log.i(TAG, "Longtooth call: SetMibVar success");
                    if (callback != null) {
                        callback.setMibVarSuccess(command);
                    }
                }
            }
        });
    }


    //向群组发送MIB-Var
    public interface SetMibVarByGroupCallback {
        void setMibVarByGroupSuccess(Command command);
        void setMibVarByGroupFail();
    }

    /**
     * Sends one command addressed to a group id instead of a device. No cache is changed, so the
     * cached MIB values of the group's members keep their old values until they are fetched again.
     * Only "200" counts as success, and the same Command is passed back.
     */
    public void setMibVarByGroup(String groupId, String mibString, String varString, String valString, final SetMibVarByGroupCallback callback) {
        Log.i(TAG, "Longtooth call: SetMibVarByGroup");

        // create command
        final Command command = new Command();
        command.group = groupId;
        command.mib = mibString;
        command.var = varString;
        command.val = valString;
        mlongtoothManager.callService("SetMibVarByGroup", command.toXMLString(true), new LongtoothManager.LongtoothServiceResponseCallback() {
            @Override
            public void longtoothServiceResponseFinished(String responseString) {
                if( responseString.equals(Constant.LONGTOOTH_ERROR_MSG) || !responseString.equals("200")) {
                    Log.i(TAG, "Longtooth call: SetMibVarByGroup fail");
                    if (callback != null) {
                        callback.setMibVarByGroupFail();
                    }
                }
                else {
                    Log.i(TAG, "Longtooth call: SetMibVarByGroup success");
                    if (callback != null) {
                        callback.setMibVarByGroupSuccess(command);
                    }
                }
            }
        });
    }


    //获取当前登入的用户
    public interface GetUserCallback {
        void getUserCallbackSuccess(User user);
        void getUserCallbackFail();
    }

    /**
     * Asks the gateway for the current user. The error message and "500" fail straight away; any
     * other response must parse as XML, or failure is reported as well. For example, a "200" from
     * this service would go on to parsing and then fail as non-XML. The parsed User goes to the
     * callback and is not stored in mUser.
     */
    public void getUser(final GetUserCallback callback) {
        Log.i(TAG, "Longtooth call: GetUser");
        mlongtoothManager.callService("GetUser", "",new LongtoothManager.LongtoothServiceResponseCallback() {
            @Override
            public void longtoothServiceResponseFinished(String responseString) {
                if( responseString.equals(Constant.LONGTOOTH_ERROR_MSG) || responseString.equals("500")) {
                    Log.i(TAG, "Longtooth call: GetUser fail");
                    if (callback != null) {
                        callback.getUserCallbackFail();
                    }
                }
                else {
                    Document doc = parseXMLStr(responseString);
                    if(doc == null) {
                        Log.i(TAG, "Longtooth call: GetUser fail");
                        if (callback != null) {
                            callback.getUserCallbackFail();
                        }
                    }
                    else {
                        Log.i(TAG, "Longtooth call: GetUser success");
                        User user = User.createFrom(doc);
                        if (callback != null) {
                            callback.getUserCallbackSuccess(user);
                        }
                    }
                }
            }
        });
    }


    //新增使用者
    public interface AddUserCallback {
        void addUserCallbackSuccess();
        void addUserCallbackFail();
    }

    /**
     * Sends the user's XML to AddUser, and only "200" counts as success. Nothing is cached for
     * users, so getUsers always calls the gateway.
     */
    public void addUser(User user, final AddUserCallback callback) {
        Log.i(TAG, "Longtooth call: AddUser");
        mlongtoothManager.callService("AddUser", user.toXMLString(true), new LongtoothManager.LongtoothServiceResponseCallback() {
            @Override
            public void longtoothServiceResponseFinished(String responseString) {
                if(responseString.equals(Constant.LONGTOOTH_ERROR_MSG) || !responseString.equals("200")) {
                    Log.i(TAG, "Longtooth call: AddUser fail");
                    if (callback != null) {
                        callback.addUserCallbackFail();
                    }
                }
                else {
                    Log.i(TAG, "Longtooth call: AddUser success");
                    if (callback != null) {
                        callback.addUserCallbackSuccess();
                    }
                }
            }
        });
    }


    //获取使用者列表
    public interface GetUsersCallback {
        void getUsersSuccess(List<User> users);
        void getUsersFail();
    }

    /**
     * No cache and no flag: every call queries GetUsers, and the callback gets a new ArrayList
     * copy of the parsed list.
     */
    public void getUsers(final GetUsersCallback callback) {
        Log.i(TAG, "Longtooth call: GetUsers");
        mlongtoothManager.callService("GetUsers", "", new LongtoothManager.LongtoothServiceResponseCallback() {
            @Override
            public void longtoothServiceResponseFinished(String responseString) {
                if(responseString.equals(Constant.LONGTOOTH_ERROR_MSG)) {
                    Log.i(TAG, "Longtooth call: GetUsers fail");
                    if (callback != null) {
                        callback.getUsersFail();
                    }
                }
                else {
                    Log.i(TAG, "Longtooth call: GetUsers success");
                    List<User> users = User.createListFrom(parseXMLStr(responseString));

                    if (callback != null) {
                        callback.getUsersSuccess(new ArrayList(users));
                    }
                }
            }
        });
    }


    //更新使用者
    public interface SetUserCallback {
        void setUserSuccess();
        void setUserFail();
    }

    /**
     * Sends the user's XML to SetUser, and only "200" counts as success. mUser is not updated,
     * even when this user is the one stored there.
     */
    public void setUser(final User user, final SetUserCallback callback) {
        Log.i(TAG, "Longtooth call: SetUser");
        mlongtoothManager.callService("SetUser", user.toXMLString(true), new LongtoothManager.LongtoothServiceResponseCallback() {
            @Override
            public void longtoothServiceResponseFinished(String responseString) {
                if(responseString.equals(Constant.LONGTOOTH_ERROR_MSG) || !responseString.equals("200")) {
                    Log.i(TAG, "Longtooth call: SetUser fail");
                    if (callback != null) {
                        callback.setUserFail();
                    }
                }
                else {
                    Log.i(TAG, "Longtooth call: SetUser success");
                    if (callback != null) {
                        callback.setUserSuccess();
                    }
                }
            }
        });
    }



    //删除使用者
    public interface DeleteUserCallback {
        void deleteUserSuccess(User user);
        void deleteUserFail();
    }

    /**
     * Sends the full user XML, not just an id, to DeleteUser. Only "200" counts as success, and
     * the same User object is passed back.
     */
    public void deleteUser(final User user, final DeleteUserCallback callback) {
        Log.i(TAG, "Longtooth call: DeleteUser");
        mlongtoothManager.callService("DeleteUser", user.toXMLString(true), new LongtoothManager.LongtoothServiceResponseCallback() {
            @Override
            public void longtoothServiceResponseFinished(String responseString) {
                if(responseString.equals(Constant.LONGTOOTH_ERROR_MSG) || !responseString.equals("200")) {
                    Log.i(TAG, "Longtooth call: DeleteUser fail");
                    if (callback != null) {
                        callback.deleteUserFail();
                    }
                }
                else {
                    Log.i(TAG, "Longtooth call: DeleteUser success");
                    if (callback != null) {
                        callback.deleteUserSuccess(user);
                    }
                }
            }
        });
    }

    //获取Wifi列表
    public interface GetWifisCallback {
        void getWifisSuccess(List<Wifi> wifis);
        void getWifisFail();
    }

    /**
     * Like getUsers, this is uncached, and the callback gets a copy of the parsed list.
     */
    public void getWifis(final GetWifisCallback callback) {
        Log.i(TAG, "Longtooth call: GetWifis");
        mlongtoothManager.callService("GetWifis", "", new LongtoothManager.LongtoothServiceResponseCallback() {
            @Override
            public void longtoothServiceResponseFinished(String responseString) {
                if(responseString.equals(Constant.LONGTOOTH_ERROR_MSG)) {
                    Log.i(TAG, "Longtooth call: GetWifis fail");
                    if (callback != null) {
                        callback.getWifisFail();
                    }
                }
                else {
                    Log.i(TAG, "Longtooth call: GetWifis success");
                    List<Wifi> wifiLists = Wifi.createListFrom(parseXMLStr(responseString));

                    if (callback != null) {
                        callback.getWifisSuccess(new ArrayList(wifiLists));
                    }
                }
            }
        });
    }


    //设置Wifi
    public interface SetWifiCallback {
        void setWifiSuccess(Wifi wifi);
        void setWifiFail();
    }

    /**
     * Sends wifi.toXMLString(false) without a surrounding <command> element, unlike the room,
     * group, scene and alarm setters. Any non-error response counts as success, and the response
     * text is not used.
     */
    public void setWifi(final Wifi wifi, final SetWifiCallback callback) {
        Log.i(TAG, "Longtooth call: SetWifi");
        mlongtoothManager.callService("SetWifi", wifi.toXMLString(false), new LongtoothManager.LongtoothServiceResponseCallback() {
            @Override
            public void longtoothServiceResponseFinished(String responseString) {
                if(responseString.equals(Constant.LONGTOOTH_ERROR_MSG)) {
                    Log.i(TAG, "Longtooth call: SetWifi fail");
                    if (callback != null) {
                        callback.setWifiFail();
                    }
                }
                else {
                    Log.i(TAG, "Longtooth call: SetWifi success");
                    if (callback != null) {
                        callback.setWifiSuccess(wifi);
                    }
                }
            }
        });
    }


    /* send multiple mibvar commands in one request */
    public interface SetBatchMibVarCallback {
        void setBatchMibVarSuccess(ArrayList<Command> commands);

        void setBatchMibVarFail();
    }

    /**
     * Writes every command into the matching cached Devices first, then sends all commands in one
     * request. A command whose device is an empty string changes every cached device. Commands are
     * applied in list order. Example: [device "A", Mode "1"] followed by [device "", Mode "0"]
     * leaves every cached device, A included, with Mode "0". Only "200" counts as success, the
     * cache writes are not undone on failure, and the same list is passed back.
     */
    public void setBatchMibVar(ArrayList<Command> commands, final SetBatchMibVarCallback callback) {
        Log.i(TAG, "Longtooth call: SetBatchMibVar");

        /* request data send to longtooth service */
        String batchRequestString;

        /* updates caches; a command with an empty device applies to all cached devices */
        for (Command command : commands) {
            for (Device aDevice : _cachedDevices) {
                // command.device must not be null: for a device that does not match, the length()
                // call would throw NullPointerException.
                if(aDevice.id.equals(command.device) || command.device.length() == 0) {
                    aDevice.putMibVar(command.mib, command.var, command.val);
                }
            }
            // The same matching rule applies to every per-room list. Per-group lists are left
            // alone here; setBatchMibVarByGroup is the method that writes them.
            Iterator roomIdIterator = _cachedDevicesByRoom.keySet().iterator();
            while(roomIdIterator.hasNext()) {
                String roomId = (String) roomIdIterator.next();
                Iterator deviceIterator = _cachedDevicesByRoom.get(roomId).iterator();
                while (deviceIterator.hasNext()) {
                    Device aDevice = (Device) deviceIterator.next();
                    if (aDevice.id.equals(command.device) || command.device.length() == 0) {
                        aDevice.putMibVar(command.mib, command.var, command.val);
                    }
                }
            }
        }

        /* make request string */
        batchRequestString = "<command_collection>";
        // Each command's own XML, from toXMLString(true), is appended in list order. An empty list
        // still sends an empty <command_collection></command_collection>.
        for (Command aCommand : commands) {
            batchRequestString += aCommand.toXMLString(true);
        }
        batchRequestString += "</command_collection>";

        mlongtoothManager.callService(Constant.SERVICE_SET_BATCH_MIB_VAR, batchRequestString, new LongtoothManager.LongtoothServiceResponseCallback() {
            @Override
            public void longtoothServiceResponseFinished(String responseString) {
                if(responseString.equals(Constant.LONGTOOTH_ERROR_MSG) || !responseString.equals("200")) {
                    Log.i(TAG, "Longtooth call: SetBatchMibVar fail");
                    if (callback != null) {
                        callback.setBatchMibVarFail();
                    }
                }
                else {
                    Log.i(TAG, "Longtooth call: SetBatchMibVar success");
                    if (callback != null) {
                        callback.setBatchMibVarSuccess(commands);
                    }
                }
            }
        });
    }

    /**
     * Gets all alarm list
     */
    public interface GetAlarmsCallback {
        void getAlarmsSuccess(List<Alarm> alarms);
        void getAlarmsFail();
    }

    /**
     * Alarms are fetched through the GetExternalSceneTriggers service and cached the way rooms
     * are: a copy is handed out both from the cache and after a fetch. _dfGetAlarms is cleared
     * only after a non-error response.
     */
    public void getAlarms(final GetAlarmsCallback callback) {
        Log.i(TAG, "Longtooth call: GetAlarms(GetExternalSceneTriggers)");
        if(!_dfGetAlarms && _cachedAlarms != null) {
            Log.i(TAG, "Longtooth call: [cached] GetAlarms success");
            if(callback != null) {
                callback.getAlarmsSuccess(new ArrayList(_cachedAlarms));
            }
        }
        else {
            mlongtoothManager.callService("GetExternalSceneTriggers", "", new LongtoothManager.LongtoothServiceResponseCallback() {
                @Override
                public void longtoothServiceResponseFinished(String responseString) {
                    if(responseString.equals(Constant.LONGTOOTH_ERROR_MSG))
                    {
                        Log.i(TAG, "Longtooth call: GetAlarms(GetExternalSceneTriggers) fail");
                        if(callback != null) {
                            callback.getAlarmsFail();
                        }
                    }
                    else {
                        Log.i(TAG, "Longtooth call: GetAlarms(GetExternalSceneTriggers) success");

                        List<Alarm> alarmList = Alarm.createListFrom(parseXMLStr(responseString));
                        // cache it !
                        _dfGetAlarms = false;
                        _cachedAlarms = alarmList;

                        if(callback != null) {
                            callback.getAlarmsSuccess(new ArrayList(alarmList));
                        }
                    }
                }
            });
        }
    }

    /**
     * Sets one alarm
     */
    public interface SetAlarmCallback {
        void setAlarmSuccess(Alarm alarm);
        void setAlarmFail();
    }

    /**
     * Sends the alarm's XML inside <command> to the set-external-scene-trigger service. Any
     * non-error response counts as success and marks the alarm list stale. The response text is
     * not read, so a new alarm's id is not filled in here; a later getAlarms returns the gateway's
     * list.
     */
    public void setAlarm(final Alarm alarm, final SetAlarmCallback callback) {
        Log.i(TAG, "Longtooth call: SetAlarm(SetExternalSceneTrigger)");
        mlongtoothManager.callService(Constant.SERVICE_SET_EXTERNAL_SCENE_TRIGGER, "<command>" + alarm.toXMLString(false) + "</command>", new LongtoothManager.LongtoothServiceResponseCallback() {
            @Override
            public void longtoothServiceResponseFinished(String responseString) {
                if(responseString.equals(Constant.LONGTOOTH_ERROR_MSG)) {
                    Log.i(TAG, "Longtooth call: SetAlarm(SetExternalSceneTrigger) fail");
                    if(callback != null) {
                        callback.setAlarmFail();
                    }
                }
                else {
                    Log.i(TAG, "Longtooth call: SetAlarm(SetExternalSceneTrigger) success");
                    _dfGetAlarms = true;

                    if (callback != null) {
                        callback.setAlarmSuccess(alarm);
                    }
                }
            }
        });
    }

    public interface DeleteAlarmCallback {
        void deleteAlarmSuccess(Alarm alarm);
        void deleteAlarmFail();
    }

    /**
     * Deletes by alarm.id inside an <external_scene_trigger> element. Only "200" counts as
     * success, and success marks the alarm list stale.
     */
    public void deleteAlarm(final Alarm alarm, final DeleteAlarmCallback callback) {
        Log.i(TAG, "Longtooth call: DeleteAlarm(DeleteExternalSceneTrigger)");
        mlongtoothManager.callService(Constant.SERVICE_DELETE_EXTERNAL_SCENE_TRIGGER, "<command><external_scene_trigger>" + alarm.id + "</external_scene_trigger></command>", new LongtoothManager.LongtoothServiceResponseCallback() {
            @Override
            public void longtoothServiceResponseFinished(String responseString) {
                if(responseString.equals(Constant.LONGTOOTH_ERROR_MSG) || !responseString.equals("200")) {
                    Log.i(TAG, "Longtooth call: DeleteAlarm(DeleteExternalSceneTrigger) fail");
                    if(callback != null) {
                        callback.deleteAlarmFail();
                    }
                }
                else {
                    Log.i(TAG, "Longtooth call: DeleteAlarm(DeleteExternalSceneTrigger) success");
                    _dfGetAlarms = true;

                    if(callback != null) {
                        callback.deleteAlarmSuccess(alarm);
                    }
                }
            }
        });
    }

    //Longtooth call: AllowAddDevice to gateway.
    public interface AllowAddDeviceCallback {
        void allowAddDeviceSuccess();
        void allowAddDeviceFail();
    }

    /**
     * Sends the fixed payload "255" to AllowAddDevice, and only "200" counts as success. Nothing
     * local changes, including the grey list count.
     */
    public void allowAddDevice(final AllowAddDeviceCallback callback) {
        Log.i(TAG, "Longtooth call: AllowAddDevice");
        mlongtoothManager.callService("AllowAddDevice", "255", new LongtoothManager.LongtoothServiceResponseCallback() {
            @Override
            public void longtoothServiceResponseFinished(String responseString) {
                if(responseString.equals(Constant.LONGTOOTH_ERROR_MSG) || !responseString.equals("200")) {
                    Log.i(TAG, "Longtooth call: AllowAddDevice fail");
                    if (callback != null) {
                        callback.allowAddDeviceFail();
                    }
                }
                else {
                    Log.i(TAG, "Longtooth call: AllowAddDevice success");
                    if (callback != null) {
                        callback.allowAddDeviceSuccess();
                    }
                }
            }
        });
    }

    // Longtooth call: refreshCache to gateway.
    public interface RefreshCacheCallback {
        void refreshCacheSuccess();
        void refreshCacheFail();
    }

    /**
     * Sends RefreshCache with an empty payload, and only "200" counts as success. No local cache
     * or flag is touched.
     */
    public void refreshCache(final RefreshCacheCallback callback) {
        Log.i(TAG, "Longtooth call: RefreshCache");
        mlongtoothManager.callService("RefreshCache", "", new LongtoothManager.LongtoothServiceResponseCallback() {
            @Override
            public void longtoothServiceResponseFinished(String responseString) {
                if(responseString.equals(Constant.LONGTOOTH_ERROR_MSG) || !responseString.equals("200")) {
                    Log.i(TAG, "Longtooth call: RefreshCache fail");
                    if (callback != null) {
                        callback.refreshCacheFail();
                    }
                }
                else {
                    Log.i(TAG, "Longtooth call: RefreshCache success");
                    if (callback != null) {
                        callback.refreshCacheSuccess();
                    }
                }
            }
        });
    }

    // Longtooth call: SetTime to gateway.
    public interface SetTimeCallback {
        void setTimeSuccess();
        void setTimeFail();
    }

    /**
     * Sends the device's current local time as text, taken from Calendar.getInstance() in the
     * default time zone. Only "200" counts as success.
     */
    public void setTime(final SetTimeCallback callback) {
        Log.i(TAG, "Longtooth call: SetTime");
        Calendar cal = Calendar.getInstance();
        // Each %t conversion consumes its own argument, which is why cal is passed six times. The
        // result is a four-digit year followed by two-digit month, day, 24-hour hour, minute and
        // second, shaped YYYY.MM.DD-HH:MM:SS. String.format uses the default locale.
        String currentDate = String.format("%tY.%tm.%td-%tH:%tM:%tS", cal,cal,cal,cal,cal, cal);
        mlongtoothManager.callService("SetTime", currentDate, new LongtoothManager.LongtoothServiceResponseCallback() {
            @Override
            public void longtoothServiceResponseFinished(String responseString) {
                if(responseString.equals(Constant.LONGTOOTH_ERROR_MSG) || !responseString.equals("200")) {
                    Log.i(TAG, "Longtooth call: SetTime fail");
                    if (callback != null) {
                        callback.setTimeFail();
                    }
                }
                else {
                    Log.i(TAG, "Longtooth call: SetTime success");
                    if (callback != null) {
                        callback.setTimeSuccess();
                    }
                }
            }
        });

    }

    // Longtooth call: RefreshCache to gateway.
    public interface SetRefreshCacheCallback {
        void setRefreshCacheSuccess();
        void setRefreshCacheFail();
    }

    /**
     * Same request and success rule as refreshCache (the RefreshCache service, an empty payload,
     * only "200"), reported through a different callback interface and without the opening log
     * line.
     */
    public void setRefreshCache(final SetRefreshCacheCallback callback) {
        mlongtoothManager.callService("RefreshCache", "", new LongtoothManager.LongtoothServiceResponseCallback() {
            @Override
            public void longtoothServiceResponseFinished(String responseString) {
                if(responseString.equals(Constant.LONGTOOTH_ERROR_MSG) || !responseString.equals("200")) {
                    Log.i(TAG, "Longtooth call: RefreshCache fail");
                    if (callback != null) {
                        callback.setRefreshCacheFail();
                    }
                }
                else {
                    Log.i(TAG, "Longtooth call: RefreshCache success");
                    if (callback != null) {
                        callback.setRefreshCacheSuccess();
                    }
                }
            }
        });
    }

    /**
     * Gets program list.
     */
    public interface GetProgramsCallback {
        void getProgramsSuccess(List<Program> programs);

        void getProgramsFail();
    }

    /**
     * Cached the way rooms and alarms are: copies are handed out, and only a non-error GetPrograms
     * response clears _dfGetPrograms. setProgram, deleteProgram, requestUpdateCachedProgram and
     * logoutUser set it again.
     */
    public void getPrograms(final GetProgramsCallback callback) {
        Log.i(TAG, "Longtooth call: GetPrograms");
        if (!_dfGetPrograms  && _cachedPrograms != null) {
            Log.i(TAG, "Longtooth call: [cached] GetPrograms success");
            if (callback != null) {
                callback.getProgramsSuccess(new ArrayList(_cachedPrograms));
            }
        } else {
            mlongtoothManager.callService("GetPrograms", "", new LongtoothManager.LongtoothServiceResponseCallback() {
                public void longtoothServiceResponseFinished(String responseString) {
                    if (responseString.equals(Constant.LONGTOOTH_ERROR_MSG)) {
                        Log.i(TAG, "Longtooth call: GetPrograms fail");
                        if (callback != null) {
                            callback.getProgramsFail();
                        }
                    } else {
                        Log.i(TAG, "Longtooth call: GetPrograms success");
                        List<Program> programList = Program.createListFrom(parseXMLStr(responseString));
                        // cache it !
                        _dfGetPrograms = false;
                        _cachedPrograms = programList;

                        if (callback != null) {
                            callback.getProgramsSuccess(new ArrayList(programList));
                        }
                    }
                }
            });
        }
    }


    /**
     * Set(Add or Modify) A program
     */
    public interface SetProgramCallback {
        void setProgramSuccess(Program program);

        void setProgramFail();
    }

    /**
     * Used both to add and to change a program. Any non-error response counts as success and marks
     * the program list stale, and the same Program object is passed back without reading the
     * response.
     */
    public void setProgram(final Program program, final SetProgramCallback callback) {
        Log.i(TAG, "Longtooth call: SetProgram");
        mlongtoothManager.callService("SetProgram", "<command>" + program.toXMLString(false) + "</command>", new LongtoothManager.LongtoothServiceResponseCallback() {
            @Override
            public void longtoothServiceResponseFinished(String responseString) {
                if (responseString.equals(Constant.LONGTOOTH_ERROR_MSG)) {
                    Log.i(TAG, "Longtooth call: SetProgram fail");
                    if (callback != null) {
                        callback.setProgramFail();
                    }
                } else {
                    Log.i(TAG, "Longtooth call: SetProgram success");
                    _dfGetPrograms = true;

                    if (callback != null) {
                        callback.setProgramSuccess(program);
                    }
                }
            }
        });
    }


    /**
     * Deletes a program by its name
     */
    public interface DeleteProgramCallback {
        void deleteProgramSuccess(Program program);

        void deleteProgramFail();
    }

    public void deleteProgram(final Program program, final DeleteProgramCallback callback) {
        Log.i(TAG, "Longtooth call: DeleteProgram");
        // Programs are deleted by name, not by id. TextUtils.htmlEncode turns characters such as
        // <, >, & and quotes into entities, so "A&B" is sent as "A&amp;B". A null programName is
        // sent as the text "null" because of String.valueOf. Only "200" counts as success.
        mlongtoothManager.callService("DeleteProgram", "<program><name>" + TextUtils.htmlEncode(String.valueOf(program.programName)) + "</name></program>", new LongtoothManager.LongtoothServiceResponseCallback() {
            @Override
            public void longtoothServiceResponseFinished(String responseString) {
                if (responseString.equals(Constant.LONGTOOTH_ERROR_MSG) || !responseString.equals("200")) {
                    Log.i(TAG, "Longtooth call: DeleteProgram fail");
                    if (callback != null) {
                        callback.deleteProgramFail();
                    }
                } else {
                    Log.i(TAG, "Longtooth call: DeleteProgram success");
                    _dfGetPrograms = true;
                    if (callback != null) {
                        callback.deleteProgramSuccess(program);
                    }
                }
            }
        });
    }

    /**
     * Update cache of one device.
     */
    public interface GetUpdateSingleDeviceCacheCallback {
        void getUpdateSingleDeviceCacheCallbackSuccess(Device device);

        void getUpdateSingleDeviceCacheCallbackFail();
    }

    /**
     * Requests one device's data by id. The error message fails at once, and any other response
     * must parse as XML or failure is reported. Unlike getUpdateDeviceCache, no list is replaced
     * here.
     */
    public void getUpdateSingleDeviceCache(String deviceId, final GetUpdateSingleDeviceCacheCallback callback) {
        Log.i(TAG, "Longtooth call: GetUpdateSingleDeviceCache");

        mlongtoothManager.callService("GetUpdateSingleDeviceCache", "<command><device>" + deviceId + "</device></command>", new LongtoothManager.LongtoothServiceResponseCallback() {
            @Override
            public void longtoothServiceResponseFinished(String responseString) {
                if (responseString.equals(Constant.LONGTOOTH_ERROR_MSG)) {
                    Log.i(TAG, "Longtooth call: GetUpdateSingleDeviceCache fail");
                    if (callback != null) {
                        callback.getUpdateSingleDeviceCacheCallbackFail();
                    }
                } else {
                    Log.i(TAG, "Longtooth call: GetUpdateSingleDeviceCache success");

                    Document document = parseXMLStr(responseString);
                    // A response that is not well-formed XML fails. The device is built from the
                    // document's first child node, and it is handed to the callback without being
                    // stored in any cache.
                    if (document == null) {
                        if (callback != null) {
                            callback.getUpdateSingleDeviceCacheCallbackFail();
                        }
                        return;
                    }
                    // For a document with nothing before its root element, getFirstChild() returns
                    // that root element. A leading comment or processing instruction would be
                    // returned instead.
                    Device updatedDevice = Device.createFrom(document.getFirstChild());

                    if (callback != null) {
                        callback.getUpdateSingleDeviceCacheCallbackSuccess(updatedDevice);
                    }
                }
            }
        });
    }


    /**
     * Sends a batch of commands addressed to groups; the cached devices of each addressed group are updated too
     */
    public interface SetBatchMibVarByGroupCallback {
        void setBatchMibVarByGroupSuccess(ArrayList<Command> commands);

        void setBatchMibVarByGroupFail();
    }

    /**
     * Writes to the caches first, then sends all commands as one <command_collection> to
     * SetBatchMibVarByGroup. Each command updates cached Devices whose id equals its device, and
     * every device in the per-group list whose key equals its group. Per-room lists are not
     * touched, and an empty device matches only a cached device whose own id is empty. Example: a
     * command with group "5" and a null device updates every Device cached under "5" and nothing
     * in _cachedDevices.
     */
    public void setBatchMibVarByGroup(ArrayList<Command> commands, final SetBatchMibVarByGroupCallback callback) {
        Log.i(TAG, "Longtooth call: SetBatchMibVar");

        /* update caches */
        for (Command command : commands) {
            for (Device aDevice : _cachedDevices) {
                if (aDevice.id.equals(command.device)) {
                    aDevice.putMibVar(command.mib, command.var, command.val);
                }
            }

            Iterator groupIdIterator = _cachedDevicesByGroup.keySet().iterator();
            while (groupIdIterator.hasNext()) {
                String groupId = (String) groupIdIterator.next();

                // Devices are matched by list membership only, so every member of the group gets
                // the value, whatever its cached id.
                if(groupId.equals(command.group)) {
                    Iterator deviceIterator = _cachedDevicesByGroup.get(groupId).iterator();
                    while (deviceIterator.hasNext()) {
                        Device aDevice = (Device) deviceIterator.next();
                        aDevice.putMibVar(command.mib, command.var, command.val);
                    }
                }
            }
        }

        /* make request string */
        String batchRequestString = "<command_collection>";
        // Commands are serialized in list order after the cache writes. The local changes stay in
        // place if the gateway reports failure.
        for (Command command : commands) {
            batchRequestString += command.toXMLString(true);
        }
        batchRequestString += "</command_collection>";

        mlongtoothManager.callService("SetBatchMibVarByGroup", batchRequestString, new LongtoothManager.LongtoothServiceResponseCallback() {
            @Override
            public void longtoothServiceResponseFinished(String responseString) {

                // Only "200" counts as success, and the same command list that was passed in goes
                // to the success callback.
                if(responseString.equals(Constant.LONGTOOTH_ERROR_MSG) || !responseString.equals("200")) {
                    Log.i(TAG, "Longtooth call: SetBatchMibVarByGroup fail");
                    if (callback != null) {
                        callback.setBatchMibVarByGroupFail();
                    }
                }
                else {
                    Log.i(TAG, "Longtooth call: SetBatchMibVarByGroup success");
                    if (callback != null) {
                        callback.setBatchMibVarByGroupSuccess(commands);
                    }

                }
            }
        });
    }

    /**
     * Callback for connectWithId: success when the Longtooth connection is made, failure when the
     * manager reports that it is waiting on a first registration.
     */
    public interface connectWithIdCallback {
        void connectWithIdFail();

        void connectWithIdSuccess();
    }
}
