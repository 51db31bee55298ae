import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class BattleLoseTest {
    /**
     * Marches a nearly spent hero onto Shu's (0,2), whose battle3 lancer flings with each hit, so
     * the fatal blow flings too; the revive offer is refused unpaid and the map shows the loss.
     */
    @Test
    public void spentHpLosesAndTheReviveIsRefused() throws Exception {
        MenuScreen m = GameHost.toStoryMap();
        GameHost.keys(-4, -5, -4);
        GameData.heroStats[GameData.heroId][0] = 30;
        Object b = BattleHost.march();
        // the first battle asks for the hints: yes shows them, and the next confirm fights
        assertEquals(8, GameHost.state(b));
        BattleHost.ready(b);
        GameHost.key(-6);
        GameHost.waitUntil(() -> ((Number) GameHost.get(b, "subMenuState")).intValue() == 3 && (Boolean) GameHost.get(b, "canAct"), 5000);
        GameHost.key(-6);
        GameHost.waitUntil(() -> GameHost.state(b) == 1, 5000);
        GameHost.waitUntil(() -> GameHost.state(b) == 4, 20000);
        assertEquals(0, BattleHost.role(b)[0]);
        GameHost.key(-6);
        assertEquals(5, GameHost.state(b));
        GameHost.keys(-6, -6);
        assertEquals(6, GameHost.state(b));
        GameHost.waitUntil(() -> GameHost.state(b) == 7, 15000);
        assertEquals("发送失败！", GameHost.get(b, "resultText"));
        GameHost.key(-6);
        // back on the map (on its help text first): (0,2) is still Shu's, the hero back on (0,1) with no HP
        GameHost.waitUntil(() -> GameHost.menu() != null && GameHost.menu() != m && GameHost.state(GameHost.menu()) == 3
                && GameHost.num(GameHost.menu(), "nextScreen") == 55, 10000);
        MenuScreen n = GameHost.menu();
        GameHost.key(-6);
        assertEquals(8, GameHost.num(n, "nextScreen"));
        assertFalse(GameData.battleWon);
        assertEquals(2, GameData.mapGrid[0][2]);
        byte[] c = (byte[]) GameHost.get(n, "cursorPos");
        assertEquals("0,1", c[0] + "," + c[1]);
        assertEquals(0, GameData.heroStats[GameData.heroId][0]);
    }
}
