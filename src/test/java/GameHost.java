import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Runs the real MIDlet in MicroEmulator's headless host, in this test JVM, and drives it as a
 * player does: through the canvas's key events. Record stores are files under a fresh home
 * folder, so a second JVM started by restart() on the same folder sees what this one saved.
 */
final class GameHost {
    static File home;

    /** Starts the MIDlet once per JVM (surefire forks one JVM per test class). */
    static synchronized void start() throws Exception {
        if (GameMIDlet.self != null) {
            return;
        }
        if (home == null) {
            // a restart passes the first run's folder in game.home
            String passed = System.getProperty("game.home");
            home = passed != null ? new File(passed) : Files.createTempDirectory("game-home").toFile();
            System.setProperty("user.home", home.getPath());
        }
        org.microemu.app.Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "GameMIDlet"});
        waitUntil(() -> GameMIDlet.self != null && GameMIDlet.self.gameCanvas != null, 10000);
    }

    /** Starts the MIDlet and waits until the main menu takes keys. */
    static MenuScreen toMainMenu() throws Exception {
        start();
        // The first-run music prompt (-2) and the title animation (-1) come first.
        waitUntil(() -> menu() != null && state(menu()) >= -2 && state(menu()) <= 0, 30000);
        if (state(menu()) == -2) {
            key(-6);
        }
        waitUntil(() -> state(menu()) == 0 && (Boolean) get(menu(), "busy"), 30000);
        return menu();
    }

    static MainCanvas canvas() {
        return GameMIDlet.self.gameCanvas;
    }

    static MenuScreen menu() {
        return canvas().menu;
    }

    /** One press and release of a MicroEmulator key code, then a few frames for the game. */
    static void key(int code) throws Exception {
        canvas().keyPressed(code);
        Thread.sleep(60);
        canvas().keyReleased(code);
        Thread.sleep(200);
    }

    /**
     * Moves the main-menu cursor one item right and waits until the menu takes keys again: it
     * ignores every key while its word panel moves (busy false).
     */
    static void menuRight(MenuScreen m) throws Exception {
        key(-4);
        waitUntil(() -> (Boolean) get(m, "busy"), 5000);
    }

    static void keys(int... codes) throws Exception {
        for (int code : codes) {
            key(code);
        }
    }

    static Object get(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static int state(Object o) {
        return ((Number) get(o, "state")).intValue();
    }

    static void waitUntil(BooleanSupplier done, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            try {
                if (done.getAsBoolean()) {
                    return;
                }
            } catch (RuntimeException e) {
                // not there yet
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }

    /**
     * Runs main in a second JVM on the same home folder, as a restart of the MIDlet does, and
     * returns what it prints.
     */
    static String restart(Class<?> main) throws Exception {
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
                "-Dgame.home=" + home.getPath(), "-cp", System.getProperty("java.class.path"), main.getName())
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
        p.waitFor();
        return out;
    }

    /** The menu's screen while its state is 3. */
    static int nextScreen(MenuScreen m) {
        return num(m, "nextScreen");
    }

    static int num(Object o, String name) {
        return ((Number) get(o, name)).intValue();
    }

    /** Main menu, story mode, Wei, its first hero (owned from the start): the strategic map. */
    static MenuScreen toStoryMap() throws Exception {
        MenuScreen m = toMainMenu();
        key(-6);
        waitUntil(() -> state(m) == 1 && num(m, "subState") == 1 && (Boolean) get(m, "busy"), 10000);
        keys(-6, -6);
        // map 1 opens on its help text (screen 55) first
        waitUntil(() -> state(m) == 3 && num(m, "nextScreen") == 55, 20000);
        key(-6);
        waitUntil(() -> num(m, "nextScreen") == 8, 5000);
        return m;
    }

    /**
     * Marches onto the enemy cell under the cursor with the centre key and wins its battle: the
     * hints skipped, the attack held until the last kind-1 enemy falls, then confirm; a new
     * MenuScreen takes over from GameData.savedMenuState and shows the result (screen 36).
     */
    static MenuScreen wonBattle() throws Exception {
        MenuScreen old = menu();
        Object b = BattleHost.march();
        if (state(b) == 8) {
            BattleHost.ready(b);
            key(-7);
        }
        waitUntil(() -> state(b) == 1, 5000);
        canvas().keyPressed(-5);
        waitUntil(() -> state(b) == 3, 15000);
        canvas().keyReleased(-5);
        key(-6);
        waitUntil(() -> menu() != null && menu() != old && state(menu()) == 3 && num(menu(), "nextScreen") == 36, 10000);
        return menu();
    }
}
