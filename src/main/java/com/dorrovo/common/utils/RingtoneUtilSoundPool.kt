/*
 * Creates a new SoundPool on each call, limited to one stream on the music stream type.
 */
package com.dorrovo.common.utils

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build

object RingtoneUtilSoundPool: ()-> SoundPool {
    override fun invoke(): SoundPool {
        // API 21 and up use the builder with audio attributes. Older versions use the legacy
        // constructor, whose last argument is sample-rate quality.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            SoundPool.Builder()
                .setMaxStreams(1)
                .setAudioAttributes(
                    AudioAttributes.Builder()
                        .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                        .build()
                )
                .build()
        }else {
            SoundPool(1, AudioManager.STREAM_MUSIC, 0)
        }
    }
}
