/*
 * Opens the add-a-place form through Museums and Art museums, hands it a gallery result directly,
 * closes it at once with back, and checks that the home screen still answers. form searches the
 * front activity's fragments and, recursively, the child fragments of added ones, because the form
 * may sit inside another fragment.
 */
package com.velbevik.browse;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.velbevik.AppDriver;
import com.velbevik.view.fragment.dialog.AddPoiDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The add-a-place form closed while its chosen photo still loads leaves the app running. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AddPlacePhotoTest {

    private static AddPoiDialogFragment form(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof AddPoiDialogFragment) {
                return (AddPoiDialogFragment) f;
            }
            // Null entries and fragments that are not added are skipped rather than searched.
            AddPoiDialogFragment child = f != null && f.isAdded() ? form(f.getChildFragmentManager()) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void closingTheFormWhileItsPhotoLoadsLeavesTheGuideOpen() throws Exception {
        AppDriver driver = new AppDriver(System.out);
        Screen.home(driver);
        assertTrue(Screen.tap(driver, "Add a place"));
        assertTrue(Screen.tap(driver, "Museums"));
        assertTrue(Screen.tap(driver, "Art museums"));
        AddPoiDialogFragment form = form(((FragmentActivity) driver.front()).getSupportFragmentManager());
        assertNotNull(form);
        // the gallery hands back the picture the person chose, and the person closes the form at once
        form.onActivityResult(81, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        driver.back();
        // Five seconds let the photo load end after the form is gone; finding the tile afterwards
        // shows that the guide screen is still up.
        driver.settle(5000);
        assertNotNull(driver.find("Add a place"));
        driver.close();
    }
}
