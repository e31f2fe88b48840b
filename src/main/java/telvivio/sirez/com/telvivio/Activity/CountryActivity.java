/*
 * Asks the user to choose a country from an auto-complete list of every ISO country name, checks
 * the choice, saves it along with a flag for India, and then moves on. The next screen is the
 * tutorial until it is marked complete, and the login screen after that.
 */
package telvivio.sirez.com.telvivio.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Locale;

import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;

public class CountryActivity extends BaseActivity {
    private Button submit;
    ArrayList<String> countryNames;
    private String[] countries;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country);
        submit = (Button) findViewById(R.id.submit);
        // Built once in onCreate and used both to fill the adapter and to check the typed name.
        countryNames = new ArrayList<>();
        // Names come from getDisplayCountry in the device's default locale, so the list and India's
        // name in it follow the device language.
        String[] isoCountryCodes = Locale.getISOCountries();
        for (String countryCode : isoCountryCodes) {
            Locale locale = new Locale("", countryCode);
            String code = locale.getCountry();
            String name = locale.getDisplayCountry();
            System.out.println("Country Code = " + code + ", Country Name = " + name);
            countryNames.add(name);
        }
        // The adapter takes an array copy of the names, in the order of the ISO codes.
        countries = countryNames.toArray(new String[countryNames.size()]);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.textview, countries);
        final AutoCompleteTextView textView = (AutoCompleteTextView) findViewById(R.id.countries_list);
        textView.setAdapter(adapter);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank input gives a prompt. Input of spaces alone passes this test, then becomes
                // empty after trimming and fails the list check.
                if (textView.getText().toString().equals("")) {
                    showSnakebar("Please select Country");
                } else {
                    // The trimmed input must match a list name exactly, case included; the India
                    // check below ignores case and compares with India's name in the same language.
                    if (!countryNames.contains(textView.getText().toString().trim())) {
                        showSnakebar(textView.getText().toString().trim() + " is not a valid Country");
                    } else {
                        // The flag is written on every valid choice, so a later non-India choice
                        // clears an earlier true.
                        if(textView.getText().toString().trim().equalsIgnoreCase(new Locale("", "IN").getDisplayCountry())){
                            AppPrefs.setUserIndian(CountryActivity.this,true);
                        }else {
                            AppPrefs.setUserIndian(CountryActivity.this,false);
                        }
                        AppPrefs.setcountry(CountryActivity.this, textView.getText().toString().trim());
                        // The tutorial comes next until it is complete; after that, the login
                        // screen does.
                        if (!AppPrefs.getIsTutorialComplete(CountryActivity.this)) {
                            startActivityWithAnimation(new Intent(CountryActivity.this, TutorialActivity.class));
                        } else {
                            startActivityWithAnimation(new Intent(CountryActivity.this, LoginActivity.class));
                        }
                        // finish removes this screen, so back does not return to the country
                        // choice.
                        finish();
                    }
                }
            }
        });
    }
}
