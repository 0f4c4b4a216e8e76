/*
 * Test behavior attached to a Canvas3D for mouse-listener events. Each override only prints a
 * marker line to standard output. processStimulus runs the parent's handling first, while
 * processAWTEvents and integrateTransforms do not call the parent, so no view transform changes
 * here.
 */
package brimetix.clientpanel;

import com.sun.j3d.utils.behaviors.vp.ViewPlatformAWTBehavior;

import java.awt.AWTEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.media.j3d.Canvas3D;

/**
 * テスト用の ViewPlatformAWTBehavior 実装クラス
 */
public class MyAWTBehavior extends ViewPlatformAWTBehavior{

    /**
     * コンストラクタ
     */
    public MyAWTBehavior(Canvas3D canvas){
        super(canvas, ViewPlatformAWTBehavior.MOUSE_LISTENER);
    }

    /**
     * マウスリスナ
     */
    public void mouseClicked(MouseEvent event){
        System.out.println("test2");
    }

    public void processStimulus(Enumeration criteria){
        super.processStimulus(criteria);
        System.out.println("test_pro");
    }

    protected void processAWTEvents(final AWTEvent[] event){
        System.out.println("test");
    }

    protected void integrateTransforms(){
        System.out.println("test3");
    }
}
