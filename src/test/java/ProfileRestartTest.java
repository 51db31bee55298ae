/*
 * Checks that the player profile saved by saveRecord is read back when the MIDlet starts again in
 * a second JVM on the same home folder. The test sets points, difficulty and the unlock, kingdom
 * and hero arrays, then saves. It then looks for its own printed profile in the child's output.
 */
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class ProfileRestartTest {
    /**
     * Both JVMs print through this one method, so the text matches only if every value loads back
     * equal.
     */
    private static String profile() {
        return "profile " + GameData.points + " " + GameData.difficulty + " " + Arrays.toString(GameData.unlocked)
                + Arrays.toString(GameData.stageOpened) + Arrays.toString(GameData.extraUnlocks)
                + Arrays.deepToString(GameData.stageUnlocks) + Arrays.toString(GameData.kingdomStates)
                + Arrays.toString(GameData.heroOwned);
    }

    /** The restarted MIDlet: the main menu's first construction loads the profile. */
    public static class Restarted {
        public static void main(String[] args) throws Exception {
            GameHost.toMainMenu();
            System.out.println(profile());
            System.exit(0);
        }
    }

    @Test
    public void profileSurvivesRestart() throws Exception {
        GameHost.toMainMenu();
        GameData.points = 123456;
        GameData.difficulty = 3;
        GameData.unlocked = new boolean[] {true, false, true, false, true};
        GameData.stageOpened = new boolean[] {true, true, false};
        GameData.extraUnlocks = new boolean[] {true};
        GameData.stageUnlocks = new boolean[][] {{false, true}, {true, false}, {false, false}};
        GameData.kingdomStates = new byte[] {1, 0, 1};
        GameData.heroOwned = new byte[] {1, 1, 0, 0, 1, 0, 0, 0, 1, 0, 0, 1, 0, 0};
        GameData.saveRecord();
        String saved = profile();
        String out = GameHost.restart(Restarted.class);
        assertTrue(out, out.contains(saved));
    }
}
