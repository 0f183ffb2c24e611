package app.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundPlayer
{
    // SoundPool is used to load multiple sounds at once
    public SoundPool soundPool;

    // A map to keep track of the loaded sounds
    public HashMap<Integer, Integer> soundIds;

    // Resources
    public final Context context;

    public SoundPlayer(Context context)
    {
        this.context = context;
        // At most four sounds play at once. A fifth play call stops one of them to make room.
        this.soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
        this.soundIds = new HashMap<>();
    }

    public void loadSound(int key, int filenameRes)
    {
        // Load a sound resource and add it to the map
        int soundId = soundPool.load(context, filenameRes, 1);
        // A repeated key replaces the stored id. The earlier sound stays loaded in the pool.
        soundIds.put(key, soundId);
    }

    public void playSound(int key)
    {
        // Set the stream type
        int streamType = AudioManager.STREAM_MUSIC;

        // Get the current volume level
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        float currentVolumeIndex = mAudioManager.getStreamVolume(streamType);

        // Get the maximum volume level
        float maxVolumeIndex = mAudioManager.getStreamMaxVolume(streamType);

        // Scale the volume to the current stream level
        float volume = currentVolumeIndex/maxVolumeIndex;


        // Play the sound with the given volume level
        int soundId = soundIds.get(key);
        // Same left and right volume, priority 1, no looping, and normal playback rate.
        soundPool.play(soundId, volume, volume, 1, 0, 1.0f);
    }
}
