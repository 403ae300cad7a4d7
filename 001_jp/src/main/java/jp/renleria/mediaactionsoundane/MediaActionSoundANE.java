/*
 * Plays one of four camera action sounds on request from the extension's host through a single
 * player object shared by every context. createContext hands out a context whose function map
 * holds only "playSound". Each call takes a mode string, loads the matching sound straight away,
 * then posts a task that plays that same sound 200 ms later. dispose releases the shared player,
 * so no sound can play after the extension is disposed.
 */
package jp.renleria.mediaactionsoundane;

import android.media.MediaActionSound;
import android.os.Handler;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.HashMap;
import java.util.Map;

public class MediaActionSoundANE implements FREExtension {
	
	// One player serves every call, and is released with the extension.
	private final MediaActionSound mediaActionSound = new MediaActionSound();
	
	public void initialize() {
	}
	
	public void dispose() {
		mediaActionSound.release();
	}
	
	@Override
	public FREContext createContext(String contextType) {
		return new FREContext() {
			
			public void dispose() {
			}
			
			@Override
			public Map<String, FREFunction> getFunctions() {
				Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

				functionMap.put("playSound", new FREFunction() {

					public FREObject call(FREContext context, FREObject[] args) {
						try {
							// An empty argument array or an argument that is not a string throws
							// here, so the catch turns the call into a null result.
							final String mode = args[0].getAsString();
								
				        	// A mode matching none of the four names loads and plays nothing, but
				        	// the call still returns "playSound".
				        	
				        	//モードに応じた音を読み込む
				        	if (mode.equals("FOCUS_COMPLETE")) {
				        		
				        		mediaActionSound.load(MediaActionSound.FOCUS_COMPLETE);
				        		
				        	}
				    		else if (mode.equals("SHUTTER_CLICK")) {
				    			
				    			mediaActionSound.load(MediaActionSound.SHUTTER_CLICK);
				    			
				        	}
				    		else if (mode.equals("START_VIDEO_RECORDING")) {
				    			
				    			mediaActionSound.load(MediaActionSound.START_VIDEO_RECORDING);
				    			
				        	}
				    		else if (mode.equals("STOP_VIDEO_RECORDING")) {
				    			
				    			mediaActionSound.load(MediaActionSound.STOP_VIDEO_RECORDING);
				    			
				        	}
				
				        	// The task checks the mode again because it runs later and only
				        	// captures the final mode string, not which branch was taken.
				        	Runnable r = new Runnable() {
				                @Override
				                public void run() {

				                	//モードに応じた音を再生する
				                	if (mode.equals("FOCUS_COMPLETE")) {
				                		
				                		mediaActionSound.play(MediaActionSound.FOCUS_COMPLETE);
				                		
				                	}
				            		else if(mode.equals("SHUTTER_CLICK")){
				            			
				            			mediaActionSound.play(MediaActionSound.SHUTTER_CLICK);
				            			
				                	}
				            		else if(mode.equals("START_VIDEO_RECORDING")){
				            			
				            			mediaActionSound.play(MediaActionSound.START_VIDEO_RECORDING);
				            			
				                	}
				            		else if(mode.equals("STOP_VIDEO_RECORDING")){
				            			
				            			mediaActionSound.play(MediaActionSound.STOP_VIDEO_RECORDING);
				            			
				                	}
				
				                }
				            };
				            //少し遅らせて再生する
				            Handler mHandler = new Handler();
				            // A Handler built this way uses the calling thread's Looper; if the
				            // thread has none, the constructor throws and the call returns null.
				            mHandler.postDelayed(r, 200);
				            
							// This returns as soon as the play task is posted, before the sound is
							// heard.
							return FREObject.newObject("playSound");
							
			    		} catch (Exception e) {
			    			e.printStackTrace();
			    		}
						
						return null;
					}
				});


				return functionMap;
			}
		};
	}
}
