package brimetix.client;

import java.util.TreeMap;
import java.util.regex.Matcher;

/**
 * 言語変換をするための変換テーブルのクラス。
 */
public class LanguageTranslator{
	/**
	 * A TreeMap keeps getKeys in sorted order. Looking up a null key throws NullPointerException.
	 */
	private TreeMap phrases = new TreeMap();
	
	/**
	 * 変換元の全てのキーを取得する。
	 * @return テーブル中に存在する全てのキー。
	 */
	public String[] getKeys(){
		Object[] objs = phrases.keySet().toArray();
		String[] keys = new String[objs.length];
		for(int i=0;i<objs.length;i++){
			keys[i] = (String)objs[i];
		}
		return keys;
	}
	
	/**
	 * 指定キーに対応する変換後ワードを取得する。
	 * @param key キー。
	 * @return 指定キーに対応する変換後のワード。
	 */
	public String getValue(String key){
		return (String)phrases.get(key);
	}
	
	/**
	 * このテーブルに、指定したキーと変換後のワードのペアを設定する。
	 * @param key キー。
	 * @param value 変換後のワード。
	 */
	public void setValue(String key,String value){
		phrases.put(key,value);
	}
	
	/**
	 * 指定したキーに対応する、変換後のワードを取得する。
	 * @param key キー。
	 * @return 変換後のワード。
	 */
	public String translate(String key){
		return translate(key,null);
	}
	
	/**
	 * 指定したキーに対応する、変換後のワードを取得する。
	 * <br>変換後ワード中に、&lt;argN&gt;(Nは整数)の文字列が含まれている場合、N番目の変数で置換する。
	 * <br>また、キーが見つからない時は、戻り値にoptionsの内容も付加して返す。
	 * @param key キー。
	 * @param options オプション引数。
	 * @return 変換後のワード。
	 */
	public String translate(String key,String[] options){
		String[] args = options;
		if(args == null){
			args = new String[0];
		}
		String phrase = (String)phrases.get(key);
		if(phrase != null){
			// Each "<argN>" is replaced by args[N]. Placeholders without an argument stay as
			// written. Replacing "<arg1>" leaves "<arg10>" alone because of the closing '>'.
			for(int i=0;i<args.length;i++){
				// 引数中の'$'や'\'を文字どおりに扱う
				String replacement = Matcher.quoteReplacement(String.valueOf(args[i]));
				phrase = phrase.replaceAll("<arg"+i+">",replacement);
			}
			return phrase;
		}
		// An unknown key returns the key itself, followed by the arguments if any. For example
		// "hello" with {"a","b"} gives "hello:a,b", and a null argument appears as "null".
		StringBuffer buf = new StringBuffer(key);
		if(args.length > 0){
			buf.append(":");
			for(int i=0;i<args.length;i++){
				buf.append(args[i]);
				if(i+1 < args.length){
					buf.append(",");
				}
			}
		}
		return buf.toString();
	}
}
