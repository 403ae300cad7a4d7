/*
 * Adobe AIR native extension that exposes one function, "playSound", which plays one of the four
 * Android camera action sounds named by its string argument. A call first asks the shared
 * MediaActionSound to load the named sound. It then schedules the matching play call for half a
 * second later through a Handler. Every context draws on that one player, and the extension's
 * dispose releases it.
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

    /**
     * The contextType argument is ignored, so every context gets the same single function backed
     * by the shared player.
     */
    @Override
    public FREContext createContext(String contextType) {
        return new FREContext() {
            @Override
            public void dispose() {
            }
            @Override
            public Map<String, FREFunction> getFunctions() {
                Map<String, FREFunction> map = new HashMap<String, FREFunction>();
                
                map.put("playSound", new FREFunction() {
                    @Override
                    public FREObject call(FREContext context, FREObject[] args) {                        
                        try {
                            // Reads the first argument as a string; a missing or non-string
                            // argument throws and is turned into a null result by the catch below.
                            final String mode = args[0].getAsString();
                            
                            // Matching is exact and case-sensitive; any other mode loads nothing,
                            // and the delayed task then plays nothing.
                            if (mode.equals("FOCUS_COMPLETE"))
                            {
                                mediaActionSound.load(MediaActionSound.FOCUS_COMPLETE);
                            }
                            else if (mode.equals("SHUTTER_CLICK"))
                            {
                                mediaActionSound.load(MediaActionSound.SHUTTER_CLICK);
                            }
                            else if (mode.equals("START_VIDEO_RECORDING"))
                            {
                                mediaActionSound.load(MediaActionSound.START_VIDEO_RECORDING);
                            }
                            else if (mode.equals("STOP_VIDEO_RECORDING"))
                            {
                                mediaActionSound.load(MediaActionSound.STOP_VIDEO_RECORDING);
                            }
                                                        
                            // The task repeats the same mode match, because it runs later and only
                            // has the captured mode string.
                            Runnable mRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    if (mode.equals("FOCUS_COMPLETE"))
                                    {
                                        mediaActionSound.play(MediaActionSound.FOCUS_COMPLETE);
                                    }
                                    else if (mode.equals("SHUTTER_CLICK"))
                                    {
                                        mediaActionSound.play(MediaActionSound.SHUTTER_CLICK);
                                    }
                                    else if (mode.equals("START_VIDEO_RECORDING"))
                                    {
                                        mediaActionSound.play(MediaActionSound.START_VIDEO_RECORDING);
                                    }
                                    else if (mode.equals("STOP_VIDEO_RECORDING"))
                                    {
                                        mediaActionSound.play(MediaActionSound.STOP_VIDEO_RECORDING);
                                    }
                                }
                            };
                            
                            // A Handler built this way posts to the looper of the calling thread,
                            // so playback happens on that thread.
                            Handler mHandler = new Handler();
                            
                            // Example: a call at time T loads the sound at once and plays it at T
                            // + 500 ms.
                            mHandler.postDelayed(mRunnable, 500);
                            
                            // Returns the fixed string "playSound" for every mode, including
                            // unmatched ones.
                            return FREObject.newObject("playSound");
                        } catch (Exception e) {
                            // Errors are only logged; the caller sees null.
                            e.printStackTrace();
                            return null;
                        }
                    }
                });
                
                return map;
            }
        };
    }

    @Override
    public void dispose() {
        mediaActionSound.release();
    }

    @Override
    public void initialize() {
    }

}
