package brimetix.client;

import java.util.ArrayList;

// ブックマークのリスト。BookmarkEntryクラスが格納される。
public class BookmarkList extends ArrayList {

}
