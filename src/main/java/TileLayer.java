import javax.microedition.lcdui.Graphics;

/**
 * Grid of tiles drawn at the element's x and y. A cell holding 0 is empty and never drawn. Tiles
 * larger than one cell are also recorded as overlays and painted after the grid, so they cover
 * their neighbours.
 */
public final class TileLayer extends BoundedElement {

    public static final int TILE_DIRECT = 0;
    public static final int TILE_SPARSE = 1;

    private byte cellWidth;   // Width of each tile cell
    private byte cellHeight;   // Height of each tile cell
    // Direct storage: [col][row] = tileIndex
    // Sparse storage: [col, row, value] triplets
    private byte[][] cells;
    private byte tileCountX;   // Number of columns
    private byte tileCountY;   // Number of rows
    private Metrics[] tiles;
    private Entry[] tileSets;
    private boolean dirty;
    // Overlay entries [col,row,tileIndex ...]
    private byte[] overlayEntries;
    // Storage mode: TILE_DIRECT or TILE_SPARSE
    private byte storageMode;
    // Sparse capacity limit
    private short capacity;
    // Number of entries written to sparse storage
    private int sparseCount = 0;

    public TileLayer(Metrics[] tiles, Entry[] tileSets, int tileCountX, int tileCountY, int cellWidth, int cellHeight, int capacity) {
        super();

        // Initialize basic properties
        this.tileCountX = (byte) tileCountX;
        this.tileCountY = (byte) tileCountY;
        // Counts and cell sizes are stored as bytes, so each must stay within 1..127. The pixel
        // size is computed from the int arguments before that truncation.
        this.width = (short) (tileCountX * cellWidth);
        this.height = (short) (tileCountY * cellHeight);
        this.tiles = tiles;
        this.tileSets = tileSets;
        this.cellWidth = (byte) cellWidth;
        this.cellHeight = (byte) cellHeight;
        this.capacity = (short) capacity;
        // Choose storage mode based on grid size and capacity
        if ((this.capacity * 3) < (this.tileCountX * this.tileCountY)) {
            // Use sparse storage when capacity is much smaller than grid size
            this.cells = new byte[this.capacity][3];
            this.storageMode = TILE_SPARSE;
        } else {
            // Use direct storage for smaller grids or when capacity is large
            this.cells = new byte[this.tileCountX][this.tileCountY];
            this.storageMode = TILE_DIRECT;
        }

        dirty = false;
        sparseCount = 0;
    }

    /**
     * tileValue must be non-zero and match some tile's tileId, since its Metrics is read below.
     * In direct mode a later call replaces the cell. In sparse mode every call takes the next
     * entry, even for a cell already set, so at most capacity calls fit.
     */
    public final void setCell(byte col, byte row, byte tileValue) {
        if (storageMode == TILE_DIRECT) {
            // Direct 2D array storage
            cells[col][row] = tileValue;
        } else if (storageMode == TILE_SPARSE) {
            // Sparse storage: store as [col, row, value] triplet in the next entry
            cells[sparseCount][0] = col;
            cells[sparseCount][1] = row;
            cells[sparseCount][2] = tileValue;
            sparseCount++;
        }

        // A cell set again drops its earlier overlay entry, so only its new value is drawn.
        for (int i = 0; overlayEntries != null && i < overlayEntries.length; i += 3) {
            if (overlayEntries[i] == col && overlayEntries[i + 1] == row) {
                byte[] rest = new byte[overlayEntries.length - 3];
                System.arraycopy(overlayEntries, 0, rest, 0, i);
                System.arraycopy(overlayEntries, i + 3, rest, i, rest.length - i);
                overlayEntries = rest;
                break;
            }
        }

        // Track tiles larger than a cell for overlay rendering
        Metrics tile = findTile(tileValue);
        // drawRegion receives the tile's width and height as the region width and height, so this tests
        // whether the tile overhangs its cell. Every qualifying call appends an entry.
        if (tile.width > this.cellWidth || tile.height > this.cellHeight) {
            // Add to overlay entries
            if (overlayEntries == null) {
                overlayEntries = new byte[3];
            } else {
                // The array grows by one triplet per call, so its length is always a multiple of
                // 3.
                byte[] newEntries = new byte[overlayEntries.length + 3];
                System.arraycopy(overlayEntries, 0, newEntries, 0, overlayEntries.length);
                overlayEntries = newEntries;
            }
            overlayEntries[overlayEntries.length - 3] = col;
            overlayEntries[overlayEntries.length - 2] = row;
            overlayEntries[overlayEntries.length - 1] = tileValue;
        }
    }

    /**
     * True if any overlay entry sits on this cell. Such cells are left to the overlay pass so they
     * are drawn once, on top.
     */
    private boolean isOverlayAt(int col, int row) {
        for (int i = 0; overlayEntries != null && i < overlayEntries.length; i += 3) {
            if (overlayEntries[i] == col && overlayEntries[i + 1] == row) {
                return true;
            }
        }
        return false;
    }

    public final void paint(Graphics g) {
        if (!visible) return;

        // Current clip rectangle
        short clipX = (short) g.getClipX();
        short clipY = (short) g.getClipY();
        short clipWidth = (short) g.getClipWidth();
        short clipHeight = (short) g.getClipHeight();

        // Range of cells covered by the clip rectangle
        short startCol = 0;
        short startRow = 0;
        short endCol = tileCountX;
        short endRow = tileCountY;
        // Limit the cell range to the clip. Example: x = 10, clip x = 50 and cell width 16 give
        // (50 - 10) / 16 = 2 as the first column.
        if (x < clipX) {
            startCol = (short) ((clipX - x) / cellWidth);
        }
        if (y < clipY) {
            startRow = (short) ((clipY - y) / cellHeight);
        }
        // The + 1 keeps a cell that lies only partly inside the clip. This runs only when the clip
        // ends inside the layer, so endCol never exceeds tileCountX.
        if (x + width > clipX + clipWidth) {
            endCol = (short) ((clipX + clipWidth - x) / cellWidth + 1);
        }
        if (y + height > clipY + clipHeight) {
            endRow = (short) ((clipY + clipHeight - y) / cellHeight + 1);
        }

        // Screen position of the first visible cell
        short posX = (short) (x + (startCol * cellWidth));
        short startY = (short) (y + (startRow * cellHeight));
        short posY = startY;

        // Main rendering system with storage mode dispatch
        if (storageMode == TILE_DIRECT) {
            // Direct 2D array storage
            for (int col = startCol; col < endCol; col++) {
                for (int row = startRow; row < endRow; row++) {
                    // Skip if overlay handled separately
                    if (!isOverlayAt(col, row)) {
                        byte tileValue = cells[col][row];
                        if (tileValue > 0 || tileValue < 0) {
                            Metrics tile = findTile(tileValue);
                            g.drawRegion(findTileSet(tile.tileSetId).image, tile.sourceX, tile.sourceY, tile.width, tile.height, ResourceTools.combineBits(tile.mirrorHorizontal, tile.mirrorVertical), posX, posY, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    posY += cellHeight;
                }
                posY = startY;
                posX += cellWidth;
            }

        } else if (storageMode == TILE_SPARSE) {
            // Sparse storage - linear iteration over stored entries
            for (int i = 0; cells != null && i < cells.length; i++) {
                // Unwritten entries still hold 0 as their value, so the non-zero test below drops
                // them.
                byte col = cells[i][0];
                byte row = cells[i][1];
                byte tileValue = cells[i][2];

                // Check if this cell should be rendered
                if (col >= startCol && col < endCol &&
                        row >= startRow && row < endRow &&
                        !isOverlayAt(col, row) &&
                        (tileValue > 0 || tileValue < 0)) {
                    Metrics tile = findTile(tileValue);
                    g.drawRegion(findTileSet(tile.tileSetId).image, tile.sourceX, tile.sourceY, tile.width, tile.height, ResourceTools.combineBits(tile.mirrorHorizontal, tile.mirrorVertical), x + col * cellWidth, y + row * cellHeight, Graphics.TOP | Graphics.LEFT);
                }
            }
        }

        // Overlay items rendering (shared across all modes)
        for (int i = 0; overlayEntries != null && i < overlayEntries.length; i += 3) {
            byte col = overlayEntries[i];
            byte row = overlayEntries[i + 1];
            byte tileValue = overlayEntries[i + 2];
            Metrics tile = findTile(tileValue);
            short regionWidth = tile.width;
            short regionHeight = tile.height;

            short overlayX = (short) (x + (col * cellWidth));
            short overlayY = (short) (y + (row * cellHeight));

            // Overlays are tested with their full drawn size rather than the cell range. A large
            // tile anchored outside the clip therefore still draws when it reaches into it.
            if (!ResourceTools.rectIntersects(overlayX, overlayY, regionWidth, regionHeight, clipX, clipY, clipWidth, clipHeight)) {
                continue;
            }

            if (tileValue > 0 || tileValue < 0) {
                g.drawRegion(findTileSet(tile.tileSetId).image, tile.sourceX, tile.sourceY, regionWidth, regionHeight, ResourceTools.combineBits(tile.mirrorHorizontal, tile.mirrorVertical), overlayX, overlayY, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Linear search by tileId; the first match wins. Returns null for 0 or an unknown index, so
     * only non-zero known indices may be passed by the callers here.
     */
    private Metrics findTile(int tileIndex) {
        if (tileIndex == 0) {
            return null;
        }
        for (int i = 0; tiles != null && i < tiles.length; i++) {
            if (tiles[i].tileId == tileIndex) {
                return tiles[i];
            }
        }
        return null;
    }

    /**
     * Linear search by tileSetId; the first match wins, and 0 or an unknown kind gives null.
     */
    private Entry findTileSet(int kind) {
        if (kind == 0) {
            return null;
        }
        for (int i = 0; tileSets != null && i < tileSets.length; i++) {
            if (tileSets[i].tileSetId == kind) {
                return tileSets[i];
            }
        }
        return null;
    }
}
