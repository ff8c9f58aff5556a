/**
 * Maps positions to tile numbers in a byte grid. tileAt divides x by tileShift and the integer
 * part of a 16.16 y by tileHeight, then cellAt reads that cell. It returns emptyTile above the
 * grid, negative markers past the other edges, and bytes read as 0 to 255 inside.
 */
public final class TileLayer extends TileMap{

  public TileLayer(String sheetName, byte[][] layerData, int bottomMargin, boolean wrapHorizontally, boolean hasBackdrop) throws Exception{
    super(sheetName, layerData);
        this.animated = hasBackdrop;
        this.wrapX = wrapHorizontally;
        this.marginBottom = bottomMargin;
        emptyTile=0;
  }

    public final void computeMetrics(){
        super.computeMetrics();
    }


    private int scaleX(int gX) {
        // Equals gX / tileShift rounded down, done in long so that the 16-bit shift cannot
        // overflow an int; 100 with a tileShift of 16 gives 6.
        return (int) (((long) gX << 16) / tileShift >> 16); //go screen coordinates
    }
    private int scaleY(int gY) {
        return (gY >> 16) / tileHeight;
    }




    public final int tileAt(int gX, int gY){
        return cellAt(scaleX(gX),scaleY(gY));
    }

    // out-of-range cells return negative markers
    private int cellAt(int screenX, int screenY) {
        int col= screenX % cols;


        if (screenY < 0)
            return emptyTile;
        else if (screenY >= rows)
            return -123;
        else if (screenX < 0)
            return  -124;
        else if (screenX > cols-1)
            return -125;

        int tile=tileMap[col][screenY];
        if (tile<0)
            tile+=256;
        return tile;
    }


	private static int normalizeTile(int tile) {
		if(tile<0)tile+=256;
		
		switch (tile) {
			case -122:return emptyTile;
			case -123:return emptyTile;
		}
		
		switch (tile) {
			case 1: return 1;
			default: return emptyTile;
		}
	}
	/**
	 * Returns 65536 for tile 1 and 64880 for every other tile.
	 */
	public final int[] frameInfo(int frame){ 
		frame = normalizeTile(frame);
		int mod=64880;
        switch(frame){
            case 1: mod=65536;
        }

		int[] info=new int[]{mod};
		return info;
    }

}
