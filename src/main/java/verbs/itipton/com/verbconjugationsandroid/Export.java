/*
 * Turns one verb's conjugation tables into a shareable document and hands it to SMS, email or the
 * clipboard. The constructor stores the activity and the caller's lists of conjugated forms.
 * sendSMS, getHtmlShareIntent and copyVerbToClipboard all call getVerb, and sendEmail shares
 * through getHtmlShareIntent. getVerb groups the lists into indicative, subjunctive, conditional
 * and other sections and pairs each list with a title string resource. getConjugationsAsHtml or
 * getConjugationsAsText then renders those sections, with the titles drawn from either translated
 * or Italian resources according to a stored preference.
 */
package verbs.itipton.com.verbconjugationsandroid;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import verbs.itipton.com.verbconjugationsandroid.fragments.display.ConjugationValue;
import verbs.itipton.com.verbconjugationsandroid.utils.AppUtils;

public class Export {

    /**
     * Selects the renderer in getVerb: HTML for the email share intent, TEXT for SMS and the
     * clipboard.
     */
    enum ExportType {
        HTML,
        TEXT
    }

    /**
     * These initial empty lists are all replaced by the constructor's arguments, so only what the
     * caller passes is rendered.
     */
    private List<ConjugationValue> infinito = new ArrayList<>();
    private List<ConjugationValue> participioPresente= new ArrayList<>();
    private List<ConjugationValue> gerundio= new ArrayList<>();
    private List<ConjugationValue> participioPassato= new ArrayList<>();
    private List<ConjugationValue> other= new ArrayList<>();

    private List<ConjugationValue> indicativoPresente= new ArrayList<>();
    private List<ConjugationValue> indicativoPassatoProssimo= new ArrayList<>();
    private List<ConjugationValue> indicativoImperfetto= new ArrayList<>();
    private List<ConjugationValue> indicativoTrapassatoProssimo= new ArrayList<>();
    private List<ConjugationValue> indicativoFuturo= new ArrayList<>();
    private List<ConjugationValue> indicativoFuturoAnteriore= new ArrayList<>();
    private List<ConjugationValue> indicativoPassatoRemoto= new ArrayList<>();
    private List<ConjugationValue> indicativoTrapassatoRemoto= new ArrayList<>();
    private List<ConjugationValue> imperativo= new ArrayList<>();

    private List<ConjugationValue> congiuntivoPresente= new ArrayList<>();
    private List<ConjugationValue> congiuntivoPassatoProssimo= new ArrayList<>();
    private List<ConjugationValue> congiuntivoImperfetto= new ArrayList<>();
    private List<ConjugationValue> congiuntivoTrapassatoProssimo= new ArrayList<>();

    private List<ConjugationValue> condizionalePresente= new ArrayList<>();
    /**
     * Has no initial list; it is set only by the constructor and is rendered as the second
     * conditional section.
     */
    private List<ConjugationValue> condizionalePassato;

    /**
     * An Activity rather than a plain Context, because it starts chooser activities and looks up
     * the content view for the Snackbar.
     */
    private Activity context;
    private String english;
    private String italian;

    public Export(Activity context,
                  String english,
                  String italian,
                  List<ConjugationValue> infinito,
                  List<ConjugationValue> participioPresente,
                  List<ConjugationValue> gerundio,
                  List<ConjugationValue> participioPassato,
                  List<ConjugationValue> other,
                  List<ConjugationValue> indicativoPresente,
                  List<ConjugationValue> indicativoPassatoProssimo,
                  List<ConjugationValue> indicativoImperfetto,
                  List<ConjugationValue> indicativoTrapassatoProssimo,
                  List<ConjugationValue> indicativoFuturo,
                  List<ConjugationValue> indicativoFuturoAnteriore,
                  List<ConjugationValue> indicativoPassatoRemoto,
                  List<ConjugationValue> indicativoTrapassatoRemoto,
                  List<ConjugationValue> imperativo,
                  List<ConjugationValue> congiuntivoPresente,
                  List<ConjugationValue> congiuntivoPassatoProssimo,
                  List<ConjugationValue> congiuntivoImperfetto,
                  List<ConjugationValue> congiuntivoTrapassatoProssimo,
                  List<ConjugationValue> condizionalePresente,
                  List<ConjugationValue> condizionalePassato) {

        // Stores the list references as passed, so later changes the caller makes to a list show
        // up in the next export. Every list that getVerb groups must be non-null when an export
        // runs, because the formatters iterate it.
        this.context = context;
        this.english = english;
        this.italian = italian;
        this.infinito = infinito;
        this.participioPresente = participioPresente;
        this.gerundio = gerundio;
        this.participioPassato = participioPassato;
        this.other = other;

        this.indicativoPresente = indicativoPresente;
        this.indicativoPassatoProssimo = indicativoPassatoProssimo;
        this.indicativoImperfetto = indicativoImperfetto;
        this.indicativoTrapassatoProssimo = indicativoTrapassatoProssimo;
        this.indicativoFuturo = indicativoFuturo;
        this.indicativoFuturoAnteriore = indicativoFuturoAnteriore;
        this.indicativoPassatoRemoto = indicativoPassatoRemoto;
        this.indicativoTrapassatoRemoto = indicativoTrapassatoRemoto;
        this.imperativo = imperativo;

        this.congiuntivoPresente = congiuntivoPresente;
        this.congiuntivoPassatoProssimo = congiuntivoPassatoProssimo;
        this.congiuntivoImperfetto = congiuntivoImperfetto;
        this.congiuntivoTrapassatoProssimo = congiuntivoTrapassatoProssimo;

        this.condizionalePresente = condizionalePresente;
        this.condizionalePassato = condizionalePassato;
    }

    public void sendSMS() {
        // ACTION_VIEW with the SMS/MMS directory MIME type and an sms_body extra asks a messaging
        // app to open a draft prefilled with the plain-text export; the chooser lets the user pick
        // which app handles it.
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.putExtra("sms_body", getVerb(ExportType.TEXT));
        sendIntent.setType("vnd.android-dir/mms-sms");
        context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.menu_sms_intent_title)));
    }

    public void sendEmail() {
        // Shares the same HTML intent that getHtmlShareIntent returns, wrapped in a chooser titled
        // for email.
        Intent emailIntent = getHtmlShareIntent();
        context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.menu_email_intent_title)));
    }

    public Intent getHtmlShareIntent() {

        // The formatted_subject resource takes the Italian verb and then the English meaning as
        // its two format arguments; the same subject also heads the exported body in getVerb.
        String formattedSubject = String.format(context.getString(R.string.formatted_subject), italian, english);

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/html");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, "");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, formattedSubject);

        // Html.fromHtml turns the markup into styled text, so EXTRA_TEXT carries a formatted
        // fallback while EXTRA_HTML_TEXT serves apps that accept HTML. getVerb runs twice here,
        // reading the preference and rebuilding the whole document each time.
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(getVerb(ExportType.HTML)));
        emailIntent.putExtra(Intent.EXTRA_HTML_TEXT, Html.fromHtml(getVerb(ExportType.HTML)));

        return emailIntent;
    }

    public void copyVerbToClipboard() {
        String formattedSubject = context.getString(R.string.formatted_subject, italian, english);
        String verb = getVerb(ExportType.TEXT);

        ClipboardManager clipboardManager = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The subject becomes the clip's user-visible label and the plain-text export becomes its
        // content.
        ClipData clip= ClipData.newPlainText(formattedSubject, verb);
        clipboardManager.setPrimaryClip(clip);

        // Confirms the copy with a short Snackbar anchored on the activity's root content view.
        Snackbar.make(context.findViewById(android.R.id.content), R.string.menu_copy_success, Snackbar.LENGTH_SHORT).show();
    }

    private String getVerb(ExportType type) {
        // The preference defaults to true, so when no choice is stored the titles come from the
        // translated resources rather than the _italian ones.
        SharedPreferences prefs = context.getSharedPreferences(AppUtils.getPreferencesKey(context), Context.MODE_PRIVATE);
        boolean translateDescriptions = prefs.getBoolean("descriptions_translated", true);

        // Titles and lists are paired by index, so each title array must list tenses in the same
        // order as the lists added below it. The indicative order here is presente, imperfetto,
        // passato remoto, futuro, futuro anteriore, passato prossimo, trapassato prossimo,
        // trapassato remoto, which differs from the field order.
        Integer[] stringsIndicativo;
        if (translateDescriptions)
            stringsIndicativo = new Integer[] {R.string.indicativoPresente, R.string.indicativoImperfetto, R.string.indicativoPassatoRemoto,
                    R.string.indicativoFuturo, R.string.indicativoFuturoAnteriore, R.string.indicativoPassatoProssimo,
                    R.string.indicativoTrapassatoProssimo, R.string.indicativoTrapassatoRemoto};
        else
            stringsIndicativo = new Integer[] {R.string.indicativoPresente_italian, R.string.indicativoImperfetto_italian, R.string.indicativoPassatoRemoto_italian,
                    R.string.indicativoFuturo_italian, R.string.indicativoFuturoAnteriore_italian, R.string.indicativoPassatoProssimo_italian,
                    R.string.indicativoTrapassatoProssimo_italian, R.string.indicativoTrapassatoRemoto_italian};

        List<List<ConjugationValue>> conjugationsIndicativo = new ArrayList<>();
        conjugationsIndicativo.add(indicativoPresente);
        conjugationsIndicativo.add(indicativoImperfetto);
        conjugationsIndicativo.add(indicativoPassatoRemoto);
        conjugationsIndicativo.add(indicativoFuturo);
        conjugationsIndicativo.add(indicativoFuturoAnteriore);
        conjugationsIndicativo.add(indicativoPassatoProssimo);
        conjugationsIndicativo.add(indicativoTrapassatoProssimo);
        conjugationsIndicativo.add(indicativoTrapassatoRemoto);

        Integer[] stringsCongiuntivo;
        if (translateDescriptions)
            stringsCongiuntivo = new Integer[] {R.string.congiuntivoPresente, R.string.congiuntivoImperfetto,
                    R.string.congiuntivoPassatoProssimo, R.string.congiuntivoTrapassatoProssimo};
        else
            stringsCongiuntivo = new Integer[] {R.string.congiuntivoPresente_italian, R.string.congiuntivoImperfetto_italian,
                    R.string.congiuntivoPassatoProssimo_italian, R.string.congiuntivoTrapassatoProssimo_italian};

        List<List<ConjugationValue>> conjugationsCongiuntivo = new ArrayList<>();
        conjugationsCongiuntivo.add(congiuntivoPresente);
        conjugationsCongiuntivo.add(congiuntivoImperfetto);
        conjugationsCongiuntivo.add(congiuntivoPassatoProssimo);
        conjugationsCongiuntivo.add(congiuntivoTrapassatoProssimo);

        // For example, the two conditional titles pair with presente at index 0 and passato at
        // index 1, giving two subsections under the conditional heading.
        Integer[] stringsCondizionale;
        if (translateDescriptions)
            stringsCondizionale = new Integer[] {R.string.condizionalePresente, R.string.condizionalePassato};
        else
            stringsCondizionale = new Integer[] {R.string.condizionalePresente_italian, R.string.condizionalePassato_italian};

        List<List<ConjugationValue>> conjugationsCondizionale = new ArrayList<>();
        conjugationsCondizionale.add(condizionalePresente);
        conjugationsCondizionale.add(condizionalePassato);

        Integer[] stringsOther;
        if (translateDescriptions)
            stringsOther = new Integer[] {R.string.imperativo, R.string.participioPresente, R.string.participioPassato, R.string.gerundio};
        else
            stringsOther = new Integer[] {R.string.imperativo_italian, R.string.participioPresente_italian, R.string.participioPassato_italian, R.string.gerundio_italian};

        // Matches stringsOther position by position: imperativo, participio presente, participio
        // passato, gerundio.
        List<List<ConjugationValue>> conjugationsOther = new ArrayList<>();
        conjugationsOther.add(imperativo);
        conjugationsOther.add(participioPresente);
        conjugationsOther.add(participioPassato);
        conjugationsOther.add(gerundio);

        StringBuilder htmlText = new StringBuilder();
        // Both formats begin with this subject: as an h2 heading in HTML, or followed by a blank
        // line in text.
        String formattedSubject = context.getString(R.string.formatted_subject, italian, english);

        // The four section groups are appended in a fixed order (indicative, subjunctive,
        // conditional, other), whichever format is chosen.
        if (type == ExportType.HTML) {
            htmlText.append(String.format("<h2>%s</h2>",formattedSubject));
            htmlText.append(getConjugationsAsHtml(context.getString(R.string.indicative), stringsIndicativo, conjugationsIndicativo));
            htmlText.append(getConjugationsAsHtml(context.getString(R.string.subjunctive), stringsCongiuntivo, conjugationsCongiuntivo));
            htmlText.append(getConjugationsAsHtml(context.getString(R.string.conditional), stringsCondizionale, conjugationsCondizionale));
            htmlText.append(getConjugationsAsHtml(context.getString(R.string.other), stringsOther, conjugationsOther));
        } else {
            htmlText.append(formattedSubject + "\n\n");
            htmlText.append(getConjugationsAsText(context.getString(R.string.indicative), stringsIndicativo, conjugationsIndicativo));
            htmlText.append(getConjugationsAsText(context.getString(R.string.subjunctive), stringsCongiuntivo, conjugationsCongiuntivo));
            htmlText.append(getConjugationsAsText(context.getString(R.string.conditional), stringsCondizionale, conjugationsCondizionale));
            htmlText.append(getConjugationsAsText(context.getString(R.string.other), stringsOther, conjugationsOther));
        }
        return htmlText.toString();
    }

    private String getConjugationsAsHtml(String header, Integer[] titles, List<List<ConjugationValue>> conjugations) {
        StringBuilder htmlText = new StringBuilder();
        htmlText.append("<h3>" + header + "</h3>");

        // Stops at the shorter of titles and conjugations, so a title without a list, or a list
        // without a title, is skipped rather than throwing.
        for (int i = 0; i < titles.length && i < conjugations.size(); i++) {
            String title = context.getString(titles[i]);
            List<ConjugationValue> values = conjugations.get(i);

            htmlText.append("<h4>" + title + "</h4>");
            for (ConjugationValue cv : values) {
                // Only a null pronoun drops the bold prefix; unlike the text form, an empty or
                // blank pronoun still produces an empty or blank strong element before the verb.
                if (cv.pronoun == null) {
                    htmlText.append(String.format("%s<br />\n", cv.verb));
                } else {
                    htmlText.append(String.format("<strong>%s</strong> %s<br />\n", cv.pronoun, cv.verb));
                }
            }
        }
        return htmlText.toString();
    }

    private String getConjugationsAsText(String header, Integer[] titles, List<List<ConjugationValue>> conjugations) {
        StringBuilder htmlText = new StringBuilder();
        // Traced for one tense with pronoun io and verb sono, the output is the banner and a blank
        // line, then the tense title and a blank line, then the line io sono. Two newlines close
        // the tense and three more close the whole group.
        htmlText.append("=== " + header + " ===\n\n");

        for (int i = 0; i < titles.length && i < conjugations.size(); i++) {
            String title = context.getString(titles[i]);
            List<ConjugationValue> values = conjugations.get(i);

            htmlText.append(title + "\n\n");
            for (ConjugationValue cv : values) {
                // A null, empty or whitespace-only pronoun prints the verb alone, so no leading
                // space appears before it.
                if (cv.pronoun == null || "".equals(cv.pronoun.trim())) {
                    htmlText.append(String.format("%s\n", cv.verb));
                } else {
                    htmlText.append(String.format("%s %s\n", cv.pronoun, cv.verb));
                }
            }
            htmlText.append("\n\n");
        }
        htmlText.append("\n\n\n");
        return htmlText.toString();
    }
}
