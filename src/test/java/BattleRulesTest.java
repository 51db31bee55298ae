import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class BattleRulesTest {
    static Object fight(String map, short[] stats) throws Exception {
        GameData.introShown = true;
        Object b = BattleHost.enter(map, stats);
        assertEquals(1, GameHost.state(b));
        return b;
    }

    static void leave(Object b) throws Exception {
        GameHost.waitUntil(() -> (Boolean) GameHost.get(b, "canAct") && BattleHost.role(b)[0] > 0, 5000);
        BattleHost.ready(b);
        GameHost.key(-6);
        GameHost.waitUntil(() -> (Boolean) GameHost.get(b, "canAct"), 5000);
        GameHost.keys(-1, -5);
        GameHost.waitUntil(() -> GameHost.canvas().state == 1 && BattleHost.scene() == null, 5000);
    }

    /** atk*mult/10 - def*difficulty one way, atk*mult*difficulty/10 - def the other; 10 at least. */
    @Test
    public void damageBothWaysWithTheMinimumOfTen() throws Exception {
        // battle2: a soldier with atk 10, def 0, against atk 20, def 5: 20 dealt, 5 taken
        Object b = fight("/txt/battle2.txt", new short[] {100, 50, 20, 5, 100, 50});
        assertEquals(-5, BattleHost.firstChange(() -> BattleHost.role(b)[0], 10000));
        GameHost.key(-1);
        GameHost.canvas().keyPressed(-5);
        assertEquals(-20, BattleHost.firstChange(() -> BattleHost.enemyStats(b)[0][0], 5000));
        GameHost.waitUntil(() -> GameHost.state(b) == 3, 5000);
        GameHost.canvas().keyReleased(-5);
        GameHost.key(-6);
        // battle3: a lancer with def 30 against atk 20, and def 20 against its atk 10: 10 each way
        Object c = fight("/txt/battle3.txt", new short[] {100, 50, 20, 20, 100, 50});
        assertEquals(-10, BattleHost.firstChange(() -> BattleHost.role(c)[0], 10000));
        GameHost.canvas().keyPressed(-5);
        assertEquals(-10, BattleHost.firstChange(() -> BattleHost.enemyStats(c)[0][0], 5000));
        GameHost.canvas().keyReleased(-5);
        leave(c);
    }

    /** Skills on 1, 3, 7, 9 take their cost from power; short of it, nothing starts. */
    @Test
    public void skillsCostPowerAndAreRefusedWhenShort() throws Exception {
        Object b = fight("/txt/battle1.txt", new short[] {100, 50, 20, 5, 100, 50});
        GameHost.key(Canvas.KEY_NUM1);
        assertEquals(30, BattleHost.role(b)[1]);
        GameHost.waitUntil(() -> ((AnimatedSprite) GameHost.get(b, "role")).sequenceIndex < 8, 5000);
        GameHost.key(Canvas.KEY_NUM3);
        assertEquals(10, BattleHost.role(b)[1]);
        GameHost.waitUntil(() -> ((AnimatedSprite) GameHost.get(b, "role")).sequenceIndex < 8, 5000);
        GameHost.canvas().keyPressed(Canvas.KEY_NUM7);
        GameHost.waitUntil(() -> (Boolean) GameHost.get(b, "showPowerWarn"), 2000);
        GameHost.canvas().keyReleased(Canvas.KEY_NUM7);
        assertTrue(((AnimatedSprite) GameHost.get(b, "role")).sequenceIndex < 8);
        assertEquals(10, BattleHost.role(b)[1]);
        leave(b);
    }

    /** HP below 0 ends the battle from a blow that does not fling (BattleLoseTest: one that does). */
    @Test
    public void spentHpEndsTheBattle() throws Exception {
        Object b = fight("/txt/battle2.txt", new short[] {5, 50, 20, 20, 100, 50});
        GameHost.waitUntil(() -> GameHost.state(b) == 4, 15000);
        assertEquals(0, BattleHost.role(b)[0]);
        GameHost.keys(-6, -7);
        GameHost.waitUntil(() -> GameHost.canvas().state == 1 && BattleHost.scene() == null, 5000);
    }

    /** Walking right keeps the role at the middle once there, and the map scrolls instead. */
    @Test
    public void theMapScrollsPastTheMiddle() throws Exception {
        Object b = fight("/txt/battle2.txt", new short[] {1000, 50, 20, 5, 1000, 50});
        GameHost.canvas().keyPressed(-4);
        GameHost.waitUntil(() -> ((Number) GameHost.get(b, "offsetX")).intValue() <= -20, 5000);
        GameHost.canvas().keyReleased(-4);
        assertTrue(((AnimatedSprite) GameHost.get(b, "role")).x <= 124);
        leave(b);
    }
}
