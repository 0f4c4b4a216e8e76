/*
 * Avatar graph that renders nothing. It ignores the XML and action data, reports action info as
 * accepted, and always returns the same empty BranchGroup created at construction.
 */
package brimetix.clientpanel;

import datapack.DataPack;

import javax.media.j3d.BranchGroup;

import brimetix.common.InvalidStructureException;

import org.w3c.dom.Element;

/**
 * 何も描写しないAvatarGraph実装クラス
 */
public class NullAvatarGraph extends AvatarGraph{
    BranchGroup bg;
    public NullAvatarGraph(){
        bg = new BranchGroup();
    }

    /**
     * 初期化
     */
    public void initialize(Element element)
        throws InvalidStructureException
    {
    }

    /**
     * DataPackから人物の行動情報をセットするメソッド
     */
    public boolean setAvatarActionInfo(DataPack datapack){
        return true;
    }

    /**
     * レンダリング対象のBranchGroupを取得するメソッド
     */
    public BranchGroup getGraph(){

        return bg;
    }
}
