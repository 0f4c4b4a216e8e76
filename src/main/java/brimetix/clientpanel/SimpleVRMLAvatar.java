/*
 * Loads a static VRML model for an avatar from its XML description and wraps it in a fixed offset
 * transform. initialize must run before getGraph, which returns null until then. initialize reads
 * the first SimpleVRMLAvatarInfo element, parses the optional scale and offsets, loads the model
 * from the avatar path plus the VisualGraph name, and builds the BranchGroup. Action data is never
 * used.
 */
package brimetix.clientpanel;

import com.sun.j3d.loaders.Scene;

import datapack.DataPack;

import java.net.URL;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Vector3d;

import brimetix.common.InvalidStructureException;

import org.jdesktop.j3d.loaders.vrml97.VrmlLoader;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * AvatarGraph実装クラス。
 * Avatarを表示することが可能。
 * アニメーション、位置情報変更等は行わない。
 */
public class SimpleVRMLAvatar extends AvatarGraph{
    private BranchGroup bg;

    /**
     * DataPackから人物の行動情報をセットするメソッド
     * 現在のところセットする情報が存在しないためNULL処理
     */
    public boolean setAvatarActionInfo(DataPack dp){
        // Always false; the DataPack is ignored.
        return false;
    }
    public void initialize(Element element)
        throws InvalidStructureException
    {
        String visualGraph;
        String ops;
        String oas;
        String scalestr;
        // A null element makes the DOM calls throw NullPointerException, which is reported as an
        // invalid structure.
        try{
            NodeList nl =
                element.getElementsByTagName("SimpleVRMLAvatarInfo");
            // Only the first matching descendant is used; any later SimpleVRMLAvatarInfo elements
            // are ignored.
            if(nl.getLength() <= 0){
                throw
                    new InvalidStructureException("SimpleVRMLAvatarInfo is not found.");
            }
            element = (Element)nl.item(0);
            // Missing attributes come back from DOM as empty strings, which the checks below treat
            // as defaults: scale 1.0 and zero offsets.
            visualGraph = element.getAttribute("VisualGraph");
            ops = element.getAttribute("PositionOffset");
            oas = element.getAttribute("AngleOffset");
            scalestr = element.getAttribute("Scale");
        }catch(NullPointerException e){
            throw
                new InvalidStructureException("invalid SimpleVRMLAvatarInfo");
        }

        double scale = 1.0;
        if(scalestr.length() > 0){
            try{
                scale = Double.parseDouble(scalestr);
            }catch(NumberFormatException e){
                throw
                    new InvalidStructureException("invalid Scale of SimpleVRMLAvatarInfo");
            }
        }
        Vector3d offsetPosition = new Vector3d();
        if(ops.length() > 0){
            try{
                // Must be exactly three comma-separated numbers, such as "0,1.5,0"; "1,2" and
                // "1,2,3,4" are rejected.
                String[] tmp = ops.split(",");
                if(tmp.length != 3){
                    throw
                        new InvalidStructureException("invalid PositionOffset of SimpleVRMLAvatarInfo");
                }
                offsetPosition.x = Double.parseDouble(tmp[0]);
                offsetPosition.y = Double.parseDouble(tmp[1]);
                offsetPosition.z = Double.parseDouble(tmp[2]);
            }catch(NumberFormatException e){
                throw
                    new InvalidStructureException("invalid PositionOffset of SimpleVRMLAvatarInfo");
            }
        }
        Vector3d offsetAngle = new Vector3d();
        if(oas.length() > 0){
            try{
                String[] tmp = oas.split(",");
                if(tmp.length != 3){
                    throw
                        new InvalidStructureException("invalid AngleOffset of SimpleVRMLAvatarInfo");
                }
                // Angles are given in degrees; for example, "0,90,0" gives a y angle of π/2
                // radians.
                offsetAngle.x = Math.toRadians(Double.parseDouble(tmp[0]));
                offsetAngle.y = Math.toRadians(Double.parseDouble(tmp[1]));
                offsetAngle.z = Math.toRadians(Double.parseDouble(tmp[2]));
            }catch(NumberFormatException e){
                throw
                    new InvalidStructureException("invalid AngleOffset of SimpleVRMLAvatarInfo");
            }
        }

        VrmlLoader vl = new VrmlLoader();
        Scene scene=null;
        // Any failure, from a malformed URL to a VRML parse error, is rethrown as an
        // InvalidStructureException wrapping the cause.
        try{
            URL url =
                new URL(getAvatarPath() + visualGraph);
            scene = vl.load(url);
        }catch(Exception e){
            throw new InvalidStructureException(e);
        }
        if(scene == null){
            throw new InvalidStructureException("Invalid VRML.");
        }
        // bg is replaced only after the model has loaded, so a failed initialize leaves any
        // earlier graph in place.
        bg=new BranchGroup();

        TransformGroup offsetTrans = new TransformGroup();
        Transform3D t3d = new Transform3D();
        Transform3D tt3d = new Transform3D();
        // Angles and position are negated, so the model is turned and shifted opposite to the
        // given offsets. For example, PositionOffset "0,1,0" moves the model down by 1.
        offsetAngle.negate();
        t3d.setScale(scale);
        tt3d.rotZ(offsetAngle.z);
        // The matrix is built as scale · Rz · Ry · Rx, so points are rotated about X first, then
        // Y, then Z, and then scaled.
        t3d.mul(tt3d);
        tt3d.rotY(offsetAngle.y);
        t3d.mul(tt3d);
        tt3d.rotX(offsetAngle.x);
        t3d.mul(tt3d);
        offsetPosition.negate();
        // setTranslation replaces only the translation part, so the offset is applied after
        // scaling and is not itself scaled. With scale 2 and offset "0,1,0", the model still moves
        // down by exactly 1.
        t3d.setTranslation(offsetPosition);
        offsetTrans.setTransform(t3d);
        offsetTrans.addChild(scene.getSceneGroup());

        bg.addChild(offsetTrans);
    }

    /**
     * レンダリング対象のBranchGroupを取得するメソッド
     */
    public BranchGroup getGraph(){
        return bg;
    }
}
