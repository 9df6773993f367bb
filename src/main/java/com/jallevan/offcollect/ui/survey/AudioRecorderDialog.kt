/*
 * Records microphone audio into an M4A file in the app cache, lets the user play it back with a
 * seek bar, and passes the file's URI string to a callback on save. Button clicks move through a
 * small state machine held in isRecording, isPaused and isPlaying, which decides which buttons are
 * visible and which MediaRecorder or MediaPlayer calls run. Two runnables on a main-looper handler
 * refresh the elapsed timer and the seek position, and each one reposts itself while its flag
 * holds. Stopping a recording prepares a MediaPlayer on the same file, and every dismissal runs
 * cleanup to release both media objects.
 */
package com.jallevan.offcollect.ui.survey

import android.app.Dialog
import android.content.Context
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.jallevan.offcollect.R

import java.io.File

class AudioRecorderDialog(
    context: Context,
    private val maxDuration: Int? = null,
    private val onAudioRecorded: (String) -> Unit
) : Dialog(context) {

    private var mediaRecorder: MediaRecorder? = null
    private var mediaPlayer: MediaPlayer? = null
    private var audioFile: File? = null
    private var isRecording = false
    private var isPaused = false
    private var isPlaying = false
    private var recordingStartTime = 0L
    /**
     * Holds the total paused time in milliseconds. Pausing subtracts the current time and resuming
     * adds it back, so the value is a large negative number while a pause is open and is
     * meaningful only when isPaused is false.
     */
    private var pausedDuration = 0L
    private var recordingDuration = 0L

    private var timerText: TextView? = null
    private var statusText: TextView? = null
    private var playbackSeekBar: SeekBar? = null
    private var recordButton: FloatingActionButton? = null
    private var pauseButton: FloatingActionButton? = null
    private var stopButton: FloatingActionButton? = null
    private var playButton: FloatingActionButton? = null
    private var saveButton: Button? = null

    private val handler = Handler(Looper.getMainLooper())
    private val timerRunnable = object : Runnable {
        override fun run() {
            if (isRecording && !isPaused) {
                // Example: the recording started at 10,000 ms, 2,000 ms have been spent paused,
                // and the clock now reads 75,500 ms. That gives (75500 - 10000 - 2000) / 1000 =
                // 63, which is shown as "01:03".
                val elapsed = (System.currentTimeMillis() - recordingStartTime - pausedDuration) / 1000

                // The limit is checked only once per tick, so with maxDuration 60 the recording
                // stops on the first tick that computes an elapsed value of 60 or more.
                if (maxDuration != null && elapsed >= maxDuration) {
                    stopRecording()
                    return
                }

                timerText?.text = String.format("%02d:%02d", elapsed / 60, elapsed % 60)
                handler.postDelayed(this, 1000)
            }
        }
    }

    /**
     * Polls the player every 100 ms. Progress is in milliseconds because preparePlayback sets the
     * seek bar's max to the player's duration.
     */
    private val playbackRunnable = object : Runnable {
        override fun run() {
            if (isPlaying && mediaPlayer != null) {
                try {
                    val currentPosition = mediaPlayer?.currentPosition ?: 0
                    playbackSeekBar?.progress = currentPosition
                    handler.postDelayed(this, 100)
                } catch (e: Exception) {
                    // Ignore playback position errors
                }
            }
        }
    }

    init {
        setContentView(R.layout.dialog_audio_recorder)
        // Back presses and touches outside the dialog do not close it, so it closes only through
        // the cancel, close and save paths.
        setCancelable(false)

        initViews()
        setupListeners()
    }

    private fun initViews() {
        timerText = findViewById(R.id.timerText)
        statusText = findViewById(R.id.statusText)
        playbackSeekBar = findViewById(R.id.playbackSeekBar)
        recordButton = findViewById(R.id.recordButton)
        pauseButton = findViewById(R.id.pauseButton)
        stopButton = findViewById(R.id.stopButton)
        playButton = findViewById(R.id.playButton)
        saveButton = findViewById(R.id.saveButton)

        val cancelButton = findViewById<Button>(R.id.cancelButton)
        val closeButton = findViewById<ImageView>(R.id.closeButton)

        // dismiss() also calls cleanup, so it runs twice here. On the second pass both media
        // fields are already null, and only the callback removal repeats.
        cancelButton?.setOnClickListener {
            cleanup()
            dismiss()
        }

        closeButton?.setOnClickListener {
            cleanup()
            dismiss()
        }
    }

    private fun setupListeners() {
        recordButton?.setOnClickListener {
            startRecording()
        }

        pauseButton?.setOnClickListener {
            if (isPaused) {
                resumeRecording()
            } else {
                pauseRecording()
            }
        }

        // The stop button is shared. It ends a recording if one is active, and otherwise it ends
        // playback.
        stopButton?.setOnClickListener {
            if (isRecording) {
                stopRecording()
            } else if (isPlaying) {
                stopPlayback()
            }
        }

        playButton?.setOnClickListener {
            if (!isPlaying) {
                startPlayback()
            } else {
                pausePlayback()
            }
        }

        playbackSeekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The fromUser check keeps the progress updates from playbackRunnable from seeking
                // the player back to the position it just reported.
                if (fromUser && mediaPlayer != null) {
                    mediaPlayer?.seekTo(progress)
                }
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        saveButton?.setOnClickListener {
            // Nothing happens until startRecording has assigned a file.
            audioFile?.let { file ->
                onAudioRecorded(Uri.fromFile(file).toString())
                cleanup()
                dismiss()
            }
        }
    }

    private fun startRecording() {
        try {
            val outputDir = context.cacheDir
            // The name includes a millisecond timestamp, so each attempt writes a new file in
            // cacheDir.
            audioFile = File(outputDir, "audio_${System.currentTimeMillis()}.m4a")

            // On API 31 and later the recorder is built with a Context, and older versions use the
            // no-argument constructor.
            mediaRecorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                MediaRecorder(context)
            } else {
                MediaRecorder()
            }
            // MediaRecorder needs this order: source, format, encoder, output file, prepare,
            // start. Calling these out of order throws IllegalStateException, which the catch
            // below reports.
            mediaRecorder?.apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setOutputFile(audioFile!!.absolutePath)
                prepare()
                start()
            }

            isRecording = true
            isPaused = false
            recordingStartTime = System.currentTimeMillis()
            pausedDuration = 0

            recordButton?.visibility = View.GONE
            pauseButton?.visibility = View.VISIBLE
            stopButton?.visibility = View.VISIBLE
            playButton?.visibility = View.GONE
            saveButton?.visibility = View.GONE

            statusText?.text = "Recording..."
            timerText?.text = "00:00"

            // post runs the first tick right away, and each tick schedules the next one a second
            // later.
            handler.post(timerRunnable)

        } catch (e: Exception) {
            // Also a missing microphone permission or a busy microphone, which throw runtime
            // exceptions
            statusText?.text = "Recording failed: ${e.message}"
        }
    }

    private fun pauseRecording() {
        try {
            mediaRecorder?.pause()
            isPaused = true
            // Pause start; the matching resume adds the end time back
            pausedDuration -= System.currentTimeMillis()

            pauseButton?.setImageResource(android.R.drawable.ic_media_play)
            statusText?.text = "Paused - Tap play to continue"

            // Removing the callback stops the ticks while paused. The runnable also checks
            // isPaused on its own.
            handler.removeCallbacks(timerRunnable)
        } catch (e: Exception) {
            statusText?.text = "Pause failed: ${e.message}"
        }
    }

    private fun resumeRecording() {
        try {
            mediaRecorder?.resume()
            isPaused = false
            // Example: a pause starting at 30,000 ms takes pausedDuration from 0 to -30000, and
            // resuming at 34,000 ms brings it to 4000.
            pausedDuration += System.currentTimeMillis()

            pauseButton?.setImageResource(android.R.drawable.ic_media_pause)
            statusText?.text = "Recording..."

            handler.post(timerRunnable)
        } catch (e: Exception) {
            statusText?.text = "Resume failed: ${e.message}"
        }
    }

    private fun stopRecording() {
        try {
            mediaRecorder?.apply {
                // isPaused is still true at this point, so the block below can close the pause
                // that is still open before the duration is computed.
                if (isPaused) {
                    resume()
                }
                stop()
                release()
            }
            mediaRecorder = null

            isRecording = false
            if (isPaused) {
                // Close the pause that is still open
                pausedDuration += System.currentTimeMillis()
            }
            isPaused = false
            // Example: started at 10,000 ms, paused for 5,000 ms in total, stopped at 40,000 ms
            // gives (40000 - 10000 - 5000) / 1000 = 25 seconds.
            recordingDuration = (System.currentTimeMillis() - recordingStartTime - pausedDuration) / 1000

            recordButton?.visibility = View.GONE
            pauseButton?.visibility = View.GONE
            stopButton?.visibility = View.GONE
            playButton?.visibility = View.VISIBLE
            saveButton?.visibility = View.VISIBLE
            playbackSeekBar?.visibility = View.VISIBLE

            statusText?.text = "Recording complete (${recordingDuration}s)"

            handler.removeCallbacks(timerRunnable)
            // Readies a player on the finished file so the play button works right away.
            preparePlayback()

        } catch (e: Exception) {
            statusText?.text = "Stop failed: ${e.message}"
        }
    }

    private fun preparePlayback() {
        try {
            audioFile?.let { file ->
                mediaPlayer = MediaPlayer().apply {
                    setDataSource(file.absolutePath)
                    prepare()

                    // duration is in milliseconds, which matches currentPosition and seekTo, so
                    // the seek bar works in the same unit.
                    playbackSeekBar?.max = duration

                    setOnCompletionListener {
                        // The label is needed because inside apply a bare isPlaying would resolve
                        // to MediaPlayer's own property.
                        this@AudioRecorderDialog.isPlaying = false
                        playButton?.setImageResource(android.R.drawable.ic_media_play)
                        playbackSeekBar?.progress = 0
                        handler.removeCallbacks(playbackRunnable)
                    }
                }
            }
        } catch (e: Exception) {
            statusText?.text = "Playback preparation failed"
        }
    }

    private fun startPlayback() {
        try {
            mediaPlayer?.start()
            isPlaying = true
            playButton?.setImageResource(android.R.drawable.ic_media_pause)
            statusText?.text = "Playing..."

            handler.post(playbackRunnable)
        } catch (e: Exception) {
            statusText?.text = "Playback failed"
        }
    }

    private fun pausePlayback() {
        try {
            mediaPlayer?.pause()
            isPlaying = false
            playButton?.setImageResource(android.R.drawable.ic_media_play)
            statusText?.text = "Paused"

            handler.removeCallbacks(playbackRunnable)
        } catch (e: Exception) {
            statusText?.text = "Pause failed"
        }
    }

    private fun stopPlayback() {
        try {
            mediaPlayer?.apply {
                // Inside apply, isPlaying here is MediaPlayer's own property, because the player
                // is the receiver, not the dialog's flag.
                if (isPlaying) {
                    stop()
                }
                release()
            }
            mediaPlayer = null

            isPlaying = false
            playButton?.setImageResource(android.R.drawable.ic_media_play)
            playbackSeekBar?.progress = 0
            statusText?.text = "Stopped"

            handler.removeCallbacks(playbackRunnable)

            // The old player was released, so a fresh one is prepared on the same file and
            // playback can start again from the beginning.
            preparePlayback()
        } catch (e: Exception) {
            statusText?.text = "Stop playback failed"
        }
    }

    /**
     * Each media object is released in its own try, so a failure with the recorder does not keep
     * the player from being released. The recorded file is not deleted here.
     */
    private fun cleanup() {
        handler.removeCallbacks(timerRunnable)
        handler.removeCallbacks(playbackRunnable)

        try {
            mediaRecorder?.apply {
                // MediaRecorder has no isRecording member, so this is the dialog's flag. stop() is
                // called only when a recording is in progress.
                if (isRecording) {
                    stop()
                }
                release()
            }
            mediaRecorder = null
        } catch (e: Exception) {
            // Ignore cleanup errors
        }

        try {
            mediaPlayer?.apply {
                // As in stopPlayback, this isPlaying is the player's own property, since the
                // player is the receiver inside apply.
                if (isPlaying) {
                    stop()
                }
                release()
            }
            mediaPlayer = null
        } catch (e: Exception) {
            // Ignore cleanup errors
        }
    }

    /**
     * Overriding dismiss sends every way of closing the dialog through cleanup, including
     * dismissals started outside this class.
     */
    override fun dismiss() {
        cleanup()
        super.dismiss()
    }
}
