/*
 * Shows the info layout, with a base context that has passed through LanguageHelper before the
 * activity uses it.
 */
package de.quamerix.bcare.activities;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import de.quamerix.bcare.base.R;
import de.quamerix.bcare.utils.LanguageHelper;

public class InfoActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        // The context returned by LanguageHelper becomes the base, so the layout inflated in
        // onCreate resolves its resources through it.
        super.attachBaseContext(LanguageHelper.updateLanguage(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
    }
}
