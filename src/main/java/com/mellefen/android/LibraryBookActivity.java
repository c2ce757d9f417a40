/*
 * Shows one downloaded book as a cover (pageNumber 0) followed by story pages 1 to pages.size(),
 * with footer buttons to move between them. onCreate loads the stored full text into the Book
 * through BookDownloadManager. It lays out the story row around the device overlay whose matrix
 * the attach screen saved as "device_metrix_json", then renders the current page. Each story page
 * render plays its narration or falls back to background music through BackgroundMusicManager. The
 * settings fragment, pause and resume stop or restart that audio. Going back sets the
 * go-back-library flag in VariableStore for the screens below.
 */
package com.mellefen.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mellefen.calculation.ShareCalculation;
import com.mellefen.calculation.VariableStore;
import com.mellefen.data.Book;
import com.mellefen.data.Page;
import com.mellefen.share.BackgroundMusicManager;
import com.mellefen.share.BookDownloadManager;
import com.mellefen.share.PhotoDownloadManager;
import com.mellefen.share.SoundDownloadManager;

public class LibraryBookActivity extends AppCompatActivity {



    /**
     * 0 is the cover; a value n from 1 to pages.size() shows book.pages.get(n - 1).
     */
    private int pageNumber = 0;

    ImageView book_image;
    Book book;
    Button footer_title;

    Button back_button;
    Button footer_back;
    Button footer_forward;
    TextView page_count;


    TextView story_text;
    ImageView stoory_image;
    View story_space;
    TextView title_page_text;

    LinearLayout second_page_layout;
    LinearLayout first_page_layout;
    View gray_top_button;
    LinearLayout setting_view;
    Button setting_button;

    SharedPreferences sharedPref;
    ProgressDialog progress;
    /**
     * Set per call in playVoiceMusic. It is read from the "read_story_option" preference only when
     * the book has a non-empty intro voice; otherwise it keeps its previous value. Each story page
     * then overwrites it by whether that page has a voice.
     */
    private boolean play_voice;
    LibraryBookSettingFragment libraryBookSettingFragment;
    SoundDownloadManager soundDownloadManager;
    /**
     * Set in onPause and cleared in onResume, so audio restarts only after a real trip to the
     * background and not on the first resume after onCreate.
     */
    private boolean page_on_background;

    /**
     * Drawn with the matrix the user saved on the attach screen (see setImage).
     */
    ImageView mellefen_device_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.book_story_view);

        sharedPref = getApplicationContext().getSharedPreferences("myPrefPrivate", Context.MODE_PRIVATE);

        back_button = (Button) findViewById(R.id.back_button);
        // In right-to-left layouts the back button shows the forward icon, because the direction
        // of navigation is mirrored.
        if(VariableStore.getInstance().isRightToLeft()){
            back_button.setText(R.string.icon_forward_page);
        }

        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        soundDownloadManager = new SoundDownloadManager(this);

        title_page_text = (TextView) findViewById(R.id.title_page_text);
        book_image = (ImageView) findViewById(R.id.book_image);
        footer_title = (Button) findViewById(R.id.footer_title);
        page_count = (TextView) findViewById(R.id.page_count);
        footer_back = (Button) findViewById(R.id.footer_back);
        footer_forward = (Button) findViewById(R.id.footer_forward);
        first_page_layout = (LinearLayout) findViewById(R.id.first_page_layout);
        story_text = (TextView) findViewById(R.id.story_text);
        story_space = findViewById(R.id.story_space);
        stoory_image = (ImageView) findViewById(R.id.stoory_image);
        second_page_layout = (LinearLayout) findViewById(R.id.second_page_layout);
        gray_top_button = findViewById(R.id.gray_top_button);
        setting_view = (LinearLayout) findViewById(R.id.setting_view);
        setting_button = (Button) findViewById(R.id.setting_button);
        mellefen_device_image = (ImageView) findViewById(R.id.mellefen_device_image);

        // Locking keeps the current orientation, so the orientation read next stays the one the
        // layout below is built for.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        int orientation = this.getResources().getConfiguration().orientation;
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            second_page_layout.setOrientation(LinearLayout.HORIZONTAL);

            // Only landscape uses the saved overlay position; portrait gets a fixed spacer in the
            // else branch.
            String device_metrix_json = sharedPref.getString("device_metrix_json", "");

            if(device_metrix_json.length()>2){


                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);

                int screen_width = metrics.widthPixels;

                float[] values = ShareCalculation.loadMatrix(device_metrix_json);

                // Place the image on the side with more room beside the device overlay
                float x_mellefen = values[Matrix.MTRANS_X];
                // Example: width 2000 and saved x -300 give an end of 1700, mellefen_place 570 and
                // less_storyText_place 2000 - 570 - 600 = 830.
                int scaled_x_mellefen_end = (int) x_mellefen + screen_width;

                int mellefen_place = scaled_x_mellefen_end - 1130;
                int less_storyText_place = screen_width - mellefen_place - 600;

                // The image width from the layout is subtracted when sizing the spacer, so the
                // image plus spacer fill the chosen room.
                int im_w = stoory_image.getLayoutParams().width;

                // When the room on the overlay side exceeds the text room, the spacer and image
                // are removed and re-added so the image moves to the end of the row. Removing
                // first is required because addView throws on a view that still has a parent.
                if(mellefen_place > less_storyText_place){

                    second_page_layout.removeView(stoory_image);
                    second_page_layout.removeView(story_space);

                    second_page_layout.addView(story_space);
                    second_page_layout.addView(stoory_image);

                    // The spacer is resized only for positive room. For example,
                    // less_storyText_place 200 and im_w 500 give 200 + 600 - 500 = 300 px.
                    if(less_storyText_place>0){

                        int space = less_storyText_place + 600 - im_w;
                        story_space.setLayoutParams(new LinearLayout.LayoutParams(space, LinearLayout.LayoutParams.MATCH_PARENT));

                    }

                }else{

                    // Continuing the example above with im_w 500: 570 is not greater than 830, so
                    // this branch runs and the spacer becomes 570 + 600 - 500 = 670 px wide.
                    if(mellefen_place > 0){
                        int space = mellefen_place + 600 - im_w;
                        story_space.setLayoutParams(new LinearLayout.LayoutParams(space, LinearLayout.LayoutParams.MATCH_PARENT));

                    }

                }




            }

        }else{
            second_page_layout.setOrientation(LinearLayout.VERTICAL);
            // Portrait stacks the row vertically, with a 30 px high spacer across the full width.
            story_space.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 30));
        }


        // Start stays disabled until showMoreDetials manages to load the book text.
        footer_title.setEnabled(false);



        gray_top_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSettingBar();
            }
        });
        // The empty listener consumes taps on the panel, so they don't reach the gray backdrop
        // whose click closes settings.
        setting_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        if(VariableStore.getInstance().isRightToLeft()){
            footer_back.setText(R.string.icon_right);
            footer_forward.setText(R.string.icon_left);
        }


        setting_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingBar();
            }
        });




        Intent intent = getIntent();

        // getFullBook may return null; showMoreDetials then changes nothing and Start stays
        // disabled.
        if(intent.getSerializableExtra("book")!=null){
            book = (Book) intent.getSerializableExtra("book");

            BookDownloadManager bookDownloadManager = new BookDownloadManager(this);
            String full_text = bookDownloadManager.getFullBook(book.book_id);
            showMoreDetials(full_text);
        }


        footer_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title button acts as Start on the cover and Finish on the last page. For a
                // 5-page book, a tap on page 5 leaves the screen; on middle pages renderPage hides
                // the button.
                if(pageNumber == 0){

                    pageNumber = 1;
                    renderPage();

                }else if( pageNumber == book.pages.size() ){

                    onBackPressed();

                }
            }
        });

        // No bounds check is needed here: renderPage hides both arrows on the cover and on the
        // last page, so pageNumber stays within 0 to pages.size(). Back from page 1 returns to the
        // cover.
        footer_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageNumber = pageNumber - 1;

                renderPage();
            }
        });
        footer_forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageNumber = pageNumber + 1;
                renderPage();
            }
        });


        // Without a book nothing is rendered, but the overlay is still placed by setImage.
        if(book!=null){
            renderPage();
        }




        setImage();

    }


    /**
     * Only the row direction follows a new orientation; the spacer sizes set in onCreate stay as
     * they were.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int orientation = newConfig.orientation;

        // Checks the orientation of the screen
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            second_page_layout.setOrientation(LinearLayout.HORIZONTAL);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            second_page_layout.setOrientation(LinearLayout.VERTICAL);
        }

    }



    /**
     * Applies the saved matrix, or the same -300, -900 fallback the attach screen uses, so the
     * overlay sits where the user put it.
     */
    private void setImage(){





        String device_metrix_json = sharedPref.getString("device_metrix_json", "");


        if(device_metrix_json.length()>2){

            float[] values = ShareCalculation.loadMatrix(device_metrix_json);
            Matrix matrix = new Matrix();
            matrix.setValues(values);

            mellefen_device_image.setImageMatrix(matrix);


        }else{
            Matrix matrix = new Matrix();
            matrix.postTranslate(-300,-900);
            mellefen_device_image.setImageMatrix(matrix);
        }

    }

    /**
     * Picks narration for the current page, or else plays background music. The cover uses id
     * "<book_id>_intro" with intro_voice; page n uses "<book_id>_n" with that page's voice, e.g.
     * book "b7" page 3 gives "b7_3". Sound effects are stopped first in every case, and background
     * music is stopped before a voice starts.
     */
    public void playVoiceMusic(){

        String voice_id = null;
        String voice_url = null;


        // The preference is consulted only for books with a non-empty intro voice.
        if(!book.intro_voice.matches("")){
            play_voice = sharedPref.getBoolean("read_story_option", false);
        }

        if(play_voice){

            if(pageNumber==0){

                if(book.intro_voice!=null && !book.intro_voice.matches("")){
                    voice_id = book.book_id + "_intro";
                    voice_url = book.intro_voice;
                }else{
                    play_voice = false;
                }

            }else{

                Page page = book.pages.get(pageNumber-1);
                if(page.voice!=null && !page.voice.matches("")){
                    // Resetting per page means a page without a voice falls back to music even
                    // when reading is enabled.
                    play_voice = true;
                }else{
                    play_voice = false;
                }

                voice_id = book.book_id + "_" + pageNumber;
                voice_url = page.voice;

            }

        }



        BackgroundMusicManager.stopSoundEffects();

        // voice_id and voice_url stay null whenever play_voice was false on entry, and the cover
        // leaves them null without an intro voice, so this check covers those paths.
        if(play_voice && voice_id != null && voice_url != null){

            BackgroundMusicManager.stop();

            soundDownloadManager.playSound(voice_id, voice_url);

        }else{
            BackgroundMusicManager.play(this, true);
        }

    }


    /**
     * Pops the fragment that showSettingBar pushed and then restarts audio for the current page,
     * so it follows the current preferences.
     */
    public void hideSettingBar() {

        gray_top_button.setVisibility(View.GONE);
        setting_view.setVisibility(View.GONE);
        getSupportFragmentManager().popBackStack();

        playVoiceMusic();
    }

    /**
     * Each opening creates a new fragment and adds it to the back stack, which is what lets
     * hideSettingBar remove it with popBackStack.
     */
    public void showSettingBar() {

        gray_top_button.setVisibility(View.VISIBLE);
        setting_view.setVisibility(View.VISIBLE);

        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        libraryBookSettingFragment = new LibraryBookSettingFragment(this);

        fragmentTransaction.replace(R.id.setting_fragment_container, libraryBookSettingFragment);

        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();





    }


    /**
     * The cover shows the book image and Start. Story pages show the image, text, page number and
     * arrows, and the last page swaps the arrows for the end button.
     */
    private void renderPage(){


        if(pageNumber==0){

            footer_title.setVisibility(View.VISIBLE);
            page_count.setVisibility(View.GONE);
            first_page_layout.setVisibility(View.VISIBLE);
            second_page_layout.setVisibility(View.GONE);
            footer_back.setVisibility(View.GONE);
            footer_forward.setVisibility(View.GONE);
            footer_title.setText(getResources().getText(R.string.start_story));


            PhotoDownloadManager photoDownloadManager = new PhotoDownloadManager(this);
            photoDownloadManager.showPhoto(book_image, book);

        }else{

            first_page_layout.setVisibility(View.GONE);
            second_page_layout.setVisibility(View.VISIBLE);

            footer_title.setVisibility(View.GONE);
            page_count.setVisibility(View.VISIBLE);



            // The page number is displayed with Persian digits.
            page_count.setText(ShareCalculation.convertToPersian(Integer.toString(pageNumber)));

            footer_back.setVisibility(View.VISIBLE);
            footer_forward.setVisibility(View.VISIBLE);
            title_page_text.setText(book.book_title);

            Page page = book.pages.get(pageNumber-1);



            PhotoDownloadManager photoDownloadManager = new PhotoDownloadManager(this);
            photoDownloadManager.showPhoto(stoory_image, page.photo_id, page.photo_url);

            // SPANNABLE lets the text keep link spans. Scrolling back to the top stops the new
            // page from inheriting the previous scroll offset.
            story_text.setText(page.getFullPageText(this), TextView.BufferType.SPANNABLE);
            story_text.scrollTo(0, 0);
            makeLinksFocusable(story_text);

            // This overrides the visibility set above, so the last page shows only the end button.
            if(pageNumber == book.pages.size()){
                page_count.setVisibility(View.GONE);

                footer_title.setVisibility(View.VISIBLE);
                footer_back.setVisibility(View.GONE);
                footer_forward.setVisibility(View.GONE);
                footer_title.setText(getResources().getText(R.string.end_story));
            }

            // Only story pages start audio from here; on the cover, audio plays only via
            // hideSettingBar or onResume.
            playVoiceMusic();

        }


    }

    /**
     * Installs LinkMovementMethod only when none is set and links are clickable, so link spans in
     * the story react to taps without replacing an existing link handler.
     */
    private void makeLinksFocusable(TextView tv) {
        MovementMethod m = tv.getMovementMethod();
        if ((m == null) || !(m instanceof LinkMovementMethod)) {
            if (tv.getLinksClickable()) {
                tv.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }



    /**
     * A null body or any parsing exception leaves the book as it was and Start disabled; only a
     * successful load enables it and turns it green.
     */
    public void showMoreDetials(String body) {


        if (body!=null) {

            try {
                book.loadFullDetails(body);



                footer_title.setEnabled(true);
                footer_title.setTextColor(getResources().getColor(R.color.greenColour));

            }catch (Exception ex){}
        }


    }

    @Override
    protected void onResume() {
        super.onResume();


        // Replays the current page's audio that onPause stopped.
        if(page_on_background){

            playVoiceMusic();

            page_on_background = false;
        }

    }


    @Override
    protected void onPause() {
        super.onPause();

        // Marks the trip to the background and silences both effects and music until onResume.
        page_on_background = true;

        BackgroundMusicManager.stopSoundEffects();
        BackgroundMusicManager.stop();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The flag makes screens that check isGoBackLibrary on resume, such as the attach screen,
        // finish as well.
        VariableStore.getInstance().setGoBackLibrary(true);

        BackgroundMusicManager.stop();

        if(VariableStore.getInstance().isRightToLeft()){
            overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        }else{
            overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
        }
    }
}
