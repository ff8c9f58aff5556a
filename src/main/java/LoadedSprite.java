/**
 * Thin final subclass of AnimatedSprite2 that passes its constructor arguments and its metric
 * computation straight to the superclass.
 */
public final class LoadedSprite extends AnimatedSprite2 {
    public LoadedSprite(String name, byte[][] data, int param, boolean firstFlag, boolean secondFlag) throws Exception {
        super(name, data, param, firstFlag, secondFlag);
    }

    public final void computeMetrics() {
        super.computeMetrics();
    }
}
