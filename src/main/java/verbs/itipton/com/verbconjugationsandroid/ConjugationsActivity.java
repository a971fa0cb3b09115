package verbs.itipton.com.verbconjugationsandroid;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import verbs.itipton.com.verbconjugationsandroid.fragments.ConjugationsFragment;

/**
 * Shows the conjugations of the verb named in the intent extras made by IntentUtils.
 */
public class ConjugationsActivity extends AppCompatActivity {

    private ConjugationsFragment conjugationsFragment;

    private Intent shareIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_conjugations);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getIntent().getStringExtra("selectedVerbLanguage"));
        }

        if (savedInstanceState == null) {
            conjugationsFragment = new ConjugationsFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.conjugations_container, conjugationsFragment)
                    .commit();
        } else {
            conjugationsFragment = (ConjugationsFragment) getSupportFragmentManager().findFragmentById(R.id.conjugations_container);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_conjugations, menu);
        return true;
    }

    /**
     * The favourite item is left to ConjugationsFragment, which sets its icon and toggles it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_email) {
            conjugationsFragment.sendEmail();
        } else if (id == R.id.action_sms) {
            conjugationsFragment.sendSms();
        } else if (id == R.id.action_copy) {
            conjugationsFragment.copyVerbToClipboard();
        } else if (id == R.id.action_listen) {
            conjugationsFragment.listenToInfinitive();
        } else if (id == R.id.action_share) {
            if (shareIntent != null) {
                startActivity(Intent.createChooser(shareIntent, getString(R.string.menu_share)));
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    public void setShareIntent(Intent shareIntent) {
        this.shareIntent = shareIntent;
    }
}
