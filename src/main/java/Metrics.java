/**
 * Holds one tile's ids, its source rectangle, and its horizontal and vertical mirror flags.
 */
public final class Metrics {
  public byte tileId;
  public byte tileSetId;
  public short sourceX;
  public short sourceY;
  public short width;
  public short height;
  public byte mirrorHorizontal;
  public byte mirrorVertical;
}
