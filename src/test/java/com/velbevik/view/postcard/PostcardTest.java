/*
 * Three parts. First, a museum's own photo from its album opens as a postcard, and its centre
 * pixel is checked. Second, a place's share text is checked. Third, the postcard is edited and
 * shared, while a ShadowContentResolver stream captures the drawn JPEG so the test can decode it
 * and measure it. usePicture sets the gallery picture to a blue colour (40,120,200), which lets
 * the test tell the gallery picture from the place's photo. shown polls for views that load in the
 * background.
 */
package com.velbevik.view.postcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevik.AppDriver;
import com.velbevik.AppSession;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * A place's own photo, sent from its album, opens as a postcard; from a place's screen the
 * postcard gets a message and a picture from the gallery, is drawn into an image and goes out
 * through the share intent; leaving the message editor without Done keeps the message as it was.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class PostcardTest {

    @Test
    public void thePostcardIsDrawnWithItsMessageAndShared() throws Exception {
        AppDriver driver = new AppDriver(System.out);
        driver.usePicture(Color.rgb(40, 120, 200));
        driver.launch();
        AppSession.startToHome(driver, System.out);
        // the first start's content update re-imports the museums: let it end first
        driver.settle(60000);
        // a place's own photo, from its page's album, as a postcard
        driver.click("Museums");
        driver.click("Museo de Bellas Artes");
        driver.click("pictureAttractionDescription");
        driver.click(shown(driver, "shareIV"));
        driver.click(shown(driver, "Send as postcard"));
        assertNotNull(driver.waitFor(PostCardActivity.class, 10000));
        Bitmap photo = ((BitmapDrawable) ((ImageView) driver.find("picturePostCardIV")).getDrawable()).getBitmap();
        int red = photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2);
        // A reddish centre, with red above 160 and blue below 80, shows the place's own photo and
        // not the blue gallery picture.
        assertTrue(Integer.toHexString(red), Color.red(red) > 160 && Color.blue(red) < 80);
        driver.click("backBtn");
        driver.back();

        AppSession.openPlaceFromAlert(driver, "Casa Rosada");
        // the place's share names its city and category
        int sent = driver.outside.size();
        driver.click("shareBtn2");
        for (int i = 0; i < 40 && driver.outside.size() == sent; i++) {
            driver.settle(500);
        }
        // get(sent) is the first intent sent after the click, unwrapped from its chooser's
        // EXTRA_INTENT.
        String text = driver.outside.get(sent).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(text, text.contains("Buenos Aires | "));
        // the place's own buttons, by their names
        driver.click("Send as postcard");
        assertNotNull(driver.waitFor(PostCardActivity.class, 10000));
        assertEquals("Casa Rosada", ((TextView) driver.find("poiNameTV")).getText().toString());

        driver.click("writeYourMessageTV");
        driver.type("messageET", "Not this one");
        driver.back();
        // Leaving with back must leave the message empty, while sendBtn applies the typed text.
        assertEquals("", ((TextView) driver.find("writeYourMessageTV")).getText().toString());
        driver.click("writeYourMessageTV");
        driver.type("messageET", "Greetings from Plaza de Mayo");
        driver.click("sendBtn");
        assertEquals("Greetings from Plaza de Mayo", ((TextView) driver.find("writeYourMessageTV")).getText().toString());

        driver.click("pictureFL");
        // The gallery returns the blue picture set by usePicture.
        driver.click("Select a photo from your album");

        // the media store takes the drawn postcard, its first picture
        ShadowContentResolver media = shadowOf(driver.app().getContentResolver());
        ByteArrayOutputStream card = new ByteArrayOutputStream();
        // Id 1 is used because the drawn card is the first image the media store takes in this
        // run. The stream is registered before the share so that the write is captured.
        Uri stored = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        media.registerOutputStream(stored, card);
        driver.click("shareBtn2");

        Intent send = driver.outside.get(driver.outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpg", send.getType());
        assertEquals(stored, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().startsWith("Postcard from Casa Rosada"));
        Bitmap drawn = BitmapFactory.decodeByteArray(card.toByteArray(), 0, card.size());
        // The card is drawn at 700 × 400 pixels.
        assertEquals(700, drawn.getWidth());
        assertEquals(400, drawn.getHeight());
        // the picture from the gallery in the card's picture box
        int pixel = drawn.getPixel(100, 200);
        assertTrue(Integer.toHexString(pixel), Color.blue(pixel) > 160 && Color.red(pixel) < 80);
        driver.close();
    }

    /** What, once the screen shows it (the album and its share menu load in the background). */
    private static String shown(AppDriver driver, String what) {
        // Polls at most 40 × 500 ms. It returns what even if the view never appears, so the click
        // that follows is the step that fails.
        for (int i = 0; driver.find(what) == null && i < 40; i++) {
            driver.settle(500);
        }
        return what;
    }
}
