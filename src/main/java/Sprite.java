public class Sprite extends BoundedElement {
    /**
     * The x and y arguments are not stored.
     */
    public Sprite(final int x, final int y) {
    }
}
