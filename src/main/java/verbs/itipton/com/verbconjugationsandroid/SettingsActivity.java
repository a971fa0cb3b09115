/*
 * Runs the settings screen. onCreate fills the spinners from in-memory option lists, and the set*
 * methods then read one SharedPreferences file, named by AppUtils.getPreferencesKey, to preselect
 * each control. Leaving with back or the up arrow calls saveSettings. It runs every save* method,
 * each of which writes its control's current state and reports whether that differs from what was
 * stored. The caller gets RESULT_OK and a "changed" extra. The night mode spinner is the
 * exception: it is saved and applied as soon as a row is picked, and the personalised-ads button
 * ends the screen with its own extra.
 */
package verbs.itipton.com.verbconjugationsandroid;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;

import verbs.itipton.com.verbconjugationsandroid.utils.AppUtils;
import verbs.itipton.com.verbconjugationsandroid.utils.NightModeTools;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    public static final int SETTINGS_REQUEST_CODE = 100;
    /**
     * Request code for the text-to-speech data check started in downloadVoices; onActivityResult
     * matches on it to tell that result apart from any other.
     */
    public static final int SETTINGS_TTS_RESULT = 101;

    /**
     * Spinner position equals list index, so the order of additions here decides which index
     * setSelectedLanguageOption selects for a stored code.
     */
    private ArrayList<SpinnerOption> translationOptions = new ArrayList<>();

    /**
     * The codes here are stored as strings under "night_mode_language" and passed unchanged to
     * NightModeTools when a row is picked.
     */
    private ArrayList<SpinnerOption> nightModeOptions = new ArrayList<>();

    /**
     * Filled only when AppUtils.hasAudioCountryVersion is true; otherwise it stays empty and its
     * spinner is never bound.
     */
    private ArrayList<SpinnerOption> audioCountryOptions = new ArrayList<>();

    /**
     * Codes are percentages held as strings; saveAudioSpeedOption parses them to int, and
     * setAudioSpeedOption matches them against the stored int turned back into a string.
     */
    private ArrayList<SpinnerOption> audioSpeedOptions = new ArrayList<>();

    private Spinner audioSpeedSpinner;

    private Spinner translationSpinner;

    private Spinner nightModeSpinner;

    private Button clearHistory;

    /**
     * Assigned only inside the hasAudioCountryVersion branch of onCreate, so it is null otherwise.
     * The audio country set and save methods check the same condition before touching it.
     */
    private Spinner audioCountrySpinner;

    private RadioButton useHistoryYes;

    private RadioButton useHistoryNo;

    private Button downloadVoices;

    private Button personalisedAds;

    /**
     * Anchor view for the Snackbar that clearHistory shows after a user-requested clear.
     */
    private CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        coordinatorLayout = findViewById(R.id.coordinator_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        useHistoryYes = findViewById(R.id.settings_history_yes);
        useHistoryNo = findViewById(R.id.settings_history_no);
        clearHistory = findViewById(R.id.settings_history_clear);
        personalisedAds = findViewById(R.id.settings_personalised_ads_change);
        downloadVoices = findViewById(R.id.settings_download_voices);
        translationSpinner = findViewById(R.id.translation_spinner);
        // The automatic row's code equals the default that setSelectedLanguageOption and
        // saveLanguageOption use when no language is stored, so a fresh install selects this row
        // and reports no change on save.
        translationOptions.add(new SpinnerOption("", getString(R.string.settings_translations_automatic)));
        translationOptions.add(new SpinnerOption("ar", getString(R.string.settings_translations_arabic)));
        translationOptions.add(new SpinnerOption("en", getString(R.string.settings_translations_english)));
        translationOptions.add(new SpinnerOption("nl", getString(R.string.settings_translations_dutch)));
        translationOptions.add(new SpinnerOption("fr", getString(R.string.settings_translations_french)));
        translationOptions.add(new SpinnerOption("de", getString(R.string.settings_translations_german)));
        translationOptions.add(new SpinnerOption("it", getString(R.string.settings_translations_italian)));
        translationOptions.add(new SpinnerOption("pt", getString(R.string.settings_translations_portuguese)));
        translationOptions.add(new SpinnerOption("es", getString(R.string.settings_translations_spanish)));
        // The Turkish row is optional, so the list holds nine or ten entries; a stored "tr"
        // without this row matches nothing and leaves the spinner on position 0.
        if(AppUtils.hasTurkishLocalization(this)) {
            translationOptions.add(new SpinnerOption("tr", getString(R.string.settings_translations_turkish)));
        }
        // ArrayAdapter shows each item's toString, which SpinnerOption overrides to return the
        // description rather than the code.
        ArrayAdapter<SpinnerOption> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, translationOptions);
        translationSpinner.setAdapter(adapter);

        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(this);

        // Reads the flag's currently activated remote config value; no fetch happens here, so the
        // result depends on whatever was fetched and activated before this screen opened.
        boolean isEuAdPopup = FirebaseRemoteConfig.getInstance().getBoolean("is_eu_ad_popup");

        // The ads consent group is shown only for non-pro users when the remote config flag is on
        // and consent is not marked as not required; otherwise it is hidden.
        if(!AppUtils.isPro(this) && isEuAdPopup && consentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.NOT_REQUIRED){
            // Visible only if all three conditions hold. For example, a pro user never sees the
            // group, whatever the flag or consent status.
            findViewById(R.id.settings_personalised_ads_group).setVisibility(View.VISIBLE);
        }
        else{
            findViewById(R.id.settings_personalised_ads_group).setVisibility(View.GONE);
        }

        // The old-pronouns group is hidden for non-Portuguese builds. saveSettings still calls
        // saveExcludeOldPronounsOption, which reads these radio buttons whether shown or not.
        findViewById(R.id.settings_excludeoldpronouns).setVisibility(AppUtils.isPortuguese(this) ? View.VISIBLE : View.GONE);
        // The spinner and its header are made visible only here. The chosen language branch sets
        // which two codes are offered, for example "british" and "us" for English.
        if (AppUtils.hasAudioCountryVersion(this)) {
            audioCountrySpinner = findViewById(R.id.settings_audio_language_spinner);
            findViewById(R.id.settings_audio_language_header).setVisibility(View.VISIBLE);
            audioCountrySpinner.setVisibility(View.VISIBLE);
            if(AppUtils.isPortuguese(this)) {
                audioCountryOptions.add(new SpinnerOption("brazil", getString(R.string.settings_audio_version_country_brazil)));
                audioCountryOptions.add(new SpinnerOption("portugal", getString(R.string.settings_audio_version_country_portugal)));
            }
            else if(AppUtils.isEnglish(this)) {
                audioCountryOptions.add(new SpinnerOption("british", getString(R.string.settings_audio_version_country_uk)));
                audioCountryOptions.add(new SpinnerOption("us", getString(R.string.settings_audio_version_country_usa)));
            }
            else if (AppUtils.isSpanish(this)) {
                audioCountryOptions.add(new SpinnerOption("castilian", getString(R.string.settings_audio_version_country_spain)));
                audioCountryOptions.add(new SpinnerOption("us", getString(R.string.settings_audio_version_country_usa)));
            }

            ArrayAdapter<SpinnerOption> adapterAudioCountry = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_dropdown_item, audioCountryOptions);
            audioCountrySpinner.setAdapter(adapterAudioCountry);
        }

        // Position order is 100, 75, 50, 25; a stored speed of 50 becomes "50" in
        // setAudioSpeedOption and selects index 2.
        audioSpeedOptions.add(new SpinnerOption("100", "100%"));
        audioSpeedOptions.add(new SpinnerOption("75", "75%"));
        audioSpeedOptions.add(new SpinnerOption("50", "50%"));
        audioSpeedOptions.add(new SpinnerOption("25", "25%"));

        audioSpeedSpinner = findViewById(R.id.settings_audio_speed_spinner);
        ArrayAdapter<SpinnerOption> adapterAudioSpeed = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, audioSpeedOptions);
        audioSpeedSpinner.setAdapter(adapterAudioSpeed);

        nightModeOptions.add(new SpinnerOption("NO", getString(R.string.settings_night_mode_option_no)));
        nightModeOptions.add(new SpinnerOption("YES", getString(R.string.settings_night_mode_option_yesalways)));
        nightModeOptions.add(new SpinnerOption("FOLLOW_SYSTEM", getString(R.string.settings_night_mode_option_yesdevice)));

        ArrayAdapter<SpinnerOption> nightModeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, nightModeOptions);
        nightModeSpinner = findViewById(R.id.night_mode_spinner);
        nightModeSpinner.setAdapter(nightModeAdapter);

        // These calls must come after every adapter is set, because the spinner ones call
        // setSelection with indexes into the option lists built above.
        setSelectedLanguageOption();
        setSelectedDescriptionsOption();
        setSelectedSortByOption();
        setIncludeConjugationsOption();
        setIncludeVerbOnlyOption();
        setIncludeTranslationOption();
        setUseHistoryOption();
        setNightModeOption();
        setAudioCountryOption();
        setAudioSpeedOption();
        setAllowAnalyticsOption();
        setExcludeOldPronounsOption();

        TextView settingHistoryInfo = findViewById(R.id.settings_history_info);
        // Fills the info text's format argument with Constants.HISTORY_ITEMS, so the shown count
        // follows that constant.
        String histInfo = getString(R.string.settings_history_info,Constants.HISTORY_ITEMS);
        settingHistoryInfo.setText(histInfo);

        // Listeners are attached only after the stored values are loaded. The radio setChecked
        // calls above therefore reach no click handler, and the night mode spinner has no listener
        // yet while its stored row is selected.
        useHistoryYes.setOnClickListener(this);
        useHistoryNo.setOnClickListener(this);
        clearHistory.setOnClickListener(this);
        personalisedAds.setOnClickListener(this);
        nightModeSpinner.setOnItemSelectedListener(this);
        downloadVoices.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The history Yes/No buttons only enable or disable the clear button here; the use_history
        // preference is written later, by saveUseHistoryOption, when the screen is left.
        if(v.getId() == useHistoryYes.getId()){
            clearHistory.setEnabled(true);
        }
        else if(v.getId() == useHistoryNo.getId()){
            clearHistory.setEnabled(false);
        }
        else if(v.getId() == clearHistory.getId()){
            // A user-triggered clear passes true to show the Snackbar; the clears done during
            // saving pass false and show nothing.
            clearHistory(true);
        }
        else if(v.getId() == personalisedAds.getId()){
            changePersonalisedAds();
        }
        else if(v.getId() == downloadVoices.getId()){
            downloadVoices();
        }
    }

    /**
     * Saves every setting before finishing. RESULT_OK is returned on both paths, so the caller
     * must read the "changed" extra to know whether any saved value differed.
     */
    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        if (saveSettings()){
            data.putExtra("changed", true);
        }
        else{
            data.putExtra("changed", false);
        }

        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow follows the same save-and-return path as onBackPressed.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            Intent data = new Intent();
            if (saveSettings()) {
                data.putExtra("changed", true);
            }
            else{
                data.putExtra("changed", false);
            }

            setResult(RESULT_OK, data);
            finish();
        }
        // Returns true for every menu item, so items other than home are reported as handled
        // without any action.
        return true;
    }

    private void downloadVoices() {
        // ACTION_CHECK_TTS_DATA asks the installed speech engine whether its voice data is
        // present; the answer arrives in onActivityResult under SETTINGS_TTS_RESULT.
        Intent checkIntent = new Intent();
        checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        startActivityForResult(checkIntent, SETTINGS_TTS_RESULT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SETTINGS_TTS_RESULT) {
            // Only CHECK_VOICE_DATA_PASS counts as success. Any other result code, including a
            // cancelled check, starts the engine's install-data activity without waiting for a
            // result.
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                Toast toast = Toast.makeText(this, R.string.download_voice_data_success, Toast.LENGTH_SHORT);
                toast.show();
            } else {
                Intent installIntent = new Intent();
                installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installIntent);
            }
        }
    }

    /**
     * Ends the screen without calling saveSettings, so pending radio and spinner changes are not
     * written. The caller receives only the "personalised_ads" extra, with no "changed" extra.
     */
    private void changePersonalisedAds() {
        Intent data = new Intent();
        data.putExtra("personalised_ads", true);

        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Deletes from the history URI with no selection or arguments. It then calls notifyChange so
     * content observers registered on that URI are told its data changed.
     */
    private void clearHistory(boolean showConfirmation) {
        getContentResolver().delete(VerbContentProvider.HISTORY_URI,
                null,null);
        getContentResolver().notifyChange(VerbContentProvider.HISTORY_URI, null);

        if(showConfirmation) {
            Snackbar snackbar = Snackbar.make(coordinatorLayout, R.string.settings_history_items_cleared, Snackbar.LENGTH_LONG);
            snackbar.show();
        }
    }

    /**
     * Scans the options for a code equal to the stored language. With no match, the loop selects
     * nothing, and the spinner keeps its adapter's default position 0, the automatic row.
     */
    protected void setSelectedLanguageOption() {
        String preferencesKey = AppUtils.getPreferencesKey(this);
        SharedPreferences settings = getSharedPreferences(preferencesKey, MODE_PRIVATE);
        String language = settings.getString("translation_language", "");
        for(int i = 0; i < translationOptions.size(); i++){
            if(language.equals(translationOptions.get(i).code)){
                translationSpinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * The default is true, so a user who has never saved sees Yes checked and the clear button
     * enabled. The button's enabled state is kept in step with the radio choice here, as onClick
     * does later.
     */
    protected void setUseHistoryOption() {
        String preferencesKey = AppUtils.getPreferencesKey(this);
        SharedPreferences settings = getSharedPreferences(preferencesKey, MODE_PRIVATE);
        boolean useHistory = settings.getBoolean("use_history", true);
        if(useHistory) {
            RadioButton useHistoryYes = findViewById(R.id.settings_history_yes);
            useHistoryYes.setChecked(true);
            Button clearHistory = findViewById(R.id.settings_history_clear);
            clearHistory.setEnabled(true);
        }
        else{
            RadioButton useHistoryNo = findViewById(R.id.settings_history_no);
            useHistoryNo.setChecked(true);
            Button clearHistory = findViewById(R.id.settings_history_clear);
            clearHistory.setEnabled(false);
        }
    }

    /**
     * Writes use_history from the radio buttons. Checking No also clears the stored history, and
     * this happens on every save where No is checked, not only when the value changes.
     */
    protected boolean saveUseHistoryOption() {
        RadioButton useHistoryNo = findViewById(R.id.settings_history_no);
        RadioButton useHistoryYes = findViewById(R.id.settings_history_yes);

        String preferencesKey = AppUtils.getPreferencesKey(this);
        SharedPreferences settings = getSharedPreferences(preferencesKey, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        boolean changed = false;
        // The default here is false, while setUseHistoryOption defaults to true. With the key
        // never written, leaving Yes checked therefore gives oldValue false against true and
        // counts as a change.
        boolean oldValue = settings.getBoolean("use_history", false);
        if(useHistoryNo.isChecked()) {
            editor.putBoolean("use_history", false);
            clearHistory(false);
        }
        else if(useHistoryYes.isChecked()){
            editor.putBoolean("use_history", true);
        }
        editor.apply();

        // The change test compares against the Yes button alone; if neither button were checked,
        // the new value counts as false and nothing is written for this key.
        if(oldValue != useHistoryYes.isChecked()){
            changed = true;
        }

        return changed;
    }

    /**
     * Writes verb_only_audio from its radio pair; choosing Yes also clears the stored history
     * without a Snackbar, on each save where Yes is checked.
     */
    protected boolean saveVerbOnlyOption() {
        RadioButton verbOnlyNo = findViewById(R.id.settings_verb_only_no);
        RadioButton verbOnlyYes = findViewById(R.id.settings_verb_only_yes);

        String preferencesKey = AppUtils.getPreferencesKey(this);
        SharedPreferences settings = getSharedPreferences(preferencesKey, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        boolean changed = false;
        boolean oldValue = settings.getBoolean("verb_only_audio", false);
        if(verbOnlyNo.isChecked()) {
            editor.putBoolean("verb_only_audio", false);
        }
        else if(verbOnlyYes.isChecked()){
            editor.putBoolean("verb_only_audio", true);
            clearHistory(false);
        }
        editor.apply();

        if(oldValue != verbOnlyYes.isChecked()){
            changed = true;
        }

        return changed;
    }

    /**
     * Writes exclude_old_pronouns from its radio pair, which is hidden outside Portuguese builds
     * but still read. Choosing Yes clears the history silently on every save where Yes is checked.
     */
    protected boolean saveExcludeOldPronounsOption() {
        RadioButton excludeOldPronounsYes = findViewById(R.id.settings_settings_excludeoldpronouns_yes);
        RadioButton excludeOldPronounsNo = findViewById(R.id.settings_settings_excludeoldpronouns_no);

        String preferencesKey = AppUtils.getPreferencesKey(this);
        SharedPreferences settings = getSharedPreferences(preferencesKey, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        boolean changed = false;
        boolean oldValue = settings.getBoolean("exclude_old_pronouns", false);
        if(excludeOldPronounsNo.isChecked()) {
            editor.putBoolean("exclude_old_pronouns", false);
        }
        else if(excludeOldPronounsYes.isChecked()){
            editor.putBoolean("exclude_old_pronouns", true);
            clearHistory(false);
        }
        editor.apply();

        if(oldValue != excludeOldPronounsYes.isChecked()){
            changed = true;
        }

        return changed;
    }

    /**
     * Defaults to true, so Yes is checked until the user saves a No.
     */
    protected void setIncludeTranslationOption() {
        String preferencesKey = AppUtils.getPreferencesKey(this);
        SharedPreferences settings = getSharedPreferences(preferencesKey, MODE_PRIVATE);
        boolean includeTranslation = settings.getBoolean("include_translation", true);
        if(includeTranslation) {
            RadioButton includeTranslationYes = findViewById(R.id.settings_include_translation_yes);
            includeTranslationYes.setChecked(true);
        }
        else{
            RadioButton includeTranslationNo = findViewById(R.id.settings_include_translation_no);
            includeTranslationNo.setChecked(true);
        }
    }

    /**
     * Defaults to false, matching the default read in saveVerbOnlyOption, so an unsaved setting
     * shows No and reports no change on save.
     */
    protected void setIncludeVerbOnlyOption() {
        String preferencesKey = AppUtils.getPreferencesKey(this);
        SharedPreferences settings = getSharedPreferences(preferencesKey, MODE_PRIVATE);
        boolean includeVerbOnly = settings.getBoolean("verb_only_audio", false);
        if(includeVerbOnly) {
            RadioButton includeVerbOnlyYes = findViewById(R.id.settings_verb_only_yes);
            includeVerbOnlyYes.setChecked(true);
        }
        else{
            RadioButton includeVerbOnlyNo = findViewById(R.id.settings_verb_only_no);
            includeVerbOnlyNo.setChecked(true);
        }
    }

    /**
     * Always writes the selected speed, then reports a change by comparing strings. For example,
     * stored 100 with "75" selected gives "75" against "100", so it returns true.
     */
    protected boolean saveAudioSpeedOption() {
        String preferencesKey = AppUtils.getPreferencesKey(this);
        SharedPreferences settings = getSharedPreferences(preferencesKey, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        boolean changed;
        SpinnerOption selected = (SpinnerOption) audioSpeedSpinner.getSelectedItem();
        int oldValue = settings.getInt("audio_speed", 100);
        // Integer.parseInt would throw on a non-numeric code; the codes defined in onCreate are
        // all plain digit strings.
        editor.putInt("audio_speed", Integer.parseInt(selected.code));
        editor.apply();
        if(selected.code.equals(String.valueOf(oldValue))){
            changed = false;
        }
        else{
            changed = true;
        }
        return changed;
    }

    protected void setAudioSpeedOption() {
        String preferencesKey = AppUtils.getPreferencesKey(this);
        SharedPreferences settings = getSharedPreferences(preferencesKey, MODE_PRIVATE);
        int audioSpeed = settings.getInt("audio_speed", 100);
        for(int i = 0; i < audioSpeedOptions.size(); i++){
            if(String.valueOf(audioSpeed).equals(audioSpeedOptions.get(i).code)){
                audioSpeedSpinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Returns false without writing when this build has no audio country choice, so
     * audioCountrySpinner, null in that case, is never read.
     */
    protected boolean saveAudioCountryOption() {
        boolean changed = false;
        if (AppUtils.hasAudioCountryVersion(this)) {
            String preferencesKey = AppUtils.getPreferencesKey(this);
            SharedPreferences settings = getSharedPreferences(preferencesKey, MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // The old value defaults to empty, while setAudioCountryOption falls back to
            // AppUtils.getDefaultAudioCountryVersion. On a first save, the preselected default
            // therefore differs from "" and is reported as changed.
            String oldValue = settings.getString("audio_version", "");
            SpinnerOption selected = (SpinnerOption) audioCountrySpinner.getSelectedItem();
            editor.putString("audio_version", selected.code);
            editor.apply();
            if (oldValue.equals(selected.code)) {
                changed = false;
            } else {
                changed = true;
            }
        }
        return changed;
    }

    /**
     * The stored code, or the build's default version when nothing is stored, picks the spinner
     * row. A code not in the list leaves the spinner on position 0.
     */
    protected void setAudioCountryOption() {
        if (AppUtils.hasAudioCountryVersion(this)) {
            String preferencesKey = AppUtils.getPreferencesKey(this);
            SharedPreferences settings = getSharedPreferences(preferencesKey, MODE_PRIVATE);
            String audioVersion = settings.getString("audio_version", AppUtils.getDefaultAudioCountryVersion(this));

            for (int i = 0; i < audioCountryOptions.size(); i++) {
                if (audioVersion.equals(audioCountryOptions.get(i).code)) {
                    audioCountrySpinner.setSelection(i);
                    break;
                }
            }
        }
    }

    /**
     * Reads only the Yes button, so any state where Yes is not checked is stored as false.
     */
    protected boolean saveAllowAnalytics() {
        RadioButton allowAnalyticsYes = findViewById(R.id.settings_analytics_yes);

        String preferencesKey = AppUtils.getPreferencesKey(this);
        SharedPreferences settings = getSharedPreferences(preferencesKey, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        boolean changed = false;
        // Both this default and the one in setAllowAnalyticsOption are true, so an untouched
        // first-time screen reports no change.
        boolean oldValue = settings.getBoolean("allow_analytics", true);
        boolean allowAnalytics = allowAnalyticsYes.isChecked();

        if(allowAnalytics) {
            editor.putBoolean("allow_analytics", true);
        }
        else{
            editor.putBoolean("allow_analytics", false);
        }
        editor.apply();

        if(oldValue != allowAnalytics){
            changed = true;
        }

        return changed;
    }

    /**
     * Defaults to true, so analytics shows as allowed until the user saves No.
     */
    protected void setAllowAnalyticsOption() {
        String preferencesKey = AppUtils.getPreferencesKey(this);
        SharedPreferences settings = getSharedPreferences(preferencesKey, MODE_PRIVATE);

        boolean allowAnalytics = settings.getBoolean("allow_analytics", true);
        if(allowAnalytics) {
            RadioButton allowAnalyticsYes = findViewById(R.id.settings_analytics_yes);
            allowAnalyticsYes.setChecked(true);
        }
        else{
            RadioButton allowAnalyticsNo = findViewById(R.id.settings_analytics_no);
            allowAnalyticsNo.setChecked(true);
        }
    }

    /**
     * Defaults to false, matching saveExcludeOldPronounsOption, so an unsaved setting shows No.
     */
    protected void setExcludeOldPronounsOption() {
        String preferencesKey = AppUtils.getPreferencesKey(this);
        SharedPreferences settings = getSharedPreferences(preferencesKey, MODE_PRIVATE);

        boolean excludeOldPronouns = settings.getBoolean("exclude_old_pronouns", false);
        if(excludeOldPronouns) {
            RadioButton excludeOldPronounsYes = findViewById(R.id.settings_settings_excludeoldpronouns_yes);
            excludeOldPronounsYes.setChecked(true);
        }
        else{
            RadioButton excludeOldPronounsNo = findViewById(R.id.settings_settings_excludeoldpronouns_no);
            excludeOldPronounsNo.setChecked(true);
        }
    }

    /**
     * The old value defaults to false here but true in setIncludeTranslationOption. Saving an
     * untouched first-time screen, with Yes preselected, is therefore reported as a change.
     */
    protected boolean saveIncludeTranslationOption() {
        RadioButton includeTranslationNo = findViewById(R.id.settings_include_translation_no);
        RadioButton includeTranslationYes = findViewById(R.id.settings_include_translation_yes);

        String preferencesKey = AppUtils.getPreferencesKey(this);
        SharedPreferences settings = getSharedPreferences(preferencesKey, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        boolean changed = false;
        boolean includeTranslation = settings.getBoolean("include_translation", false);
        if(includeTranslationNo.isChecked()) {
            editor.putBoolean("include_translation", false);
        }
        else if(includeTranslationYes.isChecked()){
            editor.putBoolean("include_translation", true);
        }
        editor.apply();

        if(includeTranslation != includeTranslationYes.isChecked()){
            changed = true;
        }

        return changed;
    }

    /**
     * Stores the selected language code, possibly the empty automatic code. It returns true when
     * that code differs from the stored one, with both sides defaulting to empty.
     */
    protected boolean saveLanguageOption() {
        SpinnerOption selected = (SpinnerOption) translationSpinner.getSelectedItem();

        String preferencesKey = AppUtils.getPreferencesKey(this);
        SharedPreferences settings = getSharedPreferences(preferencesKey, MODE_PRIVATE);
        String previousValue = settings.getString("translation_language", "");
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("translation_language", selected.code);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // later reads in this process see the new value straight away.
        editor.apply();

        return !previousValue.equals(selected.code);
    }

    /**
     * Writes include_conjugations from its radio pair. Its false default matches
     * setIncludeConjugationsOption, so an untouched first-time screen reports no change.
     */
    protected boolean saveIncludeConjugationsOption() {
        RadioButton includeConjNo = findViewById(R.id.settings_inc_conj_no);
        RadioButton includeConjYes = findViewById(R.id.settings_inc_conj_yes);

        String preferencesKey = AppUtils.getPreferencesKey(this);
        SharedPreferences settings = getSharedPreferences(preferencesKey, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        boolean changed = false;
        boolean oldValue = settings.getBoolean("include_conjugations", false);
        if(includeConjNo.isChecked()) {
            editor.putBoolean("include_conjugations", false);
        }
        else if(includeConjYes.isChecked()){
            editor.putBoolean("include_conjugations", true);
        }
        editor.apply();

        if(oldValue != includeConjYes.isChecked()){
            changed = true;
        }

        return changed;
    }

    /**
     * Defaults to false, so No is checked until the user saves Yes.
     */
    protected void setIncludeConjugationsOption() {
        String preferencesKey = AppUtils.getPreferencesKey(this);
        SharedPreferences settings = getSharedPreferences(preferencesKey, MODE_PRIVATE);

        boolean includeConjugations = settings.getBoolean("include_conjugations", false);
        if(includeConjugations) {
            RadioButton includeConjYes = findViewById(R.id.settings_inc_conj_yes);
            includeConjYes.setChecked(true);
        }
        else{
            RadioButton includeConjNo = findViewById(R.id.settings_inc_conj_no);
            includeConjNo.setChecked(true);
        }
    }

    /**
     * The stored flag is true when sorting by the original language. "Translated" writes false and
     * "original" writes true, and the change test follows the original button.
     */
    protected boolean saveSortByOption() {
        RadioButton sortByTranslated = findViewById(R.id.settings_sort_by_translated);
        RadioButton sortByOriginal = findViewById(R.id.settings_sort_by_original);

        String preferencesKey = AppUtils.getPreferencesKey(this);
        SharedPreferences settings = getSharedPreferences(preferencesKey, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        boolean changed = false;
        // The true default matches setSelectedSortByOption, so with nothing stored the preselected
        // original option reports no change.
        boolean oldValue = settings.getBoolean("sort_by_lang", true);
        if(sortByTranslated.isChecked()) {
            editor.putBoolean("sort_by_lang", false);
        }
        else if(sortByOriginal.isChecked()){
            editor.putBoolean("sort_by_lang", true);
        }
        editor.apply();

        if(oldValue != sortByOriginal.isChecked()){
            changed = true;
        }

        return changed;
    }

    /**
     * True selects the original-language button and false selects the translated one, mirroring
     * saveSortByOption.
     */
    protected void setSelectedSortByOption() {
        String preferencesKey = AppUtils.getPreferencesKey(this);
        SharedPreferences settings = getSharedPreferences(preferencesKey, MODE_PRIVATE);

        boolean sortByLang = settings.getBoolean("sort_by_lang", true);
        if(sortByLang) {
            RadioButton sortByOriginal = findViewById(R.id.settings_sort_by_original);
            sortByOriginal.setChecked(true);
        }
        else{
            RadioButton sortByTranslated = findViewById(R.id.settings_sort_by_translated);
            sortByTranslated.setChecked(true);
        }
    }

    /**
     * Writes descriptions_translated as true for the translated button and false for the original
     * one. Both this and setSelectedDescriptionsOption default to true, so an untouched screen
     * reports no change.
     */
    protected boolean saveDescriptionsOption() {
        RadioButton descriptionsTranslated = findViewById(R.id.settings_descriptions_translated);
        RadioButton descriptionOriginal = findViewById(R.id.settings_descriptions_original);

        String preferencesKey = AppUtils.getPreferencesKey(this);
        SharedPreferences settings = getSharedPreferences(preferencesKey, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        boolean changed = false;
        boolean useTranslated = settings.getBoolean("descriptions_translated", true);
        if(descriptionsTranslated.isChecked()) {
            editor.putBoolean("descriptions_translated", true);
        }
        else if(descriptionOriginal.isChecked()){
            editor.putBoolean("descriptions_translated", false);
        }
        editor.apply();

        if(useTranslated != descriptionsTranslated.isChecked()){
            changed = true;
        }
        return changed;
    }

    protected void setSelectedDescriptionsOption() {
        String preferencesKey = AppUtils.getPreferencesKey(this);
        SharedPreferences settings = getSharedPreferences(preferencesKey, MODE_PRIVATE);

        boolean descriptionsTranslated = settings.getBoolean("descriptions_translated", true);
        if(descriptionsTranslated) {
            RadioButton descriptionsTranslatedButton = findViewById(R.id.settings_descriptions_translated);
            descriptionsTranslatedButton.setChecked(true);
        }
        else{
            RadioButton descriptionsOriginal = findViewById(R.id.settings_descriptions_original);
            descriptionsOriginal.setChecked(true);
        }
    }

    /**
     * Called from onItemSelected, not from saveSettings, so a night mode change is saved at once
     * and never adds to the "changed" result. It returns whether the code differs from the stored
     * one, with an empty default.
     */
    protected boolean saveNightModeOption() {
        SpinnerOption selected = (SpinnerOption) nightModeSpinner.getSelectedItem();

        String preferencesKey = AppUtils.getPreferencesKey(this);
        SharedPreferences settings = getSharedPreferences(preferencesKey, MODE_PRIVATE);
        String previousValue = settings.getString("night_mode_language", "");
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("night_mode_language", selected.code);
        editor.apply();

        return !previousValue.equals(selected.code);
    }

    /**
     * An empty or unknown stored value matches no code, leaving the spinner on position 0, the
     * "NO" row.
     */
    protected void setNightModeOption() {
        String preferencesKey = AppUtils.getPreferencesKey(this);
        SharedPreferences preferences = getSharedPreferences(preferencesKey, MODE_PRIVATE);

        String nightModeLanguage = preferences.getString("night_mode_language", "");
        for(int i = 0; i < nightModeOptions.size(); i++){
            if(nightModeLanguage.equals(nightModeOptions.get(i).code)){
                nightModeSpinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Only the night mode spinner has this listener; the id check keeps other spinners out if they
     * were ever attached. The choice is persisted first, then handed to NightModeTools to apply to
     * this activity.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.night_mode_spinner) {
            SpinnerOption selected = (SpinnerOption) nightModeSpinner.getSelectedItem();

            saveNightModeOption();
            NightModeTools.setNightModeForActivity(SettingsActivity.this, selected.code);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) { }

    /**
     * Pairs a stored preference code with the label shown to the user; the spinners display desc
     * through toString, and the save methods read code.
     */
    private class SpinnerOption {

        private String code;

        private String desc;

        private SpinnerOption(String code, String desc){
            this.code = code;
            this.desc = desc;
        }

        @Override
        public String toString() {
            return desc;
        }
    }

    /**
     * Each save call sits in its own if statement, so every setting is written even after an
     * earlier one reports a change. Order matters only for side effects: history may be cleared by
     * the use-history, verb-only and old-pronouns saves in turn.
     */
    private boolean saveSettings(){
        int changes = 0;
        if (saveLanguageOption()){
            changes++;
        }
        if (saveAudioCountryOption()){
            changes++;
        }
        if(saveDescriptionsOption()){
            changes++;
        }
        if(saveSortByOption()){
            changes++;
        }
        if(saveIncludeConjugationsOption()){
            changes++;
        }
        if(saveIncludeTranslationOption()){
            changes++;
        }
        if(saveUseHistoryOption()){
            changes++;
        }
        if(saveAllowAnalytics()){
            changes++;
        }
        if(saveAudioSpeedOption()){
            changes++;
        }
        if(saveVerbOnlyOption()){
            changes++;
        }
        if(saveExcludeOldPronounsOption()){
            changes++;
        }

        // True when at least one save reported a difference. For example, changing only the audio
        // speed from 100 to 50 gives changes equal to 1 and a true result.
        return changes >= 1;
    }

}
