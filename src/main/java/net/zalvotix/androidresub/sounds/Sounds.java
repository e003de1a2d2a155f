/*
 * Keeps one process-wide SoundPool that loads sounds keyed by raw resource id and plays them once
 * or looped, subject to the "_sound_effects_" preference. getInstance creates the object on the
 * first call. The load methods record a rawId-to-sample mapping that the play methods look up, and
 * kill releases the pool.
 */
package net.zalvotix.androidresub.sounds;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.SparseIntArray;

import java.io.File;

import net.zalvotix.androidresub.ZalvoTixApplication;

public class Sounds {
    private static final String TAG = "Sounds";
    private SoundPool soundPool;
    /**
     * Keys are raw resource ids and values are SoundPool sample ids; loadSoundFromFile can put a
     * file's sample under an existing raw id.
     */
    private SparseIntArray rawIDToSampleIDMap = new SparseIntArray();
    private Context context;
    private static Sounds instance;

    private Sounds(Context context, Runnable runAfterLoadAll) {
        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            createNewSoundPool();
        } else {
            createOldSoundPool();
        }
        // Runs the callback on the first load-complete event for any sample, then removes the
        // listener so the callback runs once.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                if (runAfterLoadAll != null) {
                    runAfterLoadAll.run();
                    soundPool.setOnLoadCompleteListener(null);
                }
            }
        });
    }

    private Sounds(Context context) {
        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            createNewSoundPool();
        } else {
            createOldSoundPool();
        }
    }

    /**
     * The context and callback are used only on the first call; later calls return the existing
     * object and run the callback immediately, without waiting for any load.
     */
    public static Sounds getInstance(Context context, Runnable runAfterLoadAll) {
        if (instance == null) {
            instance = new Sounds(context, runAfterLoadAll);
        } else {
            if (runAfterLoadAll != null) {
                runAfterLoadAll.run();
            }
        }
        return instance;
    }

    public static Sounds getInstance(Context context) {
        if (instance == null) {
            instance = new Sounds(context);
        }
        return instance;
    }

    public void loadSound(int rawId) {
        // Loading is asynchronous, and the sample id is recorded at once under the raw id.
        int sampleId = instance.soundPool.load(context, rawId, 0);
        instance.soundPool.setLoop(sampleId, 0);
        rawIDToSampleIDMap.put(rawId, sampleId);
    }

    public void loadSoundFromFile(int rawId, File soundFile) {
        // Any sample already under this key is unloaded first, so one raw id keeps a single live
        // sample.
        if (rawIDToSampleIDMap.indexOfKey(rawId) >= 0) {
            instance.soundPool.unload(rawIDToSampleIDMap.get(rawId));
            rawIDToSampleIDMap.delete(rawId);
        }
        int sampleId = instance.soundPool.load(soundFile.getPath(), 1);
        rawIDToSampleIDMap.put(rawId, sampleId);
    }

    public int tryPlaySound(int rawId) {
        SharedPreferences appPreferences = ZalvoTixApplication.APP.getAppPreferences();
        // Plays once (loop 0) at full volume with priority 1 and normal rate, returning the stream
        // id. An unknown raw id maps to sample 0 through the SparseIntArray default, and SoundPool
        // returns 0 for a failed play.
        if (appPreferences.getBoolean("_sound_effects_", true)) {
            return getSoundPool().play(rawIDToSampleIDMap.get(rawId), 1.0f, 1.0f, 1, 0, 1.0f);
        } else {
            if (appPreferences.getBoolean("_sound_effects_", true)) {
                try {
                    return getSoundPool().play(rawId, 1.0f, 1.0f, 1, 0, 1.0f);
                } catch (Exception e) {
                    return -1;
                }
            }
            // Returned when sound effects are turned off.
            return -1;
        }
    }

    public int tryRepeatSound(int rawId) {
        SharedPreferences appPreferences = ZalvoTixApplication.APP.getAppPreferences();
        if (appPreferences.getBoolean("_sound_effects_", true)) {
            // Loop -1 repeats until tryStopStream gets the returned stream id.
            return getSoundPool().play(rawIDToSampleIDMap.get(rawId), 1.0f, 1.0f, 1, -1, 1.0f);
        } else {
            if (appPreferences.getBoolean("_sound_effects_", true)) {
                try {
                    return getSoundPool().play(rawId, 1.0f, 1.0f, 1, -1, 1.0f);
                } catch (Exception e) {
                    return -1;
                }
            }
            return -1;
        }
    }

    public void tryStopStream(int streamId) {
        // Expects a stream id from the play methods, not a raw or sample id.
        getSoundPool().stop(streamId);
    }

    public SoundPool getSoundPool() {
        return instance.soundPool;
    }

    public void kill() {
        // Must be the last use: instance stays set with a null pool, so getInstance will not build
        // a new one.
        instance.soundPool.release();
        instance.soundPool = null;
    }

    @SuppressWarnings("deprecation")
    private void createNewSoundPool() {
        // Allows up to 25 simultaneous streams on the music stream.
        soundPool = new SoundPool(25, AudioManager.STREAM_MUSIC, 0);
    }

    @SuppressWarnings("deprecation")
    private void createOldSoundPool() {
        soundPool = new SoundPool(25, AudioManager.STREAM_MUSIC, 0);
    }
}
