/**
 * Plain data holder; every field is read and written directly.
 */
public final class Metrics {
  public byte markerA;
  public byte markerB;
  public short widthHint;
  public short heightHint;
  public short originX;
  public short originY;
  public byte tagC;
  public byte tagD;
}
