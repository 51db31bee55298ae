import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class BattleLoseTest {
    /** The enemy hits a 10-HP role until HP runs out; the revive offer is refused unpaid. */
    @Test
    public void spentHpLosesAndTheReviveIsRefused() throws Exception {
        Object b = BattleHost.enter("/txt/battle2.txt", new short[] {10, 50, 20, 5, 100, 50});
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
        short[] saved = GameData.heroStats[0];
        GameHost.key(-6);
        GameHost.waitUntil(() -> GameHost.canvas().state == 1 && BattleHost.scene() == null, 5000);
        assertFalse(GameData.battleWon);
        assertEquals(0, saved[0]);
    }
}
