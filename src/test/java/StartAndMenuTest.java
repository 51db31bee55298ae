import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Start, help and about, and the key setting across a restart; one MIDlet, tests in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartAndMenuTest {
    /** What the canvas shows: splash step, loading screen, or menu state. */
    static String phase() {
        MainCanvas c = GameHost.canvas();
        if (ResourceTools.loading) {
            return "loading";
        }
        if (c.state == 0) {
            Object splash = GameHost.get(c, "splash");
            return splash == null ? "" : "logo" + GameHost.state(splash);
        }
        return c.menu == null ? "" : "menu" + GameHost.state(c.menu);
    }

    /** Moves the main-menu cursor to item n and opens it, then waits for its opening animation. */
    static MenuScreen open(int item) throws Exception {
        MenuScreen menu = GameHost.toMainMenu();
        while (((Number) GameHost.get(menu, "command")).intValue() != item) {
            GameHost.menuRight(menu);
        }
        GameHost.key(-6);
        GameHost.waitUntil(() -> (Boolean) GameHost.get(menu, "busy"), 5000);
        return menu;
    }

    @Test
    public void a_startShowsLogosLoadingMusicPromptAndTitleThenMenu() throws Exception {
        List<String> seen = new ArrayList<>();
        GameHost.start();
        GameHost.waitUntil(() -> {
            String p = phase();
            if (!p.isEmpty() && (seen.isEmpty() || !seen.get(seen.size() - 1).equals(p))) {
                seen.add(p);
            }
            return p.equals("menu-2");
        }, 30000);
        // The logo pauses (1, 3) and the last logo (5) last long enough to be seen; the steps between are brief here,
        // and so is the menu's loading screen, which shows in seen only when a poll falls into it.
        seen.retainAll(List.of("logo1", "logo3", "logo5", "loading", "menu-2"));
        seen.remove("loading");
        assertEquals("[logo1, logo3, logo5, menu-2]", seen.toString());
        // The menu's loader started the loading screen: the second load after the canvas's own turns the dragon on.
        java.lang.reflect.Field loading = LoadingScreen.class.getDeclaredField("state");
        loading.setAccessible(true);
        assertEquals(1, loading.getByte(null));
        MainCanvas c = GameHost.canvas();
        // The title animation runs unpaced here, so its state is read before the loop can go on.
        synchronized (c) {
            c.keyPressed(-6);
            assertEquals(-1, GameHost.state(c.menu));
        }
        c.keyReleased(-6);
        GameHost.waitUntil(() -> GameHost.state(c.menu) == 0, 5000);
        assertTrue(GameData.soundPlayer != null);
    }

    @Test
    public void b_helpAndAboutPagesScrollAndClose() throws Exception {
        for (int item : new int[] {4, 6}) {
            MenuScreen menu = open(item);
            assertEquals(item, GameHost.state(menu));
            Object list = GameHost.get(menu, "listMenu");
            assertEquals(String.join("", item == 4 ? ResourceTools.help1Lines : ResourceTools.help3Lines), String.join("", (String[]) GameHost.get(list, "wrappedLines")));
            short[] at = (short[]) GameHost.get(list, "cursor");
            short top = at[1];
            GameHost.key(-2);
            assertTrue(at[1] < top);
            GameHost.key(-1);
            assertEquals(top, at[1]);
            GameHost.key(-6);
            GameHost.waitUntil(() -> GameHost.state(menu) == 0 && GameHost.get(menu, "listMenu") == null, 5000);
        }
    }

    @Test
    public void c_keySettingIsSavedAndHoldsAfterRestart() throws Exception {
        MenuScreen menu = open(5);
        assertEquals(5, GameHost.state(menu));
        assertEquals(49, KeyMapping.mapKey(49));
        // Row 1 is the key setting: the other table, then OK saves it.
        GameHost.keys(-2, -4, -6);
        assertEquals(1, ResourceTools.keyScheme);
        assertEquals(1, KeyMapping.mapKey(49));
        assertEquals("1 1\n", GameHost.restart(AfterRestart.class).replaceAll("(?s).*KEYS ", ""));
        // Under the other key setting, help shows help2.
        GameHost.keys(-6, -7);
        GameHost.waitUntil(() -> GameHost.state(menu) == 0 && (Boolean) GameHost.get(menu, "busy"), 5000);
        open(4);
        assertEquals(String.join("", ResourceTools.help2Lines), String.join("", (String[]) GameHost.get(GameHost.get(menu, "listMenu"), "wrappedLines")));
    }

    /** The second run: prints the saved key setting and what key 1 now means. */
    public static class AfterRestart {
        public static void main(String[] args) throws Exception {
            GameHost.start();
            System.out.println("KEYS " + ResourceTools.keyScheme + " " + KeyMapping.mapKey(49));
            System.exit(0);
        }
    }
}
