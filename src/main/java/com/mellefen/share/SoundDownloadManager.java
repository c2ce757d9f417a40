/*
 * Plays short sound effects and caches their files, using a local SQL table that maps a sound id
 * to a downloaded file path. When no path is recorded, playSound streams from the remote URL and
 * at the same time queues a system DownloadManager request into the external files directory; a
 * broadcast receiver records the path once that download succeeds. The effect player is kept in
 * the VariableStore singleton, so starting a new effect releases whichever one is playing,
 * wherever it was started. downloadAndSave is a blocking alternative that fetches and records a
 * file on the calling thread.
 */
package com.mellefen.share;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.mellefen.calculation.VariableStore;
import com.mellefen.sql.SoundSqlDataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class SoundDownloadManager {

    Context context;
    SoundSqlDataSource soundSqlDataSource ;
    MediaPlayer mPlayer;
    /**
     * downloadID, sound_url, sound_id and local_url describe one pending download, which the
     * receiver matches and records; a later download on the same instance replaces them.
     */
    private long downloadID;

    String sound_url ;
    String sound_id ;
    String local_url ;


    public SoundDownloadManager(Context context){
        this.context = context;
        soundSqlDataSource = new SoundSqlDataSource(context);
    }

    public void playSound(String sound_id, String url){

        soundSqlDataSource.open();

        String localUrl = soundSqlDataSource.getSoundLocalUrl(sound_id);

        soundSqlDataSource.close();

        // With no cached path, playback streams from the URL while the download runs, so the first
        // play needs the network and later plays use the file.
        if(localUrl==null) {
            setupPlayer(url);
            downloadSound(sound_id,url) ;
        }else{


            setupPlayer(localUrl);
        }

    }

     private void setupPlayer(String url){
        try {


            // Only one effect plays at a time: the shared player is stopped and released before a
            // new one is stored.
            stopPreviousOne() ;

            mPlayer = new MediaPlayer();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // setDataSource accepts both a remote URL and a local file path, so one method serves
            // both the streamed and the cached case.
            mPlayer.setDataSource(url);

            // prepare blocks until the source is ready, which for a remote URL means network I/O
            // on the calling thread.
            mPlayer.prepare();
            mPlayer.start();
            VariableStore.getInstance().setMediaPlayer(mPlayer);

            SharedPreferences sharedPref = context.getSharedPreferences("myPrefPrivate", Context.MODE_PRIVATE);
            // Volume is set after start, from a preference that defaults to 80 and is divided by
            // 100, so 80 gives 0.8f.
            int sound_effect_volume = sharedPref.getInt("sound_effect_volume", 80);

            float volume = (float) (sound_effect_volume  / 100.0);

            mPlayer.setVolume(volume,volume);

        }catch (IOException e){
            // The new player is released on I/O failure; the previous effect was already stopped
            // and cleared, so no effect plays.
            mPlayer.release();
        }
    }

    private  void stopPreviousOne(){
        MediaPlayer mp = VariableStore.getInstance().getMediaPlayer();
        if(mp!=null) {
            if (mp.isPlaying()) {
                mp.stop();
            }
            mp.release();
            VariableStore.getInstance().setMediaPlayer(null);
        }
    }
    /**
     * Uses the same scale as the background volume, number divided by 50, so 40 gives 0.8f; a
     * stored player that is not playing is left unchanged.
     */
    public static void changeVolume(int number)
    {
        MediaPlayer mp = VariableStore.getInstance().getMediaPlayer();
        if(mp!=null){
            if(mp.isPlaying()){
                float volume = (float) (1.0*number / 50.0);
                mp.setVolume(volume,volume);
            }
        }
    }

    private void downloadSound(String sound_id,String url){
        sound_url = url ;
        this.sound_id = sound_id;
        downdloadFile(url, sound_id);



    }
    private void downdloadFile(String url, String sound_id){

        // The target is sound_id.mp3 in the app's external files directory, the same path that
        // downloadAndSave writes.
        File file = new File(context.getExternalFilesDir(null),sound_id + ".mp3");
        local_url = file.toString() ;

        // The receiver is registered before the request is enqueued, so even an immediate
        // completion broadcast reaches it.
        context.registerReceiver(onDownloadComplete,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle("Dummy File")
                .setDescription("Downloading")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                .setDestinationUri(Uri.fromFile(file))
                .setAllowedOverMetered(true)
                .setAllowedOverRoaming(false);
        DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The returned id is what the receiver compares against to pick out this download.
        downloadID = downloadManager.enqueue(request);
    }

    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context ctx, Intent intent)
        {
            //Checking if the received broadcast is for our enqueued download by matching download id
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Unregisters only after its own download completes. Unrelated completions leave the
            // receiver registered. Only a successful download is recorded.
            if (downloadID == id) {
                // Queries the system for just this download to read its final status. A failed
                // download unregisters the receiver without writing a row, so the next playSound
                // streams and downloads again.
                Cursor cursor = ((DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query().setFilterById(id));
                if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL)
                    saveSoundInDB(sound_id,sound_url,local_url);
                cursor.close();

                ctx.unregisterReceiver(onDownloadComplete);
            }
        }
    };

    private void saveSoundInDB(String sound_id,String url,String localUrl){
        // Replaces the shared data-source field with a new instance, which playSound then uses on
        // later calls.
        soundSqlDataSource = new SoundSqlDataSource(context);

        soundSqlDataSource.open();

        soundSqlDataSource.createSound(sound_id,url,localUrl);

        soundSqlDataSource.close();


    }

    /**
     * Blocking download to sound_id.mp3, then records it. No row is written when downloadToFile
     * caught an error.
     */
    public void downloadAndSave(String src,String sound_id){
        File file = new File(context.getExternalFilesDir(null),sound_id + ".mp3");
        if (!downloadToFile(src,file))
            return;
        String local_url = file.toString() ;
        saveSoundInDB(sound_id,src,local_url);


    }
    /**
     * Copies the response in 1 KB chunks until read returns -1. Errors are printed, can leave a
     * partial or missing file, and return false.
     */
    private boolean downloadToFile(String src,File file){
        HttpURLConnection urlConnection = null;
        FileOutputStream fileOutput = null;
        InputStream inputStream = null;
        try {
            URL url = new URL(src);
            //create the new connection
            urlConnection = (HttpURLConnection) url.openConnection();

            //set up some things on the connection
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            //and connect!
            urlConnection.connect();
            fileOutput = new FileOutputStream(file);
            //Stream used for reading the data from the internet
            inputStream = urlConnection.getInputStream();
            //create a buffer...
            byte[] buffer = new byte[1024];
            int bufferLength = 0;
            while ((bufferLength = inputStream.read(buffer)) > 0) {
                fileOutput.write(buffer, 0, bufferLength);
            }
            // Closing here flushes the file before success is reported; the finally block closes
            // it again, which FileOutputStream tolerates.
            fileOutput.close();
            return true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
                if (fileOutput != null)
                    fileOutput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The connection is disconnected on every path, after both streams are closed.
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        // Reached only after one of the catch blocks has run, since the try block returns true on
        // success.
        return false;
    }
}
