/*
 * Runs IntroScreen's loading steps on its own thread, one advanceFrame call per pass, until the
 * shared frame counter reaches 100. Each pass is padded to at least 20 ms.
 */
package game.battle;

final class TickThread extends Thread {
    private final IntroScreen intro;

    TickThread(IntroScreen intro) {
        this.intro = intro;
    }

    public final void run() {
        try {
            while (IntroScreen.getFrame(this.intro) < 100) {
                long start = System.currentTimeMillis();
                IntroScreen.advanceFrame(this.intro);
                long end;
                // A pass that took 5 ms sleeps 15 ms. A pass of 20 ms or more does not sleep.
                if ((end = System.currentTimeMillis()) - start < 20L) {
                    Thread.sleep(20L - (end - start));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
