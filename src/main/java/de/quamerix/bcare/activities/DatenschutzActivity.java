/*
 * Screen that shows the privacy layout, with its resources resolved through the context returned
 * by LanguageHelper.updateLanguage.
 */
package de.quamerix.bcare.activities;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import de.quamerix.bcare.base.R;
import de.quamerix.bcare.utils.LanguageHelper;

public class DatenschutzActivity extends AppCompatActivity
{
    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(LanguageHelper.updateLanguage(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_datenschutz);
     }
}
