/*
 * TimerTask whose every run asks the given canvas to repaint; a null canvas is skipped and
 * exceptions are printed, not thrown from run.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.util.TimerTask;

public final class GameTask extends TimerTask {
  public boolean running;
  public boolean paused;
  private FullCanvas canvas;

  public GameTask(FullCanvas canvas) {
    this.canvas = canvas;
  }

  public final void run() {
    try {
      if(this.canvas != null) {
        this.canvas.repaint();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
