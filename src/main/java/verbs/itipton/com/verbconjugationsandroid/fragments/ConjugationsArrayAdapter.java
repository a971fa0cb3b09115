/*
 * Adapts a list of conjugation rows (headers, native-ad placeholders and pronoun/verb values) to a
 * ListView and speaks a value aloud when its play button is tapped. The constructor creates one
 * TextToSpeech engine for the adapter. The engine picks its locale asynchronously in onInit and
 * takes its speech rate from the "audio_speed" preference. playAudio swaps in a fresh progress
 * listener for each request and uses the shared lastButton field so that only the latest button
 * animates. The owner must call onDestroy to stop and release the engine.
 */
package verbs.itipton.com.verbconjugationsandroid.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.github.leandroborgesferreira.loadingbutton.customViews.CircularProgressButton;
import com.github.leandroborgesferreira.loadingbutton.presentation.State;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import verbs.itipton.com.verbconjugationsandroid.R;
import verbs.itipton.com.verbconjugationsandroid.fragments.display.ConjugationHeader;
import verbs.itipton.com.verbconjugationsandroid.fragments.display.ConjugationItem;
import verbs.itipton.com.verbconjugationsandroid.fragments.display.ConjugationNativeAd;
import verbs.itipton.com.verbconjugationsandroid.fragments.display.ConjugationValue;
import verbs.itipton.com.verbconjugationsandroid.utils.AppUtils;

public class ConjugationsArrayAdapter extends ArrayAdapter<ConjugationItem> {

    private final Activity context;
    private final List<ConjugationItem> conjugations;
    private ConjugationsFragment.ConjugationType selectedConjugationType;
    private String selectedVerbLanguage;
    /**
     * One engine serves every row, so a new request interrupts the utterance of whichever row
     * spoke last.
     */
    private TextToSpeech textToSpeech;
    /**
     * The button from the most recent playAudio call, kept so that the next call can reset it if
     * it is still spinning.
     */
    private CircularProgressButton lastButton;

    public ConjugationsArrayAdapter(Activity context, ConjugationsGroupFragment fragment, List<ConjugationItem> conjugations,
                                    ConjugationsFragment.ConjugationType selectedConjugationType, String selectedVerbLanguage) {
        super(context, R.layout.conjugation_item, conjugations);
        this.context = context;
        this.conjugations = conjugations;
        this.selectedConjugationType = selectedConjugationType;
        this.selectedVerbLanguage = selectedVerbLanguage;
        final SharedPreferences sharedPreferences = context.getSharedPreferences(AppUtils.getPreferencesKey(context), Context.MODE_PRIVATE);

        // The init listener runs later, after the constructor has returned. The language is
        // therefore set only once the engine reports success.
        textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.ERROR) {
                    Toast.makeText(context, R.string.download_voice_data_error, Toast.LENGTH_SHORT).show();
                }
                else {
                    // set our locale only if init was success
                    Locale locale = AppUtils.getLocale(getContext());
                    // If the language data is missing or unsupported, the user sees a toast but
                    // the first locale is still passed to setLanguage. Language- or country-level
                    // support switches to AppUtils.getLocale(getContext(), false). Any other
                    // result keeps the first locale.
                    int result = textToSpeech.isLanguageAvailable(locale);
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Toast.makeText(context, R.string.download_voice_data_error, Toast.LENGTH_SHORT).show();
                    }
                    else if (result == TextToSpeech.LANG_AVAILABLE || result == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                        locale = AppUtils.getLocale(getContext(), false);
                    }
                    textToSpeech.setLanguage(locale);
                }
            }
        });

        // The preference is a percentage divided as a float, so 100 gives 1.0f and 150 gives 1.5f
        // without integer truncation.
        textToSpeech.setSpeechRate(sharedPreferences.getInt("audio_speed", 100) / 100.0f);
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns (0, 1, 2), so that
        // recycled views are only handed back to rows of the same type.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Headers are type 0 and ads are type 1. Everything else, including ConjugationValue, is
        // type 2.
        ConjugationItem item = conjugations.get(position);

        if (item instanceof ConjugationHeader) {
            return 0;
        } else if (item instanceof ConjugationNativeAd) {
            return 1;
        } else {
            return 2;
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConjugationItem item = conjugations.get(position);

        // A recycled convertView already has the layout for this row's type, so a view is inflated
        // only when none is supplied.
        if (convertView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            // Type 1, the native-ad rows, has no layout of its own and gets an empty view.
            if (getItemViewType(position) == 0) {
                convertView = inflater.inflate(R.layout.conjugation_header, parent, false);
            } else if (getItemViewType(position) == 2) {
                convertView = inflater.inflate(R.layout.conjugation_item, parent, false);
            } else {
                convertView = new View(context);
            }
        }

        if (item instanceof ConjugationHeader) {
            ConjugationHeader header = (ConjugationHeader) item;
            TextView headerText = convertView.findViewById(R.id.conj_header);

            if (headerText != null) {
                headerText.setText(header.header);
            }
        } else if (item instanceof ConjugationValue) {
            final ConjugationValue value = (ConjugationValue) item;
            TextView pronounTextView = convertView.findViewById(R.id.pronoun);
            TextView verbTextView = convertView.findViewById(R.id.verb);

            if (pronounTextView != null && verbTextView != null) {
                pronounTextView.setText(value.pronoun);
                verbTextView.setText(value.verb);
            }

            final CircularProgressButton button = convertView.findViewById(R.id.audio_play_button);
            button.setVisibility(View.VISIBLE);
            // The listener is reattached on every bind, so a recycled row plays its current value
            // and not the one it showed before.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playAudio(button, value);
                }
            });
        }
        return convertView;
    }

    /**
     * Stops any utterance in progress and releases the engine. After this call the adapter can no
     * longer speak.
     */
    public void onDestroy() {
        if(textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
    }

    public void playAudio(final CircularProgressButton progressButton, ConjugationValue conjugationValue) {
        String textToBeSpoken = "";
        // Resets the previous button if its utterance was cut off mid-animation, before the new
        // button becomes the tracked one.
        if(lastButton != null && lastButton.getState() == State.PROGRESS) {
            lastButton.revertAnimation();
        }

        lastButton = progressButton;

        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        if(audioManager != null) {
            // Low-volume check on the music stream. For example, a volume of 3 out of 15 gives
            // 0.2, which is low enough to warn.
            double streamVolumeCurrent = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            double streamVolumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            double volNormalized = streamVolumeCurrent / streamVolumeMax;
            // If no warning has been saved, the default is exactly one day ago, so the first
            // low-volume play warns at once. Later warnings come at most once per 24 hours.
            long timeAudioWarning = context.getSharedPreferences(AppUtils.getPreferencesKey(context), Context.MODE_PRIVATE).getLong(
                    "time_audio_warning",
                    System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS);
            if(volNormalized <= 0.2
                    && (System.currentTimeMillis() - timeAudioWarning) >= DateUtils.DAY_IN_MILLIS) {
                Toast.makeText(context, R.string.volume_low_warning, Toast.LENGTH_LONG).show();
                SharedPreferences.Editor editor = context.getSharedPreferences(
                        AppUtils.getPreferencesKey(context),
                        Context.MODE_PRIVATE).edit();
                editor.putLong("time_audio_warning", System.currentTimeMillis());
                editor.apply();
            }
        }

        // Replaced on every call so the callbacks drive this call's button. They arrive off the UI
        // thread, which is why each one posts through runOnUiThread.
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String s) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressButton == null) return;
                        progressButton.startAnimation();
                    }
                });
            }

            @Override
            public void onDone(String s) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(progressButton == null) return;
                        progressButton.doneLoadingAnimation(ContextCompat.getColor(getContext(), R.color.colorPrimary), BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_done_white_48dp));
                        // The Handler is created inside runOnUiThread, so it uses the main looper.
                        // The done state reverts after 1000 ms.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressButton.revertAnimation();
                            }
                        }, 1000);
                    }
                });
            }

            @Override
            public void onError(String s) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(progressButton == null) return;
                        if(progressButton.getState() == State.PROGRESS) {
                            progressButton.revertAnimation();
                        }

                        Toast.makeText(context, context.getString(R.string.audio_error_message), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        // When this preference is true, only the verb is spoken and the pronoun is left out.
        boolean audioVerbOnly = getContext().getSharedPreferences(
                AppUtils.getPreferencesKey(getContext()),
                Context.MODE_PRIVATE).getBoolean(
                "verb_only_audio",
                false);

        // A null pronoun or verb is treated as empty text rather than spoken as "null".
        String pronoun = conjugationValue.pronoun == null ? "" : conjugationValue.pronoun;
        String verb = conjugationValue.verb == null ? "" : conjugationValue.verb;

        if(!audioVerbOnly) {
            // An elided pronoun joins the verb with no space, so "j'" and "aime" give "j'aime".
            // Otherwise "il" and "aime" give "il aime".
            if(pronoun.endsWith("'"))
                textToBeSpoken = String.format("%s%s", getPronounExpanded(pronoun), verb);
            else
                textToBeSpoken = String.format("%s %s", getPronounExpanded(pronoun), verb);
        }
        else {
            textToBeSpoken = verb;
        }

        // Progress callbacks are reported only for utterances that carry an id. Every request
        // reuses the same id.
        HashMap<String, String> params = new HashMap<>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "UniqueID");
        // Trimming drops the leading space left by an empty pronoun, so " aime" becomes "aime".
        // QUEUE_FLUSH discards anything still queued.
        textToSpeech.speak(textToBeSpoken.trim(), TextToSpeech.QUEUE_FLUSH, params);
    }

    /**
     * Replaces each "/" with the word for "or" in the French, English or Italian setting, checked
     * in that order. For example, "he/she/it" becomes "he or she or it". Pronouns in other
     * languages are returned unchanged.
     */
    public String getPronounExpanded(String pronoun) {
        if(AppUtils.isFrench(context)) {
            if(pronoun.contains("/"))
                pronoun = pronoun.replaceAll("/", " ou ");
        }
        else if (AppUtils.isEnglish(context)) {
            if(pronoun.contains("/"))
                pronoun = pronoun.replaceAll("/", " or ");
        }
        else if(AppUtils.isItalian(context)) {
            if(pronoun.contains("/"))
                pronoun = pronoun.replaceAll("/", " o ");
        }

        return pronoun;
    }
}
