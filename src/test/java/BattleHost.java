/**
 * Enters a battle the way the march onto an enemy cell hands it over (the members a map load and
 * the march set), then the game's own switch to the battle screen, and waits for the hint prompt
 * or the fight.
 */
final class BattleHost {
    static Object enter(String map, short[] stats) throws Exception {
        if (GameMIDlet.self == null) {
            GameHost.toMainMenu();
        }
        if (scene() != null) {
            // a test that failed left its battle open: leave it as the battle's exits do
            GameHost.canvas().state = 1;
        }
        GameHost.waitUntil(() -> GameHost.canvas().state == 1 && scene() == null, 10000);
        GameData.heroId = 0;
        GameData.heroStats = new short[][] {stats};
        GameData.statTotals = new short[6];
        GameData.skillSlots = new byte[][] {{1, 3, 2, 8}};
        GameData.roleSpritePath = "/role/soldier1.ani";
        GameData.roleSpriteNames = new String[] {"/role/role.png"};
        GameData.pendingMapPath = map;
        GameHost.canvas().state = 2;
        GameHost.waitUntil(() -> scene() != null && (GameHost.state(scene()) == 8 || GameHost.state(scene()) == 1), 10000);
        return scene();
    }

    /** Marches onto the enemy cell under the map's cursor and waits for the hint prompt or the fight. */
    static Object march() throws Exception {
        GameHost.key(-5);
        GameHost.waitUntil(() -> scene() != null && (GameHost.state(scene()) == 8 || GameHost.state(scene()) == 1), 10000);
        return scene();
    }

    /**
     * Walks the hero to enemy i and attacks it, as a player does, until done holds. The attack
     * reaches the enemy's body (24 x 32 around its feet) from a row 10 to 28 pixels above or
     * below it, where its footprint (8 high) does not block a sideways walk: so the hero first
     * takes such a row, then walks to the enemy's side, then attacks. The enemies move and strike
     * meanwhile, so each step is chosen anew from where they stand.
     */
    static void fight(Object b, int i, java.util.function.BooleanSupplier done, long ms) throws Exception {
        short[][] enemy = (short[][]) GameHost.get(b, "enemyAttr");
        short[][] hero = (short[][]) GameHost.get(b, "roleAttr");
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            int dx = enemy[i][2] - hero[0][4];
            int dy = enemy[i][3] - hero[0][5];
            int code;
            if (Math.abs(dx) < 20 && Math.abs(dy) < 28) {
                code = -5;
            } else if (Math.abs(dy) >= 28) {
                code = dy < 0 ? -1 : -2;
            } else if (Math.abs(dy) < 10) {
                // off the enemy's row
                code = dy > 0 ? -1 : -2;
            } else {
                code = dx < 0 ? -3 : -4;
            }
            GameHost.canvas().keyPressed(code);
            Thread.sleep(code == -5 ? 200 : 60);
            GameHost.canvas().keyReleased(code);
            Thread.sleep(40);
        }
    }

    /** Waits for the first change of a value and returns it. */
    static int firstChange(java.util.function.IntSupplier v, long ms) throws Exception {
        int old = v.getAsInt();
        long end = System.currentTimeMillis() + ms;
        while (v.getAsInt() == old) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no change");
            }
            Thread.sleep(2);
        }
        return v.getAsInt() - old;
    }

    static Object scene() {
        return GameHost.get(GameHost.canvas(), "battleScene");
    }

    /** Waits until the panel or fight takes keys. */
    static void ready(Object b) throws Exception {
        GameHost.waitUntil(() -> (Boolean) GameHost.get(b, "canAct"), 5000);
    }

    static short[] role(Object b) {
        return ((short[][]) GameHost.get(b, "roleStats"))[0];
    }

    static int[][] enemyStats(Object b) {
        return (int[][]) GameHost.get(b, "enemyStats");
    }
}
