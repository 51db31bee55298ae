/**
 * Holds a column, a row and a tile id, each as a byte.
 */
public final class ByteTriple {
    public byte column;
    public byte row;
    public byte tileId;
}
