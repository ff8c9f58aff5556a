/**
 * A racer that runs by itself: it reacts to the gun after a few frames, speeds up to its own
 * top speed (82 to 96 percent of what the player can reach) and keeps it. At the hurdles,
 * hitChance is the percent chance per frame that it takes off when one is near.
 */
public final class Rival extends Athlete {
    public Rival(BaseScreen2 scene, int lane) throws Exception {
        super(scene, lane);
        // Dividing first keeps topSpeed * 96 from overflowing, at the cost of the last two digits.
        // For example, 500000 gives 450000 at 90.
        topSpeed = topSpeed / 100 * Platform.random(82, 96);
        hitChance = Platform.random(30, 80);
        // Widens the look-ahead box of HurdlesScene by ten pixels.
        offsetX = 1 << 16;
        startDelay = Platform.random(1, 4);
    }

    protected void pace() {
        // A fallen rival stays at the speed the fall left it until it gets up.
        if (action != 18)
            speed = Math.min(topSpeed, speed + topSpeed / 10);
    }
}
