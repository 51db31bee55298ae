import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleWinTest {
    /** battle1: one general (kind 1) to beat and a respawning soldier (kind 2) that never counts. */
    @Test
    public void killingTheLastKind1EnemyWinsAndHpCarriesOver() throws Exception {
        Object b = BattleHost.enter("/txt/battle1.txt", new short[] {100, 50, 20, 5, 100, 50});
        assertEquals(8, GameHost.state(b));
        BattleHost.ready(b);
        GameHost.key(-7);
        GameHost.waitUntil(() -> GameHost.state(b) == 1, 5000);
        short kills = GameData.totalKills;
        short generals = GameData.generalsKilled;
        GameHost.key(-1);
        GameHost.canvas().keyPressed(-5);
        GameHost.waitUntil(() -> GameHost.state(b) == 3, 10000);
        GameHost.canvas().keyReleased(-5);
        assertTrue(GameData.totalKills > kills);
        assertEquals(generals + 1, GameData.generalsKilled);
        assertTrue(GameData.battleWon);
        // the HP the next battle starts with
        assertEquals(BattleHost.role(b)[0], GameData.heroStats[0][0]);
        GameHost.key(-6);
        GameHost.waitUntil(() -> GameHost.canvas().state == 1 && BattleHost.scene() == null, 5000);
    }
}
