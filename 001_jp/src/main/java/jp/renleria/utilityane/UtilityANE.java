/*
 * Gives the caller of a native extension a set of Android actions by name: tones, vibration,
 * toasts, package lookups, share intents, a share-or-save dialog and file permission changes.
 * createContext builds one context whose getFunctions map ties each name to an anonymous
 * FREFunction that reads its arguments by position from args. Every function except sayHello wraps
 * its body in a catch of Exception that prints the error and returns null, so failures reach the
 * caller as a null result and not as an exception. The created context and the dialog's chosen row
 * index are kept in static fields, because throwIntentEx's posted runnable runs after its call has
 * returned and reads both there.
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

public class UtilityANE implements FREExtension {

	/**
	 * Replaced on each createContext call, so only the most recently created context is reachable
	 * here. The throwIntentEx runnable sends its status events through this field, not through the
	 * context passed to that call.
	 */
	public static FREContext context = null;
	
	/**
	 * Holds the last toast shown, so showToast can cancel it before it builds the next one.
	 */
	private static Toast toast;
	
	/**
	 * Row index into throwIntentEx's titleList, and -1 until the first pick. The dialog's click
	 * listener writes it just before it posts the runnable that reads it, so the write always
	 * comes before the read.
	 */
	public static int selected = -1;

	@Override
	public FREContext createContext(String contextType) {
		context = new FREContext() {
			@Override
			public Map<String, FREFunction> getFunctions() {
				Map<String, FREFunction> funcs = new HashMap<String, FREFunction>();
				funcs.put( "sayHello", new FREFunction() {
					@Override
					public FREObject call(FREContext context, FREObject[] args) {
						FREObject ret = null;
						try {
							ret = FREObject.newObject("Hello ANE.");
						} catch (FREWrongThreadException e) {
							e.printStackTrace();
						}
						return ret;
					}
				});
				funcs.put("tone", new FREFunction() {
					@Override
					public FREObject call(final FREContext context, FREObject[] args) {
						try{
							String soundMode = args[0].getAsString();
							final boolean forceMode = args[1].getAsBool();
							final AudioManager am = ((AudioManager)context.getActivity().getSystemService(Context.AUDIO_SERVICE));
							// Read before any change, so the delayed runnable can restore the mode
							// the device had.
							final int ringerMode = am.getRingerMode();
							if(forceMode){
								am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);	
							}
							// Made at maximum volume on the system stream. It is stopped and
							// released by the runnable below, not here.
							final ToneGenerator toneGenerator = new ToneGenerator( AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME );
							// Names must match exactly, case included. An unknown name starts no
							// tone, but the generator is still stopped and released after the
							// delay and "tone" is still returned.
							if(soundMode.equals("TONE_CDMA_ABBR_ALERT")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_ABBR_ALERT);
							}else if(soundMode.equals("TONE_CDMA_ABBR_INTERCEPT")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_ABBR_INTERCEPT);
							}else if(soundMode.equals("TONE_CDMA_ABBR_REORDER")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_ABBR_REORDER);
							}else if(soundMode.equals("TONE_CDMA_ALERT_AUTOREDIAL_LITE")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_ALERT_AUTOREDIAL_LITE);
							}else if(soundMode.equals("TONE_CDMA_ALERT_CALL_GUARD")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD);
							}else if(soundMode.equals("TONE_CDMA_ALERT_INCALL_LITE")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_ALERT_INCALL_LITE);
							}else if(soundMode.equals("TONE_CDMA_ALERT_NETWORK_LITE")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_ALERT_NETWORK_LITE);
							}else if(soundMode.equals("TONE_CDMA_ANSWER")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_ANSWER);
							}else if(soundMode.equals("TONE_CDMA_CALLDROP_LITE")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_CALLDROP_LITE);
							}else if(soundMode.equals("TONE_CDMA_CALL_SIGNAL_ISDN_INTERGROUP")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_CALL_SIGNAL_ISDN_INTERGROUP);
							}else if(soundMode.equals("TONE_CDMA_CALL_SIGNAL_ISDN_NORMAL")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_CALL_SIGNAL_ISDN_NORMAL);
							}else if(soundMode.equals("TONE_CDMA_CALL_SIGNAL_ISDN_PAT3")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_CALL_SIGNAL_ISDN_PAT3);
							}else if(soundMode.equals("TONE_CDMA_CALL_SIGNAL_ISDN_PAT5")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_CALL_SIGNAL_ISDN_PAT5);
							}else if(soundMode.equals("TONE_CDMA_CALL_SIGNAL_ISDN_PAT6")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_CALL_SIGNAL_ISDN_PAT6);
							}else if(soundMode.equals("TONE_CDMA_CALL_SIGNAL_ISDN_PAT7")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_CALL_SIGNAL_ISDN_PAT7);
							}else if(soundMode.equals("TONE_CDMA_CALL_SIGNAL_ISDN_PING_RING")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_CALL_SIGNAL_ISDN_PING_RING);
							}else if(soundMode.equals("TONE_CDMA_CALL_SIGNAL_ISDN_SP_PRI")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_CALL_SIGNAL_ISDN_SP_PRI);
							}else if(soundMode.equals("TONE_CDMA_CONFIRM")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_CONFIRM);
							}else if(soundMode.equals("TONE_CDMA_DIAL_TONE_LITE")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_DIAL_TONE_LITE);
							}else if(soundMode.equals("TONE_CDMA_EMERGENCY_RINGBACK")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_EMERGENCY_RINGBACK);
							}else if(soundMode.equals("TONE_CDMA_HIGH_L")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_HIGH_L);
							}else if(soundMode.equals("TONE_CDMA_HIGH_PBX_L")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_HIGH_PBX_L);
							}else if(soundMode.equals("TONE_CDMA_HIGH_PBX_SLS")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_HIGH_PBX_SLS);
							}else if(soundMode.equals("TONE_CDMA_HIGH_PBX_SS")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_HIGH_PBX_SS);
							}else if(soundMode.equals("TONE_CDMA_HIGH_PBX_SSL")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_HIGH_PBX_SSL);
							}else if(soundMode.equals("TONE_CDMA_HIGH_PBX_S_X4")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_HIGH_PBX_S_X4);
							}else if(soundMode.equals("TONE_CDMA_HIGH_SLS")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_HIGH_SLS);
							}else if(soundMode.equals("TONE_CDMA_HIGH_SS")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_HIGH_SS);
							}else if(soundMode.equals("TONE_CDMA_HIGH_SSL")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_HIGH_SSL);
							}else if(soundMode.equals("TONE_CDMA_HIGH_SS_2")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_HIGH_SS_2);
							}else if(soundMode.equals("TONE_CDMA_HIGH_S_X4")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_HIGH_S_X4);
							}else if(soundMode.equals("TONE_CDMA_INTERCEPT")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_INTERCEPT);
							}else if(soundMode.equals("TONE_CDMA_KEYPAD_VOLUME_KEY_LITE")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_KEYPAD_VOLUME_KEY_LITE);
							}else if(soundMode.equals("TONE_CDMA_LOW_L")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_LOW_L);
							}else if(soundMode.equals("TONE_CDMA_LOW_PBX_L")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_LOW_PBX_L);
							}else if(soundMode.equals("TONE_CDMA_LOW_PBX_SLS")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_LOW_PBX_SLS);
							}else if(soundMode.equals("TONE_CDMA_LOW_PBX_SS")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_LOW_PBX_SS);
							}else if(soundMode.equals("TONE_CDMA_LOW_PBX_SSL")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_LOW_PBX_SSL);
							}else if(soundMode.equals("TONE_CDMA_LOW_PBX_S_X4")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_LOW_PBX_S_X4);
							}else if(soundMode.equals("TONE_CDMA_LOW_SLS")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_LOW_SLS);
							}else if(soundMode.equals("TONE_CDMA_LOW_SS")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_LOW_SS);
							}else if(soundMode.equals("TONE_CDMA_LOW_SSL")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_LOW_SSL);
							}else if(soundMode.equals("TONE_CDMA_LOW_SS_2")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_LOW_SS_2);
							}else if(soundMode.equals("TONE_CDMA_LOW_S_X4")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_LOW_S_X4);
							}else if(soundMode.equals("TONE_CDMA_MED_L")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_MED_L);
							}else if(soundMode.equals("TONE_CDMA_MED_PBX_L")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_MED_PBX_L);
							}else if(soundMode.equals("TONE_CDMA_MED_PBX_SLS")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_MED_PBX_SLS);
							}else if(soundMode.equals("TONE_CDMA_MED_PBX_SS")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_MED_PBX_SS);
							}else if(soundMode.equals("TONE_CDMA_MED_PBX_SSL")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_MED_PBX_SSL);
							}else if(soundMode.equals("TONE_CDMA_MED_PBX_S_X4")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_MED_PBX_S_X4);
							}else if(soundMode.equals("TONE_CDMA_MED_SLS")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_MED_SLS);
							}else if(soundMode.equals("TONE_CDMA_MED_SS")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_MED_SS);
							}else if(soundMode.equals("TONE_CDMA_MED_SSL")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_MED_SSL);
							}else if(soundMode.equals("TONE_CDMA_MED_SS_2")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_MED_SS_2);
							}else if(soundMode.equals("TONE_CDMA_MED_S_X4")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_MED_S_X4);
							}else if(soundMode.equals("TONE_CDMA_NETWORK_BUSY")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_NETWORK_BUSY);
							}else if(soundMode.equals("TONE_CDMA_NETWORK_BUSY_ONE_SHOT")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_NETWORK_BUSY_ONE_SHOT);
							}else if(soundMode.equals("TONE_CDMA_NETWORK_CALLWAITING")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_NETWORK_CALLWAITING);
							}else if(soundMode.equals("TONE_CDMA_NETWORK_USA_RINGBACK")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_NETWORK_USA_RINGBACK);
							}else if(soundMode.equals("TONE_CDMA_ONE_MIN_BEEP")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_ONE_MIN_BEEP);
							}else if(soundMode.equals("TONE_CDMA_PIP")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_PIP);
							}else if(soundMode.equals("TONE_CDMA_PRESSHOLDKEY_LITE")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_PRESSHOLDKEY_LITE);
							}else if(soundMode.equals("TONE_CDMA_REORDER")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_REORDER);
							}else if(soundMode.equals("TONE_CDMA_SIGNAL_OFF")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_SIGNAL_OFF);
							}else if(soundMode.equals("TONE_CDMA_SOFT_ERROR_LITE")){
								toneGenerator.startTone(ToneGenerator.TONE_CDMA_SOFT_ERROR_LITE);
							}else if(soundMode.equals("TONE_DTMF_0")){
								toneGenerator.startTone(ToneGenerator.TONE_DTMF_0);
							}else if(soundMode.equals("TONE_DTMF_1")){
								toneGenerator.startTone(ToneGenerator.TONE_DTMF_1);
							}else if(soundMode.equals("TONE_DTMF_2")){
								toneGenerator.startTone(ToneGenerator.TONE_DTMF_2);
							}else if(soundMode.equals("TONE_DTMF_3")){
								toneGenerator.startTone(ToneGenerator.TONE_DTMF_3);
							}else if(soundMode.equals("TONE_DTMF_4")){
								toneGenerator.startTone(ToneGenerator.TONE_DTMF_4);
							}else if(soundMode.equals("TONE_DTMF_5")){
								toneGenerator.startTone(ToneGenerator.TONE_DTMF_5);
							}else if(soundMode.equals("TONE_DTMF_6")){
								toneGenerator.startTone(ToneGenerator.TONE_DTMF_6);
							}else if(soundMode.equals("TONE_DTMF_7")){
								toneGenerator.startTone(ToneGenerator.TONE_DTMF_7);
							}else if(soundMode.equals("TONE_DTMF_8")){
								toneGenerator.startTone(ToneGenerator.TONE_DTMF_8);
							}else if(soundMode.equals("TONE_DTMF_9")){
								toneGenerator.startTone(ToneGenerator.TONE_DTMF_9);
							}else if(soundMode.equals("TONE_DTMF_A")){
								toneGenerator.startTone(ToneGenerator.TONE_DTMF_A);
							}else if(soundMode.equals("TONE_DTMF_B")){
								toneGenerator.startTone(ToneGenerator.TONE_DTMF_B);
							}else if(soundMode.equals("TONE_DTMF_C")){
								toneGenerator.startTone(ToneGenerator.TONE_DTMF_C);
							}else if(soundMode.equals("TONE_DTMF_D")){
								toneGenerator.startTone(ToneGenerator.TONE_DTMF_D);
							}else if(soundMode.equals("TONE_DTMF_P")){
								toneGenerator.startTone(ToneGenerator.TONE_DTMF_P);
							}else if(soundMode.equals("TONE_DTMF_S")){
								toneGenerator.startTone(ToneGenerator.TONE_DTMF_S);
							}else if(soundMode.equals("TONE_PROP_ACK")){
								toneGenerator.startTone(ToneGenerator.TONE_PROP_ACK);
							}else if(soundMode.equals("TONE_PROP_BEEP")){
								toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
							}else if(soundMode.equals("TONE_PROP_BEEP2")){
								toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP2);
							}else if(soundMode.equals("TONE_PROP_NACK")){
								toneGenerator.startTone(ToneGenerator.TONE_PROP_NACK);
							}else if(soundMode.equals("TONE_PROP_PROMPT")){
								toneGenerator.startTone(ToneGenerator.TONE_PROP_PROMPT);
							}else if(soundMode.equals("TONE_SUP_BUSY")){
								toneGenerator.startTone(ToneGenerator.TONE_SUP_BUSY);
							}else if(soundMode.equals("TONE_SUP_CALL_WAITING")){
								toneGenerator.startTone(ToneGenerator.TONE_SUP_CALL_WAITING);
							}else if(soundMode.equals("TONE_SUP_CONFIRM")){
								toneGenerator.startTone(ToneGenerator.TONE_SUP_CONFIRM);
							}else if(soundMode.equals("TONE_SUP_CONGESTION")){
								toneGenerator.startTone(ToneGenerator.TONE_SUP_CONGESTION);
							}else if(soundMode.equals("TONE_SUP_CONGESTION_ABBREV")){
								toneGenerator.startTone(ToneGenerator.TONE_SUP_CONGESTION_ABBREV);
							}else if(soundMode.equals("TONE_SUP_DIAL")){
								toneGenerator.startTone(ToneGenerator.TONE_SUP_DIAL);
							}else if(soundMode.equals("TONE_SUP_ERROR")){
								toneGenerator.startTone(ToneGenerator.TONE_SUP_ERROR);
							}else if(soundMode.equals("TONE_SUP_INTERCEPT")){
								toneGenerator.startTone(ToneGenerator.TONE_SUP_INTERCEPT);
							}else if(soundMode.equals("TONE_SUP_INTERCEPT_ABBREV")){
								toneGenerator.startTone(ToneGenerator.TONE_SUP_INTERCEPT_ABBREV);
							}else if(soundMode.equals("TONE_SUP_PIP")){
								toneGenerator.startTone(ToneGenerator.TONE_SUP_PIP);
							}else if(soundMode.equals("TONE_SUP_RADIO_ACK")){
								toneGenerator.startTone(ToneGenerator.TONE_SUP_RADIO_ACK);
							}else if(soundMode.equals("TONE_SUP_RADIO_NOTAVAIL")){
								toneGenerator.startTone(ToneGenerator.TONE_SUP_RADIO_NOTAVAIL);
							}else if(soundMode.equals("TONE_SUP_RINGTONE")){
								toneGenerator.startTone(ToneGenerator.TONE_SUP_RINGTONE);
							}
							// Restores the saved ringer mode only when it was forced. The switch
							// covers the three standard modes and leaves any other value as it is.
							// stopTone ends the tone even if it would repeat, and release then
							// frees the generator.
							Runnable r = new Runnable(){
						         @Override
						         public void run(){
						        	 if(forceMode){
						        		 switch(ringerMode){
											case AudioManager.RINGER_MODE_SILENT:
												am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
												break;
											
											case AudioManager.RINGER_MODE_VIBRATE:
												am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
												break;
											
											case AudioManager.RINGER_MODE_NORMAL:
												am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
												break;
											
											default:
												break;
										}
									}
									toneGenerator.stopTone();
									toneGenerator.release();
						         }
						    };
						    // The Handler uses the looper of the calling thread. The 200 ms delay
						    // sets the tone's length: a DTMF digit, for example, sounds for 200 ms
						    // and then stops.
						    Handler h = new Handler();
						    h.postDelayed(r, 200);
						    return FREObject.newObject("tone");
						}catch(Exception e){
							e.printStackTrace();
							return null;
						}
					}
				});
				funcs.put("vibrate", new FREFunction() {
					@Override
					public FREObject call(FREContext context, FREObject[] args) {
						FREObject ret = null;
						try{
							int time = args[0].getAsInt();
							Vibrator v = (Vibrator)context.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
							v.vibrate(time);
							ret = FREObject.newObject("vibrate");
						}catch(Exception e){
							e.printStackTrace();
						}
						return ret;
					}
				});
				funcs.put("showToast", new FREFunction(){
					@Override
					public FREObject call(FREContext context, FREObject[] args) {
						FREObject ret = null;
						try{
							String msg = args[0].getAsString();
							String type = args[1].getAsString();
							// Cancelling the kept toast first means rapid calls show only the
							// newest message instead of queueing behind the old one.
							if(toast != null){
								toast.cancel();
								toast = null;
							}
							if(type.equals("LENGTH_LONG")){
								toast = Toast.makeText(context.getActivity(), msg, Toast.LENGTH_LONG);
							}else{
								toast = Toast.makeText(context.getActivity(), msg, Toast.LENGTH_SHORT);
							}
							toast.show();
							ret = FREObject.newObject("showToast");
						}catch(Exception e){
							e.printStackTrace();
						}
						return ret;
					}
				});
				funcs.put("checkApplication", new FREFunction(){
					@Override
					public FREObject call(FREContext context, FREObject[] args) {
						FREObject ret = null;
						try{
							String packageName = args[0].getAsString();
							boolean res = false;
							PackageManager pm = context.getActivity().getPackageManager();
							try{
								pm.getApplicationInfo(packageName,0);
								res = true;
							}catch(PackageManager.NameNotFoundException e){
								res = false;
							}
							ret = FREObject.newObject(res);
						}catch(Exception e){
							e.printStackTrace();
						}
						return ret;
					}
				});
				funcs.put("getVersionCode", new FREFunction(){
					@Override
					public FREObject call(FREContext context, FREObject[] args) {
						FREObject ret = null;
						try{
							String packageName = args[0].getAsString();
							int versionCode = 0;
							PackageManager pm = context.getActivity().getPackageManager();
							try{
								PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
								versionCode = packageInfo.versionCode;
							}catch(PackageManager.NameNotFoundException e){
							}
							ret = FREObject.newObject(versionCode);
						}catch(Exception e){
							e.printStackTrace();
						}
						return ret;
					}
				});
				funcs.put("getVersionName", new FREFunction(){
					@Override
					public FREObject call(FREContext context, FREObject[] args) {
						FREObject ret = null;
						try{
							String packageName = args[0].getAsString();
							String versionName = "";
							PackageManager pm = context.getActivity().getPackageManager();
							try{
								PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
								versionName = packageInfo.versionName;
							}catch(PackageManager.NameNotFoundException e){
							}
							ret = FREObject.newObject(versionName);
						}catch(Exception e){
							e.printStackTrace();
						}
						return ret;
					}
				});
				funcs.put("throwIntent", new FREFunction(){
					@Override
					public FREObject call(FREContext context, FREObject[] args) {
						FREObject ret = null;
						try{
							String filepath = args[0].getAsString();
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_SEND);
							intent.setType("image/*");
							File file    = new File(filepath);
							Uri  attached = Uri.fromFile(file);
							intent.putExtra(Intent.EXTRA_STREAM,attached);
							context.getActivity().startActivity(intent);
							ret = FREObject.newObject("throwIntent");
						}catch(Exception e){
							e.printStackTrace();
						}
						return ret;
					}
				});
				funcs.put("throwIntentEx", new FREFunction(){
					@Override
					public FREObject call(final FREContext context, FREObject[] args) {
						FREObject ret = null;
						try{
							final String filepath = args[0].getAsString();
							final String filetitle = args[2].getAsString();
							final String listtitle = args[1].getAsString();
							final String dirpath = args[3].getAsString();
							final String display = args[4].getAsString();
							final String dir;
							final String file;
							
							// Splits the save path at its last "/". Every piece but the last is
							// joined back with a trailing "/" into dir, and the last piece is the
							// file name. For "Pictures/app/a.jpg", dir is "Pictures/app/" and file
							// is "a.jpg". For "a.jpg" alone, dir is "" and file is "a.jpg". A path
							// made only of slashes splits into zero pieces, so both stay empty.
							String tmpdir = "";
							String tmpfile = "";
							if(!dirpath.equals("")){
								String[] dirs = dirpath.split("/");
								if(dirs.length > 0){
									for(int i=0;i<dirs.length - 1;i++){
										tmpdir += dirs[i] + "/";
									}
									tmpfile = dirs[dirs.length - 1];
								}
							}
							
							// Copied into finals so the runnable can capture them.
							dir = tmpdir;
							file = tmpfile;
							
							//最終的に取り出すList
							final ArrayList<ListData> titleList = new ArrayList<ListData>();
							// An empty save path adds no save row. When present, the save row is
							// index 0 and the share targets start at 1; otherwise they start at 0.
							// Only this row has the "unique" key, which the runnable checks to
							// tell it apart from a share target.
							if(!dirpath.equals("")){
								Resources resources = context.getActivity().getResources();
								// The platform save icon is wrapped as a BitmapDrawable so this
								// row carries a Drawable like the share rows.
								Bitmap bitmap = BitmapFactory.decodeResource(resources, android.R.drawable.ic_menu_save);
								Drawable drawable = new BitmapDrawable(context.getActivity().getResources(), bitmap); 
								
								ListData saveEntry = new ListData();
								saveEntry.title = display;
								saveEntry.detail.put("unique", "save");
								saveEntry.detail.put("package", "保存");
								saveEntry.detail.put("name", "保存");
								saveEntry.drawable = drawable;
								titleList.add(saveEntry);
							}
							
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_SEND);
							intent.setType("image/*");
							
							PackageManager pm = context.getActivity().getPackageManager();
							// MATCH_DEFAULT_ONLY keeps only activities that accept the default
							// category. Sorting by display label orders the share rows
							// alphabetically after the save row.
							List<ResolveInfo> activityList = pm.queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
							Collections.sort(activityList, new ResolveInfo.DisplayNameComparator(pm));
							for(ResolveInfo info : activityList){
								ListData listdata = new ListData();
								listdata.title = info.loadLabel(pm).toString();
								listdata.detail.put("package", info.activityInfo.packageName);
								listdata.detail.put("name", info.activityInfo.name);
								listdata.drawable = info.loadIcon(pm);
								titleList.add(listdata);
							}
							// Runs after the dialog closes and finds the row through
							// UtilityANE.selected. The save branch decodes the file, writes it as
							// a JPEG under external storage, sends a "save" event and adds the
							// file to the media store. The share branch sends the file to the
							// chosen activity and uses that activity's package name as the event
							// code.
							final Runnable runnable = new Runnable() {
								public void run() {
									ListData data = titleList.get(UtilityANE.selected);
									if(data.detail.containsKey("unique") && data.detail.get("unique").equals("save")){
										Uri imguri = Uri.parse("file://" + filepath);
										if(imguri == null){
											Toast.makeText(context.getActivity(), "画像Uriを取得できません。", Toast.LENGTH_SHORT).show();
										}else{
											Bitmap bitmap = null;
											try {
												// getBitmap opens the Uri through the content
												// resolver and decodes it. A missing or unreadable
												// file leaves bitmap null, and the code shows a
												// toast instead of saving.
												bitmap = MediaStore.Images.Media.getBitmap(context.getActivity().getContentResolver(),imguri);
											} catch (FileNotFoundException e) {
												e.printStackTrace();
											} catch (IOException e) {
												e.printStackTrace();
											}
											if(bitmap == null){
												Toast.makeText(context.getActivity(), "ビットマップを取得できません。", Toast.LENGTH_SHORT).show();
											}else{
												// dir is appended to the external storage root, with a
												// "/" between them when dir does not begin with one, as
												// for a save path that is a bare file name.
												String savedirpath = Environment.getExternalStorageDirectory().getPath()  + (dir.startsWith("/") ? "" : "/") + dir;
												File dirobj = new File(savedirpath);
												if(!dirobj.exists()){
													// mkdirs creates every missing level of the path. A
													// failure is only logged, and the write below is
													// still attempted.
													if(!dirobj.mkdirs()){
														Log.d("TEST", "Make Dir Error");
													}
												}
												// dir always ends in "/" when it is not empty, so
												// the file name is appended directly. With external
												// root /storage/x and save path Pictures/a.jpg,
												// savedirpath is /storage/x/Pictures/ and the file
												// is /storage/x/Pictures/a.jpg. With an empty dir
												// the file goes straight under the root.
												String savefilepath = savedirpath + file;
												try{
													FileOutputStream fos = new FileOutputStream(savefilepath);
													// The decoded bitmap is encoded again as JPEG at
													// quality 100, the highest setting, whatever format
													// the source file had.
													bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
													fos.close();
													// The "save" event is sent once the file is written,
													// and not when the write fails. A media store row that
													// is refused below does not undo the save.
													UtilityANE.context.dispatchStatusEventAsync("save", "result");
													ContentValues value = new ContentValues();
													ContentResolver contentResolver = context.getActivity().getContentResolver();
													// The MIME type and the DATA path let the media
													// store list the new file in the external images
													// collection.
													value.put("mime_type", "image/jpeg");
													value.put(MediaStore.Images.Media.DATA, savefilepath);
													contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,value);
												}catch(Exception e){
													// A failure in opening, compressing or inserting
													// ends here with only a log line. If it comes before
													// the dispatch, no "save" event is sent.
													Log.e("Debug", e.getMessage());
												}
											}
										}
									}else{
										// Names exactly the chosen activity by class, so no
										// chooser appears. The same text goes into the title,
										// subject and text extras, so the target gets it whichever
										// one it reads. The read-permission flag covers the
										// attached stream, and FLAG_ACTIVITY_NEW_TASK starts the
										// activity in its own task.
										Intent intent = new Intent();
										intent.setAction(Intent.ACTION_SEND);
										intent.setClassName((String) data.detail.get("package"), (String) data.detail.get("name"));
										intent.setType("image/*");
										File file    = new File(filepath);
										Uri  attached = Uri.fromFile(file);
										intent.putExtra(Intent.EXTRA_STREAM,attached);
										intent.putExtra(Intent.EXTRA_TITLE,filetitle);
										intent.putExtra(Intent.EXTRA_SUBJECT,filetitle);
										intent.putExtra(Intent.EXTRA_TEXT,filetitle);
										intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										context.getActivity().startActivity(intent);
										// The package name as event code tells the caller which
										// app was picked. It is sent right after startActivity
										// returns and says nothing about whether the share went
										// through.
										UtilityANE.context.dispatchStatusEventAsync((String) data.detail.get("package"), "result");
									}
								}
							};
							
							// Each row shows its title with its icon. The dialog's heading is
							// args[1].
							ListIconAdapter adapter = new ListIconAdapter(context.getActivity(),titleList);
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(context.getActivity());
							alertDialog.setTitle(listtitle);
							alertDialog.setAdapter(adapter, new DialogInterface.OnClickListener(){
								// which is the tapped row's position, in the same order as
								// titleList. The dialog is dismissed and the runnable is posted
								// instead of run inline, so the save or share work happens after
								// this click handler has returned.
								public void onClick(DialogInterface dialog, int which){
									UtilityANE.selected = which;
									dialog.dismiss();
									if(runnable != null){
					                    Handler h = new Handler();
					                    h.post(runnable);
					                }
								}
							});
							alertDialog.create().show();
							ret = FREObject.newObject("throwIntentEx");
						}catch(Exception e){
							e.printStackTrace();
						}
						return ret;
					}
				});
				
				funcs.put("throwIntentTo", new FREFunction(){
					@Override
					public FREObject call(FREContext context, FREObject[] args) {
						FREObject ret = null;
						try{
							String packageName = args[0].getAsString();
							String activityName = args[1].getAsString();
							String filepath = args[2].getAsString();
							String extra = args[3].getAsString();
							
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_SEND);
							intent.setClassName(packageName, activityName);
							if(!filepath.equals("")){
								File file    = new File(filepath);
								Uri  attached = Uri.fromFile(file);
								intent.putExtra(Intent.EXTRA_STREAM,attached);
							}
							if(!extra.equals("")) intent.putExtra(extra, true);
							context.getActivity().startActivity(intent);
							ret = FREObject.newObject("throwIntentTo");
						}catch(Exception e){
							e.printStackTrace();
						}
						return ret;
					}
				});
				funcs.put("changeMode", new FREFunction(){
					@Override
					public FREObject call(FREContext context, FREObject[] args) {
						FREObject ret = null;
						try{
							String filepath = args[0].getAsString();
							String mode = args[1].getAsString();
							
							File file = new File(filepath);
							if(file.exists()){
								if(mode.equals("r")){
									file.setReadable(true,false);
								}else if(mode.equals("w")){
									file.setWritable(true,false);
								}else if(mode.equals("x")){
									file.setExecutable(true,false);
								}
								ret = FREObject.newObject("changeMode");
							}
						}catch(Exception e){
							e.printStackTrace();
						}
						return ret;
					}
				});
				return funcs;
			}
			
			@Override
			public void dispose() {
			}
		};
		return context;
	}

	@Override
	public void initialize() {
	}

	@Override
	public void dispose() {
	}
	
	/**
	 * One dialog row. title is the text the adapter shows through toString. detail holds the
	 * "package" and "name" used to build the share intent, and the "unique" key on the save row
	 * only. This is an inner class, so each instance needs an enclosing UtilityANE; they are made
	 * inside code that runs within createContext of an instance.
	 */
	public class ListData{
    	public String title;
    	public HashMap<String,Object> detail;
    	public Drawable drawable;
    	public ListData(){
    		detail = new HashMap<String,Object>();
    	}
    	@Override
    	public String toString(){
    		return title;
    	}
    }
	
	/**
	 * Uses the platform's select_dialog_item layout for each row and adds the row's drawable on
	 * the left of its text.
	 */
	public static class ListIconAdapter extends ArrayAdapter<ListData>{
    	private Context context;
		public ListIconAdapter(Context context, ArrayList<ListData> items) {
	    	super(context, android.R.layout.select_dialog_item, android.R.id.text1, items);
	    	this.context = context;    
		}
	     @Override
	     public View getView(int position, View convertView, ViewGroup parent) {
	    	 	ListData item = getItem(position);
	            // super.getView reuses convertView and fills text1 from toString. The icon is set
	            // on every call because a reused view would otherwise keep the drawable of the row
	            // it showed before.
	            View view = super.getView(position, convertView, parent);
	            TextView textView = view.findViewById(android.R.id.text1);
	            textView.setCompoundDrawablesWithIntrinsicBounds(item.drawable, null, null, null);
				// Turns 5 dp into pixels, rounded. At density 2.0, 5 × 2 + 0.5 = 10.5 gives 10 px;
				// at 1.5, 7.5 + 0.5 = 8.0 gives 8 px.
				int dip5 = (int)(5 * context.getResources().getDisplayMetrics().density + 0.5f);
	            textView.setCompoundDrawablePadding(dip5);
	            return view;
	     }
	 }

}
