package air.jp.co.maryquant.mqmake;

/**
 * バージョンチェックのためにバージョン番号を取り出す乱暴なクラス
 */
public class GetVersionCode {
	/**
	 * 固定のバージョン番号を標準出力に書き出す
	 */
	public static void main(String[] argv) {
		//バージョン番号
		System.out.println("2.2.1");
	}
}
