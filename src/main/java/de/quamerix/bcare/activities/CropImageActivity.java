/*
 * Screen that shows the crop-image layout, with its resources resolved through the context
 * returned by LanguageHelper.updateLanguage.
 */
package de.quamerix.bcare.activities;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import de.quamerix.bcare.base.R;
import de.quamerix.bcare.utils.LanguageHelper;

public class CropImageActivity extends AppCompatActivity
{
    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(LanguageHelper.updateLanguage(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
    }
}
