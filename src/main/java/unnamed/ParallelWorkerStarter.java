package unnamed;

import ca.vincentcheung.shapecollage.ShapeCollageGUI;

/**
 * Runnable class for starting several worker threads in parallel.
 */
public final class ParallelWorkerStarter implements Runnable {

  final ShapeCollageGUI gui;

  public ParallelWorkerStarter(final ShapeCollageGUI gui) {
    super();

    this.gui = gui;
  }

  public final void run() {
    // This starts cpuCount threads, each handed its index from 0 upward, and returns without
    // waiting for them.
    for (int i = 0; i < gui.cpuCount; i++) {
      new Thread(new ThumbnailLoader2(this, i)).start();
    }
  }

}
