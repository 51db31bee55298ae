/*
 * Drives the battle's in-game menu by key presses, with -6 opening it and -7 going back, and reads
 * its private fields through GameHost.get. The first test checks help, the key scheme and its
 * stored record, the music toggle, a refused boost purchase and quitting. The second test checks
 * that `*` still opens the offer while a skill keeps the role busy. Each test returns to the main
 * menu through quit or the same key sequence, so the next battle can be entered.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;
import org.junit.Test;

public class BattleMenuTest {
    /**
     * The field is read as a Number, so its declared width does not matter here.
     */
    static int menuState(Object b) {
        return ((Number) GameHost.get(b, "menuState")).intValue();
    }

    static void listReady(Object b) throws Exception {
        panel(b, 0);
    }

    /**
     * Waits for canAct as well as the panel number, so that the keys that follow are given to a
     * panel that already takes input.
     */
    static void panel(Object b, int menuState) throws Exception {
        GameHost.waitUntil(() -> menuState(b) == menuState && (Boolean) GameHost.get(b, "canAct"), 5000);
    }

    /** Help, key setting (saved), music, a boost refused unpaid, and quit. */
    @Test
    public void battleMenuItemsWork() throws Exception {
        // With the hints already shown, enter lands straight in the fight, so -6 opens the menu
        // list.
        GameData.introShown = true;
        // Stats follow heroStats' order: HP, power, attack, defence, max HP, max power.
        Object b = BattleHost.enter("/txt/battle1.txt", new short[] {100, 50, 20, 5, 100, 50});
        GameHost.key(-6);
        listReady(b);
        GameHost.keys(-2, -5);
        panel(b, 5);
        GameHost.key(-7);
        listReady(b);
        GameHost.keys(-2, -4, -5);
        panel(b, 5);
        assertEquals(1, ResourceTools.keyScheme);
        // The chosen scheme is stored at once, as the first byte of record 1 in the "key" store.
        RecordStore rs = RecordStore.openRecordStore("key", false);
        assertEquals(1, rs.getRecord(1)[0]);
        rs.closeRecordStore();
        GameHost.key(-7);
        listReady(b);
        boolean musicOn = GameData.soundPlayer != null;
        GameHost.keys(-2, -4, -5);
        assertEquals(3, menuState(b));
        // A null soundPlayer means music is off, so the toggle shows as the player appearing or
        // vanishing.
        assertEquals(!musicOn, GameData.soundPlayer != null);
        GameHost.key(-5);
        // closed and opened again, the key setting shows the table in force
        GameHost.key(-7);
        GameHost.waitUntil(() -> GameHost.state(b) == 1, 5000);
        GameHost.key(-6);
        listReady(b);
        // Reopened, the key-setting cursor starts on the scheme stored earlier, 1.
        assertEquals(1, ((Number) GameHost.get(b, "keySettingCursor")).intValue());
        GameHost.keys(-5, -2, -5, -5, -5);
        assertEquals(10, menuState(b));
        // Sending can take a while, so this waits up to 15 seconds for the result panel.
        GameHost.waitUntil(() -> menuState(b) == 11, 15000);
        assertEquals("发送失败！", GameHost.get(b, "resultText"));
        // HP stays at 100 and fullHeal stays unset: a boost that was not paid for gives nothing.
        assertTrue(BattleHost.role(b)[0] == 100 && !GameData.fullHeal);
        GameHost.key(-7);
        listReady(b);
        GameHost.keys(-1, -5);
        GameHost.waitUntil(() -> GameHost.canvas().state == 1 && BattleHost.scene() == null, 5000);
    }

    /** `*` pressed while the role is busy opens the offer, and back returns to the fight. */
    @Test
    public void starWhileBusyDoesNotLockTheGame() throws Exception {
        GameData.introShown = true;
        Object b = BattleHost.enter("/txt/battle2.txt", new short[] {100, 50, 20, 5, 100, 50});
        // Holding 1 starts a skill, so the role is busy when `*` is pressed.
        GameHost.canvas().keyPressed(Canvas.KEY_NUM1);
        GameHost.canvas().keyPressed(Canvas.KEY_STAR);
        assertEquals(2, GameHost.state(b));
        GameHost.canvas().keyReleased(Canvas.KEY_STAR);
        GameHost.canvas().keyReleased(Canvas.KEY_NUM1);
        GameHost.key(-7);
        GameHost.waitUntil(() -> GameHost.state(b) == 1, 2000);
        quit(b);
    }

    /**
     * Leaves the battle the way a player does, and waits until the canvas is back in state 1 with
     * no battle scene.
     */
    static void quit(Object b) throws Exception {
        GameHost.waitUntil(() -> (Boolean) GameHost.get(b, "canAct"), 5000);
        GameHost.key(-6);
        listReady(b);
        GameHost.keys(-1, -5);
        GameHost.waitUntil(() -> GameHost.canvas().state == 1 && BattleHost.scene() == null, 5000);
    }
}
