/*
 * Maps a device key code to one byte that is either a MIDP game action (UP, DOWN, LEFT, RIGHT,
 * FIRE), a keypad constant such as KEY_NUM1, a raw entry of the primary table, or 0 for no match.
 * setKeyTables copies two caller-supplied tables into static fields, and mapKey reads them later,
 * so the tables must be set before mapKey reaches any branch that indexes them.
 * ResourceTools.qwertyKeyboard picks between matching against those tables and matching fixed
 * codes. When the fixed codes are used, ResourceTools.keyScheme picks one of two layouts.
 */
import javax.microedition.lcdui.Canvas;

/**
 * Turns raw key codes into game key codes. ResourceTools.qwertyKeyboard and keyScheme choose which
 * mapping applies.
 */
public final class KeyMapping {

    /**
     * mapKey reads indices 0 to 6: 0 to 4 match the five game actions, and entries 5 and 6 are
     * returned as their own value.
     */
    public static byte[] primaryKeys;
    /**
     * mapKey reads indices 0 to 11, in a keypad layout where indices 1, 3, 4, 5 and 7 give game
     * actions and the rest give keypad constants.
     */
    private static byte[] secondaryKeys;

    // Copies the given key code tables
    public static void setKeyTables(byte[] primary, byte[] secondary) {
        // A null argument keeps whatever table was set before and only logs, so each table can be
        // replaced on its own.
        if (primary != null) {
            if (primaryKeys != null) {
                primaryKeys = null;
            }

            // Copying into a new array means later writes to the caller's array do not change the
            // mapping.
            primaryKeys = new byte[primary.length];

            for (byte i = 0; i < primary.length; ++i) {
                primaryKeys[i] = primary[i];
            }
        } else {
            ResourceTools.log("***KeyMapping\u7c7bkey1\u4e3a\u7a7a***");
        }

        if (secondary != null) {
            if (secondaryKeys != null) {
                secondaryKeys = null;
            }

            secondaryKeys = new byte[secondary.length];

            for (byte i = 0; i < secondaryKeys.length; ++i) {
                secondaryKeys[i] = secondary[i];
            }
        } else {
            ResourceTools.log("***KeyMapping\u7c7bkey2\u4e3a\u7a7a***");
        }
    }

    // Maps a raw key code to a game key code; 0 when unmapped
    public static byte mapKey(int keyCode) {
        // Stays 0 when no test below matches, which callers read as an unmapped key.
        byte result = 0;
        // Mapping through the configured key tables
        if (ResourceTools.qwertyKeyboard == 0)
        {
            // Tests run in order and the first match wins, so a code present in both tables takes
            // its primary meaning. If keyCode equals primaryKeys[5] and secondaryKeys[1], the
            // result is primaryKeys[5], not UP. Both tables must be set, and secondaryKeys must
            // have at least 12 entries for the later tests to be reached. keyCode is compared with
            // a sign-extended byte, so only codes from -128 to 127 can match.
            if (keyCode == primaryKeys[0])
            {
                result = Canvas.UP;
            }
            else if (keyCode == primaryKeys[1])
            {
                result = Canvas.DOWN;
            }
            else if (keyCode == primaryKeys[2])
            {
                result = Canvas.LEFT;
            }
            else if (keyCode == primaryKeys[3])
            {
                result = Canvas.RIGHT;
            }
            else if (keyCode == primaryKeys[4])
            {
                result = Canvas.FIRE;
            }
            else if (keyCode == primaryKeys[5])
            {
                // Returns the table byte itself rather than a Canvas constant, so these two keys
                // pass through under their configured code.
                result = primaryKeys[5];
            }
            else if (keyCode == primaryKeys[6])
            {
                result = primaryKeys[6];
            }
            else if (keyCode == secondaryKeys[0])
            {
                // Secondary matches come only after all seven primary tests have failed.
                result = Canvas.KEY_NUM1;
            }
            else if (keyCode == secondaryKeys[1])
            {
                result = Canvas.UP;
            }
            else if (keyCode == secondaryKeys[2])
            {
                result = Canvas.KEY_NUM3;
            }
            else if (keyCode == secondaryKeys[3])
            {
                result = Canvas.LEFT;
            }
            else if (keyCode == secondaryKeys[4])
            {
                result = Canvas.FIRE;
            }
            else if (keyCode == secondaryKeys[5])
            {
                result = Canvas.RIGHT;
            }
            else if (keyCode == secondaryKeys[6])
            {
                result = Canvas.KEY_NUM7;
            }
            else if (keyCode == secondaryKeys[7])
            {
                result = Canvas.DOWN;
            }
            else if (keyCode == secondaryKeys[8])
            {
                result = Canvas.KEY_NUM9;
            }
            else if (keyCode == secondaryKeys[9])
            {
                result = Canvas.KEY_STAR;
            }
            else if (keyCode == secondaryKeys[10])
            {
                result = Canvas.KEY_NUM0;
            }
            else if (keyCode == secondaryKeys[11])
            {
                result = Canvas.KEY_POUND;
            }
        }
        else if (ResourceTools.keyScheme > 0)
        {
            // Matches fixed codes, two per action, and never reads secondaryKeys. primaryKeys is
            // still read whenever the codes for entries 5 and 6 match.
            if (keyCode == 101 || keyCode == 114)
            {
                result = Canvas.UP;
            }
            else if (keyCode == 120 || keyCode == 99)
            {
                result = Canvas.DOWN;
            }
            else if (keyCode == 100 || keyCode == 102)
            {
                result = Canvas.LEFT;
            }
            else if (keyCode == 103 || keyCode == 104)
            {
                result = Canvas.RIGHT;
            }
            else if (keyCode == 106 || keyCode == 107)
            {
                result = Canvas.FIRE;
            }
            else if (keyCode == 113 || keyCode == 119)
            {
                // Both fixed-code branches return the configured primary entries 5 and 6 here, so
                // primaryKeys must be set even on QWERTY devices.
                result = primaryKeys[5];
            }
            else if (keyCode == 111 || keyCode == 112)
            {
                result = primaryKeys[6];
            }
            else if (keyCode == 116 || keyCode == 121)
            {
                result = Canvas.KEY_NUM1;
            }
            else if (keyCode == 117 || keyCode == 105)
            {
                result = Canvas.KEY_NUM3;
            }
            else if (keyCode == 118 || keyCode == 98)
            {
                result = Canvas.KEY_NUM7;
            }
            else if (keyCode == 110 || keyCode == 109)
            {
                result = Canvas.KEY_NUM9;
            }
            else if (keyCode == -3)
            {
                result = Canvas.KEY_STAR;
            }
            else if (keyCode == 32)
            {
                result = Canvas.KEY_NUM0;
            }
            else if (keyCode == -4)
            {
                result = Canvas.KEY_POUND;
            }
            else
            {
                // Repeats the initial 0 so every unmatched code yields 0 in this branch.
                result = 0;
            }
        }
        else
        {
            // Same codes as the branch above, except that the pairs giving UP and KEY_NUM1, DOWN
            // and KEY_NUM7, and RIGHT and FIRE are swapped.
            if (keyCode == 116 || keyCode == 121)
            {
                // Taken when keyScheme is 0 or negative. For example, keyCode 116 gives UP here
                // but KEY_NUM1 in the branch above, and 103 gives FIRE here but RIGHT above.
                result = Canvas.UP;
            }
            else if (keyCode == 118 || keyCode == 98)
            {
                result = Canvas.DOWN;
            }
            else if (keyCode == 100 || keyCode == 102)
            {
                result = Canvas.LEFT;
            }
            else if (keyCode == 106 || keyCode == 107)
            {
                result = Canvas.RIGHT;
            }
            else if (keyCode == 103 || keyCode == 104)
            {
                result = Canvas.FIRE;
            }
            else if (keyCode == 113 || keyCode == 119)
            {
                result = primaryKeys[5];
            }
            else if (keyCode == 111 || keyCode == 112)
            {
                result = primaryKeys[6];
            }
            else if (keyCode == 101 || keyCode == 114)
            {
                result = Canvas.KEY_NUM1;
            }
            else if (keyCode == 117 || keyCode == 105)
            {
                result = Canvas.KEY_NUM3;
            }
            else if (keyCode == 120 || keyCode == 99)
            {
                result = Canvas.KEY_NUM7;
            }
            else if (keyCode == 110 || keyCode == 109)
            {
                result = Canvas.KEY_NUM9;
            }
            else if (keyCode == -3)
            {
                result = Canvas.KEY_STAR;
            }
            else if (keyCode == 32)
            {
                result = Canvas.KEY_NUM0;
            }
            else if (keyCode == -4)
            {
                result = Canvas.KEY_POUND;
            }
            else
            {
                result = 0;
            }
        }
        // Canvas game actions and key constants are small ints, so they fit the byte result
        // without truncation.
        return result;
    }
}
