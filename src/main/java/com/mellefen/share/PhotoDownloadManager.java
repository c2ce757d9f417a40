/*
 * Shows and caches book photos, using a local SQL table that maps a photo id to a PNG file in the
 * app's private "appPhotos" directory. When no path is recorded, showPhoto has Glide display the
 * remote URL, while a separate Picasso request fetches the bitmap so it can be saved as a file and
 * recorded in the table. When a path is recorded, Glide loads the local file instead.
 * downloadPhoto does the same caching with no display, and it runs its network I/O on the calling
 * thread, which Android forbids on the main thread.
 */
package com.mellefen.share;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.mellefen.calculation.ShareCalculation;
import com.mellefen.data.Book;
import com.mellefen.sql.PhotoSqlDataSource;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PhotoDownloadManager {
    Context context;
    PhotoSqlDataSource photoSqlDataSource ;
    public PhotoDownloadManager(Context context){
        this.context = context;
        photoSqlDataSource = new PhotoSqlDataSource(context);
    }

    public void showPhoto(ImageView image_view,Book book){
        showPhoto(image_view,book.book_photo_id,book.book_photo_url);
    }

    public void  showPhoto(ImageView image_view,String photo_id,String url){
        photoSqlDataSource.open();

        String localUrl = photoSqlDataSource.getPhotoLocalUrl(photo_id);

        photoSqlDataSource.close();

        if(localUrl==null) {


            RequestOptions requestOptions = new RequestOptions();
            // Both branches apply the same centre crop and 5 dp rounded corners, which
            // convert_dp_pixel turns into pixels.
            requestOptions = requestOptions.transforms(new CenterCrop(), new RoundedCorners(ShareCalculation.convert_dp_pixel(context,5.0F)));



            Glide.with(context)
                    .load(url)
                    .apply(requestOptions)
                    .into(image_view);

            // Load the bitmap separately so it can be cached locally
            Picasso.get().load(url).into(new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    try {

                        // Save errors are swallowed here, so the photo still shows but is fetched
                        // from the network again on the next call.
                        saveToInternalStorage(bitmap,photo_id, url) ;
                    }catch (Exception e){

                    }

                }

                // A failed fetch records nothing, so the next showPhoto retries the remote URL.
                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {


                }
            });

        }else{


            RequestOptions requestOptions = new RequestOptions();
            requestOptions = requestOptions.transforms(new CenterCrop(), new RoundedCorners(ShareCalculation.convert_dp_pixel(context,5.0F)));

            Glide.with(context)
                    .load(localUrl)
                    .apply(requestOptions)
                    .into(image_view);

        }
    }

    public void downloadPhoto(String photo_id,String url){

        photoSqlDataSource.open();

        String localUrl = photoSqlDataSource.getPhotoLocalUrl(photo_id);

        photoSqlDataSource.close();

        // The network is used only when no local copy is recorded; an existing row skips the
        // download entirely.
        if(localUrl == null) {

            Bitmap bitmap = getBitmapFromURL(url);
            if (bitmap != null)
                saveToInternalStorage(bitmap,photo_id,url);

        }
        
    }

    /**
     * Returns null on any I/O error, and also when BitmapFactory cannot decode the stream;
     * downloadPhoto skips saving in both cases.
     */
    public  Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private String saveToInternalStorage(Bitmap bitmapImage,String photo_id,String url){
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir("appPhotos", Context.MODE_PRIVATE);
        // The file is named after the photo id plus .png, so a second save for the same id
        // overwrites the earlier file.
        File mypath=new File(directory,photo_id + ".png");

        FileOutputStream fos = null;
        try {

            fos = new FileOutputStream(mypath);

            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            // The table row is written only after compress returns, whatever its result. An
            // exception skips the row and leaves the file as far as it was written.
            savePhotoInDB(photo_id,url,mypath.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return directory.getAbsolutePath();
    }

    private void savePhotoInDB(String photo_id,String url,String localUrl){
        // Replaces the shared data-source field with a fresh instance before writing; later
        // showPhoto and downloadPhoto calls use this new one.
        photoSqlDataSource = new PhotoSqlDataSource(context);

        photoSqlDataSource.open();

        photoSqlDataSource.createPhoto(photo_id,url,localUrl);

        photoSqlDataSource.close();


    }


}
