/*
 * Wraps the LongTooth library as a process-wide singleton that talks to one peer id, otherId. A
 * ConnectionAsyncTask starts the library in the background, and handleEvent tracks the started and
 * activated events that follow. callService wraps each request in a Runnable that sends the
 * parameter inline or through a tunnel. Its response handler reads the reply to the end and passes
 * the text, or the error marker, to the caller's callback. Requests made before the library is
 * ready wait in serviceCalls until an event or an 8-second timer drains them onto mHandler.
 * Incoming NotifyChanges requests are forwarded to DeviceManager and answered with "200".
 */
package com.meldetec.lt_adapter.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import xpod.longtooth.LongTooth;
import xpod.longtooth.LongToothAttachment;
import xpod.longtooth.LongToothEventHandler;
import xpod.longtooth.LongToothServiceRequestHandler;
import xpod.longtooth.LongToothServiceResponseHandler;
import xpod.longtooth.LongToothTunnel;

public class LongtoothManager implements LongToothEventHandler {
    final static String TAG = "LongtoothManager";
    /**
     * Created lazily by either sharedInstance overload; the constructor reads appContext, so
     * appContext must be set before the first creation.
     */
    private static LongtoothManager instance = null;
    /**
     * Used for the preferences store and passed to LongTooth.start; set by sharedInstance(Context)
     * or assigned directly.
     */
    public static Context appContext;

    /**
     * Key for this device's own id, saved on activation; when it is absent at the started event,
     * the run counts as a first registration.
     */
    private static final String MY_LTID = "my_ltid";
    /**
     * Key for the last peer id passed to connectWithId, restored into otherId by the constructor.
     */
    private static final String LAST_LTID = "last_ltid";

    private SharedPreferences storage;
    /**
     * Set only by the started event; reset clears isActivited but leaves this true.
     */
    private boolean isStarted;
    private boolean isActivited;
    /**
     * Once true, losing activation (for example after reset) makes callService queue calls and
     * start a new connection instead of sending.
     */
    private boolean isEverActivated;
    private boolean isUsable;
    /**
     * True when the started event finds no stored own id, so readiness waits for the activated
     * event instead of the started one.
     */
    private boolean isFirstRegister;
    /**
     * Peer id that every request targets, with a fixed default when nothing was stored.
     */
    public String otherId = "";

    /**
     * longtoothConnected reports readiness; longtoothFirstRegisterWaiting reports that the library
     * has started but a first registration has not yet been activated.
     */
    public static interface LongtoothConnectedCallback {
        public void longtoothConnected();

        public void longtoothFirstRegisterWaiting();
    }

    /**
     * The system properties are set at construction, so they are in place before any
     * ConnectionAsyncTask calls LongTooth.start.
     */
    protected LongtoothManager() {
        storage = appContext.getSharedPreferences("longtooth_manager", Context.MODE_PRIVATE);
        isStarted = false;
        isActivited = false;
        isEverActivated = false;
        isUsable = false;
        isFirstRegister = false;
        otherId = storage.getString(LAST_LTID, "1.1.1.1.2");

        // indicate log4j config path for longtooth
        System.getProperties().setProperty("log4j.configurationFile", "config/log.xml");
        // set thread pool amount
        System.setProperty("longtooth.thread.pool", "100");
    }

    /**
     * Returns null and creates nothing while appContext is unset, so callers must null-check or
     * call sharedInstance(Context) first.
     */
    public static LongtoothManager sharedInstance() {
        if (appContext == null) {
            Log.e(TAG, "App context must be set before using this class");
            return null;
        }
        if (instance == null) {
            instance = new LongtoothManager();
        }
        return instance;
    }

    /**
     * Overwrites appContext on every call, but an existing instance keeps the preferences store it
     * opened with its first context.
     */
    public static LongtoothManager sharedInstance(Context context) {
        appContext = context;
        if (instance == null) {
            instance = new LongtoothManager();
        }
        return instance;
    }

    /**
     * Clears only the activation flag; because isStarted stays true, later calls take the
     * reconnect path in callService when isEverActivated is set.
     */
    public void reset() {
        isActivited = false;
        LongTooth.reset();
    }

    /**
     * Stored only when connectWithId has to start the library; handleEvent invokes it on the
     * started event for a known device or on the activated event after a first registration.
     */
    LongtoothConnectedCallback connectionCallback;

    public void connectWithId(String otherID, LongtoothConnectedCallback cb) {

        // A null or empty id is only logged: nothing is saved and cb is never called.
        if (otherID == null || otherID.length() == 0) {
            Log.e(TAG, "[error] connectWithId: empty longtooth id");
            return;
        }
        otherId = otherID;
        SharedPreferences.Editor editor = storage.edit();
        editor.putString(LAST_LTID, otherId);
        editor.commit();
        // Until the started event arrives, every call here launches another task, and the latest
        // cb replaces any earlier one.
        if (!isStarted) {
            connectionCallback = cb;
            new ConnectionAsyncTask().execute();
        } else {
            if (isFirstRegister && !isActivited) {
                cb.longtoothFirstRegisterWaiting();
            } else {
                cb.longtoothConnected();
            }

        }
    }

    /**
     * Requests held back until the library is ready, run in arrival order by longtoothCallDequeue.
     */
    List<Runnable> serviceCalls = Collections.synchronizedList(new ArrayList<>());
    /**
     * Bound to the Looper of the thread that constructs the manager, so queued and immediate
     * requests run on that thread.
     */
    Handler mHandler = new Handler();

    /**
     * Sends param to service serviceName on otherId and reports the reply text or the error marker
     * to cb. Depending on the connection state, the request runs now, waits in the queue or fails
     * at once.
     */
    public void callService(final String serviceName, final String param, final LongtoothServiceResponseCallback cb) {
        final Runnable longToothCall = new Runnable() {
            @Override
            public void run() {
                LongToothServiceResponseHandler handler = new LongToothServiceResponseHandler() {
                    @Override
                    public void handleServiceResponse(LongToothTunnel tunnel, String service, String methodName, int dataLength, byte[] arg, LongToothAttachment a) {
                        isUsable = true;
                        Log.i(TAG, "Service response: " + serviceName);
                        ByteArrayOutputStream data = new ByteArrayOutputStream();
                        // Reads the reply in chunks of up to 16000 bytes until receive returns a
                        // negative value; reads that return zero bytes simply loop again.
                        byte[] bytes = new byte[16000];
                        int bytesReceived = 0;

                        while (bytesReceived > -1) {
                            bytesReceived = tunnel.receive(bytes, 0, bytes.length);
                            Log.i(TAG, "Service response receive: " + bytesReceived + " bytes");
                            if (bytesReceived > 0) {
                                data.write(bytes, 0, bytesReceived);
                            }
                        }

                        BufferedReader inputReader = null;
                        StringBuilder dataVal = new StringBuilder();
                        try {
                            // Decodes with the platform default charset, and readLine drops line
                            // breaks, so a reply "<a>\n<b>" becomes "<a><b>". Decoding exceptions
                            // are swallowed, leaving whatever was appended so far.
                            inputReader = new BufferedReader(new InputStreamReader(
                                    new ByteArrayInputStream(data.toByteArray())));

                            String inline = "";
                            while (true) {
                                if (inline == null) {
                                    break;
                                }

                                dataVal.append(inline);
                                inline = inputReader.readLine();
                            }
                        } catch (Exception e) {
                        }

                        // An empty reply body is reported as the error marker rather than as an
                        // empty string.
                        if (dataVal.length() == 0) {

                            cb.longtoothServiceResponseFinished(Constant.LONGTOOTH_ERROR_MSG);

                        } else {

                            cb.longtoothServiceResponseFinished(dataVal.toString());
                        }
                    }
                };

                try {
                    // The limit counts characters, while the bytes sent come from getBytes in the
                    // default charset. A null param throws here, and the catch answers it with the
                    // error marker.
                    if (param.length() <= 1024) {
                        // cb travels as the request attachment, which is how handleEvent can reach
                        // it on error events 163843 and 163844.
                        LongTooth.request(otherId, serviceName, 0,
                                param.getBytes(), 0, param.getBytes().length, cb, handler);
                    } else {
                        // large payloads are streamed through a tunnel
                        LongToothTunnel tunnel = LongTooth.request(otherId, serviceName,
                                1, null, 0, 0, cb, handler);
                        // Repeats send until every byte is out or send returns a negative value.
                        // For example, 3000 bytes sent 1024 at a time moves offset to 1024, then
                        // 2048, then 3000 and stops.
                        byte[] data = param.getBytes();
                        int bytesToSend = data.length;
                        int offset = 0;
                        int bytesSent = 0;
                        while (true) {
                            if (offset >= bytesToSend || bytesSent <= -1) {
                                break;
                            }
                            bytesSent = tunnel.send(data, offset, bytesToSend - offset);
                            if (bytesSent > 0) {
                                offset += bytesSent;
                            }
                        }
                        // A final send with length -1 always follows the data loop, whether or not
                        // all bytes went out.
                        tunnel.send(null, 0, -1);

                    }
                } catch (Exception e) {
                    // A call that could not be sent is answered with the error message.
                    if (cb != null) {
                        cb.longtoothServiceResponseFinished(Constant.LONGTOOTH_ERROR_MSG);
                    }
                }
            }
        };

        // Queues when the library has not started, or when it was activated once and is no longer
        // active. Only the call that finds the queue empty launches a connection task. Each queued
        // call also arms its own 8000 ms timer, which marks the manager activated and drains the
        // queue even if no event arrives.
        if (!isStarted || (isEverActivated && !isActivited)) {
            if (serviceCalls.size() == 0) {
                new ConnectionAsyncTask().execute();
            }
            serviceCalls.add(longToothCall);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isActivited = true;
                    longtoothCallDequeue();
                }
            }, 8000);

        } else if (!isActivited && isFirstRegister) {
            if (cb != null) {
                cb.longtoothServiceResponseFinished(Constant.LONGTOOTH_ERROR_MSG);
            }
        } else {
            mHandler.post(longToothCall);
        }
    }


    /**
     * Posts a drain instead of running it inline, so calls queued before the drain runs are
     * included. Each runnable is re-posted in FIFO order, and an empty queue makes it a no-op.
     */
    public void longtoothCallDequeue() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                while (serviceCalls.size() > 0) {
                    mHandler.post(serviceCalls.remove(0));
                }
            }
        });
    }

    @Override
    public void handleEvent(int type, String group, String code, byte[] arg, LongToothAttachment a) {
        Log.i(TAG, "Longtooth event code: " + Integer.toHexString(type));
        switch (type) {
            // Registers the NotifyChanges handler, then branches on whether an own id is stored. A
            // known device is ready now, so it notifies and drains the queue. A first registration
            // waits for the activated event.
            case 131073: { // started
                isStarted = true;
                // for receiving notification asynchronously
                LongTooth.addService("NotifyChanges", new ServiceNotifyChanges());

                final String ltId = storage.getString(MY_LTID, "");
                if (ltId.length() == 0) {
                    isFirstRegister = true;
                    Log.e(TAG, "first register");

                } else {

                    Log.e(TAG, "LongtoothID: [started]" + ltId);

                    if (connectionCallback != null) {
                        connectionCallback.longtoothConnected();
                    }
                    longtoothCallDequeue();
                }
                break;
            }

            // Saves the id the library now reports, so later starts skip first registration, then
            // notifies only first-registration callers and drains the queue.
            case 131074: { // activated
                isActivited = true;
                isEverActivated = true;
                String ltId = LongTooth.getId();
                Log.e(TAG, "LongtoothID: [activited]" + ltId);
                SharedPreferences.Editor editor = storage.edit();
                editor.putString(MY_LTID, ltId);
                editor.commit();
                if (isFirstRegister && connectionCallback != null) {
                    connectionCallback.longtoothConnected();
                }
                longtoothCallDequeue();
                break;
            }
            // The attachment here is the callback that callService passed to LongTooth.request, so
            // the pending caller receives the error marker.
            case 163843:
            case 163844: {
                Log.e(TAG, "Longtooth is alive but some errors (" + Integer.toHexString(type) + ") occur");
                if (a != null) {
                    ((LongtoothServiceResponseCallback) a).longtoothServiceResponseFinished(Constant.LONGTOOTH_ERROR_MSG);
                }
                break;
            }
        }
    }

    /**
     * Handles incoming NotifyChanges requests on mHandler. A non-null argument is decoded as
     * UTF-8, forwarded to DeviceManager when non-empty, and answered with the three bytes "200". A
     * request with a null argument gets no response.
     */
    private class ServiceNotifyChanges implements LongToothServiceRequestHandler {
        public void handleServiceRequest(final LongToothTunnel tunnel, String serviceName, final String methodName, final int length, final byte[] arg) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (arg != null) {

                        String cmd = null;
                        try {
                            cmd = new String(arg, "utf8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        if (!TextUtils.isEmpty(cmd)) {
                            DeviceManager.sharedInstance().notifyFromGateway(cmd);
                        }
                        try {
                            LongTooth.respond(tunnel, 0, "200".getBytes("utf8"), 0, 3, null);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        }
    }

    /**
     * Runs LongTooth.start off the main thread with this manager as event handler, so the outcome
     * arrives through handleEvent. Nothing starts when appContext is null, and the returned string
     * is not used.
     */
    private class ConnectionAsyncTask extends AsyncTask<Runnable, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Runnable... params) {
            if (appContext != null) {
                try {
                    LongTooth.start(appContext, 888, 6,
                            "LONGTOOTH_APP_KEY_PLACEHOLDER",
                            LongtoothManager.this);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Implements LongToothAttachment so a callback can be passed as the request attachment and
     * cast back in handleEvent. Subclasses supply longtoothServiceResponseFinished, which receives
     * either the reply text or the error marker.
     */
    public static abstract class LongtoothServiceResponseCallback implements LongToothAttachment {
        public Object handleAttachment(Object... args) {
            return null;
        }

        public abstract void longtoothServiceResponseFinished(String d);
    }
}
