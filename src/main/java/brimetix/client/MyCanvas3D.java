/*
 * A Java 3D canvas that prints the view's frame rate to standard output once a second on a
 * background thread, and can cap the frame rate by sleeping after each buffer swap.
 */
package brimetix.client;

import java.awt.GraphicsConfiguration;

import javax.media.j3d.Canvas3D;

public class MyCanvas3D extends Canvas3D implements Runnable {
    int fps = 0;
    long last = 0;
    Thread thread;
    boolean showfps = true;

    public MyCanvas3D(GraphicsConfiguration gc) {
        super(gc);
        thread = new Thread(this);
        this.setShowFPS(true);
    }

    /**
     * Each pass counts the frames rendered since the previous pass, one second earlier, as the
     * rate; the loop ends once showfps turns false.
     */
    public void run() {
        while (showfps) {
            try {
                if (this.getView() != null) {
                    this.getView().setMinimumFrameCycleTime(16l);
                    fps = (int) (this.getView().getFrameNumber() - last);
                    last = this.getView().getFrameNumber();
                }
                Thread.sleep(1000);
            } catch (InterruptedException e) {}
            System.out.println(fps);
        }
    }

    public void setShowFPS(boolean value){
        showfps = value;
        // A Thread can be started only once, so a new one is started when the last has ended.
        if (showfps && !thread.isAlive()){
            thread = new Thread(this);
            thread.start();
        }
    }

    public boolean isShowFPS(){
        return showfps;
    }
    long waitfps = 0;
    long lastswap = 0;
    /**
     * Java 3D calls this after each swap; it sleeps off the rest of the interval, so with 33 ms
     * set and 20 ms since the last swap it sleeps 13 ms.
     */
    public void postSwap() {
        if(waitfps > 0){
            long s = System.currentTimeMillis();
            if (s - lastswap < waitfps) {
                try {
                    Thread.sleep(waitfps - (s - lastswap));
                } catch (InterruptedException e) {}
            }
            lastswap = System.currentTimeMillis();
        }
    }
    
    /**
     * Integer division turns frames per second into milliseconds per frame, 30 giving 33; zero or
     * less turns the cap off.
     */
    public void setFPSLimit(int limit){
        if (limit <= 0){
            waitfps = 0;
        }else {
            waitfps = 1000 / limit;
        }
    }
}
