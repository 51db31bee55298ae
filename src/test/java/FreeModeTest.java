/*
 * Walks the main menu to command 3, the battle list, and checks paging and the locked fourth
 * battle's offer. It then checks that picking a battle, a hero and a side opens the map at the
 * chosen side's start cell.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FreeModeTest {
    @Test
    public void battlePagesLockedOfferHeroSideThenMap() throws Exception {
        MenuScreen m = GameHost.toMainMenu();
        GameHost.menuRight(m);
        GameHost.menuRight(m);
        // Two right presses move the command from 1 to 3.
        GameHost.waitUntil(() -> GameHost.num(m, "command") == 3, 5000);
        GameHost.key(-6);
        GameHost.waitUntil(() -> GameHost.state(m) == 3 && GameHost.nextScreen(m) == 1 && (Boolean) GameHost.get(m, "busy"), 10000);

        // three battles a page: the second page holds the fourth, locked behind its SMS offer
        GameHost.key(-4);
        // One right press turns the page, so its first battle has index 3.
        assertEquals(3, GameHost.num(m, "countryOffset"));
        GameHost.key(-6);
        assertEquals(1, GameHost.state(m));
        assertEquals(10, GameHost.num(m, "subState"));
        assertEquals(15, GameHost.num(m, "keyZone"));
        // Backing out of the offer returns to the battle list, still on the second page.
        GameHost.key(-7);
        assertEquals(3, GameHost.state(m));
        assertEquals(1, GameHost.nextScreen(m));

        // the first battle, its first hero, the second side (Shu): the map from Shu's start cell
        GameHost.key(-3);
        assertEquals(0, GameHost.num(m, "countryOffset"));
        GameHost.key(-6);
        assertEquals(2, GameHost.nextScreen(m));
        GameHost.key(-6);
        assertEquals(6, GameHost.nextScreen(m));
        // Down selects the second side, then confirm starts the run.
        GameHost.keys(-2, -6);
        GameHost.waitUntil(() -> GameHost.nextScreen(m) == 55, 10000);
        assertEquals(1, GameData.mapId);
        assertEquals(1, GameData.heroId);
        assertEquals(1, GameData.kingdom);
        assertEquals(2, GameData.playerSide);
        byte[] c = (byte[]) GameHost.get(m, "cursorPos");
        assertEquals(1, c[0]);
        assertEquals(2, c[1]);
    }
}
