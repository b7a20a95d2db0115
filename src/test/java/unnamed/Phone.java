package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

/**
 * Test harness: runs the client (main.MainMIDlet) once per JVM in MicroEmulator, under the
 * emulator's own class loader so that jar resources load as on a phone, against the stand-in
 * server started in-process on a free port. Client classes are reached through that loader.
 */
final class Phone {
    private static ClassLoader loader;
    private static DisplayAccess display;

    private Phone() {
    }

    static synchronized void start() throws Exception {
        if (loader != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        ServerSocket free = new ServerSocket(0);
        final int port = free.getLocalPort();
        free.close();
        standInPort = port;
        Thread server = new Thread(new Runnable() {
            public void run() {
                try {
                    // the stand-in is in the default package, out of reach of a named one but by reflection;
                    // no online reward comes due during the run, whose popup would take a test's keys at any time
                    Class.forName("StandInServer").getMethod("main", String[].class).invoke(null, (Object) new String[] {String.valueOf(port), "--reward-minutes=600"});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        server.setDaemon(true);
        server.start();
        for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(50)) {
            try {
                new Socket("127.0.0.1", port).close();
                break;
            } catch (Exception notYet) {
                if (System.currentTimeMillis() > end) {
                    throw notYet;
                }
            }
        }
        String jad = new String(Files.readAllBytes(new File("src/main/jad/client.jad").toPath()), "UTF-8");
        File file = File.createTempFile("client", ".jad");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        out.write(jad.replace("127.0.0.1:8765", "127.0.0.1:" + port).getBytes("UTF-8"));
        out.close();
        quietLog();
        Headless.main(new String[] {"--rms", "memory", "--resizableDevice", "240", "320",
                "--appclasspath", "target/classes", "main.MainMIDlet", "--propertiesjad", file.getPath()});
        quietLog();
        for (long end = System.currentTimeMillis() + 10000; MIDletBridge.getCurrentMIDlet() == null; Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("the MIDlet did not start");
            }
        }
        loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** The emulator's log without its class-loading chatter: warnings and errors (the client's stack traces) only. */
    private static void quietLog() {
        Logger.removeAllAppenders();
        Logger.addAppender(new LoggerAppender() {
            public void append(LoggingEvent event) {
                if (event.getThrowable() != null) {
                    event.getThrowable().printStackTrace();
                } else if (event.getLevel() >= LoggingEvent.WARN && !event.getMessage().startsWith("Loading MIDlet class")) {
                    System.err.println(event.getMessage());
                }
            }
        });
    }

    // ===== the client's classes, through the MIDlet's loader =====

    static Class<?> type(String name) throws Exception {
        return Class.forName(name.indexOf('.') < 0 ? "unnamed." + name : name, true, loader);
    }

    static Object get(String type, String field) throws Exception {
        Field f = type(type).getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    /** Calls the static method of that name whose parameters take the arguments (boxed primitives for primitives). */
    static Object call(String type, String method, Object... args) throws Exception {
        for (Class<?> c = type(type); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(method) && fits(m.getParameterTypes(), args)) {
                    m.setAccessible(true);
                    // a method handle, not Method.invoke: after a few calls the latter defines an
                    // accessor class through the target's loader, which the emulator's loader refuses
                    try {
                        return MethodHandles.lookup().unreflect(m).invokeWithArguments(args);
                    } catch (Exception | Error e) {
                        throw e;
                    } catch (Throwable t) {
                        throw new IllegalStateException(t);
                    }
                }
            }
        }
        throw new NoSuchMethodException(type + "." + method);
    }

    private static boolean fits(Class<?>[] params, Object[] args) {
        if (params.length != args.length) {
            return false;
        }
        for (int i = 0; i < params.length; i++) {
            Class<?> p = params[i];
            Object a = args[i];
            if (p.isPrimitive()) {
                String want = p == int.class ? "Integer" : p == char.class ? "Character"
                        : Character.toUpperCase(p.getName().charAt(0)) + p.getName().substring(1);
                if (a == null || !a.getClass().getSimpleName().equals(want)) {
                    return false;
                }
            } else if (a != null && !p.isInstance(a)) {
                return false;
            }
        }
        return true;
    }

    /** The port of the stand-in start() runs in this JVM. */
    static int standInPort;

    /**
     * Ends the client as the phone ends an application and starts it again (new class loader, so
     * fresh statics; the same record store), its JAD pointing at the stand-in on the port, with the
     * extra JAD lines. Not entered afterwards.
     */
    static void restart(int port, String... jadLines) throws Exception {
        restart(port, false, jadLines);
    }

    /** restart(), on a brand-new phone when newPhone is set: its record store is emptied before the start. */
    static synchronized void restart(int port, boolean newPhone, String... jadLines) throws Exception {
        Object old = MIDletBridge.getCurrentMIDlet();
        StringBuilder jad = new StringBuilder(new String(Files.readAllBytes(new File("src/main/jad/client.jad").toPath()), "UTF-8")
                .replace("127.0.0.1:8765", "127.0.0.1:" + port));
        for (String line : jadLines) {
            jad.append(line).append('\n');
        }
        File file = File.createTempFile("client", ".jad");
        file.deleteOnExit();
        Files.write(file.toPath(), jad.toString().getBytes("UTF-8"));
        Field instance = Common.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Common common = (Common) instance.get(null);
        Field properties = Common.class.getDeclaredField("propertiesJad");
        properties.setAccessible(true);
        properties.set(common, file.toURI().toURL().toString());
        // the old MIDlet is destroyed and its frame loop has ended (it ends the application)
        // before the new one starts
        MIDletBridge.getMIDletAccess().destroyApp(true);
        for (long end = System.currentTimeMillis() + 10000; loopRuns(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("the frame loop did not stop");
            }
        }
        if (newPhone) {
            MIDletBridge.getRecordStoreManager().deleteStores();
        }
        common.initMIDlet(true);
        for (long end = System.currentTimeMillis() + 10000; MIDletBridge.getCurrentMIDlet() == old; Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("the MIDlet did not start again");
            }
        }
        loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        entered = false;
    }

    /** True while the client's frame loop runs (the game has not ended). */
    static boolean loopRuns() {
        return loopStack() != null;
    }

    /** The stack of the client's frame loop thread, null when none runs. */
    private static StackTraceElement[] loopStack() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals("main.MainCanvas") && frame.getMethodName().equals("run")) {
                    return stack;
                }
            }
        }
        return null;
    }

    /** Set once the client has logged in a role and entered the game (ClientJobsTest's login job). */
    static boolean entered;

    /** Brings the client into the game for tests of in-game jobs: the login job, once a JVM. */
    static synchronized void inGame() throws Exception {
        if (!entered) {
            new ClientJobsTest().b_newPlayerRegistersLogsInCreatesARoleInACountryAndEntersTheGame();
        }
    }

    static int state() throws Exception {
        return ((Number) get("GameStateMachine", "state")).intValue();
    }

    // ===== the user's hands =====

    /**
     * Presses and releases the key of a game action (Canvas.FIRE, UP, DOWN, LEFT, RIGHT), then
     * waits until the game has taken the press: frames can be slow while images download.
     */
    static void key(int action) throws Exception {
        int code = ((Canvas) display.getCurrent()).getKeyCode(action);
        // the canvas's KEY_* bit of the action (main.MainCanvas)
        final int bit = action == Canvas.FIRE ? 65536 : action == Canvas.UP ? 1 : action == Canvas.DOWN ? 2
                : action == Canvas.LEFT ? 4 : 8;
        display.keyPressed(code);
        Thread.sleep(60);
        display.keyReleased(code);
        waitFor(20000, () -> (((Number) get("main.MainCanvas", "keyPressedBits")).intValue() & bit) == 0
                && (((Number) get("Input", "pressedKeys")).intValue() & bit) == 0);
        pressShown();
    }

    /**
     * Once a key is taken: waits for the frame that took it to end and for the press it may have
     * started (Painter's press feedback) to fire, as a user sees it before the next key. Keys pressed
     * while a press shows are dropped when it fires.
     */
    static void pressShown() throws Exception {
        int frame = ((Number) get("main.MainCanvas", "frames")).intValue();
        waitFor(20000, () -> {
            int frames = ((Number) get("main.MainCanvas", "frames")).intValue();
            return frames > frame && (((Number) get("Painter", "press")).intValue() == 0
                    || frames - ((Number) get("Painter", "pressFrame")).intValue() > 1);
        });
        Thread.sleep(50);
    }

    /** Moves the focus of a button group (ChatModule) to the button with DOWN / UP and activates it with FIRE. */
    static void choose(String group, String button) throws Exception {
        int index = -1;
        int count = ((Number) call("ChatModule", "getButtonCount", group)).intValue();
        for (int i = 0; i < count; i++) {
            if (button.equals(call("ChatModule", "getButtonName", group, Integer.valueOf(i)))) {
                index = i;
            }
        }
        if (index < 0) {
            throw new AssertionError("no button " + button + " in " + group);
        }
        for (int i = 0; i < 30; i++) {
            int at = ((Number) call("ChatModule", "getSelected", group)).intValue();
            if (at == index) {
                key(Canvas.FIRE);
                return;
            }
            key(at < index ? Canvas.DOWN : Canvas.UP);
        }
        throw new AssertionError(button + " of " + group + " cannot be focused");
    }

    /** Touches the canvas at (x, y) for a few frames and lifts the finger. */
    static void tap(int x, int y) throws Exception {
        tap(x, y, () -> false, 150);
    }

    /**
     * Touches the canvas at (x, y) and lifts the finger as soon as the game has taken the touch (the
     * check holds), at the latest after the time: the canvas keeps a touch until it is lifted, and
     * a screen the touch opens would take it again.
     */
    static void tap(int x, int y, Check taken, long millis) throws Exception {
        display.pointerPressed(x, y);
        // the press reaches the canvas through the emulator's event queue
        waitFor(1000, () -> ((Number) get("main.MainCanvas", "touchState")).intValue() != 0);
        waitFor(millis, taken);
        display.pointerReleased(x, y);
        pressShown();
    }

    /**
     * Presses and releases a soft key (the left or the right one) once no frame waits on a picture
     * download (such a frame drops the keys pressed meanwhile), then waits until the press has reached
     * the canvas (after a slow frame) and the game has taken it.
     */
    static void softKey(boolean left) throws Exception {
        settle();
        int code = ((Number) get("main.MainCanvas", left ? "softKeyLeft" : "softKeyRight")).intValue();
        int bit = left ? 131072 : 262144;
        Object before = get("main.MainCanvas", "lastKeyTime");
        display.keyPressed(code);
        Thread.sleep(60);
        display.keyReleased(code);
        waitFor(20000, () -> !before.equals(get("main.MainCanvas", "lastKeyTime"))
                && (((Number) get("main.MainCanvas", "keyPressedBits")).intValue() & bit) == 0
                && (((Number) get("Input", "pressedKeys")).intValue() & bit) == 0);
        pressShown();
    }

    /**
     * Presses a soft key, then FIRE while the button the key jumps to shows its press (Painter's
     * press feedback), as a user who presses FIRE on that button at once. The press is looked at
     * while holding the lock the frame loop takes for each paint (the emulator's serviceRepaints),
     * so at most the frame under way passes before the FIRE reaches the canvas: seen fresh (two
     * frames or more to show), the press is still showing then.
     */
    static void softKeyThenFire(boolean left) throws Exception {
        settle();
        int code = ((Number) get("main.MainCanvas", left ? "softKeyLeft" : "softKeyRight")).intValue();
        int bit = left ? 131072 : 262144;
        Canvas canvas = (Canvas) display.getCurrent();
        int fire = canvas.getKeyCode(Canvas.FIRE);
        Method pressed = Canvas.class.getDeclaredMethod("keyPressed", int.class);
        Method released = Canvas.class.getDeclaredMethod("keyReleased", int.class);
        pressed.setAccessible(true);
        released.setAccessible(true);
        Object lock = paintLock();
        display.keyPressed(code);
        for (long end = System.currentTimeMillis() + 20000; ; Thread.sleep(1)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the soft key showed no press");
            }
            synchronized (lock) {
                if ((((Number) get("main.MainCanvas", "keyPressedBits")).intValue() & bit) == 0
                        && (((Number) get("Input", "pressedKeys")).intValue() & bit) == 0
                        && ((Number) get("Painter", "press")).intValue() == 1
                        && ((Number) get("Painter", "pressFrames")).intValue() >= 2) {
                    pressed.invoke(canvas, fire);
                    released.invoke(canvas, fire);
                    break;
                }
            }
        }
        display.keyReleased(code);
    }

    /** The lock the frame loop takes for each paint (the emulator's serviceRepaints). */
    private static Object paintLock() throws Exception {
        Field dispatcher = javax.microedition.lcdui.Display.class.getDeclaredField("eventDispatcher");
        dispatcher.setAccessible(true);
        Object events = dispatcher.get(display.getDisplay());
        Field lock = events.getClass().getDeclaredField("serviceRepaintsLock");
        lock.setAccessible(true);
        return lock.get(events);
    }

    /** Runs the step while the frame loop waits to paint: no frame (its keys, packets, screens) runs meanwhile. */
    static void betweenFrames(Step step) throws Exception {
        synchronized (paintLock()) {
            waitFor(20000, () -> {
                StackTraceElement[] stack = loopStack();
                for (int i = 0; stack != null && i < stack.length; i++) {
                    if (stack[i].getMethodName().equals("serviceRepaints")) {
                        return true;
                    }
                }
                return stack == null;
            });
            step.run();
        }
    }

    /**
     * From the fief map (its RSK, again while the map has not taken it) or the main screen: LSK opens
     * the main screen's side menu, DOWN walks to the entry, FIRE. The step clears what may take the
     * keys (a guide) before each key of the way.
     */
    static void sideMenu(int entry, Step clear) throws Exception {
        settle();
        for (int i = 0; i < 3 && state() == 13; i++) {
            clear.run();
            softKey(false);
            waitFor(3000, () -> state() != 13);
        }
        if (!waitFor(90000, () -> state() == 6)) {
            throw new AssertionError("the main screen (state " + state() + ")");
        }
        // the loading back to the main screen may still reset it and close its menu: open it again then
        for (int i = 0; i < 60; i++) {
            clear.run();
            if (!(Boolean) get("Battle", "sideOpen")) {
                softKey(true);
            } else if (((Number) call("ChatModule", "getSelected", "hudSide")).intValue() != entry) {
                key(Canvas.DOWN);
            } else {
                Thread.sleep(300);
                if ((Boolean) get("Battle", "sideOpen")) {
                    break;
                }
            }
        }
        key(Canvas.FIRE);
    }

    interface Step {
        void run() throws Exception;
    }

    /** Types the text into the phone's text box the client has opened and confirms it with its OK command. */
    static void enter(String text) throws Exception {
        Displayable box = null;
        for (long end = System.currentTimeMillis() + 20000; !((box = display.getCurrent()) instanceof TextBox); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no text box opened for \"" + text + "\"");
            }
        }
        ((TextBox) box).setString(text);
        display.commandAction((Command) get("Input", "OK"), box);
        for (long end = System.currentTimeMillis() + 5000; display.getCurrent() == box; Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the text box did not close");
            }
        }
        Thread.sleep(120);
    }

    /**
     * Waits until no frame has been held up by a picture download for a moment: a frame's paint
     * fetches missing pictures from the stand-in, and key events wait behind it meanwhile.
     */
    static void settle() throws Exception {
        long[] since = {System.currentTimeMillis()};
        waitFor(30000, () -> {
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                for (StackTraceElement frame : stack) {
                    if (frame.getClassName().equals("unnamed.ResourceCache")) {
                        since[0] = System.currentTimeMillis();
                    }
                }
            }
            return System.currentTimeMillis() - since[0] > 300;
        });
    }

    interface Check {
        boolean holds() throws Exception;
    }

    /** Waits up to the time for the check to hold; false if it never does. */
    static boolean waitFor(long millis, Check check) throws Exception {
        for (long end = System.currentTimeMillis() + millis; ; Thread.sleep(40)) {
            if (check.holds()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
        }
    }

    // ===== a second lord: another phone's game packets, straight to the stand-in =====

    interface Body {
        void write(DataOutputStream out) throws Exception;
    }

    /** One game packet of the lord under his key: its header, then the body. */
    static void packet(DataOutputStream out, long key, int type, Body body) throws Exception {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        body.write(new DataOutputStream(data));
        out.writeLong(key);
        out.writeLong(0L);
        out.writeShort(data.size());
        out.writeShort(type);
        out.writeBoolean(false);
        out.write(data.toByteArray());
    }

    /**
     * One request of the lord under his key, after his login (4096, the name and password secret12;
     * none for a null name) in the same post: the data of its reply of that type.
     */
    static DataInputStream lordAsks(long key, String login, int type, Body body, int reply) throws Exception {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(all);
        out.writeByte(1);
        out.writeByte(login == null ? 1 : 2);
        if (login != null) {
            packet(out, key, 4096, o -> {
                o.writeUTF(login);
                o.writeUTF("secret12");
            });
        }
        packet(out, key, type, body);
        HttpURLConnection c = (HttpURLConnection) new URL(get("ChannelInfo", "gameBase") + "local1").openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.getOutputStream().write(all.toByteArray());
        DataInputStream in = new DataInputStream(c.getInputStream());
        for (int groups = in.readByte(), g = 0; g < groups; g++) {
            for (int n = in.readByte(), i = 0; i < n; i++) {
                in.skipBytes(16);
                byte[] got = new byte[in.readShort()];
                short t = in.readShort();
                in.readBoolean();
                in.readFully(got);
                if (t == reply) {
                    return new DataInputStream(new ByteArrayInputStream(got));
                }
            }
        }
        throw new AssertionError("no reply " + reply + " to the " + type + " of lord " + key);
    }
}
