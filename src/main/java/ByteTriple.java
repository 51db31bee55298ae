/**
 * Holder for three byte fields with no behaviour.
 */
public final class ByteTriple {
    public byte first;
    public byte second;
    public byte third;
}
