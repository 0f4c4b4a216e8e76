/*
 * Keeps an ordered list of NamedPosition entries usable when logging into an area. The list
 * supports bulk replace, append, insert, lookup by name and removal by index.
 */
package brimetix.server;

import java.util.ArrayList;

// そのエリアにログインする時に使える位置情報
public class LoginPositionInfo  {
  
  private ArrayList nplist = new ArrayList();
  
  // set NamedPositionInfo
  public void setNamedPositions(NamedPosition[] nps) throws NullPointerException{
    // A null array throws before clear, so the old list survives. Null elements inside the array
    // are skipped.
    if(nps==null){
      throw new NullPointerException();
    }
    nplist.clear();
    for(int i=0;i<nps.length;i++){
      if(nps[i]!=null){
        nplist.add(nps[i]);
      }
    }
  }
  public NamedPosition[] getNamedPositions(){
    Object[] objs = nplist.toArray();
    NamedPosition[] nps = new NamedPosition[objs.length];
    for(int i=0;i<nps.length;i++){
      nps[i] = (NamedPosition)objs[i];
    }
    return nps;
  }
  public void addNamedPosition(NamedPosition np) throws NullPointerException{
    if(np==null){
      throw new NullPointerException();
    }
    nplist.add(np);
  }
  public void addNamedPosition(int index, NamedPosition np) {
    // This form also adds null, and an index above size throws IndexOutOfBoundsException.
    nplist.add(index, np);
  }
  public NamedPosition getNamedPosition(String name){
    // An empty name never matches. Otherwise the first entry with an equal name wins, and a null
    // name throws NullPointerException.
    if(name.equals("")){
      return null;
    }
    for(int i=0;i<nplist.size();i++){
      NamedPosition np = (NamedPosition)nplist.get(i);
      if(name.equals(np.getName())){
        return np;
      }
    }
    return null;
  }
  public NamedPosition remove(int i){
    return (NamedPosition)nplist.remove(i);
  }
  public void clear(){
    nplist.clear();
  }
  public String toString(){
    String tmp = "";
    for(int i=0;i<nplist.size();i++){
      NamedPosition np = (NamedPosition)nplist.get(i);
      tmp = tmp + ","+np.getName()+":"+np.getPosition().toString();
    }
    
    return tmp;
  }
}
