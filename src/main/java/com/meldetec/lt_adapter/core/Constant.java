/*
 * Holds shared string constants: names for setting and deleting groups, rooms, MIB variables,
 * scenes and external scene triggers, plus the marker text LongtoothManager hands to response
 * callbacks in place of a real reply.
 */
package com.meldetec.lt_adapter.core;

public class Constant {

    public static String SERVICE_SET_GROUP = "SetGroup";
    public static String SERVICE_DELETE_GROUP = "DeleteGroup";
    public static String SERVICE_SET_ROOM = "SetRoom";
    public static String SERVICE_DELETE_ROOM = "DeleteRoom";

    public static String SERVICE_SET_MIB_VAR = "SetMibVar";
    public static String SERVICE_SET_BATCH_MIB_VAR = "SetBatchMibVar";
    public static String SERVICE_GET_UPDATE_DEVICE_CACHE = "GetUpdateDeviceCache";

    public static String SERVICE_SET_EXTERNAL_SCENE_TRIGGERS = "SetExternalSceneTriggers";
    public static String SERVICE_SET_EXTERNAL_SCENE_TRIGGER = "SetExternalSceneTrigger";
    public static String SERVICE_DELETE_EXTERNAL_SCENE_TRIGGER = "DeleteExternalSceneTrigger";

    public static String SERVICE_SET_SCENE = "SetScene";
    public static String SERVICE_DELETE_SCENE = "DeleteScene";

    /**
     * Passed to the response callback when a request cannot be sent, when an error event arrives
     * or when the reply body is empty, so callers compare against it to detect failure.
     */
    public static String LONGTOOTH_ERROR_MSG = "<error></error>";
}
