/*
 * Shows one verb's conjugations as a tabbed pager and handles the favourite, history, speech and
 * share actions for that verb. onCreateView takes the verb from the activity's intent extras, or
 * else from the fragment arguments. It then builds a pager adapter whose pages each receive the
 * verb plus a conjugation type, logs a selection event and records the verb in history through the
 * content provider. The email, SMS and clipboard actions are passed to whichever page the adapter
 * reports as visible. Text-to-speech is created lazily on first use and shut down in onDestroy.
 */
package verbs.itipton.com.verbconjugationsandroid.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import verbs.itipton.com.verbconjugationsandroid.Constants;
import verbs.itipton.com.verbconjugationsandroid.R;
import verbs.itipton.com.verbconjugationsandroid.VerbContentProvider;
import verbs.itipton.com.verbconjugationsandroid.utils.AppUtils;

public class ConjugationsFragment extends Fragment {
    /**
     * Keys of the argument bundle that each pager page receives; the page type is stored under
     * CONJUGATIONS_TYPE_KEY as a ConjugationType ordinal.
     */
    public static final String CONJUGATIONS_VERB_LOCALISED = "verb_localised";
    public static final String CONJUGATIONS_VERB_LANGUAGE = "verb_language";
    public static final String CONJUGATIONS_TYPE_KEY = "conj_type";
    public static final String CONJUGATIONS_VERB_ID_KEY = "verb_id";

    private LinearLayout linearLayout;
    private ViewPager viewPager;
    private TextToSpeech textToSpeech;

    private FirebaseAnalytics mFirebaseAnalytics;

    private String currentVerbTitleLocalised;
    private String currentVerbTitleLanguage;
    /**
     * -1 marks that no verb was supplied; addVerbToHistory refuses a negative id, while the pages
     * and analytics still receive -1 as it is.
     */
    private Long currentVerbId = -1L;
    /**
     * Read by the menu icon and by toggleVerbFavourite, and flipped only by the favourite menu
     * item.
     */
    private boolean currentVerbIsFavourite = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_conjugations, container, false);

        // On first creation the language title is still null, so the verb is loaded; when the view
        // is rebuilt for the same instance, the fields are already set and are kept. Intent extras
        // win over fragment arguments; if neither has selectedVerbId, the id stays -1.
        if (currentVerbId == null || currentVerbTitleLanguage == null) {
            if (getActivity().getIntent().getExtras() != null &&
                    getActivity().getIntent().getExtras().containsKey("selectedVerbId")) {
                // If the Activity has passed in the verb.
                Bundle intentBundle = getActivity().getIntent().getExtras();
                currentVerbId = intentBundle.getLong("selectedVerbId");
                currentVerbTitleLanguage = intentBundle.getString("selectedVerbLanguage");
                currentVerbTitleLocalised = intentBundle.getString("selectedVerbLocalised");
                currentVerbIsFavourite = intentBundle.getBoolean("selectedVerbIsFavourite");
            } else {
                if (getArguments() != null && getArguments().containsKey("selectedVerbId")) {
                    currentVerbId = getArguments().getLong("selectedVerbId");
                    currentVerbTitleLanguage = getArguments().getString("selectedVerbLanguage");
                    currentVerbTitleLocalised = getArguments().getString("selectedVerbLocalised");
                    currentVerbIsFavourite = getArguments().getBoolean("selectedVerbIsFavourite");
                }
            }
        }

        linearLayout = rootView.findViewById(R.id.conjugations_layout);

        viewPager = rootView.findViewById(R.id.conjugations_viewpager);
        // The adapter constructor copies the current verb fields into each page's arguments, so it
        // must be built after they are loaded above.
        TabFragmentPagerAdapter tabPagerAdapter = new TabFragmentPagerAdapter(getChildFragmentManager(), getActivity());
        viewPager.setAdapter(tabPagerAdapter);

        TabLayout tabLayout = rootView.findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle bundle = new Bundle();
        // With no verb supplied, this sends "-1" as the item id.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(currentVerbId));
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, currentVerbTitleLanguage);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        // Runs on every view creation, so a rebuilt view records the verb again; the duplicate-row
        // removal inside keeps one row per verb.
        addVerbToHistory();

        return rootView;
    }

    @Override
    public void onDestroy() {
        // The engine exists only once listenToInfinitive has been called; stop drops any queued
        // speech before shutdown releases the engine.
        if(textToSpeech != null){
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without this, the fragment receives neither onPrepareOptionsMenu nor
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem menuItem = menu.findItem(R.id.action_favourite);
        // The menu in use may not contain the favourite item, in which case there is nothing to
        // update.
        if (menuItem == null) return;

        if (currentVerbIsFavourite){
            menuItem.setIcon(R.mipmap.ic_favorite_white);
        } else {
            menuItem.setIcon(R.mipmap.ic_favorite_border_white);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_favourite){
            // The flag is flipped before both calls. invalidateOptionsMenu leads to
            // onPrepareOptionsMenu choosing the icon from it, and toggleVerbFavourite inserts or
            // deletes based on the new value, so a verb that was a favourite gets deleted.
            currentVerbIsFavourite = !currentVerbIsFavourite;
            getActivity().invalidateOptionsMenu();
            toggleVerbFavourite();
        }
        // true is returned for every item, not just the favourite.
        return true;
    }

    public void sendEmail() {
        TabFragmentPagerAdapter tabPagerAdapter = (TabFragmentPagerAdapter)viewPager.getAdapter();
        ConjugationsGroupFragment currentFragment = tabPagerAdapter.getCurrentFragment();
        // The action and its analytics event happen only when a visible page was found; otherwise
        // the call does nothing.
        if(currentFragment != null) {
            currentFragment.sendEmail();

            Bundle bundle = new Bundle();
            bundle.putString("option", "email");
            mFirebaseAnalytics.logEvent("conjugation_action", bundle);
        }
    }

    public void sendSms() {
        TabFragmentPagerAdapter tabPagerAdapter = (TabFragmentPagerAdapter)viewPager.getAdapter();
        ConjugationsGroupFragment currentFragment = tabPagerAdapter.getCurrentFragment();
        // Same pattern as sendEmail, using the page's SMS action and logging the "sms" option.
        if(currentFragment != null) {
            currentFragment.sendSms();

            Bundle bundle = new Bundle();
            bundle.putString("option", "sms");
            mFirebaseAnalytics.logEvent("conjugation_action", bundle);
        }
    }

    public void copyVerbToClipboard() {
        TabFragmentPagerAdapter tabPagerAdapter = (TabFragmentPagerAdapter)viewPager.getAdapter();
        ConjugationsGroupFragment currentFragment = tabPagerAdapter.getCurrentFragment();
        // Same pattern again, using the page's clipboard copy.
        if(currentFragment != null) {
            currentFragment.copyTextClipboard();

            Bundle bundle = new Bundle();
            bundle.putString("option", "clipboard");
            mFirebaseAnalytics.logEvent("conjugation_action", bundle);
        }
    }

    public void listenToInfinitive() {
        // The engine is created only on the first call. Its constructor initialises
        // asynchronously, so that first request is spoken from onInit once the engine is ready,
        // while later calls speak straight away.
        if (textToSpeech == null) {
            textToSpeech = new TextToSpeech(getContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    // On an initialisation error nothing is spoken and no language is set.
                    if (status == TextToSpeech.ERROR) {
                        Toast.makeText(getContext(), R.string.download_voice_data_error, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Locale speechLocale = AppUtils.getLocale(getContext());
                    // For LANG_AVAILABLE or LANG_COUNTRY_AVAILABLE, the locale is replaced by the
                    // one AppUtils.getLocale returns when passed true. On missing data or no
                    // support, the user is warned, but the first locale is still set and speech is
                    // still attempted. Any other result keeps the first locale without a warning.
                    switch (textToSpeech.isLanguageAvailable(speechLocale)) {
                        case TextToSpeech.LANG_AVAILABLE:
                        case TextToSpeech.LANG_COUNTRY_AVAILABLE:
                            speechLocale = AppUtils.getLocale(getContext(), true);
                            break;
                        case TextToSpeech.LANG_MISSING_DATA:
                            Toast.makeText(getContext(), R.string.download_voice_data_error, Toast.LENGTH_SHORT).show();
                            break; // notify user
                        case TextToSpeech.LANG_NOT_SUPPORTED:
                            Toast.makeText(getContext(), R.string.download_voice_data_error, Toast.LENGTH_SHORT).show();
                            break; // notify user
                    }
                    textToSpeech.setLanguage(speechLocale);
                    playAudioAfterInit();
                }
            });

            textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String s) {

                }

                @Override
                public void onDone(String s) {

                }

                @Override
                public void onError(String s) {
                    // Progress callbacks can arrive off the main thread, so the toast is posted to
                    // the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), getActivity().getString(R.string.audio_error_message), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        } else {
            playAudioAfterInit();
        }

        // The stored value is a percentage: the default 100 gives a rate of 1.0, and 150 would
        // give 1.5. On the first call this runs right after the engine is constructed, before
        // onInit has spoken.
        int speed = getContext().getSharedPreferences(AppUtils.getPreferencesKey(getContext()), Context.MODE_PRIVATE).getInt("audio_speed", 100);
        textToSpeech.setSpeechRate(speed / 100.0f);
    }

    private void playAudioAfterInit() {
        HashMap<String, String> params = new HashMap<>();
        // An utterance id is needed for the progress listener, including onError, to be called for
        // this utterance.
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "UniqueID");
        // QUEUE_FLUSH drops anything still queued, so repeated taps replace the pending speech
        // instead of piling up.
        textToSpeech.speak(currentVerbTitleLanguage.trim(), TextToSpeech.QUEUE_FLUSH, params);
    }

    private void addVerbToHistory() {
        SharedPreferences sharedPrefs = getActivity().getSharedPreferences(AppUtils.getPreferencesKey(getActivity()), Context.MODE_PRIVATE);
        // History is kept unless the preference has been set to false.
        boolean keepHistory = sharedPrefs.getBoolean("use_history", true);
        if(!keepHistory) {
            return;
        }

        // Guards against the -1 default that remains when no verb id was passed in.
        if (currentVerbId < 0) {
            Log.e("VERBS", "Cannot log history. No verb selected.");
            return;
        }

        ContentValues content = new ContentValues();
        content.put("timestamp", System.currentTimeMillis());
        content.put("verbid", currentVerbId);

        // The provider returns the new row's URI, and its last segment is taken as the row's _id.
        // Every other row for this verb is then deleted, so the verb appears once, at its newest
        // timestamp. If insert returns null, the old rows remain.
        Uri uri = getActivity().getContentResolver().insert(VerbContentProvider.HISTORY_URI, content);
        if(uri != null) {
            String newId = uri.getLastPathSegment();
            // Remove older entries for the same verb.
            getActivity().getContentResolver().delete(VerbContentProvider.HISTORY_URI, "_id != ? AND verbid = ?", new String[] {newId, String.valueOf(currentVerbId)});
        }

        String[] selection = new String[] {
                "history.verbid"
        };
        // Rows come newest first, so the first Constants.HISTORY_ITEMS rows are kept and every
        // later one is removed.
        Cursor historyCursor = getActivity().getContentResolver().query(VerbContentProvider.HISTORY_URI, selection, null, null, "timestamp desc");
        int totalItems = 0;
        try {
            while (historyCursor != null && historyCursor.moveToNext()) {
                // Trace with a limit of 3: rows one to three raise totalItems to 3. From the
                // fourth row on, the test holds, so each row is deleted and the count rises by
                // two; this changes nothing, since only the >= test reads the count.
                if (totalItems >= Constants.HISTORY_ITEMS) {
                    long verbId = historyCursor.getLong(historyCursor.getColumnIndexOrThrow("verbid"));
                    // Deleting by verbid removes just that row, because the step above leaves one
                    // row per verb.
                    getActivity().getContentResolver().delete(VerbContentProvider.HISTORY_URI,
                            "verbid = ?",
                            new String[] {String.valueOf(verbId)});
                    totalItems++;
                }
                totalItems++;
            }
        } finally {
            if (historyCursor != null) {
                historyCursor.close();
            }
        }
        // One notification after all the deletes lets observers of the history list reload once.
        getActivity().getContentResolver().notifyChange(VerbContentProvider.HISTORY_URI, null);
    }

    /**
     * User has toggled the favourite star from the menu. Update the database and show a snackbar.
     */
    protected void toggleVerbFavourite() {
        // The snackbar is shown before the database call, whatever its outcome. It anchors on
        // linearLayout, so onCreateView must already have run.
        if(currentVerbIsFavourite){
            Snackbar.make(linearLayout, getString(R.string.favourite_verb_selected, currentVerbTitleLanguage), Snackbar.LENGTH_LONG).show();
            ContentValues content = new ContentValues();
            content.put("verbid", currentVerbId);
            Uri favouriteVerb = getActivity().getContentResolver().insert(VerbContentProvider.FAVOURITES_URI, content);
            if (favouriteVerb != null) {
                // The insert notifies on the returned row URI, whereas the delete below notifies
                // on the whole favourites URI; no notification is sent if insert returns null.
                getActivity().getContentResolver().notifyChange(favouriteVerb, null);
            }
        } else {
            Snackbar.make(linearLayout, getString(R.string.favourite_verb_removed, currentVerbTitleLanguage), Snackbar.LENGTH_LONG).show();
            getActivity().getContentResolver().delete(VerbContentProvider.FAVOURITES_URI, "verbid=?", new String[]{String.valueOf(currentVerbId)});
            getActivity().getContentResolver().notifyChange(VerbContentProvider.FAVOURITES_URI, null);
        }
    }


    /**
     * Pages receive these as ordinals, so each constant's number depends on its position;
     * reordering them changes what every page is told to show.
     */
    public enum ConjugationType {
        CONJUGATIONS_IND,
        CONJUGATIONS_SUB,
        CONJUGATIONS_CON,
        CONJUGATIONS_IMPERATIVE,
        CONJUGATIONS_OTHER
    }



    /**
     * An inner class, so it reads the enclosing fragment's verb fields and string resources when
     * constructed. It always holds four tabs, with titles and argument bundles kept in parallel
     * lists indexed by page position.
     */
    public class TabFragmentPagerAdapter extends FragmentStatePagerAdapter {

        private ArrayList<String> tabTitles;
        private ArrayList<Bundle> bundles;
        private Context context;

        /**
         * Maps page position to its live fragment. instantiateItem fills it and destroyItem
         * empties it, so it holds only the pages the pager currently keeps.
         */
        private Map<Integer, ConjugationsGroupFragment> activeFragmentMap = new HashMap<>();

        public TabFragmentPagerAdapter(FragmentManager fm, Context context) {
            super(fm);

            this.context = context;
            tabTitles = new ArrayList<>();
            bundles = new ArrayList<>();

            Bundle bundle = new Bundle();
            bundle.putString(CONJUGATIONS_VERB_LOCALISED, currentVerbTitleLocalised);
            bundle.putString(CONJUGATIONS_VERB_LANGUAGE, currentVerbTitleLanguage);
            bundle.putLong(CONJUGATIONS_VERB_ID_KEY, currentVerbId);
            bundle.putInt(CONJUGATIONS_TYPE_KEY, ConjugationType.CONJUGATIONS_IND.ordinal());
            tabTitles.add(getString(R.string.indicative));
            bundles.add(bundle);

            bundle = new Bundle();
            bundle.putString(CONJUGATIONS_VERB_LOCALISED, currentVerbTitleLocalised);
            bundle.putString(CONJUGATIONS_VERB_LANGUAGE, currentVerbTitleLanguage);
            bundle.putLong(CONJUGATIONS_VERB_ID_KEY, currentVerbId);
            bundle.putInt(CONJUGATIONS_TYPE_KEY, ConjugationType.CONJUGATIONS_SUB.ordinal());
            tabTitles.add(getString(R.string.subjunctive));
            bundles.add(bundle);

            // Spanish shows an imperative tab in third place and every other language shows
            // conditional there, so position 2 maps to a different ConjugationType depending on
            // the language.
            if (AppUtils.isSpanish(getActivity())) {
                bundle = new Bundle();
                bundle.putString(CONJUGATIONS_VERB_LOCALISED, currentVerbTitleLocalised);
                bundle.putString(CONJUGATIONS_VERB_LANGUAGE, currentVerbTitleLanguage);
                bundle.putLong(CONJUGATIONS_VERB_ID_KEY, currentVerbId);
                bundle.putInt(CONJUGATIONS_TYPE_KEY, ConjugationType.CONJUGATIONS_IMPERATIVE.ordinal());
                tabTitles.add(getString(R.string.imperative));
                bundles.add(bundle);
            } else {
                bundle = new Bundle();
                bundle.putString(CONJUGATIONS_VERB_LOCALISED, currentVerbTitleLocalised);
                bundle.putString(CONJUGATIONS_VERB_LANGUAGE, currentVerbTitleLanguage);
                bundle.putLong(CONJUGATIONS_VERB_ID_KEY, currentVerbId);
                bundle.putInt(CONJUGATIONS_TYPE_KEY, ConjugationType.CONJUGATIONS_CON.ordinal());
                tabTitles.add(getString(R.string.conditional));
                bundles.add(bundle);
            }

            bundle = new Bundle();
            bundle.putString(CONJUGATIONS_VERB_LOCALISED, currentVerbTitleLocalised);
            bundle.putString(CONJUGATIONS_VERB_LANGUAGE, currentVerbTitleLanguage);
            bundle.putLong(CONJUGATIONS_VERB_ID_KEY, currentVerbId);
            bundle.putInt(CONJUGATIONS_TYPE_KEY, ConjugationType.CONJUGATIONS_OTHER.ordinal());
            tabTitles.add(getString(R.string.other));
            bundles.add(bundle);

        }

        @Override
        public int getCount() {
            return tabTitles.size();
        }

        @Override
        public Fragment getItem(int pos) {
            // Called when the pager needs a fragment for a position it has none for; the bundle at
            // the same index tells the new page its verb and type.
            ConjugationsGroupFragment fragment = new ConjugationsGroupFragment();
            fragment.setArguments(bundles.get(pos));
            return fragment;
        }

        /**
         * Each page, whether made by getItem or restored after a rotation, is recorded by position
         * so actions like email or SMS can reach the page on screen. destroyItem removes it again.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            // The cast holds because getItem creates only ConjugationsGroupFragment pages.
            activeFragmentMap.put(position, (ConjugationsGroupFragment) fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Removing the entry after super keeps the map limited to pages the pager still holds.
            activeFragmentMap.remove(position);
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // Positions run from 0 to 3, matching the four entries added in the constructor.
            return tabTitles.get(position);
        }

        public ConjugationsGroupFragment getCurrentFragment() {
            ConjugationsGroupFragment currentFragment = null;
            // Returns null before any page has been instantiated.
            if(activeFragmentMap == null || activeFragmentMap.isEmpty()) {
                return null;
            }
            // The pager marks only its primary page as visible to the user, so the first match is
            // the page on screen. If none is marked, null is returned and the callers skip their
            // action.
            for (ConjugationsGroupFragment fragment : activeFragmentMap.values()) {
                if (fragment.getUserVisibleHint()) {
                    currentFragment = fragment;
                    break;
                }
            }
            return currentFragment;
        }
    }
}
