import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StoryModeTest {
    static int sub(MenuScreen m) {
        return GameHost.num(m, "subState");
    }

    /** The hero purchase screens centre their lines at buyXY's x: each must fit the screen. */
    static void assertOnScreen(MenuScreen m, String lines) {
        short x = ((short[]) GameHost.get(m, "buyXY"))[0];
        for (String line : (String[]) GameHost.get(m, lines)) {
            int half = ResourceTools.smallFont.stringWidth(line) / 2;
            assertTrue(line, x - half >= 0 && x + half <= ResourceTools.screenWidth);
        }
    }

    @Test
    public void lockedKingdomBuyHeroCaptionMapThenFourthBattleOffer() throws Exception {
        MenuScreen m = GameHost.toMainMenu();
        GameHost.key(-6);
        GameHost.waitUntil(() -> GameHost.state(m) == 1 && sub(m) == 1 && (Boolean) GameHost.get(m, "busy"), 10000);

        // Shu is locked: its SMS offer, refused by the unpaid stand-in
        GameHost.keys(-2, -6);
        assertEquals(10, sub(m));
        assertEquals(7, GameHost.num(m, "keyZone"));
        GameHost.keys(-6, -6);
        GameHost.waitUntil(() -> sub(m) == 13, 15000);
        GameHost.key(-6);
        assertEquals(1, sub(m));
        assertFalse(GameData.stageOpened[1]);

        // Wei: its second hero costs 500 points
        GameHost.keys(-1, -6);
        assertEquals(2, sub(m));
        GameHost.key(-4);
        GameData.points = 0;
        GameHost.key(-6);
        assertEquals(3, sub(m));
        assertOnScreen(m, "heroInfoLines");
        GameHost.key(-6);
        assertEquals(5, sub(m));
        assertEquals("点数不够！", ((String[]) GameHost.get(m, "buyHeroLabels"))[0]);
        assertOnScreen(m, "buyHeroLabels");
        GameHost.key(-6);
        GameData.points = 600;
        GameHost.keys(-6, -6);
        assertEquals(4, sub(m));
        assertOnScreen(m, "buyHeroOk");
        assertEquals(100, GameData.points);
        assertEquals(1, GameData.heroOwned[1]);
        GameHost.key(-6);

        // Wei's fourth hero (id 8) also needs Wei's campaign cleared
        GameHost.keys(-4, -4);
        GameData.points = 1000;
        GameHost.keys(-6, -6);
        assertEquals(5, sub(m));
        assertEquals("需先通关魏国！", ((String[]) GameHost.get(m, "buyHeroLabels"))[0]);
        assertEquals(1000, GameData.points);
        assertEquals(0, GameData.heroOwned[7]);
        GameHost.keys(-6, -3, -3);

        // the bought hero: the caption scrolls, then the map
        GameHost.key(-6);
        assertEquals(2, GameData.heroId);
        GameHost.waitUntil(() -> GameHost.state(m) == 3 && GameHost.num(m, "nextScreen") == 55, 20000);
        assertEquals(1, GameData.mapId);
        // the caption started at the bottom of its region (y 160) and ended above its top (y 60)
        assertTrue(GameHost.num(m, "captionScrollY") < 60);

        // Shu's (0,2) won, then the capital (1,2) of the third battle: closing the result screens
        // shows the fourth battle's SMS offer, never the loading screen
        GameHost.keys(-6, -4, -5, -4);
        GameHost.wonBattle();
        GameHost.keys(-6, -6, -2);
        GameData.subIndex = 2;
        MenuScreen won = GameHost.wonBattle();
        for (int i = 0; i < 40 && GameHost.state(won) != 1; i++) {
            GameHost.key(-6);
        }
        assertEquals(10, sub(won));
        assertFalse(ResourceTools.loading);
        assertArrayEquals(ResourceTools.wrapText(ResourceTools.smsMsgs[9], ResourceTools.screenWidth),
                (String[]) GameHost.get(won, "currentText"));
    }
}
