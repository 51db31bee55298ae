import javax.microedition.lcdui.Image;

/**
 * One record of section 2 of the map data. loadImageEntries sets tileSetId and name, but it does not set
 * image.
 */
public final class Entry {

    public byte tileSetId;
    public String name;
    public Image image;

}
