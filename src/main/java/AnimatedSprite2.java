/**
 * Builds a TileMap from a byte grid, storing canFlip in animated, flipX in wrapX, tileHeight in
 * marginBottom and -1 in emptyTile.
 */
public class AnimatedSprite2 extends TileMap {
    public AnimatedSprite2(String id, byte[][] array, int tileHeight, boolean flipX, boolean canFlip) throws Exception {
        super(id, array);
        animated = canFlip;
        wrapX = flipX;
        marginBottom = tileHeight;
        emptyTile = -1;
    }
}
