/*
 * Runs a voice question screen. Tapping ask launches the speech recognizer, and the recognized
 * phrases are sent as a search request whose reply is shown in the static response view. Tapping
 * say splits that reply into words and plays a bundled audio clip for each one it recognizes. Two
 * TextToSpeech engines are created, and both are shut down in onDestroy. The number and operator
 * helpers map English spoken words to digits and arithmetic signs.
 */
package jalderex.activity.com;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import jalderex.activity.R;
import jalderex.com.Jalderex_Lib;
import jalderex.com.Jalderex_Service_Provider_Lib;

import java.util.ArrayList;
import java.util.Locale;

public class Activity_Jalderex_Bot extends AppCompatActivity implements TextToSpeech.OnInitListener{
    TextView ask, btn;
    /**
     * Static so the static Respones_Search can write to it; it holds the view of the most recently
     * created instance until that instance is destroyed.
     */
    static TextView response;
    TextToSpeech textToSpeech;
    String text;
    TextToSpeech tts;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jalderex_bot);
        // The activity itself is this engine's init listener, and its onInit does nothing.
        textToSpeech=new TextToSpeech(this,this);

        ask=(TextView)findViewById(R.id.ask);
        response=(TextView)findViewById(R.id.response);

        ask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.ENGLISH);
                // Putting the same key a second time replaces the earlier value, so "fa" is the
                // language sent to the recognizer.
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,"fa");
                // Request code 10 is the one onActivityResult checks for.
                startActivityForResult(intent,10);
            }
        });
        btn=(TextView)findViewById(R.id.say);
        tts=new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int i) {
                if (i==TextToSpeech.SUCCESS) {
                    Locale locElaguese=new Locale("fa","IR");
                    // The second engine is set to UK English; a missing or unsupported language is
                    // only logged.
                    int result=tts.setLanguage(Locale.UK);
                    if (result==TextToSpeech.LANG_MISSING_DATA ||result==TextToSpeech.LANG_NOT_SUPPORTED){
                        Log.e("error", "This Language is not supported");
                    }
                }else
                    Log.e("error", "Initilization Failed!");

            }
        });
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConvertTextToSpeech();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Both speech engines are shut down, and the static reply view lets go of this screen.
        textToSpeech.shutdown();
        tts.shutdown();
        // The static view is cleared only if it still belongs to this instance, so a newer
        // screen's view is left in place.
        if (response==findViewById(R.id.response)) response=null;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,@Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode==RESULT_OK && data!=null)
        {
            if (requestCode==10)
            {
                // String.valueOf on the list gives its bracketed form. For example, the phrases
                // hello and hi are sent as "[hello, hi]", one query string.
                new Jalderex_Lib.Internet.Data_Request(new Respones_Search(),Jalderex_Service_Provider_Lib.REQUEST_SEARCH,String.valueOf(data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS))).request();
            }
        }
        else {
            // Any cancelled or failed recognition, or a missing result, shows a long toast instead
            // of sending a request.
            Toast.makeText(getApplicationContext(),"پیام شما واضح نبود، لطفا دوباره تلاش کنید",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the first candidate that exactly matches an English digit word, or -1 if none does.
     * For example, ["ten", "three"] gives 3.
     */
    private int getNumberFromResult(ArrayList<String> result)
    {
        for (String candidate: result)
        {
            if (getIntNumberFromText(candidate)!=-1)
            {
                return getIntNumberFromText(candidate);
            }
        }
        return -1;
    }

    /**
     * Returns the first candidate that names an operator. The character '0' is used as the "no
     * operator" result.
     */
    private char getOperatorFromResult(ArrayList<String> result)
    {
        for (String candidate:result
                ) {
            if (getCharOperatorFromText(candidate)!='0')
            {
                return getCharOperatorFromText(candidate);
            }
        }
        return '0';
    }

    /**
     * Matches only whole, lowercase words from zero to nine; anything else gives -1.
     */
    private int getIntNumberFromText(String text)
    {
        switch (text)
        {
            case "zero": return 0;
            case "one": return 1;
            case "two": return 2;
            case "three": return 3;
            case "four": return 4;
            case "five": return 5;
            case "six": return 6;
            case "seven": return 7;
            case "eight": return 8;
            case "nine": return 9;

            default: return -1;
        }
    }

    /**
     * Each operator has two accepted phrasings. For example, "raised to" and "power" both give
     * '^'.
     */
    private char getCharOperatorFromText(String text)
    {
        switch (text)
        {
            case "plus":
            case "add": return '+';
            case "minus":
            case "subtract": return '-';
            case "times":
            case "multiply": return '*';
            case "divided by":
            case "divide": return '/';
            case "power":
            case "raised to": return '^';

            default: return '0';
        }
    }

    @Override
    public void onInit(int i) {

    }
    /**
     * Splits the reply on single spaces and plays the bundled clip for each of the five known
     * words. Other words are skipped. The clips are started one after another without waiting, so
     * they can overlap.
     */
    private void ConvertTextToSpeech() {
        text=response.getText().toString();
        int raw_id;
        for (String word:text.split(" ")) {
            if(word.equals("سلام"))
                raw_id=R.raw.salam;
            else if(word.equals("خوبم"))
                raw_id=R.raw.khobam;
            else if(word.equals("خوبی"))
                raw_id=R.raw.khobi;
            else if(word.equals("مرسی"))
                raw_id=R.raw.merci;
            else if(word.equals("شما"))
                raw_id=R.raw.shoma;
            else
                raw_id=-1;
            if(raw_id!=-1) {
                // Each clip gets its own player, which is released once that clip finishes
                // playing.
                MediaPlayer mediaPlayer=MediaPlayer.create(Activity_Jalderex_Bot.this,raw_id);
                // Each clip's player is released once it has played.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                mediaPlayer.start();
            }
        }
    }


    /**
     * Writes the search reply into the static response view. If the screen is gone and the view is
     * null, the exception is caught and logged together with the reply.
     */
    public static class Respones_Search implements Jalderex_Lib.OnTaskCompleted{

        @Override
        public void onTaskCompleted(String result) {
            try
            {
                response.setText(result);
            }
            catch (Exception ex){ex.printStackTrace();Jalderex_Lib.Android.echo_stack_trace(ex);Jalderex_Lib.Android.log_file(result);}
        }
    }
}
