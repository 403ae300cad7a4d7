/*
 * Builds an Adobe AIR native extension context whose function map lets ActionScript call Android
 * services by name: tones, vibration, toasts, package lookups, share intents, a chooser dialog
 * that either saves or shares an image, and file permission changes. createContext stores the new
 * context in the static field context. The save and share paths of throwIntentEx later send status
 * events through that field, so createContext must run before those callbacks fire. Each function
 * reads its arguments by position from the FREObject array. All but sayHello catch any Exception,
 * print it and return null in place of their result.
 */
package jp.renleria.utilityane;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The AIR runtime calls createContext to obtain the context. initialize and dispose here do
 * nothing, so all state lives in the static fields and in the context itself.
 */
public class UtilityANE implements FREExtension {
	
	/**
	 * Holds the most recently created context, and each createContext call overwrites it. The
	 * throwIntentEx runnable sends its status events through this field rather than through the
	 * context parameter of its call.
	 */
	public static FREContext context;
	/**
	 * The toast last shown by showToast, kept so the next showToast can cancel it before showing a
	 * new one. It is null until the first call.
	 */
	private static Toast toast;
	
	// 選択されたインデックス
	public  static int selected = -1;
	
	/**
	 * One row of the chooser dialog. title is the row text, because ArrayAdapter shows toString of
	 * each item. drawable is the icon, and detail holds the keys the runnable reads: package and
	 * name for every row, plus unique set to save on the save row. As a non-static inner class,
	 * each instance belongs to the enclosing UtilityANE, which createContext supplies.
	 */
	public class ListData {
		public String title;
		public Drawable drawable;
		public HashMap<String, Object> detail = new HashMap<String, Object>();
		@Override
		public String toString() {
			return title;
		}
	}
	/**
	 * Adapter for the chooser dialog. It reuses the platform select_dialog_item layout and places
	 * each row's icon to the left of its text.
	 */
	public static class ListIconAdapter extends ArrayAdapter<ListData> {

		/**
		 * Shadows the outer static context field. This is the Android Context, used only to read
		 * the display density.
		 */
		private Context context = null;

		public ListIconAdapter(Context context, ArrayList<ListData> items) {
			// text1 is the TextView inside select_dialog_item that ArrayAdapter fills with each
			// item's toString, which is its title.
			super(context, android.R.layout.select_dialog_item, android.R.id.text1, items);
			this.context = context;
		}

		/**
		 * The superclass inflates or recycles the row and sets its text, and then the icon is
		 * attached. A recycled convertView has its drawable replaced on every call, so it never
		 * keeps the icon of an earlier row.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ListData item = getItem(position);

			View view = super.getView(position, convertView, parent);

			TextView textView = view.findViewById(android.R.id.text1);
			// The icon keeps its intrinsic size, and a null drawable clears the left icon.
			textView.setCompoundDrawablesWithIntrinsicBounds(item.drawable, null, null, null);

			// Converts 5 dp to pixels, rounding to nearest by adding 0.5 before the int cast. With
			// density 3.0 this is (int)15.5 = 15, and with density 1.5 it is (int)8.0 = 8.
			int dp5 = (int)(5 * context.getResources().getDisplayMetrics().density + 0.5f);

			textView.setCompoundDrawablePadding(dp5);

			return view;
		}
	}
	/**
	 * contextType is ignored. Each call creates a new context, stores it in the static field and
	 * returns it.
	 */
	@Override
	public FREContext createContext(String contextType) {
		context = new FREContext() {
			@Override
			public Map<String, FREFunction> getFunctions() {
				// Keys are the names ActionScript passes when it calls a function, and each value
				// is an anonymous FREFunction. A new map is built on every getFunctions call.
				HashMap<String, FREFunction> map = new HashMap<String, FREFunction>();
				// Returns a fixed greeting string. A FREWrongThreadException leaves the result
				// null.
				map.put("sayHello", new FREFunction() {
					@Override
					public FREObject call(FREContext context, FREObject[] args) {
						FREObject result = null;
						try {
							result = FREObject.newObject("Hello ANE.");
						} catch (FREWrongThreadException e) {
							e.printStackTrace();
						}
						return result;
					}
				});
				// Plays the ToneGenerator tone named by args[0] on the system stream at maximum
				// volume. args[1] asks for the ringer to be forced to normal while the tone plays.
				// The call returns the string tone at once, and stopping the tone and restoring
				// the ringer happen a second later on the handler.
				map.put("tone", new FREFunction() {
					@Override
					public FREObject call(FREContext context, FREObject[] args) {
						FREObject result = null;
						try {
							// 音のタイプを取得する
							String tone_type = args[0].getAsString();
							
							// 強制的に鳴らすかどうかのフラグを取得する
							final boolean forceMode = args[1].getAsBool();

							// new Handler() binds to the calling thread's Looper, so the stop
							// runnable runs later on that same thread. If the thread has no
							// Looper, the constructor throws, and the catch below returns null.
							final Handler handler = new Handler();
							// オーディオ情報を取得
							AudioManager am = (AudioManager) context.getActivity().getSystemService(Context.AUDIO_SERVICE);
							
							// 現在の着信設定を取得
							final int ringerMode = am.getRingerMode();
							
							// 強制モードなら着信モードを通常にする
							if (forceMode) {
								// The ringer stays normal until the stop runnable, which writes
								// back the ringerMode read just above.
								am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
							}
							
							// BEEP音
							final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME);
							// tone_type is compared with each constant name in turn. A name that
							// matches nothing starts no tone, but the generator is still created,
							// and a second later the runnable still stops and releases it and
							// restores the ringer.
							if (tone_type.equals("TONE_CDMA_ABBR_ALERT")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_ABBR_ALERT); // 97
							// セキュリティ違反リダイヤルによるボォ→音
							else if (tone_type.equals("TONE_CDMA_ABBR_INTERCEPT")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_ABBR_INTERCEPT); // 37
							// お通話の変更音？
							else if (tone_type.equals("TONE_CDMA_ABBR_REORDER")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_ABBR_REORDER);// 39
							// リダイヤル設定音
							else if (tone_type.equals("TONE_CDMA_ALERT_AUTOREDIAL_LITE")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_ALERT_AUTOREDIAL_LITE); // 87
							// セキュリティ→ボォーの音を少しやわらかくした感じ
							else if (tone_type.equals("TONE_CDMA_ALERT_CALL_GUARD")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD); // 93
							// 邪魔が入るんだけどー終わり
							else if (tone_type.equals("TONE_CDMA_ALERT_INCALL_LITE")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_ALERT_INCALL_LITE);// 91
							// 地    デン
							else if (tone_type.equals("TONE_CDMA_ALERT_NETWORK_LITE")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_ALERT_NETWORK_LITE); // 86
							// タスーク
							else if (tone_type.equals("TONE_CDMA_ANSWER")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_ANSWER); // 42
							// デーデーデンー
							else if (tone_type.equals("TONE_CDMA_CALLDROP_LITE")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_CALLDROP_LITE);// 95
							// トゥトゥトゥトゥトゥトゥ
							else if (tone_type.equals("TONE_CDMA_CALL_SIGNAL_ISDN_INTERGROUP")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_CALL_SIGNAL_ISDN_INTERGROUP);// 46
							// ・・・・・・・
							else if (tone_type.equals("TONE_CDMA_CALL_SIGNAL_ISDN_NORMAL")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_CALL_SIGNAL_ISDN_NORMAL);// 45
							// ピロジロカカプ
							else if (tone_type.equals("TONE_CDMA_CALL_SIGNAL_ISDN_PAT3")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_CALL_SIGNAL_ISDN_PAT3); // 48
							// ピガピガピガパトランプ
							else if (tone_type.equals("TONE_CDMA_CALL_SIGNAL_ISDN_PAT5")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_CALL_SIGNAL_ISDN_PAT5); // 50
							// サイレン(あのカタカターって感じ)
							else if (tone_type.equals("TONE_CDMA_CALL_SIGNAL_ISDN_PAT6")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_CALL_SIGNAL_ISDN_PAT6); // 51
							else if (tone_type.equals("TONE_CDMA_CALL_SIGNAL_ISDN_PAT7")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_CALL_SIGNAL_ISDN_PAT7); // 52
							else if (tone_type.equals("TONE_CDMA_CALL_SIGNAL_ISDN_PING_RING")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_CALL_SIGNAL_ISDN_PING_RING);// 49
							else if (tone_type.equals("TONE_CDMA_CALL_SIGNAL_ISDN_SP_PRI")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_CALL_SIGNAL_ISDN_SP_PRI); // 47
							// プルル コマーシャル関係？
							else if (tone_type.equals("TONE_CDMA_CONFIRM")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_CONFIRM); // 41
							else if (tone_type.equals("TONE_CDMA_DIAL_TONE_LITE")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_DIAL_TONE_LITE); // 34
							// 使えない
							else if (tone_type.equals("TONE_CDMA_EMERGENCY_RINGBACK")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_EMERGENCY_RINGBACK);// 92
							// ？？デーデーデンデンデンデンデーデー間に長い
							else if (tone_type.equals("TONE_CDMA_HIGH_L")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_HIGH_L); // 53
							// クリック
							else if (tone_type.equals("TONE_CDMA_HIGH_PBX_L")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_HIGH_PBX_L); // 71
							else if (tone_type.equals("TONE_CDMA_HIGH_PBX_SLS")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_HIGH_PBX_SLS); // 80
							// ウィーンウィーン トゥトゥ
							else if (tone_type.equals("TONE_CDMA_HIGH_PBX_SS")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_HIGH_PBX_SS); // 74
							// あ、あの・・・・
							else if (tone_type.equals("TONE_CDMA_HIGH_PBX_SSL")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_HIGH_PBX_SSL); // 77
							// カッカッカッカ カッカカッカカッ
							else if (tone_type.equals("TONE_CDMA_HIGH_PBX_S_X4")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_HIGH_PBX_S_X4); // 83
							// あ！！！
							else if (tone_type.equals("TONE_CDMA_HIGH_SLS")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_HIGH_SLS); // 65
							// あ・・・・    ・・・・・
							else if (tone_type.equals("TONE_CDMA_HIGH_SS")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_HIGH_SS); // 56
							// あ・・・Bee
							else if (tone_type.equals("TONE_CDMA_HIGH_SSL")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_HIGH_SSL); // 59
							// あ・・・Beeっっ！
							else if (tone_type.equals("TONE_CDMA_HIGH_SS_2")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_HIGH_SS_2); // 62
							else if (tone_type.equals("TONE_CDMA_HIGH_S_X4")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_HIGH_S_X4); // 68
							// ボォー
							else if (tone_type.equals("TONE_CDMA_INTERCEPT")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_INTERCEPT); // 36
							// タタタタ
							else if (tone_type.equals("TONE_CDMA_KEYPAD_VOLUME_KEY_LITE")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_KEYPAD_VOLUME_KEY_LITE); // 89
							// うー
							else if (tone_type.equals("TONE_CDMA_LOW_L")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_LOW_L); // 55
							// うーん
							else if (tone_type.equals("TONE_CDMA_LOW_PBX_L")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_LOW_PBX_L); // 73
							// プツッ
							else if (tone_type.equals("TONE_CDMA_LOW_PBX_SLS")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_LOW_PBX_SLS); // 82
							// える・・・
							else if (tone_type.equals("TONE_CDMA_LOW_PBX_SS")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_LOW_PBX_SS); // 76
							// える・・…ゴゴゴゴ！！
							else if (tone_type.equals("TONE_CDMA_LOW_PBX_SSL")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_LOW_PBX_SSL); // 79
							else if (tone_type.equals("TONE_CDMA_LOW_PBX_S_X4")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_LOW_PBX_S_X4); // 85
							// うー・・・・冷たい感じ
							else if (tone_type.equals("TONE_CDMA_LOW_SLS")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_LOW_SLS); // 67
							// うー・・・・そう言われても
							else if (tone_type.equals("TONE_CDMA_LOW_SS")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_LOW_SS); // 58
							// うー
							else if (tone_type.equals("TONE_CDMA_LOW_SSL")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_LOW_SSL); // 61
							// う…プ
							else if (tone_type.equals("TONE_CDMA_LOW_SS_2")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_LOW_SS_2); // 64
							// う・・…
							else if (tone_type.equals("TONE_CDMA_LOW_S_X4")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_LOW_S_X4); // 70
							// あ・・・やだ・・・ト ゥトゥトゥト ゥトゥトゥ
							else if (tone_type.equals("TONE_CDMA_MED_L")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_MED_L); // 54
							// ピポピポ
							else if (tone_type.equals("TONE_CDMA_MED_PBX_L")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_MED_PBX_L); // 72
							// こんにちワ ルイージ
							else if (tone_type.equals("TONE_CDMA_MED_PBX_SLS")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_MED_PBX_SLS); // 81
							// こんにちワ
							else if (tone_type.equals("TONE_CDMA_MED_PBX_SS")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_MED_PBX_SS); // 75
							// こ ん ち   ばン   わ
							else if (tone_type.equals("TONE_CDMA_MED_PBX_SSL")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_MED_PBX_SSL); // 78
							// ブツッ ブツッ プツッ
							else if (tone_type.equals("TONE_CDMA_MED_PBX_S_X4")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_MED_PBX_S_X4); // 84
							// このあひだ・・
							else if (tone_type.equals("TONE_CDMA_MED_SLS")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_MED_SLS); // 66
							// この・・・・・
							else if (tone_type.equals("TONE_CDMA_MED_SS")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_MED_SS); // 57
							// こ…ァ
							else if (tone_type.equals("TONE_CDMA_MED_SSL")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_MED_SSL); // 60
							// こ…ァ　トゥプ
							else if (tone_type.equals("TONE_CDMA_MED_SS_2")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_MED_SS_2); // 63
							else if (tone_type.equals("TONE_CDMA_MED_S_X4")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_MED_S_X4); // 69
							// ×□×○×□
							else if (tone_type.equals("TONE_CDMA_NETWORK_BUSY")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_NETWORK_BUSY); // 40
							// ×□×○×□ ×□×○×□
							else if (tone_type.equals("TONE_CDMA_NETWORK_BUSY_ONE_SHOT")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_NETWORK_BUSY_ONE_SHOT);// 96
							// リリロ
							else if (tone_type.equals("TONE_CDMA_NETWORK_CALLWAITING")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_NETWORK_CALLWAITING); // 43
							// プルル　プルル
							else if (tone_type.equals("TONE_CDMA_NETWORK_USA_RINGBACK")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_NETWORK_USA_RINGBACK); // 35
							// ピッ
							else if (tone_type.equals("TONE_CDMA_ONE_MIN_BEEP")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_ONE_MIN_BEEP); // 88
							// デーデ
							else if (tone_type.equals("TONE_CDMA_PIP")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_PIP); // 44
							// ピッピッピッピ
							else if (tone_type.equals("TONE_CDMA_PRESSHOLDKEY_LITE")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_PRESSHOLDKEY_LITE); // 90
							// ボーグルグル
							else if (tone_type.equals("TONE_CDMA_REORDER")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_REORDER); // 38
							// ボー ロロロッ ピクッ トゥ
							else if (tone_type.equals("TONE_CDMA_SIGNAL_OFF")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_SIGNAL_OFF); // 98
							else if (tone_type.equals("TONE_CDMA_SOFT_ERROR_LITE")) toneGenerator.startTone(ToneGenerator.TONE_CDMA_SOFT_ERROR_LITE); // 94
							// 電話の時の音
							else if (tone_type.equals("TONE_DTMF_0")) toneGenerator.startTone(ToneGenerator.TONE_DTMF_0); // 0
							// 電話の時の音
							else if (tone_type.equals("TONE_DTMF_1")) toneGenerator.startTone(ToneGenerator.TONE_DTMF_1);// 1
							else if (tone_type.equals("TONE_DTMF_2")) toneGenerator.startTone(ToneGenerator.TONE_DTMF_2); // 2
							else if (tone_type.equals("TONE_DTMF_3")) toneGenerator.startTone(ToneGenerator.TONE_DTMF_3); // 3
							else if (tone_type.equals("TONE_DTMF_4")) toneGenerator.startTone(ToneGenerator.TONE_DTMF_4); // 4
							else if (tone_type.equals("TONE_DTMF_5")) toneGenerator.startTone(ToneGenerator.TONE_DTMF_5); // 5
							else if (tone_type.equals("TONE_DTMF_6")) toneGenerator.startTone(ToneGenerator.TONE_DTMF_6); // 6
							else if (tone_type.equals("TONE_DTMF_7")) toneGenerator.startTone(ToneGenerator.TONE_DTMF_7); // 7
							else if (tone_type.equals("TONE_DTMF_8")) toneGenerator.startTone(ToneGenerator.TONE_DTMF_8); // 8
							else if (tone_type.equals("TONE_DTMF_9")) toneGenerator.startTone(ToneGenerator.TONE_DTMF_9); // 9
							else if (tone_type.equals("TONE_DTMF_A")) toneGenerator.startTone(ToneGenerator.TONE_DTMF_A); // 12
							else if (tone_type.equals("TONE_DTMF_B")) toneGenerator.startTone(ToneGenerator.TONE_DTMF_B); // 13
							else if (tone_type.equals("TONE_DTMF_C")) toneGenerator.startTone(ToneGenerator.TONE_DTMF_C); // 14
							else if (tone_type.equals("TONE_DTMF_D")) toneGenerator.startTone(ToneGenerator.TONE_DTMF_D); // 15
							else if (tone_type.equals("TONE_DTMF_P")) toneGenerator.startTone(ToneGenerator.TONE_DTMF_P); // 11
							else if (tone_type.equals("TONE_DTMF_S")) toneGenerator.startTone(ToneGenerator.TONE_DTMF_S); // 10
							else if (tone_type.equals("TONE_PROP_ACK")) toneGenerator.startTone(ToneGenerator.TONE_PROP_ACK); // 25
							else if (tone_type.equals("TONE_PROP_BEEP")) toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP); // 24
							else if (tone_type.equals("TONE_PROP_BEEP2")) toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP2); // 28
							else if (tone_type.equals("TONE_PROP_NACK")) toneGenerator.startTone(ToneGenerator.TONE_PROP_NACK); // 26
							else if (tone_type.equals("TONE_PROP_PROMPT")) toneGenerator.startTone(ToneGenerator.TONE_PROP_PROMPT); // 27
							else if (tone_type.equals("TONE_SUP_BUSY")) toneGenerator.startTone(ToneGenerator.TONE_SUP_BUSY); // 17
							else if (tone_type.equals("TONE_SUP_CALL_WAITING")) toneGenerator.startTone(ToneGenerator.TONE_SUP_CALL_WAITING); // 22
							else if (tone_type.equals("TONE_SUP_CONFIRM")) toneGenerator.startTone(ToneGenerator.TONE_SUP_CONFIRM); // 32
							else if (tone_type.equals("TONE_SUP_CONGESTION")) toneGenerator.startTone(ToneGenerator.TONE_SUP_CONGESTION); // 18
							else if (tone_type.equals("TONE_SUP_CONGESTION_ABBREV")) toneGenerator.startTone(ToneGenerator.TONE_SUP_CONGESTION_ABBREV); // 31
							else if (tone_type.equals("TONE_SUP_DIAL")) toneGenerator.startTone(ToneGenerator.TONE_SUP_DIAL); // 16
							else if (tone_type.equals("TONE_SUP_ERROR")) toneGenerator.startTone(ToneGenerator.TONE_SUP_ERROR); // 21
							else if (tone_type.equals("TONE_SUP_INTERCEPT")) toneGenerator.startTone(ToneGenerator.TONE_SUP_INTERCEPT); // 29
							else if (tone_type.equals("TONE_SUP_INTERCEPT_ABBREV")) toneGenerator.startTone(ToneGenerator.TONE_SUP_INTERCEPT_ABBREV); // 30
							else if (tone_type.equals("TONE_SUP_PIP")) toneGenerator.startTone(ToneGenerator.TONE_SUP_PIP); // 33
							else if (tone_type.equals("TONE_SUP_RADIO_ACK")) toneGenerator.startTone(ToneGenerator.TONE_SUP_RADIO_ACK); // 19
							else if (tone_type.equals("TONE_SUP_RADIO_NOTAVAIL")) toneGenerator.startTone(ToneGenerator.TONE_SUP_RADIO_NOTAVAIL); // 20
							else if (tone_type.equals("TONE_SUP_RINGTONE")) toneGenerator.startTone(ToneGenerator.TONE_SUP_RINGTONE); // 23

							// インターバルをセット（1秒空ける）
							Runnable stopTone = new Runnable() {
								
								// Runs once, 1000 ms after it is posted, on the handler's thread.
								public void run() {
									// 強制モードなら元の着信モードに戻す
									if (forceMode){
										
										// Each of the three ringer modes is written back as
										// itself, which undoes the forced normal mode.
										switch (ringerMode) {
										case AudioManager.RINGER_MODE_SILENT:
											am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
											break;

										case AudioManager.RINGER_MODE_VIBRATE:
											am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
											break;

										case AudioManager.RINGER_MODE_NORMAL:
											am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
											break;
										}
										
									}
									
									// 終了
									toneGenerator.stopTone();
									// release frees the generator, so it cannot play again
									// afterwards. Each tone call therefore builds its own
									// generator.
									toneGenerator.release();
								}
							};
							// Stopping, releasing and restoring the ringer all wait for this 1000
							// ms delay, so the function returns before any of them runs.
							handler.postDelayed(stopTone, 1000);
							result = FREObject.newObject("tone");

						} catch (Exception e) {
							e.printStackTrace();
						}
			
						return result;
					}
				});
				// args[0] is the duration in milliseconds and is passed straight to
				// Vibrator.vibrate. The string vibrate is returned once the request has been made.
				map.put("vibrate", new FREFunction() {
					@Override
					public FREObject call(FREContext context, FREObject[] args) {
						FREObject result = null;
						try {
							// 振動する時間（ミリ秒）
							int vibrateTime = args[0].getAsInt();
							Vibrator v = (Vibrator)context.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
							v.vibrate(vibrateTime);
							result = FREObject.newObject("vibrate");
						} catch (Exception e) {
							e.printStackTrace();
						}
			
						return result;
					}
				});
				// args[0] is the text and args[1] the duration name. Only the exact string
				// LENGTH_LONG picks the long duration, and any other value, including an empty
				// one, falls back to short.
				map.put("showToast", new FREFunction() {
					@Override
					public FREObject call(FREContext context, FREObject[] args) {
						FREObject result = null;
						try {
							// メッセージ
							String message = args[0].getAsString();
							// 表示時間
							String duration = args[1].getAsString();
							
							// 前回インスタンス処理
							if ( toast != null ){
								// Cancelling the earlier toast first stops quick repeated calls
								// from queuing up, so only the newest message stays on screen. The
								// new toast then takes its place in the shared field.
								toast.cancel();
								toast = null;
							}
							
							if (duration.equals("LENGTH_LONG")){
								// 表示時間(Toast.LENGTH_LONG 3.5秒程度,Toast.LENGTH_SHORT 2秒程度)
								toast = Toast.makeText(context.getActivity(), message, Toast.LENGTH_LONG);
							} else {
								// 表示時間(Toast.LENGTH_LONG 3.5秒程度,Toast.LENGTH_SHORT 2秒程度)
								toast = Toast.makeText(context.getActivity(), message, Toast.LENGTH_SHORT);
							}
							
							// トースト表示
							toast.show();
							result = FREObject.newObject("showToast");
						} catch (Exception e) {
							e.printStackTrace();
						}
			
						return result;
					}
				});
				// Returns a Boolean: true when getApplicationInfo finds the package, false when it
				// throws NameNotFoundException. That exception is swallowed here because it simply
				// means the package is not installed.
				map.put("checkApplication", new FREFunction() {
					@Override
					public FREObject call(FREContext context, FREObject[] args) {
						FREObject result = null;
						try {
							// パッケージ
							String packageName = args[0].getAsString();
							boolean installed = false;
							PackageManager packageManager = context.getActivity().getPackageManager();
							// パッケージから情報を取得してみる
							try {
								packageManager.getApplicationInfo(packageName, 0);
								// Reached only when the lookup did not throw.
								installed = true;
							} catch (PackageManager.NameNotFoundException e) {
							}
							// 最終結果
							result = FREObject.newObject(installed);
						} catch (Exception e) {
							e.printStackTrace();
						}
			
						return result;
					}
				});
				// Returns the package's versionCode as an int, or 0 when the package is not found.
				map.put("getVersionCode", new FREFunction() {
					@Override
					public FREObject call(FREContext context, FREObject[] args) {
						FREObject result = null;
						try {
							// パッケージ
							String packageName = args[0].getAsString();
							// This 0 is what a package that is not installed returns.
							int packageVersionCode = 0;
							PackageManager packageManager = context.getActivity().getPackageManager();
							// パッケージから情報を取得してみる
							try {
								PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
								packageVersionCode = packageInfo.versionCode;
							} catch (PackageManager.NameNotFoundException e) {
							}
							// 最終結果
							result = FREObject.newObject(packageVersionCode);
						} catch (Exception e) {
							e.printStackTrace();
						}
			
						return result;
					}
				});
				// Returns the package's versionName, or an empty string when the package is not
				// found.
				map.put("getVersionName", new FREFunction() {
					@Override
					public FREObject call(FREContext context, FREObject[] args) {
						FREObject result = null;
						try {
							// パッケージ
							String packageName = args[0].getAsString();
							String packageVersionName = "";
							PackageManager packageManager = context.getActivity().getPackageManager();
							// パッケージから情報を取得してみる
							try {
								PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
								packageVersionName = packageInfo.versionName;
							} catch (PackageManager.NameNotFoundException e) {
							}
							// 最終結果
							result = FREObject.newObject(packageVersionName);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return result;
					}
				});
				// Sends an ACTION_SEND for any image type, with args[0] as a file Uri in
				// EXTRA_STREAM. No target class is set, so the system picks the handling activity
				// or asks the user.
				map.put("throwIntent", new FREFunction() {
					@Override
					public FREObject call(FREContext context, FREObject[] args) {
						FREObject result = null;
						try {
							// ファイルのパス
							String filePath = args[0].getAsString();
				            // インテントの生成
				            Intent intent = new Intent();

				            // ACTION_SENDでインテントを指定
				            intent.setAction(Intent.ACTION_SEND);
				            // ファイルのタイプを指定
				            intent.setType("image/*");

				            // 添付ファイルのファイル名を取得
				            File file = new File(filePath);

				            // 添付ファイルのUri生成
				            Uri attachments = Uri.fromFile(file);

				            // 添付ファイルをセットする
				            intent.putExtra(Intent.EXTRA_STREAM, attachments);

				            // インテントを発行する
				            context.getActivity().startActivity(intent);
							
							// 結果
							result = FREObject.newObject("throwIntent");
						} catch (Exception e) {
							e.printStackTrace();
						}
						return result;
					}
				});	
				// Shows a dialog that lists an optional save row and every app that accepts an
				// image send, then either saves the image or sends it to the chosen app. The
				// arguments are the image path, the dialog title, the share subject, the save path
				// (read as body) and the save row label. The function returns once the dialog is
				// shown, and the choice is handled later through selected and a posted runnable.
				map.put("throwIntentEx", new FREFunction() {
					@Override
					public FREObject call(FREContext context, FREObject[] args) {
						FREObject result = null;
						try {
							// ファイルのパス
							final String filePath = args[0].getAsString();
							// 文字列　パラメータ
							final String title = args[1].getAsString();
							// The same subject later fills the title, subject and text extras of
							// the send.
							final String subject = args[2].getAsString();
							final String body = args[3].getAsString();
							final String listTitle = args[4].getAsString();
							
							// 保存ディレクトリ
							String targetFilePathTmp = "";
							String fileName = "";
							
							// bodyを分解し保存ディレクトリとファイル名の取得
							if (!body.equals("")){
								// body is a save path. Every segment before the last slash joins
								// the directory, with a trailing slash, and the last segment
								// becomes the file name. For pics/app/img.jpg the directory is
								// pics/app/ and the name is img.jpg. For img.jpg the directory is
								// empty. Because split drops trailing empty strings, pics/app/
								// gives directory pics/ and name app.
								String[] tmpArray = body.split("/");
								// A body made only of slashes, such as /, splits to a zero-length
								// array, so this check leaves both the directory and the name
								// empty.
								if (tmpArray.length > 0){
									// 保存ディレクトリの取得
									for(int i = 0; i < tmpArray.length - 1; i++){
										targetFilePathTmp += tmpArray[i] + "/";
									}
									// ファイル名の取得
									fileName = tmpArray[tmpArray.length - 1];
								}
							}
							
							// 文字列　最終的なパラメータ
							final String saveDirectory = targetFilePathTmp;
							final String saveFileName = fileName;
							
							// Row order is fixed. The save row, when present, sits at index 0, and
							// the apps follow. The click index is read against this same list.
							ArrayList<ListData> titles = new ArrayList<ListData>();
							
							// bodyが空でないなら
							if (!body.equals("")){								
								// 「保存」ボタンを追加
								Resources resources = context.getActivity().getResources();
								// The save row uses the platform save menu icon. Only its unique
								// key marks it as the save row, and its package and name entries
								// are never used to start an activity.
								Bitmap bitmap = BitmapFactory.decodeResource(resources, android.R.drawable.ic_menu_save);
								BitmapDrawable drawable = new BitmapDrawable(context.getActivity().getResources(), bitmap);
								ListData data = new ListData();
								data.title = listTitle;
								data.detail.put("unique", "save");
								data.detail.put("package", "保存");
								data.detail.put("name", "保存");
								data.drawable = drawable;
								titles.add(data);
							}
							
							
				            // インテントの生成
				            Intent intent = new Intent();

				            // ACTION_SENDでインテントを指定
				            intent.setAction(Intent.ACTION_SEND);
				            // ファイルのタイプを指定
				            intent.setType("image/*");

				            
				            // The query intent carries only the action and the image type.
				            // MATCH_DEFAULT_ONLY keeps just the activities whose filters accept
				            // the default category, which is what startActivity resolves against.
				            final PackageManager pm = context.getActivity().getPackageManager();
				            // 使用可能なアプリ一覧を取得
				            List<ResolveInfo> apps = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY );
							
							// ラベルのABC順に並べ替え
							Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));

				            // ダイアログに表示させる項目に一つずつアプリを追加する。
				            for (ResolveInfo app : apps) {
				            	// Each app row keeps its activity's package and class names so the
				            	// runnable can address that exact activity. The label sort above
				            	// fixes the order of these rows.
				            	ListData data = new ListData();
				            	data.title = app.loadLabel(pm).toString();
				            	data.detail.put("package", app.activityInfo.packageName);
				            	data.detail.put("name", app.activityInfo.name);
				            	data.drawable = app.loadIcon(pm);
				    	        titles.add(data);
				            }
							
				            // 選択された場合に実行
							final Runnable runnable = new Runnable() {
								// Looks up the chosen row by selected in the titles list captured
								// when the dialog was built, so the index matches the adapter's
								// positions.
								public void run() {
									ListData data = titles.get(selected);
									// 保存
									if (data.detail.containsKey("unique") && data.detail.get("unique").equals("save")){
										Uri albumUri = Uri.parse("file://" + filePath);
										if (albumUri == null){
											Toast.makeText(context.getActivity(), "画像Uriを取得できません。", Toast.LENGTH_SHORT).show();
										} else {
											// 選択されたデータ
											Bitmap targetFileBmp = null;
											try{
												// Decodes the whole image into memory. A missing or
												// unreadable file is caught and printed, leaving
												// targetFileBmp null for the check below.
												targetFileBmp = MediaStore.Images.Media.getBitmap(context.getActivity().getContentResolver(), albumUri);
											} catch (FileNotFoundException e) {
												e.printStackTrace();
											} catch (IOException e) {
												e.printStackTrace();
											}
											
											// ビットマップが取得できませんでした
											if (targetFileBmp == null){
												Toast.makeText(context.getActivity(), "ビットマップを取得できません。", Toast.LENGTH_SHORT).show();
											} else {
												
												// The save directory is appended to the external
												// storage path, with a "/" between them when it does
												// not start with one, as for "img.jpg" above.
												String sStorageDir = Environment.getExternalStorageDirectory().getPath() + (saveDirectory.startsWith("/") ? "" : "/") + saveDirectory;
												File dirImage = new File(sStorageDir);
												if (!dirImage.exists()) {
													// mkdirs creates every missing directory level. A
													// failure is only logged, and the write below then
													// fails into its catch.
													if(!dirImage.mkdirs()){
														// フォルダーの作成に失敗
														Log.d("TEST", "Make Dir Error");
													}
												}
												
												// saveDirectory ends in a slash when it is not
												// empty, so the name joins it directly. An external
												// path /ext, directory pics/ and name img.jpg give
												// /ext/pics/img.jpg. With an empty directory, only
												// the slash added above separates the two, giving
												// /ext/img.jpg.
												String sTargetPath = sStorageDir + saveFileName;
												
												// 画像ファイルを書き込む
												FileOutputStream os = null;
												try {
													os = new FileOutputStream(sTargetPath);
													// Re-encodes at JPEG quality 100, so the bytes
													// written are JPEG whatever the source format or the
													// file name.
													targetFileBmp.compress(Bitmap.CompressFormat.JPEG, 100, os);
													os.close();
													// 保存イベント
													// Sent once the file is written, and not when the write
													// fails. A media store row that is refused below does
													// not undo the save.
													UtilityANE.context.dispatchStatusEventAsync("save","result");
													
													// Registers the written file with the media store
													// under its absolute path and JPEG type. A failure
													// in this insert lands in the same catch as a failed
													// write.
													ContentValues values = new ContentValues();
													ContentResolver contentResolver = context.getActivity().getContentResolver();
													values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
													values.put(MediaStore.Images.ImageColumns.DATA, sTargetPath);
													contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
												} catch (Exception e) {
													Log.e("Debug", e.getMessage());
												}
												os = null;
											}
										}
									} else {
							            // インテントの生成
							            Intent intent = new Intent();
	
							            // ACTION_SENDでインテントを指定
							            intent.setAction(Intent.ACTION_SEND);
							            // インテントのクラス名を指定
							            intent.setClassName((String)data.detail.get("package"), (String)data.detail.get("name"));
							            // ファイルのタイプを指定
							            intent.setType("image/*");
	
							            // 添付ファイルのファイル名を取得
							            File file = new File(filePath);
	
							            // 添付ファイルのUri生成
							            Uri attachments = Uri.fromFile(file);
	
							            // 添付ファイルをセットする
							            intent.putExtra(Intent.EXTRA_STREAM, attachments);
	
							            // 添付ファイルのメールタイトルとタイトルと内容を設定
							            intent.putExtra(android.content.Intent.EXTRA_TITLE, subject);
							            // One subject string is used for the title, subject and
							            // text extras alike.
							            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
							            // After startActivity, a status event is sent through the
							            // static context with the chosen package name as its code
							            // and result as its level. This tells ActionScript which
							            // app was picked, and the save path uses the code save
							            // instead.
							            intent.putExtra(android.content.Intent.EXTRA_TEXT, subject);
	
							            // 添付ファイルに対して読み取り権限を付与する
							            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	
							            // 新規タスク
							            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	
							            // インテントを発行する
							            context.getActivity().startActivity(intent);
							            
							            // ステータスイベント
							            UtilityANE.context.dispatchStatusEventAsync((String)data.detail.get("package"), "result");
									}
								}
							};

							// ダイアログ表示！
							ListIconAdapter adapter = new ListIconAdapter(context.getActivity(), titles);
							// The dialog is built and shown on the calling thread, using the icon
							// adapter over the titles list.
							AlertDialog.Builder dialog = new AlertDialog.Builder(context.getActivity());
							dialog.setTitle(title);
							// The listener stores the clicked position in the static selected,
							// dismisses the dialog, and posts the runnable instead of running it
							// inline. The save or send then runs after the click handling has
							// returned.
							dialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which){
									selected = which;   //選択されたアイテムを取得
						            dialog.dismiss();
									if(runnable != null){
					        			Handler handler = new Handler();
					        			handler.post(runnable);
									}
								}
							});
							// The function returns throwIntentEx right after show, and the user's
							// choice is handled later.
							AlertDialog alertDialog = dialog.create();
							alertDialog.show();																		

							// 最終結果
							result = FREObject.newObject("throwIntentEx");
						} catch (Exception e) {
							e.printStackTrace();
						}
			
						return result;
					}
				});	
				// Sends an ACTION_SEND straight to the given package and activity class, and sets
				// no MIME type. An empty filePath leaves out the stream extra. An empty key leaves
				// out the flag extra, and any other key is added with the value true.
				map.put("throwIntentTo", new FREFunction() {
					@Override
					public FREObject call(FREContext context, FREObject[] args) {
						FREObject result = null;
						try {
							// パッケージ名、クラス名、ファイルのパス、フラグのキー
							String packageName = args[0].getAsString();
							String activity = args[1].getAsString();
							String filePath = args[2].getAsString();
							String key = args[3].getAsString();
							
				            // インテントの生成
				            Intent intent = new Intent();

				            // ACTION_SENDでインテントを指定
				            intent.setAction(Intent.ACTION_SEND);
				            // インテントのクラス名を指定
				            intent.setClassName(packageName, activity);

				            
				            if (!filePath.equals("")){
					            // 添付ファイルのファイル名を取得
					            File file = new File(filePath);
	
					            // 添付ファイルのUri生成
					            Uri attachments = Uri.fromFile(file);
	
					            // 添付ファイルをセットする
					            intent.putExtra(Intent.EXTRA_STREAM, attachments);
				            }
				            
				            if (!key.equals("")){
					            // 指定キーにtrueをセット
					            intent.putExtra(key, true);
				            }
				    		        
				            
				            // インテントを発行する
				            context.getActivity().startActivity(intent);

							// 最終結果
							result = FREObject.newObject("throwIntentTo");
						} catch (Exception e) {
							e.printStackTrace();
						}
			
						return result;
					}
				});															
				// ファイルモード変更
				map.put("changeMode", new FREFunction() {
					// Grants the r, w or x permission to everyone, because passing false as the
					// second argument means the change is not limited to the owner. Any other mode
					// string changes nothing but still returns changeMode. A missing file returns
					// null straight away, and the boolean results of the setters are ignored.
					@Override
					public FREObject call(FREContext context, FREObject[] args) {
						FREObject result = null;
						try {
							// readable r writable w executable x
							String filePath = args[0].getAsString();
							String mode = args[1].getAsString();
				            File file = new File(filePath);
				            if (file.exists()){
					            if (mode.equals("r")){
				            		file.setReadable(true, false);
					            } else if (mode.equals("w")){
				            		file.setWritable(true, false);
					            } else if (mode.equals("x")){
				            		file.setExecutable(true, false);
					            }
				            } else {
				            	return null;
				            }
				            result = FREObject.newObject("changeMode");
						} catch (Exception e) {
							e.printStackTrace();
						}
						return result;
					}
				});	
				// The map holds eleven functions, all created fresh on each call.
				return map;			
			}
			// Nothing is released when the context is disposed.
			@Override
			public void dispose() {
				
			}
		};
		// This is the same object just stored in the static field.
		return context;
	}
	
	/**
	 * A runtime lifecycle hook with nothing to set up.
	 */
	@Override
	public void initialize() {
	}
	
	/**
	 * A runtime lifecycle hook with nothing to tear down.
	 */
	@Override
	public void dispose() {
	}
	
}
